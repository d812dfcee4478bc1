/*
 * Reads the receiver's number and timestamp when the message is handled and writes them as one
 * outbox row marked "Call" with no caller id, opening and closing the database around the write.
 */
package com.telledex.punchback.sms;

import android.os.Handler;
import android.os.Message;

/** Records a finished call to a private number in the private outbox. */
public class CallHandler extends Handler {

	private final OutgoingcallReceiver receiver;

	public CallHandler(OutgoingcallReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void handleMessage(Message msg) {
		receiver.database.open();
		receiver.database.createOutBoxItem(receiver.number, null, receiver.timestamp, "Call");
		receiver.database.close();
	}
}
