/*
 * Stand-in for Google Analytics' Logger.
 */
package com.google.android.gms.analytics;

public class Logger {
	int m_nLogLevel;

	/**
	 * The level is only kept and filters nothing, unlike the library's logger.
	 */
	public void setLogLevel(int _nLogLevel) {
		m_nLogLevel = _nLogLevel;
	}
}
