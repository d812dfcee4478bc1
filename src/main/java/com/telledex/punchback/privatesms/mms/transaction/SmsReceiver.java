/*
 * Forwards SMS-related broadcasts to SmsReceiverService while holding a shared partial wake lock.
 * handleIntent forwards any action other than SMS_RECEIVED directly. An SMS_RECEIVED intent is
 * examined only when isPrivate is true: its sender is normalized and looked up, and the intent is
 * forwarded only if MessageFilter marks it private and traditional mode is off. startAlertService
 * acquires the wake lock before starting the service, finishService releases it, and both
 * synchronize on lock.
 */
package com.telledex.punchback.privatesms.mms.transaction;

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
	// it appears this is an object which needs to be synchronized on so we are
	// using a predefined Object.
	static final Object lock = new Object();
	/**
	 * Created lazily on the first start and not reference counted, so a single release drops it
	 * however many acquires came before.
	 */
	static android.os.PowerManager.WakeLock wakeLock;

	private static SmsReceiver instance;

	public static SmsReceiver getInstance() {
		if (instance == null) {
			instance = new SmsReceiver();
		}
		return instance;
	}

	public SmsReceiver() {
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(context, intent, false);
	}

	protected final void handleIntent(Context context, Intent intent,
			boolean isPrivate) {
		boolean doNotify = false;
		// With isPrivate false, an SMS_RECEIVED intent fails both tests and is dropped, while any
		// other action skips the inner block and is forwarded.
		if (isPrivate
				|| !intent.getAction().equals(
						"android.provider.Telephony.SMS_RECEIVED")) {
			if (intent.getAction().equals(
					"android.provider.Telephony.SMS_RECEIVED")) {
				// Only the first message parsed from the intent is examined.
				SmsMessage msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent)[0];
				String address = msgs.getDisplayOriginatingAddress();
				if (address == null || address.trim().length() <= 0) {
					address = "Unknown sender";
				}
				// true when the address only consists of dialable characters
				// and phone number separators
				boolean isDialable = true;

				// Example: "+1 555-0100" stays dialable and is stripped to "+15550100", while any
				// letter ends the scan with isDialable false.
				for (int i = 0; i < address.length(); i++) {
					if (PhoneNumberUtils.isReallyDialable(address.charAt(i))
							|| address.charAt(i) == ')'
							|| address.charAt(i) == '('
							|| address.charAt(i) == ' '
							|| address.charAt(i) == '-') {
						continue;
					} else {
						isDialable = false;
						break;
					}
				}

				if (isDialable)
					address = PhoneNumberUtils.stripSeparators(address);
				String body = msgs.getMessageBody();

				String name = MessageFilter.getCallerId(address, context);
				
				//Retrieve options from shared preference				
				SharedPreferences options = context.getSharedPreferences(
						"blocker_preference", Context.MODE_MULTI_PROCESS);
				boolean pmailStayOn = options.getBoolean("privatemail_stay_on",
						false);
				boolean isTraditionalMode = options.getBoolean("traditional_mode", false);
				
				// doNotify stays false unless Private Mode or the stay-on option is set, so
				// otherwise the message is never forwarded.
				if (PrivateModeSettings.isPrivateModeOn(context) || pmailStayOn) {
					// In Private Mode
					doNotify = MessageFilter.isPrivateMessage(context, address, name, body, isDialable);
				}

				if (doNotify && isTraditionalMode == false) {
					intent.setClass(context, SmsReceiverService.class);
					intent.putExtra("result", getResultCode());
					startAlertService(context, intent);
				}
				// Returning here keeps SMS_RECEIVED intents away from the unconditional forwarding
				// below.
				return;
			}
			intent.setClass(context, SmsReceiverService.class);
			intent.putExtra("result", getResultCode());
			startAlertService(context, intent);
		}
	}

	private static void startAlertService(Context context, Intent intent) {
		synchronized (lock) {
			if (wakeLock == null) {
				// This is our first time in, so we need to get a lock.
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "StartingAlertService");
				wakeLock.setReferenceCounted(false);
			}

			// Start holding the lock and launch our service. When it's done
			// it will release the lock.
			wakeLock.acquire();
			// The lock is acquired before startService so the CPU stays awake until the service
			// calls finishService.
			context.startService(intent);
		}
	}

	public static void finishService(Service service,
                                     int startId) {
		synchronized (lock) {
			// stopSelfResult is true only when startId is the service's latest start, so the lock
			// is released only after the last queued start finishes.
			if (wakeLock != null && service.stopSelfResult(startId)) {
				wakeLock.release();
			}
		}
	}
}
