/*
 * Robolectric tests of the default-SMS path. Each test broadcasts SMS_DELIVER with a two-part body
 * and reads which service the receiver asked to start; for an unlisted sender it then runs that
 * service against a fake inbox table. Setup lists 5552222 on the blacklist and 5551111 on the
 * private list, and turns blocking on.
 */
package com.obritro.android.mms.transaction;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telledex.punchback.Sms;
import com.telledex.punchback.TableProvider;
import com.telledex.punchback.blockingops.PunchBackDbAdapter;
import com.telledex.punchback.sms.PrivateSmsDbAdapter;
import com.telledex.punchback.util.PrivateModeSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliverSmsReceiverTest {

    private static final String SMS_DELIVER = "android.provider.Telephony.SMS_DELIVER";
    private final Application app = RuntimeEnvironment.getApplication();
    /** 189 characters: two parts. */
    private static final String BODY = new String(new char[21]).replace("\0", "Hi there ");
    private final SharedPreferences prefs = app.getSharedPreferences("blocker_preference", Context.MODE_MULTI_PROCESS);

    @Before
    public void listNumbers() {
        // App.onCreate has already asked for SmsContentObserverSrvc, so the started-service queue
        // is emptied first; otherwise deliver would return that intent.
        shadowOf(app).clearStartedServices();
        PunchBackDbAdapter blocker = new PunchBackDbAdapter(app);
        blocker.open();
        blocker.createBlackList("5552222", "Spam", "", 1);
        blocker.close();
        PrivateSmsDbAdapter privateDb = new PrivateSmsDbAdapter(app).open();
        privateDb.createPrivateList("5551111", "Ann", 0, 0);
        privateDb.close();
        prefs.edit().putBoolean("enable_msg_blocking", true).commit();
    }

    /**
     * Returns the service intent the receiver started for a delivery from the given sender, or
     * null when it started none.
     */
    private Intent deliver(String from) {
        app.sendBroadcast(Sms.broadcast(SMS_DELIVER, from, BODY));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void unlistedSenderIsWrittenWholeToThePhonesInbox() {
        SQLiteDatabase store = TableProvider.install("sms", "create table inbox (_id integer primary key,"
                + " address text, body text, date integer, read integer, type integer)").db();
        Intent start = deliver("5553333");
        // The receiver has taken the wake lock, and it stays held until the started service
        // finishes.
        assertTrue(SmsReceiver.wakeLock.isHeld());
        Robolectric.buildService(SmsReceiverService.class, start).create().startCommand(0, 1);
        Cursor c = store.rawQuery("select address, body, read, type from inbox", null);
        assertTrue(c.moveToFirst());
        // The row must hold the sender, the whole 189-character body joined from both parts, read
        // 0 and type 1.
        assertEquals("5553333|" + BODY + "|0|1", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getInt(3));
        c.close();
        assertFalse(SmsReceiver.wakeLock.isHeld());
    }

    @Test
    public void blockedSendersAndBlockingOffWriteNothing() {
        // With Private Mode off, the blacklisted sender is already dropped. With it on, private
        // and blacklisted senders are both dropped, and with blocking off even an unlisted sender
        // starts nothing.
        assertNull(deliver("5552222"));
        prefs.edit().putBoolean(PrivateModeSettings.KEY_PRIVATE_MODE, true).commit();
        assertNull(deliver("5551111"));
        assertNull(deliver("5552222"));
        prefs.edit().putBoolean("enable_msg_blocking", false).commit();
        assertNull(deliver("5553333"));
    }
}
