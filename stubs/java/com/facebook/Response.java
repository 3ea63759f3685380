/*
 * Stand-in for the Facebook SDK 3.x Response: what a request answered.
 */
package com.facebook;

public class Response {
	String m_kText;

	Response(String _kText) {
		m_kText = _kText;
	}

	@Override
	public String toString() {
		return "Response: " + m_kText;
	}
}
