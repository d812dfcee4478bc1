/*
 * Sleeps one second on whichever thread runs it, then calls finishActivity(1) on the held
 * activity; an interrupt during the sleep ends the run without closing anything.
 */
package com.telledex.punchback.blockingops;

import android.app.Activity;

/**
 * Closes the call screen its activity opened with request code 1, once that screen has had a
 * moment to come up.
 */
public class ActivityRunnable implements Runnable {

	private final Activity mActivity;

	public ActivityRunnable(Activity activity) {
		mActivity = activity;
	}

	public void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return;
		}
		mActivity.finishActivity(1);
	}
}
