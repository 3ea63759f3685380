/*
 * Stand-in for Google Play services' GoogleAuthUtil: the token is the one a run names in the
 * system property google.user.token, for the account named in google.user.account.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
	public static String getToken(Context _kContext, String _kAccountName, String _kScope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		String kToken = System.getProperty("google.user.token");
		if (kToken == null || !_kAccountName.equals(System.getProperty("google.user.account"))) {
			throw new GoogleAuthException("no token for " + _kAccountName);
		}
		return kToken;
	}
}
