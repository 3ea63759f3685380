/*
 * Stand-in for AdWords conversion tracking's install receiver: records the referrer.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context _kContext, Intent _kIntent) {
		Log.i(AdWordsConversionReporter.TAG, "referrer " + _kIntent.getStringExtra("referrer"));
	}
}
