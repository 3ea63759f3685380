package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Logger.
 */
public class Logger {
	int m_nLogLevel;

	public void setLogLevel(int _nLogLevel) {
		m_nLogLevel = _nLogLevel;
	}
}
