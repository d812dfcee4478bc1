/*
 * Opens a PunchBackDbAdapter for the activity's whole life, lists the drop log rows with date,
 * number, caller id and mode, and closes the adapter in onDestroy. A tap starts BlackListEdit, not
 * for a result, and the "start" extra tells it whether to edit or to add.
 */
package com.telledex.punchback.blockingops;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.telledex.punchback.R;

/**
 * The drop log, newest first. Tapping an entry opens the blacklist editor on its number: editing
 * the listed entry, or adding a new one.
 */
public class DropLogDisplay extends ListActivity {

	/**
	 * Stays open from onCreate to onDestroy, because the managed drop log cursor and each tap's
	 * blacklist lookup both use it.
	 */
	private PunchBackDbAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.droplog);
		mDbHelper = new PunchBackDbAdapter(this);
		mDbHelper.open();
		Cursor c = mDbHelper.fetchAllDropLog();
		startManagingCursor(c);
		setListAdapter(new SimpleCursorAdapter(this, R.layout.droplog_row, c,
				new String[] {PunchBackDbAdapter.KEY_DROPLOGTABLE_DATE, PunchBackDbAdapter.KEY_DROPLOGTABLE_NUMBER,
						PunchBackDbAdapter.KEY_DROPLOGTABLE_CALLERID, PunchBackDbAdapter.KEY_DROPLOGTABLE_DROPMODE},
				new int[] {R.id.date, R.id.number, R.id.callerid, R.id.dropmode}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) getListAdapter().getItem(position);
		String number = c.getString(c.getColumnIndex(PunchBackDbAdapter.KEY_DROPLOGTABLE_NUMBER));
		Intent i = new Intent(this, BlackListEdit.class);
		i.putExtra("number", number);
		// For example, a dropped number already on the blacklist opens as
		// ACTIVITY_EDIT_FROMDROPLOG, and one not on it opens as ACTIVITY_ADD_FROMDROPLOG, with the
		// number passed along in both cases.
		i.putExtra("start", mDbHelper.isInBlackList(number) ? BlackListEdit.ACTIVITY_EDIT_FROMDROPLOG
				: BlackListEdit.ACTIVITY_ADD_FROMDROPLOG);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}
}
