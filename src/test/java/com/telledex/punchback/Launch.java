/*
 * Builds the activity named by the activity system property through its full lifecycle and prints
 * the visible texts of its window. It then waits the optional wait milliseconds, runs what is
 * queued, and reports any activity it started.
 */
package com.telledex.punchback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the activity named by -Dactivity under Robolectric, the host here, and prints the texts
 * its screen shows (not a test: the normal run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Class<? extends Activity> cls =
                Class.forName(System.getProperty("activity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + cls.getName());
        print(activity.getWindow().getDecorView());
        // A missing wait property gives 0, so by default there is no pause.
        Thread.sleep(Long.getLong("wait", 0));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("started: " + next.getComponent().getClassName());
        }
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to the content description; for example, a
        // selected button described as Do not disturb prints "[Do not disturb: on]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + (view.isSelected() ? ": on]" : "]"));
        }
        // Children are printed depth first, in layout order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
