/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: these stand-ins are the Play
 * services, so they are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context _kContext) {
		return ConnectionResult.SUCCESS;
	}
}
