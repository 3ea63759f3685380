/*
 * Stand-in for the Facebook SDK 3.x AppEventsLogger: each event is recorded through
 * android.util.Log under the tag "AppEventsLogger", as "name value {key=value, ...}".
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public class AppEventsLogger {
	static final String TAG = "AppEventsLogger";

	public static void activateApp(Context _kContext) {
		Log.i(TAG, "activateApp");
	}

	public static void deactivateApp(Context _kContext) {
		Log.i(TAG, "deactivateApp");
	}

	public static AppEventsLogger newLogger(Context _kContext) {
		return new AppEventsLogger();
	}

	public void logEvent(String _kEventName) {
		logEvent(_kEventName, 0, null);
	}

	public void logEvent(String _kEventName, Bundle _kParameters) {
		logEvent(_kEventName, 0, _kParameters);
	}

	/**
	 * This only writes the event to the log; the Facebook SDK queues events and sends them to its
	 * servers.
	 */
	public void logEvent(String _kEventName, double _dValueToSum, Bundle _kParameters) {
		StringBuilder kText = new StringBuilder(_kEventName).append(' ').append(_dValueToSum).append(" {");
		if (_kParameters != null) {
			for (String kKey : new TreeSet<String>(_kParameters.keySet())) {
				kText.append(kKey).append('=').append(_kParameters.get(kKey)).append(", ");
			}
		}
		Log.i(TAG, kText.append('}').toString());
	}
}
