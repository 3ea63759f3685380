/*
 * Stand-in for Google Play services' Status: the result code of a call.
 */
package com.google.android.gms.common.api;

public class Status {
	int m_nStatusCode;

	public Status(int _nStatusCode) {
		m_nStatusCode = _nStatusCode;
	}
}
