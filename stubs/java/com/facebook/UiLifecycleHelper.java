/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper: it keeps the open session across a
 * recreation and the share dialog call that waits for its result.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	Activity m_kActivity;
	FacebookDialog.PendingCall m_kPendingCall = null;

	/**
	 * The status callback is ignored here; the SDK's helper passes session changes to it.
	 */
	public UiLifecycleHelper(Activity _kActivity, Session.StatusCallback _kCallback) {
		m_kActivity = _kActivity;
	}

	public void onCreate(Bundle _kSavedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle _kOutState) {
		Session kSession = Session.getActiveSession();
		if (kSession != null && kSession.isOpened()) {
			_kOutState.putString(Session.SAVED_TOKEN, kSession.getAccessToken());
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall _kCall) {
		m_kPendingCall = _kCall;
	}

	/** The pending share dialog's result ends its call. */
	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {
		if (m_kPendingCall != null && m_kPendingCall.getRequestCode() == _nRequestCode) {
			m_kPendingCall = null;
		}
	}
}
