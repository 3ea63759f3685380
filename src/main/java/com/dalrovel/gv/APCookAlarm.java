/*
 * Schedules daily notifications and shows them when they fire. SetAlarm asks GAMELib for a count
 * of entries and, for each index, a time offset and a text, and registers one repeating broadcast
 * per index back to this receiver. onReceive then pulls the text out of the intent and posts it
 * through ShowNotification. CancelAlarm walks the same index range to remove those broadcasts, so
 * the count from GAMELib should match the one used when they were set.
 */
package com.dalrovel.gv;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrovel.XlUtil;

import java.util.Calendar;

public class APCookAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle extra = intent.getExtras();
        CharSequence title = extra.getCharSequence("title");
        CharSequence text = extra.getCharSequence("text");

		ShowNotification(context, title, text);
	}

    public static void SetAlarm(Context context) {
        final CharSequence title = null;

        int count = GAMELib.APCookCount();
        Calendar currentTime = Calendar.getInstance();
        // Clearing the sub-hour fields and setting the hour to zero moves the base to today's
        // local midnight, so each time from GAMELib is a millisecond offset from it; an offset of
        // 43200000 gives noon.
        currentTime.clear(Calendar.MILLISECOND);
        currentTime.clear(Calendar.SECOND);
        currentTime.clear(Calendar.MINUTE);
        currentTime.set(Calendar.HOUR_OF_DAY, 0);

        for(int i=0; i<count; i++) {
            int time = GAMELib.APCookTime(i);
            CharSequence text = GAMELib.APCookText(i);

            Intent intent = new Intent(context, APCookAlarm.class);
            intent.putExtra("title", title);
            intent.putExtra("text", text);
            // Request code i keeps each index's PendingIntent distinct, and FLAG_UPDATE_CURRENT
            // swaps in the new text when the same index is scheduled again.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis() + time, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public static void CancelAlarm(Context context) {
        int count = GAMELib.APCookCount();
        for(int i=0; i<count; i++) {
            Intent intent = new Intent(context, APCookAlarm.class);
            // PendingIntent matching uses the request code and the intent's target, not its
            // extras, so this bare intent finds the alarm set for the same index.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, intent, 0);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);
        }
    }

    void ShowNotification(Context context, CharSequence title, CharSequence text) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(XlUtil.GetResourseIdByName(context.getPackageName(), "drawable", "ic_launcher"));
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);

        Intent it = new Intent(context, GAMEActivity.class);

        TaskStackBuilder ts = TaskStackBuilder.create(context);
        // The parent stack lets back navigation from the opened activity follow its declared
        // parents instead of leaving the app.
        ts.addParentStack(GAMEActivity.class);
        ts.addNextIntent(it);
        PendingIntent pi = ts.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pi);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the one still shown.
        nm.notify(1, builder.build());
    }
}
