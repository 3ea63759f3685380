/*
 * Stand-in for Google Play services' GoogleCloudMessaging: the type of a received message is its
 * "message_type" extra, and a plain message when there is none.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	public static GoogleCloudMessaging getInstance(Context _kContext) {
		return new GoogleCloudMessaging();
	}

	public String getMessageType(Intent _kIntent) {
		String kType = _kIntent.getStringExtra("message_type");
		return kType == null ? MESSAGE_TYPE_MESSAGE : kType;
	}
}
