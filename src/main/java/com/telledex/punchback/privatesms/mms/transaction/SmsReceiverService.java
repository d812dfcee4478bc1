/*
 * Rebuilds the message from SMS_RECEIVED and looks its sender up in the private list. For a listed
 * sender it adds an inbox row with the list's caller id and timeout, and a positive timeout also
 * sets an expiry alarm through AlarmController. Every start ends in SmsReceiver.finishService.
 */
package com.telledex.punchback.privatesms.mms.transaction;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.telledex.punchback.alarm.AlarmController;
import com.telledex.punchback.sms.PrivateSmsDbAdapter;
import com.telledex.punchback.utils.PhoneUtil;

/**
 * Stores a private message in the private inbox and sets its expiry alarm; always lets go of the
 * receiver's wake lock.
 */
public class SmsReceiverService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			// The sender is taken from the first part; the body joins every part in order.
			SmsMessage msg = parts[0];
			StringBuilder body = new StringBuilder();
			for (SmsMessage part : parts) {
				body.append(part.getMessageBody());
			}
			String number = msg.getDisplayOriginatingAddress();
			PrivateSmsDbAdapter db = new PrivateSmsDbAdapter(this);
			db.open();
			Cursor row = db.queryPrivateList(number);
			if (row != null) {
				// The cursor is read without being moved, so queryPrivateList must return it on
				// the matching row. Null means the sender is not listed, and nothing is stored.
				String callerid = row.getString(row.getColumnIndex(PrivateSmsDbAdapter.KEY_PRIVATELIST_CALLERID));
				int timeout = row.getInt(row.getColumnIndex(PrivateSmsDbAdapter.KEY_PRIVATELIST_TIMEOUT));
				row.close();
				db.createInBoxItem(number, callerid, PhoneUtil.buildDate(), body.toString(), "received", timeout);
				if (timeout > 0) {
					AlarmController.setAlarm(this, number, timeout);
				}
			}
			db.close();
		}
		SmsReceiver.finishService(this, startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
