/*
 * Passes tag and msg straight to Log.d, the debug log level.
 */
package com.telledex.punchback.utils;

import android.util.Log;

/** Debug trace output. */
public class aTrace {

    public static void DOut(String tag, String msg) {
        Log.d(tag, msg);
    }
}
