/*
 * Turns a started SMS_DELIVER intent into one row of the phone's SMS inbox. The message parts are
 * joined in order, the sender comes from the intent's "number" extra, and the row goes in through
 * the content resolver. Every start ends in SmsReceiver.finishService with its startId, whether a
 * row was written or not.
 */
package com.obritro.android.mms.transaction;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Writes a delivered message that was not blocked into the phone's SMS inbox, as the default SMS
 * app must; always lets go of the receiver's wake lock.
 */
public class SmsReceiverService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other action writes nothing but still falls through to
		// finishService.
		if (intent != null && "android.provider.Telephony.SMS_DELIVER".equals(intent.getAction())) {
			StringBuilder body = new StringBuilder();
			for (SmsMessage part : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
				body.append(part.getMessageBody());
			}
			ContentValues values = new ContentValues();
			values.put("address", intent.getStringExtra("number"));
			values.put("body", body.toString());
			values.put("date", System.currentTimeMillis());
			values.put("read", 0);
			values.put("type", 1);
			getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		}
		SmsReceiver.finishService(this, startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
