/*
 * Drives the private SMS feature end to end under Robolectric. A broadcast SMS reaches
 * SmsReceiver, which must start SmsReceiverService while holding a wake lock. Running that service
 * must store the whole message in PrivateSmsDbAdapter's inbox, raise the sender's count, vibrate,
 * notify, switch the widget picture and schedule an alarm for the sender. The @Before method
 * registers two widgets and lists Ann, so each test starts with one private number. The other
 * tests check which preferences let a message through, and how the adapter normalises numbers and
 * keeps per-sender counts.
 */
package com.telledex.punchback.privatesms.mms.transaction;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.telledex.punchback.R;
import com.telledex.punchback.Sms;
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
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateSmsTest {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrivateSmsDbAdapter db = new PrivateSmsDbAdapter(app);
    private int widget;

    @Before
    public void listAnn() {
        // Clearing here means getNextStartedService in receive() only sees services started after
        // this point.
        shadowOf(app).clearStartedServices();
        // Another app's widget sits first on the home screen, the mail widget second.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidgetProvider.class, R.layout.privatesmswidget);
        // widgetPicture reads only this id, so the asserted picture must come from the
        // PrivateSMSWidget instance, not from the widget created first.
        widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(PrivateSMSWidget.class, R.layout.privatesmswidget);
        db.open();
        // Stored as 5551234567 with count 0 and last value 5; after one message the row reads
        // "5551234567|Ann|1|5;".
        db.createPrivateList("555-123-4567", "Ann", 0, 5);
        db.close();
    }

    private int widgetPicture() {
        ImageView view = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        // Gives the resource id the widget's ImageView drawable was made from, e.g.
        // R.drawable.newmail while a private message is unread.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Skips column 0, joins the other values with '|' and ends each row with ';', e.g.
     * "5552223333|Bob|d|hi;". It closes the cursor, so each call needs a fresh one.
     */
    private static String rows(Cursor c) {
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 1; i < c.getColumnCount(); i++) {
                out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
            }
        }
        c.close();
        return out.toString();
    }

    private Intent receive(String from, String body) {
        // The main looper must run so the receiver handles the broadcast; null comes back when the
        // receiver started no service.
        app.sendBroadcast(Sms.broadcast(SMS_RECEIVED, from, body));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void privateSmsLandsWholeInThePrivateInbox() {
        // Private mode is read from the "blocker_preference" file, while vibrate and inbox
        // notification come from the default preferences.
        app.getSharedPreferences("blocker_preference", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(PrivateModeSettings.KEY_PRIVATE_MODE, true).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("sms_vibrate", true).putBoolean("sms_inbox_notification", true).commit();
        assertEquals(R.drawable.newmailread, widgetPicture());

        String body = "Meet at noon ";
        // Pads the body to at least 188 characters, longer than a single 160-character SMS, so the
        // inbox check proves the full text is kept.
        while (body.length() < 188) {
            body += "and bring the maps ";
        }
        Intent start = receive("5551234567", body);
        assertEquals(SmsReceiverService.class.getName(), start.getComponent().getClassName());
        // The receiver must hold the wake lock before the service runs; the last assertion checks
        // that it is released by the end.
        assertTrue(SmsReceiver.wakeLock.isHeld());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and started directly.
        Robolectric.buildService(SmsReceiverService.class, start).create().startCommand(0, 1);

        assertEquals(R.drawable.newmail, widgetPicture());
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.mailboxhelp));
        db.open();
        // The date varies, so the regex accepts any text there; the trailing 5 matches the value
        // Ann was listed with.
        assertTrue(rows(db.fetchAllSMSInBox()).matches("5551234567\\|Ann\\|.+\\|" + body + "\\|received\\|5;"));
        // Reading the inbox must turn the widget back to the read picture.
        assertEquals(R.drawable.newmailread, widgetPicture());
        assertEquals("5551234567|Ann|1|5;", rows(db.fetchAllPrivateList()));
        db.close();
        // The alarm's PendingIntent must carry the sender in the "phonenumber" extra.
        assertEquals("5551234567", shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("phonenumber"));
        assertFalse(SmsReceiver.wakeLock.isHeld());
    }

    @Test
    public void nothingIsStoredOutsidePrivateModeOrFromOthers() {
        // Private mode is off, so the receiver starts no service.
        assertNull(receive("5551234567", "Mode off"));
        app.getSharedPreferences("blocker_preference", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("privatemail_stay_on", true).commit();
        assertNull(receive("5559999999", "Not listed"));
        assertNotNull(receive("5551234567", "Stay on"));
        app.getSharedPreferences("blocker_preference", Context.MODE_MULTI_PROCESS).edit()
                .putBoolean("traditional_mode", true).commit();
        assertNull(receive("5551234567", "Traditional"));
    }

    @Test
    public void privateListAndMailboxKeepTheirCounts() {
        // Installs the contacts tables before the adapter is used, as the other SMS tests do.
        PhoneUtilTest.contacts();
        db.open();
        // -1 because the number differs from Ann's only in formatting, so it counts as a
        // duplicate.
        assertEquals(-1, db.createPrivateList("(555) 1234567", "Again", 0, 0));
        long bob = db.createPrivateList("555 222 3333", "Bob", 0, 0);
        // Spaces are removed on store, so "555 222 3333" becomes 5552223333.
        assertEquals("5552223333", db.fetchPrivateList(bob).getString(1));
        assertTrue(db.isInPrivateList("555-222-3333"));
        assertEquals(2, db.getPrivateListCount());

        long first = db.createInBoxItem("5552223333", "Bob", "d", "one", "received", 0);
        db.createInBoxItem("5552223333", "Bob", "d", "two", "received", 0);
        db.createInBoxItem("5551234567", "Ann", "d", "three", "received", 0);
        // Two inbox items from Bob raise his count in column 3 to 2; Ann's item does not.
        assertEquals(2, db.queryPrivateList("5552223333").getInt(3));
        assertTrue(db.deleteSMSInBoxItem(first));
        // A change of -5 must leave the count at 0, never negative, whether or not deleting an
        // item already lowered it from 2.
        assertTrue(db.updatePrivateList("5552223333", -5));
        assertEquals(0, db.queryPrivateList("5552223333").getInt(3));
        // Clearing by a dashed number removes only Bob's items, leaving Ann's "three" first in the
        // inbox.
        assertTrue(db.clearSMSInBoxSingleUser("555-222-3333"));
        assertTrue(rows(db.fetchAllSMSInBox()).startsWith("5551234567|Ann|d|three|"));
        assertEquals(R.drawable.newmailread, widgetPicture());

        // The outbox also stores the number without dashes.
        db.createOutBoxItem("555-222-3333", "Bob", "d", "hi");
        assertEquals("5552223333|Bob|d|hi;", rows(db.fetchAllSMSOutBox()));
        assertTrue(db.clearSMSOutBoxSingleUser("5552223333"));
        assertTrue(db.clearSMSInBox());
        assertTrue(db.deletePrivateList("555-222-3333"));
        // False when no private list entry matches.
        assertFalse(db.deletePrivateList("5550000000"));
        // A deleted entry gives a null cursor, not an empty one.
        assertNull(db.queryPrivateList("5552223333"));
        assertTrue(db.clearPrivateList());
        db.close();
    }
}
