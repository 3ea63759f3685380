package com.dalrovel.Touch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JTouchManagerTest {

	/** A slot that no pointer has touched yet is free. */
	@Test
	public void UntouchedSlotIsFree() {
		JTouch kSlot = new JTouchManager().m_akTouchObject[3];
		assertEquals(JTouch.Status.STATUS_FREE, kSlot.GetStatus());
		// 1.4E-45 is Float.MIN_VALUE, so an untouched slot prints its coordinates as that value.
		assertEquals("ID(3),Status(STATUS_FREE),x(1.4E-45),y(1.4E-45)\n", kSlot.toString());
	}
}
