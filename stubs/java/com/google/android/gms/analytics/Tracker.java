/*
 * Stand-in for Google Analytics' Tracker: a hit is the tracker's own fields with the hit's on
 * top, recorded under the tag "GoogleAnalytics" as "hit {&cd=..., &t=..., ...}".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	final Map<String, String> m_kFields = new TreeMap<String, String>();

	Tracker(String _kTrackingId) {
		m_kFields.put("&tid", _kTrackingId);
	}

	public void set(String _kKey, String _kValue) {
		m_kFields.put(_kKey, _kValue);
	}

	public void setScreenName(String _kScreenName) {
		set("&cd", _kScreenName);
	}

	public void setSampleRate(double _dSampleRate) {
		set("&sf", Double.toString(_dSampleRate));
	}

	/**
	 * These three switches do nothing here; the library changes what the tracker collects.
	 */
	public void enableAdvertisingIdCollection(boolean _bEnabled) {
	}

	public void enableExceptionReporting(boolean _bEnabled) {
	}

	public void enableAutoActivityTracking(boolean _bEnabled) {
	}

	public void send(Map<String, String> _kHit) {
		Map<String, String> kHit = new TreeMap<String, String>(m_kFields);
		kHit.putAll(_kHit);
		Log.i(GoogleAnalytics.TAG, "hit " + kHit);
	}
}
