/*
 * Checks the alarm path that the engine triggers from a rendered frame. The alarm entries and the
 * request code are passed through system properties, and each onDrawFrame call acts on them. Order
 * matters, because firing and cancelling work on the alarms scheduled by the first frame.
 */
package com.dalrovel.gv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dalrovel.GameRun;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class APCookTest extends GameRun {

	/** The engine's alarm request sets a daily alarm per entry, which posts its text; its cancel clears them. */
	@Test
	public void APCookAlarms() {
		GAMEView kView = Launch().get().mView;
		ShadowAlarmManager kAlarms = shadowOf((AlarmManager) App().getSystemService(Context.ALARM_SERVICE));
		// Entries are separated by ";", and each is an offset in milliseconds and a text separated
		// by ":"; 3600000 is one hour and 7200000 is two.
		System.setProperty("gGame.apcook", "3600000:Stamina is full;7200000:Dinner is ready");
		System.setProperty("gGame.request", "101");
		kView.m_kRenderer.onDrawFrame(null);
		assertEquals(2, kAlarms.getScheduledAlarms().size());
		assertEquals(AlarmManager.INTERVAL_DAY, kAlarms.getScheduledAlarms().get(0).getIntervalMs());
		Calendar kMidnight = Calendar.getInstance();
		kMidnight.set(Calendar.HOUR_OF_DAY, 0);
		kMidnight.set(Calendar.MINUTE, 0);
		kMidnight.set(Calendar.SECOND, 0);
		kMidnight.set(Calendar.MILLISECOND, 0);
		// The first alarm fires at today's local midnight plus its offset, and the second fires
		// one hour later, since its offset is 3600000 larger.
		assertEquals(kMidnight.getTimeInMillis() + 3600000, kAlarms.getScheduledAlarms().get(0).getTriggerAtMs());
		assertEquals(3600000, kAlarms.getScheduledAlarms().get(1).getTriggerAtMs() - kAlarms.getScheduledAlarms().get(0).getTriggerAtMs());
		kView.m_kRenderer.onDrawFrame(null);
		// A second frame with the same request keeps the count at 2 instead of adding duplicates.
		assertEquals(2, kAlarms.getScheduledAlarms().size());

		kAlarms.fireAlarm(kAlarms.getScheduledAlarms().get(1));
		shadowOf(Looper.getMainLooper()).idle();
		// The notification posted under id 1 carries the text of the second entry, the one fired.
		Notification kNotification = shadowOf((NotificationManager) App().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Dinner is ready", kNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Request 102 cancels every alarm, leaving none scheduled.
		System.setProperty("gGame.request", "102");
		kView.m_kRenderer.onDrawFrame(null);
		assertEquals(0, kAlarms.getScheduledAlarms().size());
	}
}
