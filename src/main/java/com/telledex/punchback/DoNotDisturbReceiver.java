/*
 * Handles only NO_DISTURB_ON: stores the sent state through the shared editor, then mirrors it on
 * the activity's button when one exists.
 */
package com.telledex.punchback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/** Stores the do-not-disturb state the phone sent and shows it on the watch screen's button. */
public class DoNotDisturbReceiver extends BroadcastReceiver {

    private final MainActivity activity;
    private final SharedPreferences.Editor editor;

    public DoNotDisturbReceiver(MainActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("NO_DISTURB_ON".equals(intent.getAction())) {
            // A missing extra counts as off.
            boolean isNoDisturbOn = intent.getBooleanExtra("nodisturbon", false);
            editor.putBoolean("nodisturbon", isNoDisturbOn);
            editor.commit();
            // imageButton stays null until LayoutInflatedListener runs; a broadcast that arrives
            // earlier is only stored, and the layout then reads it from the preferences.
            if (activity.imageButton != null) {
                activity.imageButton.setSelected(isNoDisturbOn);
            }
        }
    }
}
