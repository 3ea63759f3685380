/*
 * Stand-in for Google Play services' PendingResult: the result reaches its callback on the main
 * thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	R m_kResult;

	public PendingResult(R _kResult) {
		m_kResult = _kResult;
	}

	public void setResultCallback(final ResultCallback<R> _kCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_kCallback.onResult(m_kResult);
			}
		});
	}
}
