/*
 * Stand-in for Google Play services' Scope: one OAuth scope a client asks for.
 */
package com.google.android.gms.common.api;

public class Scope {
	String m_kUri;

	public Scope(String _kUri) {
		m_kUri = _kUri;
	}
}
