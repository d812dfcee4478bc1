/*
 * Tests the app catalogue. A broadcast of AppListStartRcvr.APP_LIST_START_ACTION with the caller's
 * package in "apppkgname" must start AppListWnd, whose list leaves out the caller's own app.
 * open() sends that broadcast, runs the looper and builds the started activity; row() gets one
 * list row from the adapter to check its views. Tapping a row must open a market search for that
 * app, or a "Link Not Found" dialog when nothing handles the link.
 */
package com.welderel.lib.applist;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    private AppListWnd open(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(AppListStartRcvr.APP_LIST_START_ACTION).putExtra("apppkgname", pkg));
        // The receiver only handles the broadcast once the main looper runs; before that no
        // activity has been started.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppListWnd.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AppListWnd.class, started).setup().get();
    }

    private View row(AppListWnd wnd, int position) {
        return wnd.getListAdapter().getView(position, null, wnd.getListView());
    }

    @Test
    public void broadcastOpensListWithoutCallersOwnApp() {
        AppListWnd wnd = open("com.telledex.punchback");
        // Nine rows: the ten-app catalogue minus the caller, com.telledex.punchback.
        assertEquals(9, wnd.getListAdapter().getCount());
        // Row 3 is a paid app; its name, price, description and launcher icon must all show.
        View paid = row(wnd, 3);
        assertEquals("Call Blocker Droid Invisible", ((TextView) paid.findViewById(R.id.appname)).getText());
        assertEquals("$4.99", ((TextView) paid.findViewById(R.id.price)).getText());
        assertEquals(wnd.getString(R.string.callblockerdroidinvisible_desc),
                ((TextView) paid.findViewById(R.id.desc)).getText());
        assertEquals(R.drawable.ic_launcher_invisibleagent,
                shadowOf(((ImageView) paid.findViewById(R.id.app_icon)).getDrawable()).getCreatedFromResId());
        assertEquals("Free", ((TextView) row(wnd, 2).findViewById(R.id.price)).getText());
    }

    @Test
    public void unknownCallerListsAllAndTapOpensMarketLink() {
        AppListWnd wnd = open("org.example.other");
        ListView list = wnd.getListView();
        // An unknown package hides nothing, so all ten apps show, the last being
        // com.telledex.findlostphone.
        assertEquals(10, list.getAdapter().getCount());
        shadowOf(list).performItemClick(9);
        Intent market = shadowOf(wnd).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://search?q=pname:com.telledex.findlostphone"), market.getData());
    }

    @Test
    public void unhandledLinkShowsLinkNotFound() {
        AppListWnd wnd = open("com.quaoar.birthdaytracker");
        // With checkActivities(true), starting an activity that nothing handles throws, and the
        // window must answer with the Link Not Found dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(wnd.getListView()).performItemClick(0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(dialog);
        assertEquals("Link Not Found", dialog.getTitle());
    }
}
