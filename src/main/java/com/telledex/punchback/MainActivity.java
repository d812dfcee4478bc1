/*
 * Watch screen whose layout listener and broadcast receiver share the default preferences editor
 * that the services also write to. The receiver listens for the "NO_DISTURB_ON" broadcast from
 * DisconnectListenerService.
 */
package com.telledex.punchback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.view.WatchViewStub;
import android.widget.ImageButton;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getSimpleName();

    ImageButton imageButton;
    private IntentFilter filter;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = preferences.edit();

        // The listener gets both the preferences and the editor, since the stub's layout is
        // inflated after onCreate.
        stub.a(new LayoutInflatedListener(this, preferences, editor));

        receiver = new DoNotDisturbReceiver(this, editor);

        // Matches the action DisconnectListenerService broadcasts with the "nodisturbon" extra.
        filter = new IntentFilter("NO_DISTURB_ON");

        // Registered in onCreate and removed in onDestroy, so updates arrive for the whole life of
        // the activity.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
