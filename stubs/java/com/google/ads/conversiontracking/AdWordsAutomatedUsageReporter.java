/*
 * Stand-in for AdWords automated usage reporting: recorded under the tag "AdWords".
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsAutomatedUsageReporter {
	public static void enableAutomatedUsageReporting(Context _kContext, String _kConversionId) {
		Log.i(AdWordsConversionReporter.TAG, "usage reporting on " + _kConversionId);
	}

	public static void disableAutomatedUsageReporting(Context _kContext, String _kConversionId) {
		Log.i(AdWordsConversionReporter.TAG, "usage reporting off " + _kConversionId);
	}
}
