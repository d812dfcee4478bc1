/*
 * Runs once the watch layout is inflated. It publishes the button on activity.imageButton, where
 * DoNotDisturbReceiver also updates it, seeds it from the stored "nodisturbon" value, and installs
 * a click handler. Each tap stores, shows and forwards the new state, in that order.
 */
package com.telledex.punchback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.ImageButton;

/**
 * Once the watch screen's layout is ready: shows the stored do-not-disturb state on its button,
 * and a tap flips it, stores it and asks DoNotDisturbService to pass it on.
 */
public class LayoutInflatedListener implements WatchViewStub.LayoutListener {

    private final MainActivity activity;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public LayoutInflatedListener(MainActivity activity, SharedPreferences preferences,
            SharedPreferences.Editor editor) {
        this.activity = activity;
        this.preferences = preferences;
        this.editor = editor;
    }

    @Override
    public void a(WatchViewStub stub) {
        activity.imageButton = (ImageButton) stub.findViewById(R.id.do_not_disturb_button);
        activity.imageButton.setSelected(preferences.getBoolean("nodisturbon", false));
        activity.imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The new state is the opposite of what the button shows: a button that is not
                // selected gives true, which is stored, shown and sent as turnonnodisturb=true.
                boolean isNoDisturbOn = !button.isSelected();
                editor.putBoolean("nodisturbon", isNoDisturbOn);
                // commit writes synchronously, so the stored value is in place before
                // DoNotDisturbService is started.
                editor.commit();
                button.setSelected(isNoDisturbOn);

                Intent toggle = new Intent(activity, DoNotDisturbService.class);
                toggle.setAction("action_toggle_do_not_disturb");
                toggle.putExtra("turnonnodisturb", isNoDisturbOn);
                activity.startService(toggle);
            }
        });
    }
}
