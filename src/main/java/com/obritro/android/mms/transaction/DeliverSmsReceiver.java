/*
 * Gates each SMS_DELIVER broadcast on the shared blocking switch and, only when it is on, passes
 * the broadcast to the inherited handleIntent with true; otherwise the receiver returns having
 * done nothing.
 */
package com.obritro.android.mms.transaction;

import android.content.Context;
import android.content.Intent;

/** Receives SMS_DELIVER, as the default SMS app, and hands it on to the filtering path of SmsReceiver. */
public class DeliverSmsReceiver extends SmsReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The same gate as SmsReceiver: blocking defaults to off, and while off nothing is done.
		if (!context.getSharedPreferences("blocker_preference", Context.MODE_MULTI_PROCESS)
				.getBoolean("enable_msg_blocking", false))
			return;

		handleIntent(context, intent, true);
	}
}
