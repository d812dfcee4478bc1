/*
 * Checks that the STARTINSTRUCTION broadcast opens AboutWnd on the guide for the current locale,
 * and that InstructionStartReceiver ignores other actions.
 */
package com.telledex.punchback;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.telledex.punchback.instruction.AboutWnd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstructionStartReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String guideUrl() {
        app.sendBroadcast(new Intent("com.telledex.punchback.STARTINSTRUCTION"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutWnd.class.getName(), started.getComponent().getClassName());
        AboutWnd about = Robolectric.buildActivity(AboutWnd.class, started).setup().get();
        // AboutWnd sets its WebView as the content view, so it is the only child of
        // android.R.id.content.
        WebView page = (WebView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void broadcastOpensTheGuideInThePhonesLanguage() throws Exception {
        assertEquals("file:///android_asset/en/guide.html", guideUrl());
        // Switching the qualifiers to Japanese moves the asset root from en/ to ja/.
        RuntimeEnvironment.setQualifiers("ja");
        assertEquals("file:///android_asset/ja/guide.html", guideUrl());
        // Opening both files throws if either guide is missing from the assets, so the URLs above
        // point at real pages.
        app.getAssets().open("ja/guide.html").close();
        app.getAssets().open("en/guide.html").close();
    }

    @Test
    public void otherActionsOpenNothing() {
        // Called directly, so only the receiver's action check decides the outcome.
        new InstructionStartReceiver().onReceive(app, new Intent("com.telledex.punchback.OTHER"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
