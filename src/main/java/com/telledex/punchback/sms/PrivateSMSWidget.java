/*
 * Paints the mailbox picture on the home screen: onUpdate shows the read picture, and
 * updateAppWidget with "newmail" switches to the new-mail one.
 */
package com.telledex.punchback.sms;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.telledex.punchback.R;

/** Home screen widget of the private mailbox: a new-mail picture or a read one. */
public class PrivateSMSWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // updateAppWidget repaints every widget of the provider on each call, so this loop
            // repeats the same update once per id.
            updateAppWidget(context, appWidgetManager, appWidgetId, "newmailread");
        }
    }

    /**
     * Shows state on every widget of this provider. state is "newmail" for unread mail; anything
     * else shows the read picture.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, String state) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.privatesmswidget);
        views.setImageViewResource(R.id.widgetimage,
                "newmail".equals(state) ? R.drawable.newmail : R.drawable.newmailread);
        // The ids come from the provider's ComponentName, not from appWidgetId, so one call covers
        // all placed widgets.
        appWidgetManager.updateAppWidget(
                appWidgetManager.getAppWidgetIds(new ComponentName(context, PrivateSMSWidget.class)), views);
    }
}
