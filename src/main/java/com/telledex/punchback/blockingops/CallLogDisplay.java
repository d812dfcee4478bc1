/*
 * Queries the call log through managedQuery, so the activity owns the cursor's lifecycle, and
 * binds number and cached name into two-line rows. A tap reads the same columns from the tapped
 * row and finishes with RESULT_OK.
 */
package com.telledex.punchback.blockingops;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The phone's call log, newest first; the number tapped goes back to the caller as "number" and
 * "name".
 */
public class CallLogDisplay extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// _ID is selected though it is not shown, because SimpleCursorAdapter requires an _id
		// column.
		Cursor c = managedQuery(CallLog.Calls.CONTENT_URI, new String[] {CallLog.Calls._ID,
				CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME},
				new int[] {android.R.id.text1, android.R.id.text2}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor c = (Cursor) getListAdapter().getItem(position);
		Intent result = new Intent();
		result.putExtra("number", c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
		// The cached name is null for a number with no contact, so callers can receive a null
		// "name".
		result.putExtra("name", c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME)));
		setResult(RESULT_OK, result);
		finish();
	}
}
