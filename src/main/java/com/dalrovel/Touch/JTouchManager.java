/*
 * Tracks up to 16 pointers in a fixed array indexed by pointer ID and filters events by state.
 * OnDown acts only on a free slot, while OnUp and OnMove act only on a pressed one. An ignored
 * event returns null, and an accepted one returns the updated slot.
 */
package com.dalrovel.Touch;

public class JTouchManager{

	public JTouchManager() {
		init();
	}

	/**
	 * Replaces every slot with a fresh free JTouch whose ID is its index, and returns this for
	 * chaining.
	 */
	public JTouchManager init() {

		for(int i = 0; i < m_akTouchObject.length; ++i) {

			JTouch pkObj = new JTouch();

			pkObj.m_nID = i;
			pkObj.Reset();
			m_akTouchObject[i] = pkObj;

		}

		return this;
	}

	public JTouch OnDown(int _nID, float _fx, float _fy) {
		JTouch pkObj = m_akTouchObject[_nID];
		if(pkObj.m_eStatus == JTouch.Status.STATUS_DOWN) {
			pkObj = null;
		} else {
			pkObj.m_eStatus = JTouch.Status.STATUS_DOWN;
			pkObj.x = _fx;
			pkObj.y = _fy;
		}
		return pkObj;

	}
	public JTouch OnUp(int _nID, float _fx, float _fy) {

		JTouch pkObj = m_akTouchObject[_nID];

		if(pkObj.m_eStatus != JTouch.Status.STATUS_DOWN) {
			pkObj = null;
		} else {
			pkObj.m_eStatus = JTouch.Status.STATUS_FREE;
			pkObj.x = _fx;
			pkObj.y = _fy;
		}
		return pkObj;
	}

	public JTouch OnMove(int _nID, float _fx, float _fy) {

		JTouch pkObj = m_akTouchObject[_nID];

		if(pkObj.m_eStatus != JTouch.Status.STATUS_DOWN) {
			pkObj = null;
		} else if( pkObj.x == _fx && pkObj.y == _fy) {
			pkObj = null;
		} else {
			pkObj.x = _fx;
			pkObj.y = _fy;
		}
		return pkObj;
	}


	/**
	 * An ID outside 0 to 15 makes each handler throw ArrayIndexOutOfBoundsException.
	 */
	JTouch[] m_akTouchObject = new JTouch[16];

}
