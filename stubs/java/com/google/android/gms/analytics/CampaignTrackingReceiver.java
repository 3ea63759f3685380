/*
 * Stand-in for Google Analytics' CampaignTrackingReceiver: records the install referrer.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context _kContext, Intent _kIntent) {
		Log.i(GoogleAnalytics.TAG, "referrer " + _kIntent.getStringExtra("referrer"));
	}
}
