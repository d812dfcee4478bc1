/*
 * Reads the Private Mode flag from the same multi-process blocker_preference file that holds
 * enable_msg_blocking; a flag that was never written counts as off.
 */
package com.telledex.punchback.util;

import android.content.Context;

/** Private Mode: a flag in the blocker_preference file the receivers read. */
public class PrivateModeSettings {

    public static final String KEY_PRIVATE_MODE = "private_mode_on";

    public static boolean isPrivateModeOn(Context context) {
        return context.getSharedPreferences("blocker_preference", Context.MODE_MULTI_PROCESS)
                .getBoolean(KEY_PRIVATE_MODE, false);
    }
}
