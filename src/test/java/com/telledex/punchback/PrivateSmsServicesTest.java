/*
 * Robolectric tests of three private-SMS paths: the SMS store observer that App starts, the expiry
 * and timeout alarms of AlarmController with AlarmReceiver, and the recording of outgoing calls to
 * private numbers. Setup places one mailbox widget and lists 5551111 as private. Each test then
 * drives the real broadcasts, alarms or phone states and checks the rows left behind.
 */
package com.telledex.punchback;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.telledex.punchback.alarm.AlarmController;
import com.telledex.punchback.blockingops.PunchBackDbAdapter;
import com.telledex.punchback.contentobserver.SmsContentObserverSrvc;
import com.telledex.punchback.sms.PrivateSMSWidget;
import com.telledex.punchback.sms.PrivateSmsDbAdapter;
import com.telledex.punchback.util.PrivateModeSettings;
import com.telledex.punchback.utils.PhoneUtilTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The private-SMS services: SMS store observer, expiry alarms, outgoing calls to private numbers. */
@RunWith(RobolectricTestRunner.class)
public class PrivateSmsServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrivateSmsDbAdapter privateDb = new PrivateSmsDbAdapter(app);

    @Before
    public void listPrivateNumber() {
        // The home screen holds the mailbox widget, as a device would.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(PrivateSMSWidget.class, R.layout.privatesmswidget);
        privateDb.open();
        privateDb.createPrivateList("5551111", "Ann", 0, 0);
        privateDb.close();
    }

    @Test
    public void observerDeletesUnreadSmsFromPrivateBlacklistedAndUnknownSenders() {
        SQLiteDatabase sms = TableProvider.install("sms", "create table sms (_id integer primary key,"
                + " address text, type text, read integer, date integer, body text)").db();
        PhoneUtilTest.contacts().execSQL("insert into contacts (display_name, number) values ('Kim', '5554444')");
        PunchBackDbAdapter blocker = new PunchBackDbAdapter(app);
        blocker.open();
        blocker.createBlackList("5552222", "Spam", "", 1);
        blocker.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("blacklist_sms", true).putBoolean("unknown_sms", true).commit();
        // Rows 1 to 5 are a read private inbox message, an unread private message of type 2, and
        // unread inbox messages from the blacklisted number, the contact and an unknown number.
        sms.execSQL("insert into sms (address, type, read, date) values ('5551111', '1', 1, 1),"
                + " ('5551111', '2', 0, 2), ('5552222', '1', 0, 3), ('5554444', '1', 0, 4), ('5553333', '1', 0, 5)");
        // This is the start that App.onCreate requested, so it must be the observer service, and
        // it is run by hand.
        Intent start = shadowOf(app).getNextStartedService();  // asked for when the app's process started
        assertEquals(SmsContentObserverSrvc.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SmsContentObserverSrvc.class, start).create().startCommand(0, 1);

        ContentValues fromPrivate = new ContentValues();
        // The formatted 555-1111 must still match the private entry 5551111.
        fromPrivate.put("address", "555-1111");
        fromPrivate.put("type", "1");
        fromPrivate.put("read", 0);
        fromPrivate.put("date", 6);
        app.getContentResolver().insert(Uri.parse("content://sms"), fromPrivate);
        // The looper is drained several times so that work the observer posts from its own
        // callbacks also runs.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
        // Rows 3, 5 and 6 are gone, being blacklisted, unknown and private unread inbox messages;
        // row 1 was read, row 2 is type 2 and row 4 is from a known contact.
        assertEquals("1;2;4;", TableProvider.column(sms.rawQuery("select _id from sms order by _id", null), 0));
    }

    @Test
    public void expiryAlarmClearsItsNumberAndTimeoutAlarmBroadcasts() {
        PrivateSmsDbAdapter db = privateDb.open();
        db.createPrivateList("5552222", "Bob", 0, 0);
        db.createInBoxItem("5551111", "Ann", "d", "one", "received", 5);
        db.createInBoxItem("5552222", "Bob", "d", "two", "received", 0);
        db.close();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Setting then cancelling Bob's alarm must leave only Ann's, so cancelAlarm removes by
        // number.
        AlarmController.setAlarm(app, "5552222", 5);
        AlarmController.cancelAlarm(app, "5552222");
        AlarmController.setAlarm(app, "5551111", 5);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm expiry = alarms.peekNextScheduledAlarm();
        // A timeout of 5 lands at least four minutes ahead, which leaves slack for the clock
        // moving during the test.
        assertTrue(expiry.triggerAtTime >= System.currentTimeMillis() + 4 * 60 * 1000);
        alarms.fireAlarm(expiry);
        ShadowLooper.idleMainLooper();
        privateDb.open();
        // Only Bob's row, id 2, survives, because the expiry cleared every inbox row of Ann's
        // number.
        assertEquals("2;", TableProvider.column(privateDb.fetchAllSMSInBox(), 0));
        privateDb.close();

        // With no number, the alarm comes back as the mailbox timeout, which AlarmReceiver turns
        // into the last broadcast sent.
        AlarmController.setAlarm(app, null, 1);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(AlarmController.MAILBOX_TIMEOUT_BC_ACTION, last.getAction());
    }

    /**
     * Sets Private Mode, broadcasts the outgoing call, then walks the phone through OFFHOOK and
     * IDLE, draining the looper so that the receiver and the handler message both run.
     */
    private void call(String number, boolean privateMode) {
        app.getSharedPreferences("blocker_preference", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(PrivateModeSettings.KEY_PRIVATE_MODE, privateMode).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        ShadowLooper.idleMainLooper();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void callToPrivateNumberInPrivateModeIsRecordedOnce() {
        // An unlisted number in Private Mode and a private number outside it record nothing. Only
        // the third call writes a row, with the number stored without its dash.
        call("5559999", true);
        call("555-1111", false);
        call("555-1111", true);
        privateDb.open();
        Cursor outbox = privateDb.fetchAllSMSOutBox();
        assertEquals(1, outbox.getCount());
        outbox.moveToFirst();
        assertEquals("5551111", outbox.getString(1));
        assertEquals("Call", outbox.getString(4));
        privateDb.close();
    }
}
