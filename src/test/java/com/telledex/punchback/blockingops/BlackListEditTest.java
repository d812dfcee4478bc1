/*
 * Drives the blacklist editor through its "start" modes (0 add, 1 update, and the two drop-log
 * entries) and checks the rows PunchBackDbAdapter stores. Menu item 1 and the back key save, while
 * menu item 2 leaves without saving. Numbers are stored as digits only. Duplicates, empty numbers
 * and an empty pretender are each caught by a titled dialog. The number can come from the contacts
 * picker, CallLogDisplay or a manual dialog, and pretenders come from WeaponListDisplay.
 */
package com.telledex.punchback.blockingops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.telledex.punchback.R;
import com.telledex.punchback.TableProvider;
import com.telledex.punchback.utils.PhoneUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlackListEditTest {

    /**
     * Each helper opens this adapter and closes it again around its own use.
     */
    private final PunchBackDbAdapter db = new PunchBackDbAdapter(RuntimeEnvironment.getApplication());

    private static BlackListEdit open(Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BlackListEdit.class).putExtras(extras);
        BlackListEdit edit = Robolectric.buildActivity(BlackListEdit.class, i).setup().get();
        // Lets work posted during creation run before the test inspects the screen.
        ShadowLooper.idleMainLooper();
        return edit;
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void fill(BlackListEdit edit, String number, String callerid, int position) {
        ((EditText) edit.findViewById(R.id.number)).setText(number);
        ((EditText) edit.findViewById(R.id.callerid)).setText(callerid);
        ((Spinner) edit.findViewById(R.id.weaponspinner)).setSelection(position);
        // Idling runs whatever the spinner selection posts, such as enabling the pretender button
        // at position 4.
        ShadowLooper.idleMainLooper();
    }

    private static String title() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** phone|callerid|weaponname|screenmode of every blacklist row. */
    private String rows() {
        db.open();
        Cursor c = db.fetchAllBlackList();
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getString(1)).append('|').append(c.getString(2)).append('|')
                    .append(c.getString(3)).append('|').append(c.getInt(4)).append(';');
        }
        c.close();
        db.close();
        return out.toString();
    }

    @Test
    public void addSavesByMenuAndBackKeyAndRefusesDuplicatesAndEmptyNumbers() {
        BlackListEdit edit = open(new Intent().putExtra("start", 0));
        // Saving with an empty number shows the Empty Phone Number dialog instead of finishing.
        shadowOf(edit).clickMenuItem(1);
        assertEquals("Empty Phone Number", title());
        // Stored as 5551234567 with screen mode 5: spinner position 1 maps to mode 5, while
        // positions 2 and 4 keep their number, as the rows below show.
        fill(edit, "555-123-4567", "Spam", 1);
        shadowOf(edit).clickMenuItem(1);
        assertTrue(edit.isFinishing());

        edit = open(new Intent().putExtra("start", 0));
        fill(edit, "(555) 123 4567", "Again", 0);
        // (555) 123 4567 reduces to the same digits, so the back key shows Duplicate Phone Number
        // and the editor stays open.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Duplicate Phone Number", title());
        assertFalse(edit.isFinishing());
        fill(edit, "5550001", "Other", 2);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("5551234567|Spam||5;5550001|Other||2;", rows());

        edit = open(new Intent().putExtra("start", 0));
        fill(edit, "5550002", "Auto", 4);
        // Auto-pretender mode (position 4) with no pretender chosen asks first, and the positive
        // button still saves the row with an empty weapon name.
        shadowOf(edit).clickMenuItem(1);
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Empty Pretender", title());
        empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rows().endsWith("5550002|Auto||4;"));
    }

    @Test
    public void editLoadsTheRowSavesChangesAndGoBackLeavesItAlone() {
        db.open();
        long id = db.createBlackList("5551234", "Spam", "Dog", 4);
        db.createBlackList("5559999", "Other", "", 1);
        db.close();
        Intent update = new Intent(RuntimeEnvironment.getApplication(), BlackListEdit.class).putExtra("start", 1).putExtra("_id", id);
        // recreate() checks that the loaded fields survive the activity being rebuilt.
        BlackListEdit edit = Robolectric.buildActivity(BlackListEdit.class, update).setup().recreate().get();
        assertEquals("5551234", text(edit, R.id.number));
        assertEquals("Spam", text(edit, R.id.callerid));
        assertEquals("Dog", text(edit, R.id.weapon));
        assertEquals(4, ((Spinner) edit.findViewById(R.id.weaponspinner)).getSelectedItemPosition());
        fill(edit, "5551234", "Renamed", 2);
        // Menu item 2 leaves the row as it was. Menu item 1 then saves it, and keeping the row's
        // own number does not count as a duplicate.
        shadowOf(edit).clickMenuItem(2);
        assertEquals("5551234|Spam|Dog|4;5559999|Other||1;", rows());
        shadowOf(edit).clickMenuItem(1);
        assertEquals("5551234|Renamed|Dog|2;5559999|Other||1;", rows());

        // Opening from the drop log with a formatted number finds the stored 5559999 row and loads
        // its caller id. Adding from the drop log only prefills the number.
        edit = open(new Intent().putExtra("start", BlackListEdit.ACTIVITY_EDIT_FROMDROPLOG).putExtra("number", "555-9999"));
        assertEquals("Other", text(edit, R.id.callerid));
        edit = open(new Intent().putExtra("start", BlackListEdit.ACTIVITY_ADD_FROMDROPLOG).putExtra("number", "5550123"));
        assertEquals("5550123", text(edit, R.id.number));
    }

    @Test
    public void numberComesFromContactsCallLogOrByHand() {
        // Row 7 is the one the picked URI ending in /data/7 must resolve to.
        PhoneUtilTest.contacts().execSQL("insert into contacts (_id, display_name, data1) values (7, 'Ann', '5557777')");
        SQLiteDatabase log = TableProvider.install("call_log",
                "create table calls (_id integer primary key, number text, name text, date integer)").db();
        // With dates 1 and 2, the newest call, New, becomes the first item of the call log list.
        log.execSQL("insert into calls (number, name, date) values ('5551111', 'Old', 1), ('5552222', 'New', 2)");
        BlackListEdit edit = open(new Intent().putExtra("start", 0));

        ((Button) edit.findViewById(R.id.addnumber)).performClick();
        // Chooser item 0 opens the contacts picker, and its result is handed back by hand with
        // receiveResult.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        assertEquals("5557777", text(edit, R.id.number));
        assertEquals("Ann", text(edit, R.id.callerid));

        ((Button) edit.findViewById(R.id.addnumber)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult calls = shadowOf(edit).getNextStartedActivityForResult();
        CallLogDisplay display = Robolectric.buildActivity(CallLogDisplay.class, calls.intent).setup().get();
        shadowOf(display.getListView()).performItemClick(0);
        assertTrue(display.isFinishing());
        // The editor receives the display's result code and intent unchanged.
        shadowOf(edit).receiveResult(calls.intent, shadowOf(display).getResultCode(), shadowOf(display).getResultIntent());
        assertEquals("5552222", text(edit, R.id.number));
        assertEquals("New", text(edit, R.id.callerid));

        ((Button) edit.findViewById(R.id.addnumber)).performClick();
        // Item 2 opens a dialog whose name and number fields fill the editor when the positive
        // button is pressed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AlertDialog manual = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) manual.findViewById(R.id.alertname)).setText("Hand");
        ((EditText) manual.findViewById(R.id.alertnumber)).setText("5553333");
        manual.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("5553333", text(edit, R.id.number));
        assertEquals("Hand", text(edit, R.id.callerid));
    }

    @Test
    public void pretenderIsPickedOnlyInAutoPretenderMode() {
        db.open();
        db.createWeapon("Dog", "content://media/1", 0, "Dog");
        db.createWeapon("Siren", "content://media/2", 0, "Siren");
        db.close();
        BlackListEdit edit = open(new Intent().putExtra("start", 0));
        Button addWeapon = (Button) edit.findViewById(R.id.addweapon);
        // The pretender button stays disabled until the spinner is at position 4.
        assertFalse(addWeapon.isEnabled());
        fill(edit, "5551234", "", 4);
        assertTrue(addWeapon.isEnabled());
        addWeapon.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The picker is told who called it through the "start" extra.
        assertEquals("blacklist_edit", pick.intent.getStringExtra("start"));
        WeaponListDisplay weapons = Robolectric.buildActivity(WeaponListDisplay.class, pick.intent).setup().get();
        // Item 1 is Siren, the second weapon.
        shadowOf(weapons.getListView()).performItemClick(1);
        shadowOf(edit).receiveResult(pick.intent, shadowOf(weapons).getResultCode(), shadowOf(weapons).getResultIntent());
        assertEquals("Siren", text(edit, R.id.weapon));
    }
}
