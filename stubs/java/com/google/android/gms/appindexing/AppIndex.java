package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' AppIndex.
 */
public class AppIndex {
	public static final Api APP_INDEX_API = new Api("AppIndex.API");
}
