/*
 * Schedules, stores and shows local notifications, and shows push messages from Google Cloud
 * Messaging. showLocalNotification saves each notification as a JSON string in a private
 * SharedPreferences file keyed by its ID. It then arms an AlarmManager alarm whose broadcast
 * carries the same fields back to onReceive. onReceive dispatches on the intent action: boot
 * restarts scheduling through PowerOnRegisterNotification, a GCM receive posts the pushed
 * "message", and the local action posts the stored title and text. The notification ID doubles as
 * the PendingIntent request code, so scheduling and cancelling must use the same ID.
 */
package com.dalrovel.Notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalrovel.XlUtil;
import com.dalrovel.gv.GAMEActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//the receive to handle broadcast message
public class NotificationReceiver extends BroadcastReceiver {

	//record the shared preferences file name
	public static final String SHAREDPREFERENCES_PATH = "PushNotification";
	
	//define the notification broad cast receiver name
	public static final String ACTION_LOCAL_NOTIFICATION_RECEIVER = "ACTION_NOTIFICATION_RECEIVER";
	
	/**
	 * Matches the action of intents delivered by Google Cloud Messaging, so server pushes arrive
	 * in the same onReceive as alarms.
	 */
	public static final String ACTION_SERVER_NOTIFICATION_RECEIVER = "com.google.android.c2dm.intent.RECEIVE";
	
	//setting the string name constant
	public final static String NOTIFICATON_ID = "NOTIFICATON_ID";
	/**
	 * These names serve both as JSON keys in the stored string and as intent extra keys, so
	 * getPendingIntent copies fields across one to one.
	 */
	public final static String NOTIFICATON_TITLE = "NOTIFICATON_TITLE";
	public final static String NOTIFICATON_MESSAGE = "NOTIFICATON_MESSAGE";
	/**
	 * Absolute trigger time in milliseconds since the epoch, used as an RTC_WAKEUP time.
	 */
	public final static String NOTIFICATON_TargetTimeStamp = "NOTIFICATON_TargetTimeStamp";
	/**
	 * Repeat interval in milliseconds; zero or below marks a one-shot alarm.
	 */
	public final static String NOTIFICATON_RepeatTimeStamp = "NOTIFICATON_RepeatTimeStamp";
	
	/**
	 * Actions are matched case-insensitively; an intent with any other action does nothing and
	 * leaves the result code unset.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// This is where you handle your notifications
		Log.d("PushNotification", "Enter on Push Notification Receive");
		
		if (intent == null || context == null) {
			Log.d("PushNotification", "null receive");
		}
		
		
		/* Check the action tag*/
		String ActionTagString = intent.getAction();
		
		Log.d("PushNotification", "Action Push Notification Tag:" + ActionTagString);
		
