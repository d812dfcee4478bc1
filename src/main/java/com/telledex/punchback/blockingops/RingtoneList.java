/*
 * Builds the list from the ringtone manager's own cursor, so a row's position is also its index
 * for getRingtoneUri. A tap writes that ringtone as the system default and closes the screen.
 */
package com.telledex.punchback.blockingops;

import android.app.ListActivity;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the phone's ringtones; the one tapped becomes the phone's ringtone and the screen closes.
 */
public class RingtoneList extends ListActivity {

	private RingtoneManager mRingtoneManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRingtoneManager = new RingtoneManager(this);
		// The type must be set before getCursor, since it decides which sounds the cursor holds.
		mRingtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
				mRingtoneManager.getCursor(), new String[] {"title"}, new int[] {android.R.id.text1}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
				mRingtoneManager.getRingtoneUri(position));
		finish();
	}
}
