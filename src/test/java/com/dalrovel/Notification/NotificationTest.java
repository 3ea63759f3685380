/*
 * Checks local and pushed notifications through NotificationReceiver. A local notification is
 * saved in preferences and scheduled as an alarm. A fired alarm posts it under its id, and
 * cancelling removes both the alarm and the saved entry. A boot broadcast starts
 * PowerOnRegisterNotification, which schedules again from the saved entries. Server pushes to the
 * same receiver post under id 3000, while error and deletion messages post nothing.
 */
package com.dalrovel.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalrovel.GameRun;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends GameRun {

	static ShadowAlarmManager Alarms() {
		return shadowOf((AlarmManager) App().getSystemService(Context.ALARM_SERVICE));
	}

	static NotificationManager Notifications() {
		return (NotificationManager) App().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static String Title(int _nID) {
		Notification kNotification = shadowOf(Notifications()).getNotification(_nID);
		// Returns null when nothing is posted under the id, and the string "null" when the posted
		// notification has no title, which ServerPush relies on.
		return kNotification == null ? null : String.valueOf(kNotification.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	static void Fire(ShadowAlarmManager.ScheduledAlarm _kAlarm) {
		Alarms().fireAlarm(_kAlarm);
		// Broadcast handling is posted to the main looper, so it has to idle before anything is
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saved and scheduled, once or repeating; the alarm posts under its id; cancel removes both; boot reschedules. */
	@Test
	public void LocalNotifications() throws Exception {
		long nAt = System.currentTimeMillis() + 60000;
		// An interval of 0 makes a one-time alarm. 3600000 ms makes notification 8 repeat hourly,
		// starting one second after notification 7.
		NotificationReceiver.showLocalNotification(App(), 7, nAt, 0, "Title7", "Once");
		NotificationReceiver.showLocalNotification(App(), 8, nAt + 1000, 3600000, "Title8", "Hourly");
		List<ShadowAlarmManager.ScheduledAlarm> kAlarms = Alarms().getScheduledAlarms();
		assertEquals(2, kAlarms.size());
		assertEquals(2, NotificationReceiver.GetPrefsList(App()).size());
		assertEquals("Hourly", NotificationReceiver.GetNotificationInfo(App(), 8).getString(NotificationReceiver.NOTIFICATON_MESSAGE));
		// The order of scheduled alarms is not fixed, so the one-time alarm is found by its
		// trigger time. Index ^ 1 then gives the other one, turning 0 into 1 and 1 into 0.
		ShadowAlarmManager.ScheduledAlarm kOnce = kAlarms.get(0).getTriggerAtMs() == nAt ? kAlarms.get(0) : kAlarms.get(1);
		assertEquals(0, kOnce.getIntervalMs());
		assertEquals(3600000, kAlarms.get(kAlarms.indexOf(kOnce) ^ 1).getIntervalMs());
		Fire(kOnce);
		assertEquals("Title7", Title(7));
		assertNull(Title(8));
		// A fired one-time notification loses its saved entry.
		assertNull(NotificationReceiver.GetNotificationInfo(App(), 7));

		NotificationReceiver.cancelLocalNotification(App(), 7);
		assertEquals(1, Alarms().getScheduledAlarms().size());
		assertNull(NotificationReceiver.GetNotificationInfo(App(), 7));

		AlarmManager kManager = (AlarmManager) App().getSystemService(Context.ALARM_SERVICE);
		// Cancelling the hourly alarm by hand leaves only its saved entry, so the boot path must
		// recreate the alarm from preferences.
		kManager.cancel(Alarms().getScheduledAlarms().get(0).operation);
		App().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent kService = shadowOf(App()).getNextStartedService();
		assertEquals(PowerOnRegisterNotification.class.getName(), kService.getComponent().getClassName());
		PowerOnRegisterNotification kPowerOn = Robolectric.buildService(PowerOnRegisterNotification.class, kService)
				.create().startCommand(0, 1).get();
		// The service stops itself once it has scheduled again.
		assertTrue(shadowOf(kPowerOn).isStoppedBySelf());
		assertEquals(1, Alarms().getScheduledAlarms().size());
		assertEquals(3600000, Alarms().getScheduledAlarms().get(0).getIntervalMs());
		Fire(Alarms().getScheduledAlarms().get(0));
		assertEquals("Title8", Title(8));
		// A repeating entry stays saved after firing, unlike the one-time entry.
		assertEquals(1, NotificationReceiver.GetPrefsList(App()).size());
	}

	/** An alarm broadcast without an id posts nothing. */
	@Test
	public void AlarmWithoutID() {
		App().sendBroadcast(new Intent(NotificationReceiver.ACTION_LOCAL_NOTIFICATION_RECEIVER));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(Notifications()).size());
	}

	/** A GCM message posts notification 3000 with its message; errors and deletions are only logged. */
	@Test
	public void ServerPush() {
		App().sendBroadcast(new Intent(NotificationReceiver.ACTION_SERVER_NOTIFICATION_RECEIVER)
				.putExtra("message_type", "send_error").putExtra("message", "Lost"));
		App().sendBroadcast(new Intent(NotificationReceiver.ACTION_SERVER_NOTIFICATION_RECEIVER)
				.putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(Notifications()).size());
		App().sendBroadcast(new Intent(NotificationReceiver.ACTION_SERVER_NOTIFICATION_RECEIVER).putExtra("message", "Event starts"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Event starts", Title(3000));
		App().sendBroadcast(new Intent(NotificationReceiver.ACTION_SERVER_NOTIFICATION_RECEIVER).putExtra("from", "sender"));
		shadowOf(Looper.getMainLooper()).idle();
		// A push without "message" still posts under 3000, replacing the earlier one, and its
		// title reads "null".
		assertEquals("null", Title(3000));
	}
}
