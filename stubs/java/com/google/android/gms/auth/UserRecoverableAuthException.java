/*
 * Stand-in for Google Play services' UserRecoverableAuthException.
 */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String _kMessage) {
		super(_kMessage);
	}
}
