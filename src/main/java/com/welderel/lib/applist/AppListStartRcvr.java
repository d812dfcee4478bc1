/*
 * Listens for the SHOW_LIST broadcast action and opens the app list activity in a new task. It
 * forwards the optional apppkgname extra so the list can leave out the sending app.
 */
package com.welderel.lib.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppListStartRcvr extends BroadcastReceiver {
	
	public static final String APP_LIST_START_ACTION = "com.welderel.applib.applist.SHOW_LIST";

	public AppListStartRcvr() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action.compareTo(APP_LIST_START_ACTION) == 0) {
				Intent i = new Intent(context, AppListWnd.class);
				// A receiver's context is not an activity, so the new-task flag is needed to start
				// one from it.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				if (intent.hasExtra("apppkgname") == true) {
					i.putExtra("apppkgname", intent.getStringExtra("apppkgname"));
				}
				context.startActivity(i);
			}
		}
	}

}
