package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' UserRecoverableAuthException.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String _kMessage) {
		super(_kMessage);
	}
}
