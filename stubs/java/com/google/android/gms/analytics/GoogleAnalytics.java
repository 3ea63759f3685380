/*
 * Stand-in for Google Analytics: trackers whose hits, and the activity starts and stops, are
 * recorded through android.util.Log under the tag "GoogleAnalytics".
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "GoogleAnalytics";
	static GoogleAnalytics s_kInstance = null;
	final Logger m_kLogger = new Logger();

	public static GoogleAnalytics getInstance(Context _kContext) {
		if (s_kInstance == null) {
			s_kInstance = new GoogleAnalytics();
		}
		return s_kInstance;
	}

	public Logger getLogger() {
		return m_kLogger;
	}

	public Tracker newTracker(String _kTrackingId) {
		return new Tracker(_kTrackingId);
	}

	public void reportActivityStart(Activity _kActivity) {
		Log.i(TAG, "start " + _kActivity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity _kActivity) {
		Log.i(TAG, "stop " + _kActivity.getClass().getSimpleName());
	}
}
