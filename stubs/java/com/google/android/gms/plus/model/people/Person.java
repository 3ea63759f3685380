/*
 * Stand-in for Google Play services' Person: the signed-in user.
 */
package com.google.android.gms.plus.model.people;

public class Person {
	String m_kID;
	String m_kDisplayName;

	/**
	 * The library's Person is an interface whose objects the service builds.
	 */
	public Person(String _kID, String _kDisplayName) {
		m_kID = _kID;
		m_kDisplayName = _kDisplayName;
	}

	public String getId() {
		return m_kID;
	}

	public String getDisplayName() {
		return m_kDisplayName;
	}

	@Override
	public String toString() {
		return "Person(" + m_kID + ", " + m_kDisplayName + ")";
	}
}
