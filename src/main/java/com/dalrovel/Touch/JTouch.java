/*
 * Holds one pointer slot's ID, pressed state and last position, which JTouchManager reads and
 * writes through package-private fields.
 */
package com.dalrovel.Touch;

public class JTouch {
	
	public enum Status {
		STATUS_FREE,
		STATUS_DOWN
	}
	
	public int GetID(){
		return m_nID;
	}
	
	public Status GetStatus() {
		return m_eStatus;
	}
	
	public void Reset() {
		m_eStatus = Status.STATUS_FREE;
		// Float.MIN_VALUE is the smallest positive float, not a negative one.
		x = Float.MIN_VALUE;
		y = Float.MIN_VALUE;
	}
	
	public String toString() {
		return "ID(" + m_nID + ")," + "Status(" + m_eStatus.toString()+ ")," + "x(" + Float.toString(x) + ")" + "," + "y(" + Float.toString(y) + ")" + "\n";
	}

	int   m_nID;
	Status m_eStatus;
	float x;
	float y;
}
