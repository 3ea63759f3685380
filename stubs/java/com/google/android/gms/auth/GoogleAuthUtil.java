/*
 * Stand-in for Google Play services' GoogleAuthUtil: the token is the one a run names in the
 * system property google.user.token, for the account named in google.user.account. While
 * google.user.consent is "needed", the user has not yet agreed, and the consent screen is asked for.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleAuthUtil {
	public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

	public static String getToken(Context _kContext, String _kAccountName, String _kScope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		String kToken = System.getProperty("google.user.token");
		if (kToken == null || !_kAccountName.equals(System.getProperty("google.user.account"))) {
			throw new GoogleAuthException("no token for " + _kAccountName);
		}
		if ("needed".equals(System.getProperty("google.user.consent"))) {
			throw new UserRecoverableAuthException("consent needed for " + _kScope, new Intent(ACTION_CONSENT));
		}
		return kToken;
	}
}
