/*
 * Checks PunchBackDbAdapter against the contacts data. Blacklist modes drive each contact's
 * send_to_voicemail flag, and numbers are compared as digits, so formatted duplicates return -1.
 * Weapon renames and deletes carry over to blacklist rows. Drop-log entries post a notification
 * that opens DropLogDisplay. The first two tests reset ShadowCloseGuard at the start, so
 * openCursors() at the end names any adapter method that left a cursor open.
 */
package com.telledex.punchback.blockingops;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.telledex.punchback.R;
import com.telledex.punchback.utils.PhoneUtilTest;

import com.telledex.punchback.TableProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PunchBackDbAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PunchBackDbAdapter db = new PunchBackDbAdapter(app);

    @Test
    public void blacklistModesSetAndClearSendToVoicemail() {
        ShadowCloseGuard.reset();
        SQLiteDatabase contacts = PhoneUtilTest.contacts();
        contacts.execSQL("insert into contacts (display_name, number) values ('Ann', '5551234'), ('Bob', '5559999')");
        String flags = "select send_to_voicemail from contacts order by _id";
        db.open();
        long ann = db.createBlackList("555-1234", "Ann", "", PunchBackDbAdapter.MODE_BLOCK_ALL_TIME);
        long bob = db.createBlackList("5559999", "Bob", "", PunchBackDbAdapter.MODE_BLOCK_NO_VOICEMAIL);
        assertEquals(-1, db.createBlackList("(555) 1234", "Again", "", 1));
        // Only the MODE_BLOCK_ALL_TIME entry sets send_to_voicemail; the MODE_BLOCK_NO_VOICEMAIL
        // contact keeps 0. (555) 1234 is refused because it has the same digits as 555-1234.
        assertEquals("1;0;", TableProvider.column(contacts.rawQuery(flags, null), 0));

        db.clearCallForward();
        assertEquals("0;0;", TableProvider.column(contacts.rawQuery(flags, null), 0));
        // After clearCallForward() has cleared every flag, setAllCallForward() brings back only
        // the flags of the all-time entries.
        db.setAllCallForward();
        assertEquals("1;0;", TableProvider.column(contacts.rawQuery(flags, null), 0));
        assertTrue(db.updateBlackList(bob, "5559999", "Bob", "", PunchBackDbAdapter.MODE_BLOCK_ALL_TIME));
        // Moving Bob onto Ann's number is refused as a duplicate.
        assertFalse(db.updateBlackList(bob, "5551234", "Bob", "", 1));
        assertTrue(db.deleteBlackList(ann));
        // Deleting Ann clears her flag, while Bob's new all-time mode has set his, giving 0;1;.
        assertEquals("0;1;", TableProvider.column(contacts.rawQuery(flags, null), 0));

        // The digits 15559999 still match the stored 5559999.
        assertTrue(db.isInBlackList("+1 (555) 999-9"));
        assertFalse(db.isInBlackList("5551234"));
        assertEquals("Bob", db.getCallerId("555-9999"));
        assertNull(db.getCallerId("5550000"));
        assertEquals(1, db.getBlackListCount());
        assertEquals("", TableProvider.openCursors(PunchBackDbAdapter.class));
        db.close();
    }

    @Test
    public void weaponRenameRelabelsItsEntriesAndDeleteMarksThem() {
        ShadowCloseGuard.reset();
        db.open();
        long dog = db.createWeapon("Dog", "content://media/1", 0, "Dog");
        long siren = db.createWeapon("Siren", "content://media/2", 0, "Siren");
        assertEquals(-1, db.createWeapon("Dog", "content://media/3", 0, "Dog"));
        db.createBlackList("5551111", "A", "Dog", PunchBackDbAdapter.MODE_PRETENDER_AUTO);
        db.createBlackList("5552222", "B", "Siren", PunchBackDbAdapter.MODE_PRETENDER_AUTO);

        // Renaming a weapon to a name another weapon already has is refused.
        assertFalse(db.updateWeapon(dog, "Siren", "content://media/1", 0));
        assertTrue(db.updateWeapon(dog, "Wolf", "content://media/1", 0));
        assertTrue(db.updateWeapon(dog, "Wolf", "content://media/9", 0));
        assertEquals("content://media/9;content://media/2;", TableProvider.column(db.fetchAllWeapon(), 2));
        // The rename relabels the blacklist rows that named Dog, and the second update changes
        // only the URI.
        assertEquals("Wolf;Siren;", TableProvider.column(db.fetchAllBlackList(), 3));
        assertTrue(db.deleteWeapon(siren));
        assertEquals("Wolf;Name Deleted;", TableProvider.column(db.fetchAllBlackList(), 3));
        // Deleting Siren relabels its rows as Name Deleted, but both rows keep screen mode 4.
        assertEquals("4;4;", TableProvider.column(db.fetchAllBlackList(), 4));
        assertEquals("Wolf;", TableProvider.column(db.fetchAllWeapon(), 1));
        assertEquals("", TableProvider.openCursors(PunchBackDbAdapter.class));
        db.close();
    }

    @Test
    public void dropLogNotifiesOpensTheLogAndTheLogOpensTheEditor() throws Exception {
        // With block_notification on, createDropLog() posts a notification whose id is
        // R.layout.droplog.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("block_notification", true).commit();
        db.open();
        db.createBlackList("5551234", "Spam", "", 1);
        long first = db.createDropLog("1-2-2026 10:00", "555-1234", "Spam", PunchBackDbAdapter.KEY_DROPLOGREASON_INBLACKLIST);
        long saved = db.createDropLog("1-2-2026 10:05", "(555) 000-1111", null, "SMS Saved: hello");
        db.close();

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification blocked = notifications.getNotification(R.layout.droplog);
        assertEquals(R.drawable.shield, blocked.icon);
        blocked.contentIntent.send();
        // Sending the content intent starts DropLogDisplay, and opening that screen cancels every
        // notification.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DropLogDisplay.class.getName(), opened.getComponent().getClassName());

        DropLogDisplay log = Robolectric.buildActivity(DropLogDisplay.class, opened).setup().get();
        assertEquals(0, notifications.size());
        assertEquals(2, log.getListAdapter().getCount());
        // The entry logged last is listed first.
        assertEquals(saved, log.getListAdapter().getItemId(0));

        shadowOf(log.getListView()).performItemClick(1);
        Intent edit = shadowOf(log).getNextStartedActivity();
        // A blacklisted number opens the editor in drop-log edit mode with the number as digits
        // only, and an unlisted number opens it in add mode.
        assertEquals("5551234", edit.getStringExtra("number"));
        assertEquals(BlackListEdit.ACTIVITY_EDIT_FROMDROPLOG, edit.getIntExtra("start", -1));
        shadowOf(log.getListView()).performItemClick(0);
        assertEquals(BlackListEdit.ACTIVITY_ADD_FROMDROPLOG, shadowOf(log).getNextStartedActivity().getIntExtra("start", -1));

        db.open();
        // Only the SMS Saved reason yields a message and the blacklist reason gives null; an
        // unknown id gives a null number.
        assertEquals("SMS Saved: hello", db.fetchBlockedMsgByID(saved));
        assertNull(db.fetchBlockedMsgByID(first));
        assertEquals("5550001111", db.fetchBlockedNumberByID(saved));
        assertNull(db.fetchBlockedNumberByID(99));
        db.close();
    }
}
