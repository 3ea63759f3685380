/*
 * Stand-in for the Facebook SDK 3.x AppLinkData: no deferred link reaches this machine, so the
 * handler is told there is none.
 */
package com.facebook;

import android.content.Context;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context _kContext, CompletionHandler _kHandler) {
		// The handler is called at once with null, while the SDK answers later from a background
		// thread.
		_kHandler.onDeferredAppLinkDataFetched(null);
	}
}
