/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: these stand-ins are the Play
 * services, so they are there, unless a run sets the system property google.play.services to
 * "missing".
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context _kContext) {
		return "missing".equals(System.getProperty("google.play.services")) ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
	}
}
