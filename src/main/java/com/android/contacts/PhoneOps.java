/*
 * Static helpers that reach the system telephony service through ServiceManager and ITelephony to
 * end, answer or silence the current call. Each method looks the service up afresh and does
 * nothing if it is absent. Each also swallows any exception, so callers get no error signal apart
 * from rejectCall's boolean.
 */
package com.android.contacts;

import android.content.Context;
import android.os.ServiceManager;

import com.android.internal.telephony.ITelephony;

public class PhoneOps
{
	public PhoneOps () { }

	/**
	 * Returns false when the service is missing or the call throws; otherwise it returns what
	 * endCall reports.
	 */
	public static boolean rejectCall() {

		boolean result = false;

		try {
			com.android.internal.telephony.ITelephony telephony =
		      com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
			if (telephony != null)
				result = telephony.endCall();
		} catch (Exception ex) { }

		return result;
	}

	public static void answerCall() {

		try {
			com.android.internal.telephony.ITelephony telephony =
		      com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
			// Answering and silencing are attempted only while the phone is ringing.
			if (telephony != null && telephony.isRinging())
				telephony.answerRingingCall();
		} catch (Exception ex) { }

	}

	public static void silenceRinger() {

		try {
			com.android.internal.telephony.ITelephony telephony =
		      com.android.internal.telephony.ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
			if (telephony != null && telephony.isRinging())
				telephony.silenceRinger();
		} catch (Exception ex) { }

	}

}
