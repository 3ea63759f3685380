/*
 * Stand-in for the Facebook SDK 3.x SessionState.
 */
package com.facebook;

public enum SessionState {
	CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	/**
	 * Only OPENED counts here; the SDK also counts OPENED_TOKEN_UPDATED.
	 */
	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED || this == CLOSED_LOGIN_FAILED;
	}
}
