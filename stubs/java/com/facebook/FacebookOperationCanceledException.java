/*
 * Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException: the user cancelled.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String _kMessage) {
		super(_kMessage);
	}
}
