/*
 * Dispatches on the alarm's action. An expiry opens the private database just long enough to clear
 * the inbox of the number in the "phonenumber" extra, and a timeout is rebroadcast under
 * MAILBOX_TIMEOUT_BC_ACTION. Any other action is ignored.
 */
package com.telledex.punchback.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telledex.punchback.sms.PrivateSmsDbAdapter;

/** Fires the alarms of AlarmController: a number's message expiry, or the mailbox timeout. */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AlarmController.MAILBOX_DELETE_MSG_ACTION.equals(intent.getAction())) {
			PrivateSmsDbAdapter db = new PrivateSmsDbAdapter(context);
			db.open();
			db.clearSMSInBoxSingleUser(intent.getStringExtra("phonenumber"));
			db.close();
		} else if (AlarmController.MAILBOX_TIMEOUT_ACTION.equals(intent.getAction())) {
			context.sendBroadcast(new Intent(AlarmController.MAILBOX_TIMEOUT_BC_ACTION));
		}
	}
}
