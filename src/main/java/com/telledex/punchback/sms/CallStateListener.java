/*
 * Tracks whether the phone went off hook. The IDLE that follows clears the flag and, if the
 * receiver matched and is enabled, builds its handler, sends it one message and resets enabled.
 */
package com.telledex.punchback.sms;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Hands a matched outgoing call to the receiver's handler once, when the call goes back to idle
 * after being off hook.
 */
public class CallStateListener extends PhoneStateListener {

	private final OutgoingcallReceiver receiver;
	/**
	 * An IDLE with no OFFHOOK before it, such as after a ring that was never answered, does
	 * nothing.
	 */
	private boolean offHook = false;

	public CallStateListener(OutgoingcallReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			offHook = true;
		} else if (state == TelephonyManager.CALL_STATE_IDLE && offHook) {
			offHook = false;
			if (receiver.hasMatch && receiver.enabled != 0) {
				OutgoingcallReceiver.createHandler(receiver);
				receiver.handler.sendEmptyMessage(0);
				OutgoingcallReceiver.resetEnabled(receiver);
			}
		}
	}
}
