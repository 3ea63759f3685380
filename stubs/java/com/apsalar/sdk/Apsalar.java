/*
 * Stand-in for the Apsalar SDK: sessions and events are recorded through android.util.Log under
 * the tag "Apsalar".
 */
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Apsalar {
	static final String TAG = "Apsalar";

	public static void startSession(Context _kContext, String _kApiKey, String _kSecret) {
		Log.i(TAG, "startSession " + _kApiKey);
	}

	public static void restartSession(Context _kContext, String _kApiKey, String _kSecret) {
		Log.i(TAG, "restartSession " + _kApiKey);
	}

	public static void endSession() {
		Log.i(TAG, "endSession");
	}

	public static void event(String _kEventName) {
		Log.i(TAG, "event " + _kEventName);
	}

	public static void eventJSON(String _kEventName, JSONObject _kJson) {
		Log.i(TAG, "event " + _kEventName + " " + _kJson);
	}
}
