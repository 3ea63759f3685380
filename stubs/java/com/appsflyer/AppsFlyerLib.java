/*
 * Stand-in for the AppsFlyer SDK: settings, events and the install referrer are recorded through
 * android.util.Log under the tag "AppsFlyer"; events carry the currency last set.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Every call here only logs or stores a value; the AppsFlyer SDK sends such events to its servers.
 */
public class AppsFlyerLib extends BroadcastReceiver {
	static final String TAG = "AppsFlyer";
	static String s_kCurrency = "";

	public static void setAppsFlyerKey(String _kDevKey) {
		Log.i(TAG, "key " + _kDevKey);
	}

	public static void setDeviceTrackingDisabled(boolean _bDisabled) {
		Log.i(TAG, "tracking disabled=" + _bDisabled);
	}

	public static void sendTracking(Context _kContext) {
		Log.i(TAG, "tracking");
	}

	public static void setCurrencyCode(String _kCurrency) {
		s_kCurrency = _kCurrency;
	}

	public static void sendTrackingWithEvent(Context _kContext, String _kEventName, String _kEventValue) {
		Log.i(TAG, "event " + _kEventName + " " + _kEventValue);
	}

	public static void trackEvent(Context _kContext, String _kEventName, Map<String, Object> _kEventValues) {
		Log.i(TAG, "event " + _kEventName + " " + new TreeMap<String, Object>(_kEventValues) + " currency=" + s_kCurrency);
	}

	@Override
	public void onReceive(Context _kContext, Intent _kIntent) {
		Log.i(TAG, "referrer " + _kIntent.getStringExtra("referrer"));
	}
}
