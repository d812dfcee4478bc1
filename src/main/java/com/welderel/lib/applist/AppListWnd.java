package com.welderel.lib.applist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class AppListWnd extends ListActivity {
	private static final String LOG_TAG = AppListWnd.class.getSimpleName();
	
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	public static final int DIALOG_SDK_TOO_LOW = 1;
	public static final int DIALOG_LINK_NOTFOUND = 2;
	
	/**
	 * Display names double as keys: _ConvertPkgNameToAppName returns one of these, and _InitView
	 * compares against them to drop the calling app from the list.
	 */
	public static final String APP_NAME_BIRTHDAY_TRACKER = "Birthday Tracker";
	public static final String APP_NAME_AUTO_TASK_FULL = "Auto Task Full";
	public static final String APP_NAME_AUTO_TASK_FREE = "Auto Task Free";
	public static final String APP_NAME_CALL_BLOCKER_DROID = "Call Blocker Droid";
	public static final String APP_NAME_CALL_BLOCKER_DROID_INVISIBLE = "Call Blocker Droid Invisible";
	public static final String APP_NAME_CALL_BLOCKER = "Call Blocker";
	public static final String APP_NAME_CALL_BLOCKER_INVISIBLE = "Call Blocker Invisible";
	public static final String APP_NAME_PRIVATE_TEXT_MSG = "Private Text Message";
	public static final String APP_NAME_TIGRESS_TEXT_MSG = "Tigress Text Message";
	public static final String APP_NAME_FIND_LOST_ONES = "Find Lost Ones";
	
	public static final int MAX_NUM_APPS = 10;
	
	/**
	 * Display name of the app that opened this list. It is null when no apppkgname extra arrived
	 * or the package is not recognised, and in that case no entry is filtered out.
	 */
	protected String m_strMyName;

	/**
	 * Built once by _InitView and shared by reference with the adapter, so positions in this list
	 * match row positions on screen.
	 */
	private ArrayList<AppInfo> m_AppList;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list_wnd);
		
		Intent i = this.getIntent();
		if (i != null && i.hasExtra("apppkgname") == true) {
			m_strMyName = _ConvertPkgNameToAppName(i.getStringExtra("apppkgname"));
		}
		// _InitView must run before fillData, because fillData attaches m_AppList to the adapter.
		_InitView();
		fillData();
	}
	
	/**
	 * Setting the name after onCreate does not change the list, which is filtered only inside
	 * _InitView.
	 */
	protected void setAppName(String strAppName) {
		m_strMyName = strAppName;
	}
	
	protected String getAppName() {
		return m_strMyName;
	}
	
	/**
	 * Maps a package name to its display constant by exact string match. Any package outside the
	 * ten listed yields null, which leaves every entry in the list.
	 */
	private String _ConvertPkgNameToAppName(String strAppPkgName) {
		String strAppName = null;
		if (strAppPkgName.compareTo("com.quaoar.birthdaytracker") == 0) {
			strAppName = APP_NAME_BIRTHDAY_TRACKER;
		} else if (strAppPkgName.compareTo("com.a0soft.sag.autotask") == 0) {
			strAppName = APP_NAME_AUTO_TASK_FULL;
		} else if (strAppPkgName.compareTo("com.a0soft.sag.autotaskfree") == 0) {
			strAppName = APP_NAME_AUTO_TASK_FREE;
		} else if (strAppPkgName.compareTo("com.telledex.punchback") == 0) {
			strAppName = APP_NAME_CALL_BLOCKER_DROID;
		} else if (strAppPkgName.compareTo("com.telledex.punchback.droid.invisible") == 0) {
			strAppName = APP_NAME_CALL_BLOCKER_DROID_INVISIBLE;
		} else if (strAppPkgName.compareTo("com.telledex.punchbacknondroid") == 0) {
			strAppName = APP_NAME_CALL_BLOCKER;
		} else if (strAppPkgName.compareTo("com.telledex.punchback.nondroid.invisible") == 0) {
			strAppName = APP_NAME_CALL_BLOCKER_INVISIBLE;
		} else if (strAppPkgName.compareTo("com.telledex.sms.droid") == 0) {
			strAppName = APP_NAME_PRIVATE_TEXT_MSG;
		} else if (strAppPkgName.compareTo("com.telledex.sms.nondroid.simplified") == 0) {
			strAppName = APP_NAME_TIGRESS_TEXT_MSG;
		} else if (strAppPkgName.compareTo("com.telledex.findlostphone") == 0) {
			strAppName = APP_NAME_FIND_LOST_ONES;
		}
		
		return strAppName;
	}

	/**
	 * Builds the ten entries in a fixed order, with ids from idbase (1) to idbase + 9 (10). Each
	 * entry is added only if its name differs from m_strMyName. Because equals with a null
	 * argument returns false, all ten are kept when there is no caller name. With a known caller
	 * name, nine are kept and the later rows shift up by one.
	 */
	private void _InitView() {
		m_AppList = new ArrayList<AppInfo>();
		int idbase = 1;

		AppInfo birthtracker = new AppInfo();
		birthtracker.setAppId(idbase);
		birthtracker.setAppName(APP_NAME_BIRTHDAY_TRACKER);
		// isPaid decides whether the adapter shows the price string or Free, and minSdk is
		// compared with the device level on click.
		birthtracker.setIsPaid(true);
		birthtracker.setMinSdk(5);
		birthtracker.setAppDesc(getResources().getString(R.string.birthtracker_desc));
		birthtracker.setAppIconId(R.drawable.ic_launcher_birthday);
		birthtracker.setAppPrice("$3.99");
		birthtracker.setAppMarketLink("market://search?q=pname:com.quaoar.birthdaytracker");
		if (!APP_NAME_BIRTHDAY_TRACKER.equals(m_strMyName))
			m_AppList.add(birthtracker);
		
		AppInfo autotaskfull = new AppInfo();
		autotaskfull.setAppId(idbase + 1);
		autotaskfull.setAppName(APP_NAME_AUTO_TASK_FULL);
		autotaskfull.setIsPaid(true);
		autotaskfull.setMinSdk(3);
		autotaskfull.setAppDesc(getResources().getString(R.string.autotaskfull_desc));
		autotaskfull.setAppIconId(R.drawable.ic_launcher_autotask);
		autotaskfull.setAppPrice("$2.99");
		autotaskfull.setAppMarketLink("market://search?q=pname:com.a0soft.sag.autotask");
		if (!APP_NAME_AUTO_TASK_FULL.equals(m_strMyName))
			m_AppList.add(autotaskfull);

		AppInfo autotaskfree = new AppInfo();
		autotaskfree.setAppId(idbase + 2);
		autotaskfree.setAppName(APP_NAME_AUTO_TASK_FREE);
		// This is the one unpaid entry, so its stored price is never shown; the adapter prints
		// Free for it.
		autotaskfree.setIsPaid(false);
		autotaskfree.setMinSdk(3);
		autotaskfree.setAppDesc(getResources().getString(R.string.autotaskfree_desc));
		autotaskfree.setAppIconId(R.drawable.ic_launcher_autotaskfree);
		autotaskfree.setAppPrice("$0.00");
		autotaskfree.setAppMarketLink("market://search?q=pname:com.a0soft.sag.autotaskfree");
		if (!APP_NAME_AUTO_TASK_FREE.equals(m_strMyName))
			m_AppList.add(autotaskfree);

		AppInfo callblockerdroid = new AppInfo();
		callblockerdroid.setAppId(idbase + 3);
		callblockerdroid.setAppName(APP_NAME_CALL_BLOCKER_DROID);
		callblockerdroid.setIsPaid(true);
		callblockerdroid.setMinSdk(5);
		callblockerdroid.setAppDesc(getResources().getString(R.string.callblockerdroid_desc));
		callblockerdroid.setAppIconId(R.drawable.ic_launcher_phone);
		callblockerdroid.setAppPrice("$4.99");
		callblockerdroid.setAppMarketLink("market://search?q=pname:com.telledex.punchback");
		if (!APP_NAME_CALL_BLOCKER_DROID.equals(m_strMyName))
			m_AppList.add(callblockerdroid);

		AppInfo callblockerdroidinvisible = new AppInfo();
		callblockerdroidinvisible.setAppId(idbase + 4);
		callblockerdroidinvisible.setAppName(APP_NAME_CALL_BLOCKER_DROID_INVISIBLE);
		callblockerdroidinvisible.setIsPaid(true);
		callblockerdroidinvisible.setMinSdk(5);
		callblockerdroidinvisible.setAppDesc(getResources().getString(R.string.callblockerdroidinvisible_desc));
		callblockerdroidinvisible.setAppIconId(R.drawable.ic_launcher_invisibleagent);
		callblockerdroidinvisible.setAppPrice("$4.99");
		callblockerdroidinvisible.setAppMarketLink("market://search?q=pname:com.telledex.punchback.droid.invisible");
		if (!APP_NAME_CALL_BLOCKER_DROID_INVISIBLE.equals(m_strMyName))
			m_AppList.add(callblockerdroidinvisible);

		AppInfo callblocker = new AppInfo();
		callblocker.setAppId(idbase + 5);
		callblocker.setAppName(APP_NAME_CALL_BLOCKER);
		callblocker.setIsPaid(true);
		callblocker.setMinSdk(3);
		callblocker.setAppDesc(getResources().getString(R.string.callblocker_desc));
		callblocker.setAppIconId(R.drawable.ic_launcher_phone);
		callblocker.setAppPrice("$4.99");
		callblocker.setAppMarketLink("market://search?q=pname:com.telledex.punchbacknondroid");
		if (!APP_NAME_CALL_BLOCKER.equals(m_strMyName))
			m_AppList.add(callblocker);

		AppInfo callblockerinvisible = new AppInfo();
		callblockerinvisible.setAppId(idbase + 6);
		callblockerinvisible.setAppName(APP_NAME_CALL_BLOCKER_INVISIBLE);
		callblockerinvisible.setIsPaid(true);
		callblockerinvisible.setMinSdk(3);
		callblockerinvisible.setAppDesc(getResources().getString(R.string.callblockerinvisible_desc));
		callblockerinvisible.setAppIconId(R.drawable.ic_launcher_invisibleagent);
		callblockerinvisible.setAppPrice("$4.99");
		callblockerinvisible.setAppMarketLink("market://search?q=pname:com.telledex.punchback.nondroid.invisible");
		if (!APP_NAME_CALL_BLOCKER_INVISIBLE.equals(m_strMyName))
			m_AppList.add(callblockerinvisible);

		AppInfo privatetextmsg = new AppInfo();
		privatetextmsg.setAppId(idbase + 7);
		privatetextmsg.setAppName(APP_NAME_PRIVATE_TEXT_MSG);
		privatetextmsg.setIsPaid(true);
		privatetextmsg.setMinSdk(3);
		privatetextmsg.setAppDesc(getResources().getString(R.string.privatetextmsg_desc));
		privatetextmsg.setAppIconId(R.drawable.ic_launcher_textmsg);
		privatetextmsg.setAppPrice("$2.99");
		privatetextmsg.setAppMarketLink("market://search?q=pname:com.telledex.sms.droid");
		if (!APP_NAME_PRIVATE_TEXT_MSG.equals(m_strMyName))
			m_AppList.add(privatetextmsg);
		
		AppInfo tigresstextmsg = new AppInfo();
		tigresstextmsg.setAppId(idbase + 8);
		tigresstextmsg.setAppName(APP_NAME_TIGRESS_TEXT_MSG);
		tigresstextmsg.setIsPaid(true);
		tigresstextmsg.setMinSdk(3);
		tigresstextmsg.setAppDesc(getResources().getString(R.string.tigresstextmsg_desc));
		tigresstextmsg.setAppIconId(R.drawable.ic_launcher_textmsg);
		tigresstextmsg.setAppPrice("$2.99");
		tigresstextmsg.setAppMarketLink("market://search?q=pname:com.telledex.sms.nondroid.simplified");
		if (!APP_NAME_TIGRESS_TEXT_MSG.equals(m_strMyName))
			m_AppList.add(tigresstextmsg);
		
		AppInfo findlostones = new AppInfo();
		findlostones.setAppId(idbase + 9);
		findlostones.setAppName(APP_NAME_FIND_LOST_ONES);
		findlostones.setIsPaid(true);
		findlostones.setMinSdk(3);
		findlostones.setAppDesc(getResources().getString(R.string.findlostones_desc));
		findlostones.setAppIconId(R.drawable.ic_launcher_findlostones);
		findlostones.setAppPrice("$1.99");
		findlostones.setAppMarketLink("market://search?q=pname:com.telledex.findlostphone");
		if (!APP_NAME_FIND_LOST_ONES.equals(m_strMyName))
			m_AppList.add(findlostones);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The adapter's id equals the row position, so it indexes m_AppList directly. Because
	 * filtering may remove an entry, the position need not match the AppInfo's own app id. For
	 * example, when opened from the first catalogue app, tapping row 0 gives the second entry,
	 * whose app id is 2.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		int sdkversion = SysUtil.GetSDKVersion();
		AppInfo app = m_AppList.get((int) id);
		int appsdkversion = app.getMinSdk();
		// Example: an entry needing level 5 on a device reporting 3 shows the low-firmware dialog
		// instead of opening the link.
		if (sdkversion < appsdkversion)
			showDialog(DIALOG_SDK_TOO_LOW);
		else {
			Uri uri = Uri.parse(app.getAppMarketLink());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				showDialog(DIALOG_LINK_NOTFOUND);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Builds the dialogs requested through showDialog by id. Each OK button finishes the whole
	 * activity, not just the dialog, and an unrecognised id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog = null;
		switch (id) {
		case (DIALOG_SDK_TOO_LOW):
			alertDialog = new AlertDialog.Builder(AppListWnd.this).setIcon(R.drawable.alert_dialog_icon)
					.setTitle("Low Firmware Version")
					.setMessage("Firmware version on this phone is lower than the minimum requirment of the App, " +
							"you can't view it on the Android Market.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							AppListWnd.this.finish();
						}
					}).create();
			return alertDialog;
		case (DIALOG_LINK_NOTFOUND):
			alertDialog = new AlertDialog.Builder(AppListWnd.this).setIcon(R.drawable.alert_dialog_icon)
					.setTitle("Link Not Found")
					.setMessage("Can not find the app on the Android Market, " +
							"please email us for correct link.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							AppListWnd.this.finish();
						}
					}).create();
			return alertDialog;
		default:
			break;
		}
	
		return alertDialog;
	}

	/**
	 * Passes m_AppList itself rather than a new list, so it must already be built.
	 */
	private void fillData() {
		ArrayList<AppInfo> list = m_AppList;
		AppListAdapters.AppListAdapter adapter = new AppListAdapters.AppListAdapter(this, list);
		setListAdapter(adapter);
	}
	
	/**
	 * Holder for one catalogue entry. As a non-static inner class, each instance keeps a reference
	 * to its enclosing activity.
	 */
	public class AppInfo {
		/**
		 * Set from idbase, but lookups on click go by list position rather than by this value.
		 */
		private int m_nAppId;
		private String m_strAppName;
		/**
		 * Minimum SDK level for the entry; onListItemClick blocks the link when the device reports
		 * a lower level.
		 */
		private int m_nMinSdk;
		private boolean m_bIsPaid;
		private String m_strAppDesc;
		/**
		 * Holds a drawable resource id widened to long, which the adapter casts back to int.
		 */
		private long m_lAppIconId;
		private String m_strAppPrice;
		private String m_strAppMarketLink;
		
		public void setAppId(int nAppId) { m_nAppId = nAppId; }
		public int getAppId() { return m_nAppId; }
		
		public void setAppName(String strAppName) { m_strAppName = strAppName; }
		public String getAppName() { return m_strAppName; }
		
		public void setMinSdk(int nMinSdk) { m_nMinSdk = nMinSdk; }
		public int getMinSdk() { return m_nMinSdk; }

		public void setIsPaid(boolean bIsPaid) { m_bIsPaid = bIsPaid; }
		public boolean getIsPaid() { return m_bIsPaid; }
		
		public void setAppDesc(String strAppDesc) { m_strAppDesc = strAppDesc; }
		public String getAppDesc() { return m_strAppDesc; }
		
		public void setAppIconId(long lAppIconId) { m_lAppIconId = lAppIconId; }
		public long getAppIconId() { return m_lAppIconId; }
		
		public void setAppPrice(String strAppPrice) { m_strAppPrice = strAppPrice; }
		public String getAppPrice() { return m_strAppPrice; }
		
		public void setAppMarketLink(String strAppMarketLink) { m_strAppMarketLink = strAppMarketLink; }
		public String getAppMarketLink() { return m_strAppMarketLink; }
	}
}
