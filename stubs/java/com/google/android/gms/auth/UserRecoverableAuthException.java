/*
 * Stand-in for Google Play services' UserRecoverableAuthException: its intent opens the screen
 * where the user answers.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	Intent m_kIntent;

	public UserRecoverableAuthException(String _kMessage, Intent _kIntent) {
		super(_kMessage);
		m_kIntent = _kIntent;
	}

	public Intent getIntent() {
		return m_kIntent;
	}
}
