/*
 * Binds the activity's AppInfo list to rows: getView inflates a row for the entry at the given
 * position, fills in icon, name, description and price, and tags the row with a ViewHolder. The
 * adapter keeps the caller's list reference, and item ids equal positions.
 */
package com.welderel.lib.applist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AppListAdapters {

	public static final class AppListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<AppListWnd.AppInfo> list;
		private AppListWnd ctx;

		public AppListAdapter(AppListWnd context, ArrayList<AppListWnd.AppInfo> list) {
			mInflater = LayoutInflater.from(context);
			this.list = list;
			this.ctx = context;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		/**
		 * The id is the position itself, and the activity's click handler relies on this to index
		 * its own list with the id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.app_list_item, null);

			AppListWnd.AppInfo app = list.get(position);
			String appname = app.getAppName();
			String appdesc = app.getAppDesc();
			String appprice = app.getAppPrice();
			
			ViewHolder holder = new ViewHolder();
			holder.app_icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.app_name = (TextView) view.findViewById(R.id.appname);
			holder.app_desc = (TextView) view.findViewById(R.id.desc);
			holder.app_price = (TextView) view.findViewById(R.id.price);
			holder.app = app;
			// The icon id is stored as a long in AppInfo and is narrowed back to the int resource
			// id here.
			holder.app_icon.setImageResource((int)(app.getAppIconId()));
			view.setTag(holder);

			holder.app_name.setText(appname);
			holder.app_desc.setText(appdesc);
			// Paid entries show their price string, and unpaid ones show the literal Free whatever
			// price they hold.
			if (app.getIsPaid() == true)
				holder.app_price.setText(appprice);
			else
				holder.app_price.setText("Free");

			return view;
		}
	}
	
	private static class ViewHolder {
		ImageView app_icon;
		TextView app_name;
		TextView app_desc;
		TextView app_price;
		AppListWnd.AppInfo app;
	}

}
