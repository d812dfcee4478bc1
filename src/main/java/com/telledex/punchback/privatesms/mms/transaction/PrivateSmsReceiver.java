/*
 * Passes every SMS_RECEIVED broadcast to the inherited handleIntent with true, with no preference
 * gate of its own.
 */
package com.telledex.punchback.privatesms.mms.transaction;

import android.content.Context;
import android.content.Intent;

/** Receives SMS_RECEIVED and hands it on to the private path of SmsReceiver. */
public class PrivateSmsReceiver extends SmsReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(context, intent, true);
	}
}
