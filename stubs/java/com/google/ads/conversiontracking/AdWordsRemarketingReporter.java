/*
 * Stand-in for AdWords remarketing: recorded under the tag "AdWords".
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AdWordsRemarketingReporter {
	public static void reportWithConversionId(Context _kContext, String _kConversionId, Map<String, Object> _kParams) {
		// Only logged here; the library sends the remarketing hit to Google.
		Log.i(AdWordsConversionReporter.TAG, "remarketing " + _kConversionId + " " + new TreeMap<String, Object>(_kParams));
	}
}
