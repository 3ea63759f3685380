/*
 * Stand-in for Google Play services' Api: names one API a client asks for.
 */
package com.google.android.gms.common.api;

public class Api {
	String m_kName;

	public Api(String _kName) {
		m_kName = _kName;
	}
}
