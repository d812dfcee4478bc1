/*
 * On each outgoing-call broadcast, the receiver opens the private-list database, registers a
 * call-state listener with the telephony service and looks up the dialed number. When the lookup
 * returns rows, it stores a formatted timestamp, the stored number, its message count and a
 * private-mode flag in instance fields shared with the listener built from this receiver. Static
 * helpers reset that flag and attach a handler from outside.
 */
package com.telledex.punchback.sms;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.telledex.punchback.util.PrivateModeSettings;

import java.util.Calendar;

public class OutgoingcallReceiver extends BroadcastReceiver {
	
	private Context context;	
	private TelephonyManager telephonyManager;
	PrivateSmsDbAdapter database;
	private ContentResolver contentResolver;
	SharedPreferences preferences;
	private Boolean enabledFlag = false;
	SharedPreferences.Editor preferencesEditor;
	String number;
	Boolean blockedFlag = false;
	Boolean hasMatch = false;
	Handler handler;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	String timestamp;
	int inboxNewMsg = 0;
	int enabled = 0;

	/**
	 * The listener is built with this receiver, so it can reach the fields filled in by onReceive.
	 */
	public PhoneStateListener phoneListener = new CallStateListener(this);

	static void resetEnabled(OutgoingcallReceiver receiver) {
		receiver.enabled = 0;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		
		preferences = context.getSharedPreferences("blocker_preference",
				Context.MODE_MULTI_PROCESS);
		preferencesEditor = preferences.edit();
		
		database = new PrivateSmsDbAdapter(context);
        database.open();
		
		telephonyManager = (TelephonyManager) this.context
			    .getSystemService(Context.TELEPHONY_SERVICE);
		// Registration happens on every broadcast, using the same listener object each time.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		
		contentResolver = this.context.getContentResolver();
		
		Cursor cursor = database.queryPrivateList(number);

		/* If we found a match in the block list. */
		if (cursor != null && cursor.getCount() > 0 && number != null) {
			hasMatch = true;
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
			hour = cal.get(Calendar.HOUR_OF_DAY); // 24 hour format
			minute = cal.get(Calendar.MINUTE);
			// Calendar.MONTH is zero-based, so month index 2, day 5, hour 9 and minute 7 give
			// "3-5-<year> 09:07".
			timestamp = Integer.toString(month+1)+"-"+Integer.toString(day)+"-"+Integer.toString(year)+" "+padTwoDigits(hour)+":"+padTwoDigits(minute);
			// Replaces the dialed number with the value stored in the first matching row.
			number = cursor.getString(cursor.getColumnIndex("privatenumber"));
			inboxNewMsg = cursor.getInt(cursor.getColumnIndex(PrivateSmsDbAdapter.KEY_PRIVATELIST_NUMBEROFMESSAGES));
			// Stored as 1 or 0 rather than a boolean.
			enabled = PrivateModeSettings.isPrivateModeOn(context) ? 1 : 0;
			cursor.close();
		}
		
		// Covers the case where rows were not found.
		if (cursor != null)
			cursor.close();
		
		database.close();	
	}

	/* Left-pads a value below 10 with a zero. */
	private static String padTwoDigits(int value) {
		// For example, 7 becomes "07" while 12 stays "12".
		return value >= 10 ? String.valueOf(value) : "0" + String.valueOf(value);
	}

	static void createHandler(OutgoingcallReceiver receiver) {
		receiver.handler = new CallHandler(receiver);
	}
}
