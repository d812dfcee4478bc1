/*
 * Robolectric tests of the watch side: the main screen's toggle, DoNotDisturbService and
 * DisconnectListenerService. Results are judged by the shared preferences nodisturbon and
 * deviceconnected, by notifications 1 and 2, and by broadcasts and started services. The tests
 * read and set the static fields of w, which are reset before each test so state does not leak
 * from one test to the next.
 */
package com.telledex.punchback;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.r;
import com.google.android.gms.wearable.w;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void resetPhoneLink() {
        // Started services are recorded app-wide, so clearing them limits getNextStartedService()
        // to this test's own requests.
        shadowOf(app).clearStartedServices();
        w.items.clear();
        w.nodes.clear();
        w.reachable = true;
    }

    private static l item(String path, String key, boolean value) {
        o map = new o();
        map.a(key, value);
        return new l(new Uri.Builder().scheme("wear").path(path).build(), map.toByteArray());
    }

    private static Intent toggle(String extra) {
        return new Intent("action_toggle_do_not_disturb").putExtra(extra, true);
    }

    @Test
    public void watchScreenShowsTogglesAndFollowsThePhone() {
        // Set before setup so the screen reads it on creation and shows the button selected.
        prefs.edit().putBoolean("nodisturbon", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = controller.get();
        assertTrue(screen.imageButton.isSelected());

        app.sendBroadcast(new Intent("NO_DISTURB_ON").putExtra("nodisturbon", false));
        // The broadcast is delivered through the main looper, which must be idled before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("nodisturbon", true));
        assertFalse(screen.imageButton.isSelected());

        // A click flips both the stored flag and the button, and starts DoNotDisturbService
        // carrying the new state, true here.
        screen.imageButton.performClick();
        assertTrue(prefs.getBoolean("nodisturbon", false));
        assertTrue(screen.imageButton.isSelected());
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(DoNotDisturbService.class.getName(), request.getComponent().getClassName());
        assertEquals("action_toggle_do_not_disturb", request.getAction());
        assertTrue(request.getBooleanExtra("turnonnodisturb", false));

        controller.destroy();
        // After destroy no DoNotDisturbReceiver may still be registered, which proves the screen
        // unregisters the receiver it added.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.getBroadcastReceiver() instanceof DoNotDisturbReceiver);
        }
    }

    @Test
    public void toggleServiceStoresAndWritesOnlyChanges() {
        DoNotDisturbService service = Robolectric.buildService(DoNotDisturbService.class).create().get();
        service.onHandleIntent(toggle("turnonnodisturb"));
        assertTrue(prefs.getBoolean("nodisturbon", false));
        byte[] written = w.items.get("/do_not_disturb_from_wear");
        assertTrue(o.a(written).b("do_not_disturb_on"));

        service.onHandleIntent(toggle("turnonnodisturb"));
        // The same array instance means that repeating the current state left the written item
        // untouched.
        assertSame(written, w.items.get("/do_not_disturb_from_wear"));

        manager.notify(2, new Notification());
        // turnofffromnotification wins over turnonnodisturb: the flag goes off, and notification
        // 2, posted just before, is cancelled.
        service.onHandleIntent(toggle("turnonnodisturb").putExtra("turnofffromnotification", true));
        assertFalse(prefs.getBoolean("nodisturbon", true));
        assertFalse(o.a(w.items.get("/do_not_disturb_from_wear")).b("do_not_disturb_on"));
        assertNull(notifications.getNotification(2));

        w.reachable = false;
        // With the link unreachable the toggle is not applied, so the flag stays off.
        service.onHandleIntent(toggle("turnonnodisturb"));
        assertFalse(prefs.getBoolean("nodisturbon", true));
    }

    @Test
    public void phoneLinkMirrorsThePhonesFlagAndTheConnection() throws Exception {
        DisconnectListenerService service = Robolectric.buildService(DisconnectListenerService.class).create().get();
        // Neither an event built with 2 nor one on another path may act. Only an event built with
        // 1 on /do_not_disturb_from_phone does, as the next call shows.
        service.a(new k(Arrays.asList(new j(2, item("/do_not_disturb_from_phone", "do_not_disturb_on_from_phone", true)),
                new j(1, item("/other", "do_not_disturb_on_from_phone", true)))));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        service.a(new k(Arrays.asList(new j(1, item("/do_not_disturb_from_phone", "do_not_disturb_on_from_phone", true)))));
        assertTrue(prefs.getBoolean("nodisturbon", false));
        Notification on = notifications.getNotification(2);
        // The first wearable action of notification 2 must turn the flag off through its saved
        // intent.
        Intent turnOff = shadowOf(new Notification.WearableExtender(on).getActions().get(0).actionIntent).getSavedIntent();
        assertTrue(turnOff.getBooleanExtra("turnofffromnotification", false));
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("NO_DISTURB_ON", broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("nodisturbon", false));
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("turnonnodisturb", false));

        service.a(new k(Arrays.asList(new j(1, item("/do_not_disturb_from_phone", "do_not_disturb_on_from_phone", false)))));
        assertFalse(prefs.getBoolean("nodisturbon", true));
        assertNull(notifications.getNotification(2));

        // With w.nodes empty, the call marks the phone disconnected and posts notification 1. Once
        // a node built with true is listed, the same call marks it connected and cancels
        // notification 1.
        service.a();
        assertFalse(prefs.getBoolean("deviceconnected", true));
        assertEquals("Phone disconnected", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        w.nodes.add(new r(true));
        service.a();
        assertTrue(prefs.getBoolean("deviceconnected", false));
        assertNull(notifications.getNotification(1));
    }
}
