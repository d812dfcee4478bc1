/*
 * Schedules and cancels one-shot wall-clock alarms that broadcast to AlarmReceiver. A non-null
 * number gets a per-number delete-message alarm, and null gets the app-wide mailbox timeout.
 * cancelAlarm rebuilds the same intent as setAlarm so the platform can match the pending intent,
 * so the two builders must stay identical.
 */
package com.telledex.punchback.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AlarmController {

	public static final String MAILBOX_DELETE_MSG_ACTION = "smsbox.action.DELETEMSG";
	public static final String MAILBOX_TIMEOUT_ACTION = "smsbox.action.MAILBOXTIMEOUT";
	public static final String KILL_BLOCKER_BC_ACTION = "smsbox.action.KILLBLOCKER";
	public static final String MAILBOX_TIMEOUT_BC_ACTION = "smsbox.action.MAILBOXBCTIMEOUT";

	@SuppressWarnings("unused")
	private static final String LOG_TAG = AlarmController.class.getSimpleName();

	/*
		Pass in phonenumber = null for creating a timeout timer for the entire app
	*/
	public static void setAlarm (Context context, String phonenumber, long timeoutinminutes) {

		Intent myIntent = new Intent(context, AlarmReceiver.class);
		if (phonenumber != null) {
			myIntent.setAction(MAILBOX_DELETE_MSG_ACTION);
			// The number goes into the data URI so intents for different numbers are not equal,
			// and each number keeps its own alarm; extras alone do not make intents differ.
			myIntent.setData(Uri.parse("custom://"+phonenumber));
			myIntent.putExtra("phonenumber", phonenumber);
		}
		else
			myIntent.setAction(MAILBOX_TIMEOUT_ACTION);

		// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same action and data
		// before making this one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
		        0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final long now = System.currentTimeMillis();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Minutes to milliseconds: 5 minutes gives 5*60*1000 = 300000 ms after now, computed in
        // long arithmetic because timeoutinminutes is long.
        long deletetime = (timeoutinminutes * 60 * 1000) + now;

        // RTC fires at wall-clock time but does not wake a sleeping device.
        am.set(AlarmManager.RTC, deletetime, pendingIntent);

	}

	public static void cancelAlarm (Context context, String phonenumber) {

		Intent myIntent = new Intent(context, AlarmReceiver.class);
		if (phonenumber != null) {
			myIntent.setAction(MAILBOX_DELETE_MSG_ACTION);
			myIntent.setData(Uri.parse("custom://"+phonenumber));
			myIntent.putExtra("phonenumber", phonenumber);
		}
		else
			myIntent.setAction(MAILBOX_TIMEOUT_ACTION);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
		        0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
      am.cancel(pendingIntent);

	}
}
