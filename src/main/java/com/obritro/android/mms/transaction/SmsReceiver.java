package com.obritro.android.mms.transaction;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.telledex.punchback.util.MessageFilter;
import com.telledex.punchback.util.PrivateModeSettings;

public class SmsReceiver extends BroadcastReceiver {
	private static final String tag = SmsReceiver.class.getSimpleName();
	// it appears this is an object which needs to be synchronized on
	// so we are using a predefined Object.
	static final Object lock = new Object();
	static android.os.PowerManager.WakeLock wakeLock;

	private SharedPreferences prefs;

	private static SmsReceiver instance;

	public static SmsReceiver getInstance() {
		if (instance == null) {
			instance = new SmsReceiver();
		}
		return instance;
	}

	public SmsReceiver() {
		;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Retrieve shared preferences
		prefs = context.getSharedPreferences("blocker_preference",
				Context.MODE_MULTI_PROCESS);
		// Blocking defaults to off, and while off every broadcast is ignored.
		boolean msgBlockingEnabled = prefs.getBoolean("enable_msg_blocking",
				false);

		if (!msgBlockingEnabled)
			return;

		handleIntent(context, intent, false);
	}

	protected final void handleIntent(Context context, Intent intent,
			boolean isPrivate) {

		// From onReceive isPrivate is false, so an SMS_DELIVER broadcast skips this block and only
		// other actions reach the service.
		if (isPrivate
				|| !intent.getAction().equals(
						"android.provider.Telephony.SMS_DELIVER")) {
			// Other actions keep these empty strings, and the service receives them as empty
			// extras.
			String destinationNumber = "";
			String destinationName = "";
			String message = "";

			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_DELIVER")) {

				SmsMessage msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent)[0];
				destinationNumber = msgs.getDisplayOriginatingAddress();
				if (destinationNumber == null
						|| destinationNumber.trim().length() <= 0) {
					destinationNumber = "Unknown sender";
				}
				// true when the address only consists of dialable characters
				// and phone number separators
				boolean isDialable = true;

				// Example: "(555) 123-4567" keeps isDialable true and becomes "5551234567".
				// Any letter or "@" makes it false.
				for (int i = 0; i < destinationNumber.length(); i++) {
					if (PhoneNumberUtils
							.isReallyDialable(destinationNumber.charAt(i))
							|| destinationNumber.charAt(i) == ')'
							|| destinationNumber.charAt(i) == '('
							|| destinationNumber.charAt(i) == ' '
							|| destinationNumber.charAt(i) == '-') {
						continue;
					} else {
						isDialable = false;
						break;
					}
				}

				if (isDialable)
					destinationNumber = PhoneNumberUtils
							.stripSeparators(destinationNumber);

				message = msgs.getMessageBody();
				destinationName = MessageFilter.getCallerId(destinationNumber, context);

				// the private mode check applies when Private Mode is on,
				// the number check otherwise
				boolean notifiedBlocked = PrivateModeSettings.isPrivateModeOn(context)
						&& MessageFilter.isBlockedInPrivateMode(context,
								destinationNumber, destinationName,
								message, isDialable, true)
						|| !PrivateModeSettings.isPrivateModeOn(context)
						&& MessageFilter.isBlockedNumber(context,
								destinationNumber, isDialable);

				// a blocked message is not passed on
				if (notifiedBlocked) {
					// A blocked message never reaches the service, and no wake lock is taken for
					// it.
					return;
				}
			}
			// Start background service to do further processing
			intent.setClass(context, SmsReceiverService.class);
			intent.putExtra("result", getResultCode());
			intent.putExtra("number", destinationNumber);
			intent.putExtra("callerid", destinationName);
			intent.putExtra("body", message);
			// The wake lock is not reference counted. It is released in finishService only when
			// stopSelfResult accepts the latest startId.
			synchronized (lock) {
				if (wakeLock == null) {
					// This is our first time in, so we need to get a lock.
					PowerManager pm = (PowerManager) context
							.getSystemService(Context.POWER_SERVICE);
					wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							"StartingAlertService");
					wakeLock.setReferenceCounted(false);
				}

				// Start holding the lock and launch our service. When it's done
				// it will release the lock.
				wakeLock.acquire();
				context.startService(intent);
			}
		}
	}

	/**
	 * Both checks happen under lock so a concurrent start cannot acquire the lock between the stop
	 * and the release.
	 */
	public static void finishService(Service service, int startId) {
		synchronized (lock) {
			if (wakeLock != null) {
				if (service.stopSelfResult(startId)) {
					wakeLock.release();
				}
			}
		}
	}
}
