/*
 * Stand-in for the PartyTrack SDK: starts, settings, events and payments are recorded through
 * android.util.Log under the tag "PartyTrack".
 */
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Every call here only writes a log line and reports nothing to the tracking service, unlike the
 * real PartyTrack SDK, which sends starts, events and payments there.
 */
public class Track {
	static final String TAG = "PartyTrack";

	public static void start(Context _kContext, int _nAppId, String _kApiKey) {
		Log.i(TAG, "start " + _nAppId + " " + _kApiKey);
	}

	public static void setDebugMode(boolean _bDebug) {
		Log.i(TAG, "debug " + _bDebug);
	}

	public static void setGooglePlayAdvertisingId(String _kID, boolean _bLimitAdTracking) {
		Log.i(TAG, "advertisingId " + _kID + " limit=" + _bLimitAdTracking);
	}

	public static void setCustomEventParameter(String _kKey, String _kValue) {
		Log.i(TAG, "parameter " + _kKey + "=" + _kValue);
	}

	public static void event(int _nEventID) {
		Log.i(TAG, "event " + _nEventID);
	}

	public static void event(String _kEventName) {
		Log.i(TAG, "event " + _kEventName);
	}

	public static void payment(String _kItemName, float _fPrice, String _kCurrency, int _nNum) {
		Log.i(TAG, "payment " + _kItemName + " " + _fPrice + " " + _kCurrency + " " + _nNum);
	}
}
