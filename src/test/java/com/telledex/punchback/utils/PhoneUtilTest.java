/*
 * Tests PhoneUtil's call log, calendar and contacts helpers against tables that TableProvider
 * installs under content authorities. It also tests the number check, the date format and the
 * contact picker intent. Each provider test calls ShadowCloseGuard.reset() first and ends by
 * requiring TableProvider.openCursors(PhoneUtil.class) to be empty. contacts() is public and
 * static, so PrivateSmsTest builds the same contacts tables.
 */
package com.telledex.punchback.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.telledex.punchback.TableProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Contacts with a phone_lookup on their number, as the SMS and blacklist tests use too. */
    public static SQLiteDatabase contacts() {
        // phone_lookup and data are both aliases of the one contacts table, keyed by number and by
        // _id, so tests can read send_to_voicemail straight from contacts.
        return TableProvider.install("com.android.contacts",
                "create table contacts (_id integer primary key, display_name text, number text,"
                        + " data1 text, send_to_voicemail integer default 0)")
                .alias("phone_lookup", "contacts", "number")
                .alias("data", "contacts", "_id").db();
    }

    @Test
    public void clearCallLogRemovesMatchesInAnyFormatAndAllHiddenCallers() {
        ShadowCloseGuard.reset();
        SQLiteDatabase log = TableProvider.install("call_log",
                "create table calls (_id integer primary key, number text, date integer)").db();
        // -1, -2 and -3 must all be removed, as must both spellings of 555-123-4567, so only
        // 5559999 remains.
        for (String n : new String[] {"-1", "(555) 123-4567", "-2", "5559999", "-1", "5551234567", "-3"}) {
            log.execSQL("insert into calls (number, date) values (?, 0)", new Object[] {n});
        }
        PhoneUtil.clearCallLog(ctx, "5551234567");
        assertEquals("5559999;", TableProvider.column(log.rawQuery("select number from calls", null), 0));

        // clearPassword("12") must remove both "#12#" and 5551299, which contains 12, while
        // 5559999 stays.
        log.execSQL("insert into calls (number, date) values ('#12#', 0), ('5551299', 0)");
        PhoneUtil.clearPassword(ctx, "12");
        assertEquals("5559999;", TableProvider.column(log.rawQuery("select number from calls", null), 0));
        assertEquals("", TableProvider.openCursors(PhoneUtil.class));
    }

    @Test
    public void validatePhoneNumberAcceptsOnlyDialableCharacters() {
        // Plus, digits, * and # pass; a dash fails, and so do empty and null.
        assertTrue(PhoneUtil.ValidatePhoneNumber("+15551234*#"));
        assertFalse(PhoneUtil.ValidatePhoneNumber("555-1234"));
        assertFalse(PhoneUtil.ValidatePhoneNumber(""));
        assertFalse(PhoneUtil.ValidatePhoneNumber(null));
    }

    @Test
    public void calendarEventsMatchNumbersAndBlockTypes() {
        ShadowCloseGuard.reset();
        SQLiteDatabase cal = TableProvider.install("com.android.calendar",
                "create table calendars (_id integer primary key, displayName text, selected text)",
                "create table instances (_id integer primary key, calendar_id integer, title text,"
                        + " begin integer, end integer, allDay integer, startDay integer, startMinute integer)")
                .alias("instances", "instances join calendars on calendar_id = calendars._id", null).db();
        cal.execSQL("insert into calendars values (1, 'Work', '1'), (2, 'Other', '0')");
        cal.execSQL("insert into instances (calendar_id, title) values"
                + " (1, 'Block All'), (2, '5551234'), (2, 'Block Unknown')");

        // +15551234 matches the event titled 5551234 even though its calendar is unselected, so
        // number matching ignores selection.
        assertTrue(PhoneUtil.checkCalendar("+15551234", ctx));
        assertFalse(PhoneUtil.checkCalendar("5559999", ctx));
        assertTrue(PhoneUtil.isBlockingCallsInCalendar(PhoneUtil.CALENDAR_BLOCK_TYPE_BLOCK_ALL, ctx));
        // Unselected calendars do not count for block types.
        assertFalse(PhoneUtil.isBlockingCallsInCalendar(PhoneUtil.CALENDAR_BLOCK_TYPE_BLOCK_UNKNOWN, ctx));
        // An unknown block type gives false.
        assertFalse(PhoneUtil.isBlockingCallsInCalendar(99, ctx));
        assertEquals("", TableProvider.openCursors(PhoneUtil.class));
    }

    @Test
    public void callerIdLookUpAndSendToVoiceMailUseTheContacts() {
        ShadowCloseGuard.reset();
        SQLiteDatabase db = contacts();
        db.execSQL("insert into contacts (display_name, number) values"
                + " ('Ann', '5551234'), ('Ann', '5559876'), ('Bob', '5550000')");
        assertTrue(PhoneUtil.callerIdLookUp("5551234", ctx));
        assertFalse(PhoneUtil.callerIdLookUp("5557777", ctx));
        // An empty number gives false rather than matching anything.
        assertFalse(PhoneUtil.callerIdLookUp("", ctx));

        // Flagging Ann's first number must set both rows named Ann (1;1;0;), while Bob's row is
        // unchanged.
        PhoneUtil.sendToVoiceMail(ctx, "5551234", true);
        assertEquals("1;1;0;", TableProvider.column(db.rawQuery("select send_to_voicemail from contacts order by _id", null), 0));
        PhoneUtil.sendToVoiceMail(ctx, "5559876", false);
        // Clearing via Ann's other number resets both her rows; an unknown number changes nothing.
        PhoneUtil.sendToVoiceMail(ctx, "5557777", true);
        assertEquals("0;0;0;", TableProvider.column(db.rawQuery("select send_to_voicemail from contacts order by _id", null), 0));
        assertEquals("", TableProvider.openCursors(PhoneUtil.class));
    }

    @Test
    public void buildDateIsMonthDayYearHourMinute() {
        Calendar now = Calendar.getInstance();
        String date = PhoneUtil.buildDate();
        // Month and day have one or two digits and the year four; hour and minute always have two.
        assertTrue(date, date.matches("\\d{1,2}-\\d{1,2}-\\d{4} \\d\\d:\\d\\d"));
        // Calendar.MONTH counts from zero, hence the +1.
        assertTrue(date, date.startsWith((now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-"));
    }

    @Test
    public void pullFromContactListPicksAPhoneForTheNumberColumn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneUtil.pullFromContactList(activity, 7);
        org.robolectric.shadows.ShadowActivity.IntentForResult result = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = result.intent;
        assertEquals(7, result.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick targets GlobalSettings.PHONE_CONTENT_URI_5, and the picked number is then read
        // from the data1 column.
        assertEquals(GlobalSettings.PHONE_CONTENT_URI_5, pick.getData());
        assertEquals("data1", PhoneUtil.phoneNumberColumn());
    }
}
