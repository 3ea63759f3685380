/*
 * Stand-in for AdWords conversion tracking: conversions and referrers are recorded through
 * android.util.Log under the tag "AdWords".
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class AdWordsConversionReporter {
	static final String TAG = "AdWords";

	public static void reportWithConversionId(Context _kContext, String _kConversionId, String _kLabel, String _kValue, boolean _bRepeatable) {
		Log.i(TAG, "conversion " + _kConversionId + " label=" + _kLabel + " value=" + _kValue + " repeatable=" + _bRepeatable);
	}

	public static void registerReferrer(Context _kContext, Uri _kUri) {
		Log.i(TAG, "registerReferrer " + _kUri);
	}
}
