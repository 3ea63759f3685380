/*
 * Stand-in for Google Play services' AdvertisingIdClient: one random id a device, kept until it is
 * reset, with limited tracking off; like the service it may not be asked on the main thread.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	public static class Info {
		String m_kID;

		Info(String _kID) {
			m_kID = _kID;
		}

		public String getId() {
			return m_kID;
		}

		public boolean isLimitAdTrackingEnabled() {
			return false;
		}
	}

	public static Info getAdvertisingIdInfo(Context _kContext)
			throws IOException, IllegalStateException, GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("asked on the main thread");
		}
		SharedPreferences kPrefs = _kContext.getSharedPreferences("adid_stand_in", Context.MODE_PRIVATE);
		String kID = kPrefs.getString("id", null);
		if (kID == null) {
			kID = UUID.randomUUID().toString();
			kPrefs.edit().putString("id", kID).commit();
		}
		return new Info(kID);
	}
}
