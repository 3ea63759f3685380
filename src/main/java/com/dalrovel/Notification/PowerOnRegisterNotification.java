/*
 * Re-arms stored local notifications after a reboot. It reads each entry from the notification
 * preferences, parses it back to JSON, passes its fields to
 * NotificationReceiver.showLocalNotification, and then stops itself.
 */
package com.dalrovel.Notification;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerOnRegisterNotification extends Service{

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)  {
		
		SharedPreferences prefs = NotificationReceiver.getNotificationPreferences(this);
		
		Map<String,?> keys = prefs.getAll();
	 
		for (Map.Entry<String,?> entry : keys.entrySet()) {
			
			JSONObject jNotificationInfoJson = TransNotificationInfoPrefsStrToJson(entry.getValue().toString());
			
			if (jNotificationInfoJson != null) {
				
				try {
					// showLocalNotification writes the entry back under the same key with the same
					// values; a one-shot time already past fires at once under RTC_WAKEUP.
					NotificationReceiver.showLocalNotification(
							this, 
							jNotificationInfoJson.getInt(NotificationReceiver.NOTIFICATON_ID), 
							jNotificationInfoJson.getLong(NotificationReceiver.NOTIFICATON_TargetTimeStamp),
							jNotificationInfoJson.getLong(NotificationReceiver.NOTIFICATON_RepeatTimeStamp),
							jNotificationInfoJson.getString(NotificationReceiver.NOTIFICATON_TITLE),
							jNotificationInfoJson.getString(NotificationReceiver.NOTIFICATON_MESSAGE));
				} catch (JSONException e) {
					// An entry missing any field is skipped, and the loop goes on with the rest.
					e.printStackTrace();
				}
			}
		}
		
		Log.d("Power On", "Service On");
		
		this.stopSelf();
		// START_NOT_STICKY, because the work finishes within this call and needs no restart if the
		// service is killed.
		return START_NOT_STICKY;
	}
	
	/**
	 * Returns null for text that cannot be parsed, and the caller skips such entries.
	 */
	private JSONObject TransNotificationInfoPrefsStrToJson(String _sJsonStr) {
		JSONObject jNotificationObject = null;
	
		if (_sJsonStr == "") {
			
		} else {
			try {
				jNotificationObject = new JSONObject(_sJsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jNotificationObject;
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		
	return null;
	}
}
