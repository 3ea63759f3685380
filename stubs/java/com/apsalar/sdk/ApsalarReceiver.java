/*
 * Stand-in for the Apsalar SDK's install referrer receiver: records the referrer.
 */
package com.apsalar.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ApsalarReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context _kContext, Intent _kIntent) {
		Log.i(Apsalar.TAG, "referrer " + _kIntent.getStringExtra("referrer"));
	}
}
