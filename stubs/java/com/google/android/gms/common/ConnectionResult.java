/*
 * Stand-in for Google Play services' ConnectionResult. SIGN_IN_REQUIRED is resolved by the
 * account choice, started for result; the account offered is the one a run names in the system
 * property google.user.account, and the client connects with it once asked again.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";

	int m_nErrorCode;
	GoogleApiClient m_kClient;

	public ConnectionResult(int _nErrorCode, GoogleApiClient _kClient) {
		m_nErrorCode = _nErrorCode;
		m_kClient = _kClient;
	}

	public int getErrorCode() {
		return m_nErrorCode;
	}

	public boolean hasResolution() {
		return m_nErrorCode == SIGN_IN_REQUIRED;
	}

	/**
	 * Sets the account at once; in the library only the user's choice sets it.
	 */
	public void startResolutionForResult(Activity _kActivity, int _nRequestCode) throws IntentSender.SendIntentException {
		String kAccount = System.getProperty("google.user.account");
		if (kAccount == null) {
			throw new IntentSender.SendIntentException("no account to choose");
		}
		m_kClient.m_kAccount = kAccount;
		_kActivity.startActivityForResult(new Intent(ACTION_CHOOSE_ACCOUNT), _nRequestCode);
	}
}
