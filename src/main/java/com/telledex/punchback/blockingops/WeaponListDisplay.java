/*
 * Lists the weapon names from PunchBackDbAdapter in single-line rows and returns the tapped one
 * with RESULT_OK. The adapter is opened in onCreate and closed in onDestroy.
 */
package com.telledex.punchback.blockingops;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The pretenders ("weapons"); the one tapped goes back to the blacklist editor as "name".
 */
public class WeaponListDisplay extends ListActivity {

	/**
	 * Must outlive the managed cursor it produced, which is why it is closed only in onDestroy.
	 */
	private PunchBackDbAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new PunchBackDbAdapter(this);
		mDbHelper.open();
		Cursor c = mDbHelper.fetchAllWeapon();
		startManagingCursor(c);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, c,
				new String[] {PunchBackDbAdapter.KEY_WEAPON_NAME}, new int[] {android.R.id.text1}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) getListAdapter().getItem(position);
		Intent result = new Intent();
		// Only the name is returned; the caller gets no row id.
		result.putExtra("name", c.getString(c.getColumnIndex(PunchBackDbAdapter.KEY_WEAPON_NAME)));
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}
}
