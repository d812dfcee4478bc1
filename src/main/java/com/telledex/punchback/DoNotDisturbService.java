/*
 * Applies a requested do-not-disturb state on a worker thread and pushes it to the
 * "/do_not_disturb_from_wear" data item only when it differs. Intents come from
 * DisconnectListenerService and from the action on its notification. Each intent stores the state
 * under "nodisturbon", scans the data items for that path, and writes a new item if the values
 * differ. It also cancels notification id 2 when the state is off.
 */
package com.telledex.punchback;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.n;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.v;
import com.google.android.gms.wearable.w;

import java.util.concurrent.TimeUnit;

public class DoNotDisturbService extends IntentService implements m, n {

    private static final String TAG = DoNotDisturbService.class.getSimpleName();
    private k googleApiClient;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public DoNotDisturbService() {
        // IntentService uses this name for its worker thread, which handles intents one at a time.
        super(DoNotDisturbService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The casts pick each listener overload, since the service implements both m and n.
        googleApiClient = new l(this).a(w.k).a((m) this).a((n) this).a();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isNoDisturbOnFromPhone = false;

        googleApiClient.a(TimeUnit.MILLISECONDS);

        // When d() is false, no state is read or written and only the final c() call runs.
        if (googleApiClient.d()) {
            if (intent.getAction().equals("action_toggle_do_not_disturb")) {
                Bundle bundle = intent.getExtras();

                boolean isNoDisturbOn = false;

                // A null bundle leaves the state false, and "turnofffromnotification" wins over
                // "turnonnodisturb" when both are set.
                if (bundle != null) {
                    if (bundle.getBoolean("turnofffromnotification")) {
                        isNoDisturbOn = false;
                    } else if (bundle.getBoolean("turnonnodisturb")) {
                        isNoDisturbOn = true;
                    } else {
                        isNoDisturbOn = false;
                    }
                }

                // Saved even when the data item already holds the same value.
                editor.putBoolean("nodisturbon", isNoDisturbOn);
                editor.commit();

                com.google.android.gms.wearable.n dataItems =
                        (com.google.android.gms.wearable.n) w.a.a(googleApiClient).a();
                // If a().e() is false the scan is skipped and the comparison value stays false.
                if (dataItems.a().e()) {
                    for (int index = 0; index < dataItems.c(); index++) {
                        com.google.android.gms.wearable.l dataItem =
                                (com.google.android.gms.wearable.l) dataItems.a(index);
                        // The first item with this exact path wins, and the loop stops there.
                        if (dataItem.b().getPath().compareTo("/do_not_disturb_from_wear") == 0) {
                            o dataMap = o.a(dataItem.c());
                            isNoDisturbOnFromPhone = dataMap.b("do_not_disturb_on");
                            break;
                        }
                    }
                }

                // Called whether or not a matching item was found.
                dataItems.d();

                // For example, requested true with no item writes true; requested false with no
                // item writes nothing, since both sides read false.
                if (isNoDisturbOn != isNoDisturbOnFromPhone) {
                    v no_disturb = v.a("/do_not_disturb_from_wear");
                    no_disturb.a().a("do_not_disturb_on", isNoDisturbOn);
                    w.a.a(googleApiClient, no_disturb.b()).a();
                }

                // Clears the notification posted by DisconnectListenerService, including when the
                // request came from its own action.
                if (!isNoDisturbOn) {
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(2);
                }
            }
        }

        // Runs after every intent, whether or not d() was true.
        googleApiClient.c();
    }

    @Override
    public final void a(Bundle bundle) {
    }

    @Override
    public final void a(int cause) {

    }

    @Override
    public final void a(ConnectionResult result) {

    }


}
