/*
 * Stand-in for the PartyTrack SDK's install referrer receiver: records the referrer.
 */
package it.partytrack.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context _kContext, Intent _kIntent) {
		Log.i(Track.TAG, "referrer " + _kIntent.getStringExtra("referrer"));
	}
}
