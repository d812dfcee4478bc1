/*
 * Tests the setup screens. The splash fades out and starts ConfigurationSetup, and the settings
 * screen lays out its categories. Under a package name ending in .invisible, the password
 * preferences appear and run a chain of dialogs. RingtoneList sets the phone's ringtone from media
 * tables served by TableProvider. AlarmRestartReceiver starts two calls, and ActivityRunnable
 * later finishes the one with request code 1.
 */
package com.telledex.punchback.blockingops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.telledex.punchback.R;
import com.telledex.punchback.TableProvider;
import com.telledex.punchback.main.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {

    @Test
    public void splashFadesThenOpensSetup() throws InterruptedException {
        // A first splash is built and destroyed at once; the last check expects nothing further to
        // be started after the second splash has started its one activity.
        Robolectric.buildActivity(PunchBack.class).setup().pause().stop().destroy();
        PunchBack splash = Robolectric.buildActivity(PunchBack.class).setup().get();
        ImageView picture = (ImageView) splash.findViewById(R.id.picture);
        assertEquals(R.drawable.splash, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(255, picture.getImageAlpha());
        // Waits in real time, up to 50 × 100 ms = 5 s, for the fade to finish the activity.
        for (int i = 0; i < 50 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        // Idling then runs whatever the fade posted to the main thread.
        ShadowLooper.idleMainLooper();
        // Image alpha runs from 0 to 255, so a value below 10 means the picture has almost faded
        // out.
        assertTrue(picture.getImageAlpha() < 10);
        assertTrue(splash.isFinishing());
        assertEquals(ConfigurationSetup.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Half a second more must start nothing further.
        Thread.sleep(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void settingsShowEntriesStoreChangesAndOpenRingtones() {
        ConfigurationSetup setup = Robolectric.buildActivity(ConfigurationSetup.class).setup().get();
        PreferenceScreen root = setup.getPreferenceScreen();
        assertEquals(3, root.getPreferenceCount());
        String[] titles = {"User Setup", "Call Blocking Setup", "SMS Blocking Setup"};
        // The expected child counts of the three categories, in order; the password preference is
        // absent under the normal package name.
        int[] sizes = {6, 13, 3};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], root.getPreference(i).getTitle());
            assertEquals(sizes[i], ((PreferenceCategory) root.getPreference(i)).getPreferenceCount());
        }
        assertNull(setup.findPreference("enableblockerpassword"));

        ((CheckBoxPreference) setup.findPreference("erase_call_log")).performClick(root);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(setup).getBoolean("erase_call_log", false));

        ((PreferenceCategory) root.getPreference(0)).getPreference(5).performClick(root);
        assertEquals(RingtoneList.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());

        // The back key finishes the settings screen with RESULT_OK.
        setup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
    }

    /** The invisible variant as installed: the same app under a package name ending in ".invisible". */
    public static class InvisibleApp extends App {
        @Override
        public String getPackageName() {
            return "com.telledex.punchback.droid.invisible";
        }
    }

    /**
     * Checks the latest dialog's title and returns the dialog so the caller can answer it.
     */
    private static AlertDialog answer(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    private static void enter(AlertDialog dialog, String... entries) {
        // One entry goes to the old-password field, and two go to the new password and its
        // confirmation.
        int[] ids = entries.length == 1 ? new int[] {R.id.blockerenterpassword}
                : new int[] {R.id.blockerpassword, R.id.blockerconfirmpassword};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(entries[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the next dialog appear before the following answer() looks for it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(application = InvisibleApp.class)
    public void invisibleVariantSetsAndChangesThePassword() {
        ConfigurationSetup setup = Robolectric.buildActivity(ConfigurationSetup.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setup);
        PreferenceScreen root = setup.getPreferenceScreen();

        // Enabling the password first shows a warning, then asks for a new password twice.
        setup.findPreference("enableblockerpassword").performClick(root);
        AlertDialog warning = answer("Set Password");
        assertEquals("Please set your password now !", shadowOf(warning).getMessage());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        enter(answer("Set Password"), "123456", "654321");
        answer("Password Mismatch").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A mismatch stores nothing, so the default value is read back.
        assertEquals("unknown", prefs.getString("blockerpassword", "unknown"));
        enter(answer("Set Password"), "123456", "123456");
        assertTrue(prefs.getBoolean("enableblockerpassword", false));
        assertEquals("123456", prefs.getString("blockerpassword", null));

        // Changing the password first asks for the old one, and a wrong old password ends in
        // Password Mismatch.
        setup.findPreference("blockerpassword").performClick(root);
        enter(answer("Verify Old Password First"), "999999");
        assertEquals("Password does not match the record", shadowOf(answer("Password Mismatch")).getMessage());

        setup.findPreference("blockerpassword").performClick(root);
        enter(answer("Verify Old Password First"), "123456");
        enter(answer("Set Password"), "777777", "777777");
        assertEquals("777777", prefs.getString("blockerpassword", null));

        // From a mismatch while changing, the positive button returns to Set Password, which is
        // cancelled here, and the negative button ends the change. Both paths keep 777777 and the
        // enabled flag.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            setup.findPreference("blockerpassword").performClick(root);
            enter(answer("Verify Old Password First"), "777777");
            enter(answer("Set Password"), "888888", "111111");
            answer("Password Mismatch").getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            if (button == AlertDialog.BUTTON_POSITIVE) {
                answer("Set Password").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            assertTrue(prefs.getBoolean("enableblockerpassword", false));
            assertEquals("777777", prefs.getString("blockerpassword", null));
        }
    }

    @Test
    public void tappedRingtoneBecomesThePhonesRingtone() {
        String columns = " (_id integer primary key, title text, title_key text, is_ringtone integer,"
                + " is_notification integer, is_alarm integer)";
        // Both media tables are aliased with a null key column, so ids in media URIs never filter
        // a query; getType answers audio/ogg for every URI.
        TableProvider media = TableProvider.install("media", "create table internal" + columns,
                "create table external" + columns).alias("internal", "internal", null).alias("external", "external", null);
        media.type = "audio/ogg";
        media.db().execSQL("insert into internal values (1, 'Bells', 'bells', 1, 0, 0),"
                + " (2, 'Chime', 'chime', 1, 0, 0), (3, 'Beep', 'beep', 0, 1, 0)");

        RingtoneList list = Robolectric.buildActivity(RingtoneList.class).setup().get();
        // Only the two rows with is_ringtone 1 are listed; Beep is a notification sound.
        assertEquals(2, list.getListAdapter().getCount());
        shadowOf(list.getListView()).performItemClick(1);
        Uri chosen = RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_RINGTONE);
        // Item 1 is Chime, whose _id 2 ends the stored ringtone URI.
        assertEquals("2", chosen.getLastPathSegment());
        assertTrue(list.isFinishing());
    }

    @Test
    public void restartCallOpensTheCallAndItsWorkerClosesIt() throws InterruptedException {
        // Creating it shows a toast and starts two ACTION_CALL intents to an empty tel: URI, with
        // request codes -1 then 1, before finishing.
        AlarmRestartReceiver restart = Robolectric.buildActivity(AlarmRestartReceiver.class).setup().get();
        assertEquals("received a broadcast", ShadowToast.getTextOfLatestToast());
        for (int requestCode : new int[] {-1, 1}) {
            org.robolectric.shadows.ShadowActivity.IntentForResult call =
                    shadowOf(restart).getNextStartedActivityForResult();
            assertEquals(requestCode, call.requestCode);
            assertEquals(Intent.ACTION_CALL, call.intent.getAction());
            assertEquals(Uri.parse("tel:"), call.intent.getData());
        }
        assertTrue(restart.isFinishing());

        // A one-element array lets the anonymous Activity record the request code passed to
        // finishActivity().
        final int[] closed = {0};
        Activity caller = new Activity() {
            @Override
            public void finishActivity(int requestCode) {
                closed[0] = requestCode;
            }
        };
        // run() is called directly here, so it must finish the call started with request code 1.
        new ActivityRunnable(caller).run();
        assertEquals(1, closed[0]);
    }
}
