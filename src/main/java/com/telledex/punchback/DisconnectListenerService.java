/*
 * Mirrors a do-not-disturb flag that arrives in data events at path "/do_not_disturb_from_phone".
 * It saves the flag under "nodisturbon", posts or cancels an ongoing notification with id 2, and
 * broadcasts "NO_DISTURB_ON" for MainActivity's receiver. It also starts DoNotDisturbService,
 * which compares the flag with the "/do_not_disturb_from_wear" item. A separate path,
 * updateConnectionStatus, takes a node set and toggles notification id 1 and the "deviceconnected"
 * preference. Both paths write through the one editor field created in onCreate.
 */
package com.telledex.punchback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.m;
import com.google.android.gms.wearable.WearableListenerService;
import com.google.android.gms.wearable.j;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.r;
import com.google.android.gms.wearable.w;

import java.util.Set;

public class DisconnectListenerService extends WearableListenerService implements m {

    private static final String TAG = DisconnectListenerService.class.getSimpleName();
    /**
     * Built once in onCreate and reused by the callbacks, listenForDoNotDisturb and onDestroy.
     */
    private k googleApiClient;
    private SharedPreferences preferences;
    /**
     * Package-visible editor over the default preferences, shared by the event handler and the
     * static updateConnectionStatus, which reaches it through the service argument.
     */
    SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself is passed into the builder chain before the final a() call produces
        // the client.
        googleApiClient = new l(this).a(w.k).a(this).a();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
    }

    @Override
    public final void c() {

    }

    @Override
    public final void d() {

    }

    @Override
    public final void a(Bundle bundle) {
        // This callback only starts the same lookup that a() triggers when the client's d() check
        // passes.
        listenForDoNotDisturb();
    }

    @Override
    public final void a(int cause) {

    }

    @Override
    public final void a(com.google.android.gms.wearable.k dataEventBuffer) {
        // The buffer is cast to Iterable so every event in it is visited in turn.
        for (j event : (Iterable<j>) dataEventBuffer) {
            // Events whose c() is not 1 are skipped without any side effect.
            if (event.c() == 1) {
                Uri uri = event.b().b();

                // Only an exact path match is handled; other paths in the same buffer are ignored.
                if (uri.getPath().compareTo("/do_not_disturb_from_phone") == 0) {
                    // The value is cast to Boolean and unboxed, so a missing key throws here
                    // instead of reading as false.
                    boolean isDoNotDisturbOn = (Boolean) o.a(event.b().c()).a("do_not_disturb_on_from_phone");

                    // commit writes synchronously, so the stored flag is in place before the
                    // broadcast and the service start below.
                    editor.putBoolean("nodisturbon", isDoNotDisturbOn);
                    editor.commit();

                    if (isDoNotDisturbOn) {
                        Intent cancelNoDisturb = new Intent(this, DoNotDisturbService.class);
                        // DoNotDisturbService checks this extra before "turnonnodisturb", so
                        // tapping the action always turns the flag off.
                        cancelNoDisturb.putExtra("turnofffromnotification", true);
                        cancelNoDisturb.setAction("action_toggle_do_not_disturb");

                        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending
                        // intent for this same service intent.
                        PendingIntent pendingCancelNoDisturb = PendingIntent.getService(this, 0,
                                cancelNoDisturb, PendingIntent.FLAG_CANCEL_CURRENT);

                        Notification.Action action = new Notification.Action(R.drawable.do_not_disturb_small_24, "", pendingCancelNoDisturb);
                        Notification.Builder builder = new Notification.Builder(this)
                                .setContentTitle("Do Not Disturb")
                                .setContentText("Press to turn off")
                                .setSmallIcon(R.drawable.ic_launcher_b)
                                .setOngoing(true)
                                .setVibrate(new long[]{0, 200});

                        // setContentAction(0) makes the single added action fire when the
                        // notification itself is tapped.
                        Notification notification = new Notification.WearableExtender().
                                addAction(action).setContentAction(0).setHintHideIcon(true).extend(builder)
                                .setLocalOnly(true).setPriority(Notification.PRIORITY_MAX).build();

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Id 2 is shared with the cancel below and with DoNotDisturbService, which
                        // cancels it when the flag goes off; id 1 belongs to the disconnect
                        // notification.
                        notificationManager.notify(2, notification);
                    } else {
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(2);
                    }

                    // The action string matches the IntentFilter that MainActivity registers.
                    Intent intent = new Intent("NO_DISTURB_ON");
                    intent.putExtra("nodisturbon", isDoNotDisturbOn);
                    sendBroadcast(intent);

                    // Started for both values; with no "turnofffromnotification" extra, the
                    // service takes "turnonnodisturb" as the new state.
                    Intent turnOnNoDisturbIntent = new Intent(this, DoNotDisturbService.class);
                    turnOnNoDisturbIntent.setAction("action_toggle_do_not_disturb");
                    turnOnNoDisturbIntent.putExtra("turnonnodisturb", isDoNotDisturbOn);

                    startService(turnOnNoDisturbIntent);
                }
            }
        }
        // Called once after the loop, whether or not any event matched.
        dataEventBuffer.d();
    }

    @Override
    public final void a() {
        // At most one branch runs: the lookup when d() is true, otherwise b() only when e() is
        // also false.
        if (googleApiClient.d()) {
            listenForDoNotDisturb();
        } else if (!googleApiClient.e()) {
            googleApiClient.b();
        }
    }

    private void listenForDoNotDisturb() {
        // The lookup is keyed by "no_disturb_on", and the callback is given this service instance.
        w.b.a(googleApiClient, "no_disturb_on").a(
                new ConnectedNodesCallback(this));
    }

    // Shows a notification when no node is reachable and stores the connection state.
    static void updateConnectionStatus(DisconnectListenerService service, com.google.android.gms.wearable.d nodesResult) {
        // The raw Set is cast to Set<r> in the loop below.
        Set nodes = nodesResult.b();
        if (nodes.isEmpty()) {
            Notification.Builder builder = new Notification.Builder(service)
                    .setContentTitle("Phone disconnected")
                    .setContentText("Phone is disconncted from wearable");
            Notification notification = builder.setVibrate(new long[]{0, 200})
                    .setSmallIcon(R.drawable.ic_launcher_b).setLocalOnly(true)
                    .setPriority(Notification.PRIORITY_MAX).build();

            NotificationManager notificationManager =
                    (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification);

            service.editor.putBoolean("deviceconnected", false);
            service.editor.commit();
        } else {
            // Each node whose a() is true repeats the same cancel and write; if none passes, the
            // notification and preference stay unchanged.
            for (r node : (Set<r>) nodes) {
                if (node.a()) {
                    NotificationManager notificationManager =
                            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(1);

                    service.editor.putBoolean("deviceconnected", true);
                    service.editor.commit();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // c() runs only when d() or e() reports true, before the superclass teardown.
        if (googleApiClient.d() || googleApiClient.e()) {
            googleApiClient.c();
        }
        super.onDestroy();
    }
}