		// Alarms are cleared by a reboot, so boot hands off to a service that re-arms every stored
		// notification from preferences.
		if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(ActionTagString)) {	
			Intent intent4Svc = new Intent(context, PowerOnRegisterNotification.class);
			context.startService(intent4Svc);
		} else if (ACTION_SERVER_NOTIFICATION_RECEIVER.equalsIgnoreCase(ActionTagString)) {
			/* Server Notification*/	
	
			Bundle extras = intent.getExtras();
			// getMessageType sorts the intent into send error, deleted or message; only the
			// message type posts a notification, and the other two are just logged.
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			  /*
			   * Filter messages based on message type; any other message
			   * types are ignored.
			   */
			  if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				  Log.d("Server Notification", extras.toString());
				  
			  } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				  Log.d("Server Notification", extras.toString());
				  
			  } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				  Log.d("Server Notification", extras.toString());
				  
			    // Post notification of received message.
				Intent sendIntent = new Intent(context, GAMEActivity.class);
				
				// Request code 0 and no flags: tapping the notification simply opens GAMEActivity.
				PendingIntent sender = PendingIntent.getActivity(context, 0, sendIntent, 0);
				// Title and text both come from the "message" extra; Bundle.getString gives null
				// if the push had no such key.
				Notification noti = new NotificationCompat.Builder(context)
								        .setContentTitle(extras.getString("message"))
								        .setContentText(extras.getString("message"))
								        .setSmallIcon(XlUtil.GetResourseIdByName(context.getPackageName(), "drawable", "ic_launcher"))
								        .setAutoCancel(true)
								        .setContentIntent(sender)
								        .build();
			  	
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The fixed ID 3000 makes each new server message replace the previous one instead
				// of stacking.
				nm.notify(3000, noti);
			  }
			}
	        setResultCode(Activity.RESULT_OK);
		} else if (ACTION_LOCAL_NOTIFICATION_RECEIVER.equalsIgnoreCase(ActionTagString)) {
			/* Local Notification*/
		
			int nNotificationID = intent.getIntExtra(NOTIFICATON_ID, -1);
			
			// getIntExtra defaults to -1, so an intent without an ID, or with a negative one,
			// shows nothing and sets no result.
			if (nNotificationID >= 0) {	
				Intent intentGame = new Intent(context, GAMEActivity.class);
				// REORDER_TO_FRONT brings a running GAMEActivity forward instead of starting
				// another copy.
				intentGame.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent across all
				// local notifications, which works because intentGame carries no per-notification
				// extras.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentGame, PendingIntent.FLAG_UPDATE_CURRENT);
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContentTitle(intent.getStringExtra(NOTIFICATON_TITLE));
				builder.setContentText(intent.getStringExtra(NOTIFICATON_MESSAGE));
				builder.setSmallIcon(XlUtil.GetResourseIdByName(context.getPackageName(), "drawable", "ic_launcher"));
				builder.setAutoCancel(true);
				builder.setContentIntent(pendingIntent);
				
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				// Posting under the notification's own ID lets each firing of a repeating alarm
				// replace its earlier notification.
				notificationManager.notify(nNotificationID, builder.build());
				
				// A one-shot alarm has fired for good, so boot no longer reschedules it.
				if (intent.getLongExtra(NOTIFICATON_RepeatTimeStamp, 0) <= 0) {
					RemoveNotificationInfo(context, nNotificationID);
				}
				
				setResultCode(Activity.RESULT_OK);
			}
		}

	}
	
	/**
	 * Collects the raw stored string of every entry in the preferences file; an empty file yields
	 * an empty list.
	 */
	public static ArrayList<String> GetPrefsList(Context _context) {
		ArrayList<String> prefsList = new ArrayList<String>();
		
		SharedPreferences prefs = NotificationReceiver.getNotificationPreferences(_context);
		
		Map<String,?> keys = prefs.getAll();
		 
		for(Map.Entry<String,?> entry : keys.entrySet()){
			prefsList.add(entry.getValue().toString());
		}
		
		return prefsList;
	}
	
	/**
	 * Saves first, then schedules: the saved JSON feeds the alarm intent, so no alarm is set if
	 * building it fails. Reusing an ID overwrites the stored entry and replaces the earlier alarm,
	 * since the PendingIntent matches by request code.
	 */
	public static void showLocalNotification(
	        Context       _context, 
	        int           _nNotificationID, 
	        long          _nTargetTimeStamp, 
	        long          _nRepeatTimeStamp, 
	        String        _sTitle, 
	        String        _sMessage) {
		
		JSONObject jNotificationJsonObject = SaveNotificationInfo(
				_context, 
				_nNotificationID, 
				_nTargetTimeStamp, 
				_nRepeatTimeStamp, 
				_sTitle, 
				_sMessage);
		
		if (jNotificationJsonObject != null) {
		
			PendingIntent pendingIntent = getPendingIntent(_context, _nNotificationID, jNotificationJsonObject);
			if (pendingIntent != null) {
				
				// Setting and reading back the Calendar yields the same millisecond value as
				// _nTargetTimeStamp.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(_nTargetTimeStamp);
		
				AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
				
				// For example, a repeat of 86400000 fires every 24 hours after the first trigger,
				// while 0 schedules a single alarm.
				if (_nRepeatTimeStamp > 0) {
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), _nRepeatTimeStamp, pendingIntent);
				} else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
				}
			}
		}
	}
	
	
	/**
	 * The PendingIntent is rebuilt without extras, yet it still matches the scheduled one because
	 * extras are ignored when intents are compared, so am.cancel removes that alarm.
	 */
	public static void cancelLocalNotification(Context _context, int _nNotificationID) {
		
		//清除保存的Preferences的记录
		RemoveNotificationInfo(_context, _nNotificationID);
	
		//清除Alarm Manager
		PendingIntent pendingIntent = getPendingIntent(_context, _nNotificationID, null);
		if (pendingIntent != null) {
	
			AlarmManager am = (AlarmManager)_context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
		}
	}
	
	/**
	 * Builds the broadcast that routes an alarm back to this receiver's local branch, with the
	 * notification ID as request code so each ID gets its own PendingIntent. With _jData null, no
	 * extras are added; if any JSON field is missing, it returns null.
	 */
	private static PendingIntent getPendingIntent(
			Context     _context,
			int         _nNotificationID,
			JSONObject  _jData) {
		
		Intent intent = new Intent(_context.getApplicationContext(), NotificationReceiver.class);
		
		if (_jData != null) {
		
			try {
				intent.putExtra(NOTIFICATON_ID, _jData.getInt(NOTIFICATON_ID));
				intent.putExtra(NOTIFICATON_TargetTimeStamp, _jData.getLong(NOTIFICATON_TargetTimeStamp));
				intent.putExtra(NOTIFICATON_RepeatTimeStamp, _jData.getLong(NOTIFICATON_RepeatTimeStamp));
				intent.putExtra(NOTIFICATON_MESSAGE, _jData.getString(NOTIFICATON_MESSAGE));
				intent.putExtra(NOTIFICATON_TITLE, _jData.getString(NOTIFICATON_TITLE));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		// This action is what makes onReceive take the local branch.
		intent.setAction(ACTION_LOCAL_NOTIFICATION_RECEIVER);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same ID,
		// so a rescheduled notification delivers its newest title and text.
		return PendingIntent.getBroadcast(_context, _nNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	}
	
	/**
	 * Looks up the entry under the ID's decimal string key; returns null when there is no entry or
	 * its text cannot be parsed.
	 */
	public static JSONObject GetNotificationInfo(Context _context, int _nNotificationID) {
		
		SharedPreferences prefs = getNotificationPreferences(_context);
		
		String sNotificationPrefs = prefs.getString(Integer.toString(_nNotificationID), "");
		
		JSONObject jNotificationObject = null;
		
		if (sNotificationPrefs == "") {
			
		} else {
			try {
				jNotificationObject = new JSONObject(sNotificationPrefs);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return jNotificationObject;
	}
	
	/**
	 * Stores one JSON string per ID under Integer.toString of the ID, so ID 7 goes under "7" and
	 * overwrites any earlier entry. It returns the JSON so the caller builds the alarm intent from
	 * the same fields.
	 */
	public static JSONObject SaveNotificationInfo(Context _context, int _nNotificationID, long _nTargetTimeStamp, long _nRepeatTimeStamp, String _sTitle, String _sMessage) {
		SharedPreferences prefs = getNotificationPreferences(_context);
		SharedPreferences.Editor editor = prefs.edit();
		
		JSONObject jNotificationJsonObject = new JSONObject();
		
		try {
			jNotificationJsonObject.put(NOTIFICATON_ID, _nNotificationID);
			jNotificationJsonObject.put(NOTIFICATON_TargetTimeStamp, _nTargetTimeStamp);
			jNotificationJsonObject.put(NOTIFICATON_RepeatTimeStamp, _nRepeatTimeStamp);
			jNotificationJsonObject.put(NOTIFICATON_TITLE, _sTitle);
			jNotificationJsonObject.put(NOTIFICATON_MESSAGE, _sMessage);
		} catch (JSONException e) {
			e.printStackTrace();
			editor.commit(); // Save these preferences
			return null;
		}
		editor.putString(Integer.toString(_nNotificationID), jNotificationJsonObject.toString());
		editor.commit(); // Save these preferences
		
		Log.d("Notification", "Receiver size:" + prefs.getAll().size());
		
		return jNotificationJsonObject;
	}
	
	/**
	 * Removing a key that is absent changes nothing; commit writes synchronously before returning.
	 */
	public static void RemoveNotificationInfo(Context _context, int _nNotificationID) {
		SharedPreferences prefs = getNotificationPreferences(_context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.remove(Integer.toString(_nNotificationID));
		
		editor.commit(); // Save these preferences
	}
	
	
	/**
	 * Every read and write of notification state in these classes goes through this one private
	 * "PushNotification" file.
	 */
	public static SharedPreferences getNotificationPreferences(Context _context) {
		return _context.getSharedPreferences(SHAREDPREFERENCES_PATH, Context.MODE_PRIVATE);
	}
}
