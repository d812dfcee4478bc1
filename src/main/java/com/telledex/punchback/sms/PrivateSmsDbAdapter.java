/*
 * Keeps the private SMS data in one SQLite database: a list of private phone numbers with
 * per-number message counts, an inbox, an outbox and a table of blocked application packages.
 * Callers open() the adapter first, because every query and write goes through the shared mDb
 * handle that open() sets and close() clears. Phone numbers are passed through
 * PhoneNumberUtils.stripSeparators before storing or lookup, and private-list matches use
 * PhoneNumberUtils.compare in a full table scan rather than SQL equality. Inbox writes, deletes
 * and clears also adjust the sender's message count in the private list, so those counts follow
 * the inbox contents. Storing an inbox message and listing the inbox also refresh the home-screen
 * widget and the inbox notification.
 */
package com.telledex.punchback.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

import com.telledex.punchback.R;

/**
 * Database access helper for the private SMS feature. Manages the private
 * number list, the private inbox and outbox, and the blocked applications
 * table, returning Cursors for queries.
 */
public class PrivateSmsDbAdapter {
    
    private static final String LOG_TAG = PrivateSmsDbAdapter.class.getSimpleName();

    /**
     * Every table names its key column "_id", the column name Android's CursorAdapter classes
     * expect, so cursors from this class can back list views directly.
     */
    public static final String KEY_PRIVATELIST_ROWID = "_id";
    public static final String KEY_PRIVATELIST_PHONENUMBER = "privatenumber";
    public static final String KEY_PRIVATELIST_CALLERID = "privatecallerid";
    /**
     * Per-number count of inbox messages, raised by createInBoxItem, lowered by deleteSMSInBoxItem
     * and reset by the clear methods through updatePrivateList and resetMsgNumPrivateList.
     */
    public static final String KEY_PRIVATELIST_NUMBEROFMESSAGES = "privatelistmessagenumber";
    public static final String KEY_PRIVATELIST_TIMEOUT = "privatelisttimeout";

    public static final String KEY_SMSINBOX_ROWID = "_id";
    public static final String KEY_SMSINBOX_CALLERNUMBER = "inboxcallernumber";
    public static final String KEY_SMSINBOX_CALLERID = "inboxcallerid";
    public static final String KEY_SMSINBOX_DATERECEIVED = "datereceived";
    public static final String KEY_SMSINBOX_MSG = "inboxmsg";
    public static final String KEY_SMSINBOX_DIRECTION = "direction";
    public static final String KEY_SMSINBOX_TIMEOUT = "inboxtimeout";

    public static final String KEY_SMSOUTBOX_ROWID = "_id";
    public static final String KEY_SMSOUTBOX_RECEIVERNUMBER = "outboxreceivernumber";
    public static final String KEY_SMSOUTBOX_RECEIVERID = "outboxreceiverid";
    public static final String KEY_SMSOUTBOX_DATESEND = "datesend";
    public static final String KEY_SMSOUTBOX_MSG = "outboxmsg";

    public static final String KEY_BLOCKEDAPP_ROWID = "_id";
    public static final String KEY_BLOCKEDAPP_PKGNAME = "pkgname";
    public static final String KEY_BLOCKEDAPP_LABEL = "applabel";

    private static final String DATABASE_TABLE_PRIVATELIST = "privatelist";
    private static final String DATABASE_TABLE_SMSINBOX = "smsinbox";
    private static final String DATABASE_TABLE_SMSOUTBOX = "smsoutbox";
    private static final String DATABASE_TABLE_BLOCKEDAPP = "blockedapp";
    
    /**
     * Both handles are null until open() succeeds and are set back to null by close(); IsOpened()
     * reads their state from these two fields.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;
    /**
     * Fetched from the system service each time a notification is shown or cancelled, so it holds
     * whatever the last such call set.
     */
    private NotificationManager mNotificationManager;

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE_PRIVATELIST = 
            "create table " + DATABASE_TABLE_PRIVATELIST 
                + " (" + KEY_PRIVATELIST_ROWID + " integer primary key autoincrement, "
                + KEY_PRIVATELIST_PHONENUMBER + " text not null, "
                + KEY_PRIVATELIST_CALLERID + " text , "
                + KEY_PRIVATELIST_NUMBEROFMESSAGES + " integer , "
                + KEY_PRIVATELIST_TIMEOUT + " integer"
                + ", UNIQUE (privatenumber)"
                + ");";
    private static final String DATABASE_CREATE_SMSINBOX = 
            "create table " + DATABASE_TABLE_SMSINBOX 
                + " (" + KEY_SMSINBOX_ROWID + " integer primary key autoincrement, "
                + KEY_SMSINBOX_CALLERNUMBER + " text not null, "
                + KEY_SMSINBOX_CALLERID + " text, "
                + KEY_SMSINBOX_DATERECEIVED + " text , "
                + KEY_SMSINBOX_MSG + " text, "
                + KEY_SMSINBOX_DIRECTION + " text , "
                + KEY_SMSINBOX_TIMEOUT + " integer"
                + ");";

    private static final String DATABASE_CREATE_SMSOUTBOX = 
            "create table " + DATABASE_TABLE_SMSOUTBOX 
                + " (" + KEY_SMSOUTBOX_ROWID + " integer primary key autoincrement, "
                + KEY_SMSOUTBOX_RECEIVERNUMBER + " text not null, "
                + KEY_SMSOUTBOX_RECEIVERID + " text, "
                + KEY_SMSOUTBOX_DATESEND + " text , "
                + KEY_SMSOUTBOX_MSG + " text "
                + ");";

    /**
     * pkgname is UNIQUE, so each application package can be listed once; a repeated insert fails
     * at the database level.
     */
    private static final String DATABASE_CREATE_BLOCKEDAPP = 
            "create table " + DATABASE_TABLE_BLOCKEDAPP 
                + " (" + KEY_BLOCKEDAPP_ROWID + " integer primary key autoincrement, "
                + KEY_BLOCKEDAPP_PKGNAME + " text not null, "
                + KEY_BLOCKEDAPP_LABEL + " text"
                + ", UNIQUE (pkgname)"
                + ");";
    
    
    public static final String DATABASE_NAME = "PrivateSms";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which wipes
     * all four tables.
     */
    private static final int DATABASE_VERSION = 1;


    /**
     * Opens or creates the database file named DATABASE_NAME and builds the schema when the file
     * is first created.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            
    		// The four tables have no foreign keys between them, so their creation order does not
    		// matter.
    		db.execSQL(DATABASE_CREATE_PRIVATELIST);
    		db.execSQL(DATABASE_CREATE_SMSINBOX);
    		db.execSQL(DATABASE_CREATE_SMSOUTBOX);
    		db.execSQL(DATABASE_CREATE_BLOCKEDAPP);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            
        	// Upgrades do not migrate rows: every table is dropped, all stored messages and list
        	// entries are lost, and onCreate rebuilds empty tables.
        	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PRIVATELIST);
        	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SMSINBOX);
        	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SMSOUTBOX);
        	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BLOCKEDAPP);

        	onCreate(db);

        }
    }    

    /**
     * Synchronized so threads sharing this adapter see a consistent view of both handles; both
     * must be non-null for the adapter to count as open.
     */
    final synchronized boolean IsOpened() {
        if ((mDbHelper == null) || (mDb == null)) {
            return false;
        } else {
            return true;
        }
    }    

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param ctx the Context within which to work
     */
    public PrivateSmsDbAdapter(Context ctx) {
        mCtx = ctx;
    }
    
    /**
     * Open the private sms database, creating it if needed. Does nothing if
     * it is already open.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call), or null if the database could not be opened
     */
    public PrivateSmsDbAdapter open() {
        // Stays null if getWritableDatabase throws SQLException, so a null return tells the caller
        // the database could not be opened.
        PrivateSmsDbAdapter dbAdapter = null;
        // Calling open() twice reuses the existing handle instead of creating a second helper.
        if (IsOpened()){
            dbAdapter = this;
        } else {
            try {
                mDbHelper = new DatabaseHelper(mCtx);
                mDb = mDbHelper.getWritableDatabase();
                dbAdapter = this;
            } catch (SQLException se) 
            {
            }
        }
        return dbAdapter;
    }

    public void close() {
        if (IsOpened()) {
            try {
                // Nulling both handles after closing lets IsOpened() report false, so a later
                // open() builds a fresh helper and handle.
                mDbHelper.close();
                mDbHelper=null;
                mDb=null;
        	} catch (SQLException se) 
    		{
    		}
        }
    }
    
    /**
     * check if the number to create already exist
     */
    public Boolean privatelistCheckForDuplicate(String phonenumber){
    	// queryPrivateList returns either null or a cursor resting on a matching row, so a
    	// non-null result with rows means a match exists; the cursor is closed here because
    	// callers only receive the Boolean.
    	Cursor cursor;
    	cursor=queryPrivateList(phonenumber);
        if (cursor != null && cursor.getCount() > 0){
			cursor.close();
			return true;
		}
        else
			return false;
	}
    
    /**
     * Add a number to the private list.
     * 
     * @return rowId, or -1 if the number is already listed or the insert failed
     */
    public long createPrivateList(String phonenumber, String callerid, int msgnumber, int timeout) {
        ContentValues initialValues;
        // Separators are stripped before the check and the insert, so "555-1234" and "555 1234"
        // are both stored and compared as "5551234".
        phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
        Boolean duplicateflag = privatelistCheckForDuplicate(phonenumber);
        // A match under PhoneNumberUtils.compare counts as already listed, so the method returns
        // -1 without touching the table.
        if(duplicateflag)
        	return -1;
        
        initialValues = new ContentValues();
        initialValues.put(KEY_PRIVATELIST_PHONENUMBER, phonenumber);
        initialValues.put(KEY_PRIVATELIST_CALLERID, callerid);
        initialValues.put(KEY_PRIVATELIST_NUMBEROFMESSAGES, msgnumber);
        initialValues.put(KEY_PRIVATELIST_TIMEOUT, timeout);
        // SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, for example
        // on a UNIQUE violation.
        return mDb.insert(DATABASE_TABLE_PRIVATELIST, null, initialValues);
    }
    /**
     * Store a message in the private inbox, bump the sender's message count,
     * update the widget and, depending on the preferences, vibrate and show a
     * notification.
     * 
     * @return rowId or -1 if failed
     */
    public long createInBoxItem(String phonenumber, String callerid, String datereceived, 
    							String msg, String direction, int timeout) {
        ContentValues initialValues;
        phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
        initialValues = new ContentValues();
        initialValues.put(KEY_SMSINBOX_CALLERNUMBER, phonenumber);
        initialValues.put(KEY_SMSINBOX_CALLERID, callerid);
        initialValues.put(KEY_SMSINBOX_DATERECEIVED, datereceived);
        initialValues.put(KEY_SMSINBOX_MSG, msg);
        initialValues.put(KEY_SMSINBOX_DIRECTION, direction);
        initialValues.put(KEY_SMSINBOX_TIMEOUT, timeout);
        // The count goes up before the row is inserted; a sender missing from the private list
        // makes updatePrivateList return false and no count changes, but the message is still
        // stored below.
        updatePrivateList(phonenumber, 1);
 
		AppWidgetManager widgetmanager = AppWidgetManager.getInstance(mCtx);
		// Switches the widget to its "newmail" state; fetchAllSMSInBox later switches it to
		// "newmailread" when the inbox is read.
		PrivateSMSWidget.updateAppWidget(mCtx, widgetmanager, 1, "newmail");

		// Both preferences default to false, so without saved settings the phone neither vibrates
		// nor shows a notification.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		Boolean showinboxnotification = sharedPref.getBoolean("sms_inbox_notification", false);
		Boolean vibratesms = sharedPref.getBoolean("sms_vibrate", false);
        if(vibratesms){
        	Vibrator vibrator = (Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE);
        	// Vibrates for 1000 milliseconds, one second.
        	vibrator.vibrate(1000);
        }
		if (showinboxnotification){
	    	mNotificationManager =	(NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
	        // The PendingIntent to launch if the user selects this notification
	        PendingIntent contentIntent = PendingIntent.getActivity(mCtx, 0,
	                new Intent(Intent.ACTION_CALL), 0);
	
	        // Set the info for the views that show in the notification panel.
	        CharSequence contentText = "Phone";  
	        CharSequence contentTitle = "Phone Configuration";  
	        Notification notification = new Notification(R.drawable.inboxnotification, contentText,
	                System.currentTimeMillis());
	        notification.defaults=Notification.DEFAULT_LIGHTS;

	        // Set the info for the views that show in the notification panel.
	        notification.setLatestEventInfo(mCtx, contentTitle,  // the label of the entry
	        		contentText,  // the contents of the entry
	                contentIntent);  // the intent to send when the entry is clicked
	        // R.layout.mailboxhelp is used as the notification id; fetchAllSMSInBox cancels that
	        // same id, so the two calls must keep using the same value.
	        mNotificationManager.notify(R.layout.mailboxhelp, notification);
		}		

        // The inbox row is written last, after the count, widget and notification updates have
        // already run.
        return mDb.insert(DATABASE_TABLE_SMSINBOX, null, initialValues);
    }
	
	/**
	 * Stores a sent message under the receiver number with separators stripped; unlike the inbox,
	 * no private-list count is touched.
	 */
	public long createOutBoxItem(String outboxreceivernumber, String outboxreceiverid, String outboxsenddate, String msg) {
	    ContentValues initialValues;
	    
	    outboxreceivernumber = PhoneNumberUtils.stripSeparators(outboxreceivernumber);
	    initialValues = new ContentValues();
	    initialValues.put(KEY_SMSOUTBOX_RECEIVERNUMBER, outboxreceivernumber);
	    initialValues.put(KEY_SMSOUTBOX_RECEIVERID, outboxreceiverid);
	    initialValues.put(KEY_SMSOUTBOX_DATESEND, outboxsenddate);
	    initialValues.put(KEY_SMSOUTBOX_MSG, msg);
	    return mDb.insert(DATABASE_TABLE_SMSOUTBOX, null, initialValues);
	}

    /**
     * Delete the blocked application with the given rowId
     * 
     * @param rowId id of the row to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteBlockedApp(long rowId) {
        // The row id is concatenated into the WHERE clause; since it is a long, the clause is
        // always a plain numeric comparison.
        return mDb.delete(DATABASE_TABLE_BLOCKEDAPP, KEY_BLOCKEDAPP_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the private list entry with the given rowId
     * 
     * @param rowId id of the row to delete
     * @return true if deleted, false otherwise
     */
    public boolean deletePrivateList(long rowId) {
        return mDb.delete(DATABASE_TABLE_PRIVATELIST, KEY_PRIVATELIST_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the inbox message with the given rowId, decrementing the
     * sender's message count
     * 
     * @param rowId id of the row to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteSMSInBoxItem(long rowId) {
    	// The count must be lowered before the delete, because updatePrivateListById reads the
    	// caller number from this same inbox row; once the row is gone that number can no longer
    	// be found.
    	updatePrivateListById(rowId, -1);
        return mDb.delete(DATABASE_TABLE_SMSINBOX, KEY_SMSINBOX_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Delete the outbox message with the given rowId
     * 
     * @param rowId id of the row to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteSMSOutBoxItem(long rowId) {
        return mDb.delete(DATABASE_TABLE_SMSOUTBOX, KEY_SMSOUTBOX_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * Delete the row with the given phone number
     * 
     * @param phonenumber number of the entry to delete
     * @return true if deleted, false otherwise
     */
    public boolean deletePrivateList(String phonenumber) {
    	
    	Cursor cursor;
    	boolean deleted = false;
    	
    	// Lookup uses the compare-based scan, so the entry removed is the first stored number that
    	// compare treats as equal, found through its _id.
    	phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
    	cursor = queryPrivateList(phonenumber);
        if (cursor == null || cursor.getCount()<=0){
			return false;
		}
        else {
        	int rowidindex = cursor.getColumnIndex("_id");
        	// queryPrivateList leaves the cursor on the matching row, so no move is needed before
        	// reading the row id.
        	long rowid=cursor.getLong(rowidindex);
        	cursor.close();
        	deleted = deletePrivateList(rowid);
        }
    	return deleted;
    }
    
    public boolean clearSMSInBox() {
    	// All counts are set to zero before the inbox is emptied, keeping every count equal to the
    	// now empty inbox.
    	resetMsgNumPrivateList();	
        return mDb.delete(DATABASE_TABLE_SMSINBOX, null, null) > 0;
    }

    public boolean clearSMSInBoxSingleUser(String phonenumber) {
    	phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
    	// An update value of 0 resets this number's count to zero; the delete itself matches the
    	// stored caller number exactly, not by compare.
    	updatePrivateList(phonenumber, 0);
        return mDb.delete(DATABASE_TABLE_SMSINBOX, KEY_SMSINBOX_CALLERNUMBER + "=?", new String[] {phonenumber}) > 0;
    }

    public boolean clearSMSOutBoxSingleUser(String phonenumber) {
    	phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
        // Matches the stored receiver number exactly after stripping separators, so other formats
        // of the same number are not removed.
        return mDb.delete(DATABASE_TABLE_SMSOUTBOX, KEY_SMSOUTBOX_RECEIVERNUMBER + "=?", new String[] {phonenumber}) > 0;
    }
    
    public boolean clearSMSOutBox() {
        return mDb.delete(DATABASE_TABLE_SMSOUTBOX, null, null) > 0;
    }
    
    public boolean clearPrivateList() {
        return mDb.delete(DATABASE_TABLE_PRIVATELIST, null, null) > 0;
    }
    
    /**
     * Return a Cursor over all blocked applications
     * 
     * @return Cursor over all blocked applications
     */
    public Cursor fetchAllBlockedApp() {

        // The projection leaves out _id, so this cursor cannot back a CursorAdapter and its rows
        // cannot be passed to deleteBlockedApp.
        return mDb.query(DATABASE_TABLE_BLOCKEDAPP, new String[] {KEY_BLOCKEDAPP_PKGNAME,
                KEY_BLOCKEDAPP_LABEL}, null, null, null, null, null);
    }

    /**
     * Return a Cursor over all private list entries
     * 
     * @return Cursor over all private list entries
     */
    public Cursor fetchAllPrivateList() {

        return mDb.query(DATABASE_TABLE_PRIVATELIST, new String[] {KEY_PRIVATELIST_ROWID, KEY_PRIVATELIST_PHONENUMBER,
        		KEY_PRIVATELIST_CALLERID, KEY_PRIVATELIST_NUMBEROFMESSAGES, KEY_PRIVATELIST_TIMEOUT}, null, null, null, null, null);
    }

    public Cursor fetchAllSMSInBox() {
    	
		// Reading the inbox has side effects: the widget is marked "newmailread" and, when
		// notifications are enabled, the inbox notification is cancelled.
		AppWidgetManager widgetmanager = AppWidgetManager.getInstance(mCtx);
		PrivateSMSWidget.updateAppWidget(mCtx, widgetmanager, 1, "newmailread");
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mCtx);
		Boolean showinboxnotification = sharedPref.getBoolean("sms_inbox_notification", false);
		if (showinboxnotification){
        	mNotificationManager =	(NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        	mNotificationManager.cancel(R.layout.mailboxhelp);
		}
		
        // Sorted by "_id desc"; since ids autoincrement, the most recently stored message comes
        // first.
        return mDb.query(DATABASE_TABLE_SMSINBOX, new String[] {KEY_SMSINBOX_ROWID, KEY_SMSINBOX_CALLERNUMBER,
        		KEY_SMSINBOX_CALLERID, KEY_SMSINBOX_DATERECEIVED, KEY_SMSINBOX_MSG, KEY_SMSINBOX_DIRECTION, KEY_SMSINBOX_TIMEOUT}, null, null, null, null, "_id desc");
    }
	
	public Cursor fetchAllSMSOutBox() {
	
	    // Also newest first, ordered by descending _id.
	    return mDb.query(DATABASE_TABLE_SMSOUTBOX, new String[] {KEY_SMSOUTBOX_ROWID, KEY_SMSOUTBOX_RECEIVERNUMBER,
	    		KEY_SMSOUTBOX_RECEIVERID, KEY_SMSOUTBOX_DATESEND, KEY_SMSOUTBOX_MSG}, null, null, null, null, "_id desc");
	}

    /**
     * Return a Cursor positioned at the private list entry that matches the
     * given rowId
     * 
     * @param rowId id of the entry to retrieve
     * @return Cursor positioned to matching entry, if found
     */
    public Cursor fetchPrivateList(long rowId) throws SQLException {

    	// Returns a cursor already moved to its first row; when no row has this id the cursor is
    	// empty and moveToFirst simply returns false. The caller must close it.
    	Cursor mCursor =

            mDb.query(true, DATABASE_TABLE_PRIVATELIST, new String[] {KEY_PRIVATELIST_ROWID, KEY_PRIVATELIST_PHONENUMBER,
            		KEY_PRIVATELIST_CALLERID, KEY_PRIVATELIST_NUMBEROFMESSAGES, KEY_PRIVATELIST_TIMEOUT}, 
            		KEY_PRIVATELIST_ROWID + "=" + rowId, null,
                    null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Same contract as fetchPrivateList: a cursor positioned at the first match, or an empty
     * cursor when the id is not found.
     */
    public Cursor fetchSMSInBoxItem(long rowId) throws SQLException {

    	Cursor mCursor =
	
	        mDb.query(true, DATABASE_TABLE_SMSINBOX, new String[] {KEY_SMSINBOX_ROWID, KEY_SMSINBOX_CALLERNUMBER,
	        		KEY_SMSINBOX_CALLERID, KEY_SMSINBOX_DATERECEIVED, KEY_SMSINBOX_MSG, KEY_SMSINBOX_DIRECTION, KEY_SMSINBOX_TIMEOUT}, 
	        		KEY_SMSINBOX_ROWID + "=" + rowId, null,
	                null, null, null, null);
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
	    return mCursor;

    }

    public Cursor fetchSMSOutBoxItem(long rowId) throws SQLException {

    	Cursor mCursor =
	
	        mDb.query(true, DATABASE_TABLE_SMSOUTBOX, new String[] {KEY_SMSOUTBOX_ROWID, KEY_SMSOUTBOX_RECEIVERNUMBER,
	        		KEY_SMSOUTBOX_RECEIVERID, KEY_SMSOUTBOX_DATESEND, KEY_SMSOUTBOX_MSG}, 
	        		KEY_SMSOUTBOX_ROWID + "=" + rowId, null,
	                null, null, null, null);
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
	    return mCursor;

    }

    public Boolean isInPrivateList(String phonenumber) throws SQLException {
    		
    	// Scans every private-list row because PhoneNumberUtils.compare can treat numbers as equal
    	// when their stored strings differ, which SQL equality cannot express.
    	phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
    	Cursor mCursor =
	
	            mDb.query(true, DATABASE_TABLE_PRIVATELIST, new String[] {KEY_PRIVATELIST_ROWID, KEY_PRIVATELIST_PHONENUMBER,
	            		KEY_PRIVATELIST_CALLERID, KEY_PRIVATELIST_NUMBEROFMESSAGES, KEY_PRIVATELIST_TIMEOUT}, 
	            		null, null, null, null, null, null);
	    if (mCursor != null && mCursor.getCount() > 0) {
	    	mCursor.moveToFirst();
	        int count = mCursor.getCount();
	    	int numbercolumnindex = mCursor.getColumnIndex(KEY_PRIVATELIST_PHONENUMBER);
	    	// Walks the rows in order and stops at the first match, closing the cursor before
	    	// returning true.
	    	for(int i=0; i < count; i++)  
	    	{
	    		
	    		String number = mCursor.getString(numbercolumnindex);
	    		if(PhoneNumberUtils.compare(number, phonenumber))
	    		{
	    			mCursor.close();
	    			return true;
	    		}
	    		else
	    			mCursor.moveToNext();	    		
	    	}
	        
	    }
	    mCursor.close();
	    return false;

    }
    
    /**
     * Return a Cursor positioned at the private list entry whose number
     * matches the given one, or null if there is none
     */
    public Cursor queryPrivateList(String phonenumber) throws SQLException {
		
		// Uses the same full scan as isInPrivateList but returns the open cursor itself, left on
		// the first matching row.
		phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
    	Cursor mCursor =
	
	            mDb.query(true, DATABASE_TABLE_PRIVATELIST, new String[] {KEY_PRIVATELIST_ROWID, KEY_PRIVATELIST_PHONENUMBER,
	            		KEY_PRIVATELIST_CALLERID, KEY_PRIVATELIST_NUMBEROFMESSAGES, KEY_PRIVATELIST_TIMEOUT}, 
	            		null, null, null, null, null, null);
	    if (mCursor != null && mCursor.getCount() > 0) {
	    	mCursor.moveToFirst();
	        int count = mCursor.getCount();
	    	int numbercolumnindex = mCursor.getColumnIndex(KEY_PRIVATELIST_PHONENUMBER);
	    	for(int i=0; i < count; i++)  
	    	{
	    		
	    		String number = mCursor.getString(numbercolumnindex);
	    		if(PhoneNumberUtils.compare(number, phonenumber))
	    		{
	    			// On a match the cursor stays open and positioned, and the caller becomes
	    			// responsible for closing it; privatelistCheckForDuplicate, deletePrivateList
	    			// and updatePrivateList each do so.
	    			return mCursor;
	    		}
	    		else
	    			mCursor.moveToNext();	    		
	    	}
	        
	    }
        // With no match the cursor is closed here and null returned, so callers test for null
        // rather than for an empty cursor.
        mCursor.close();
	    return null;
	}

    public Cursor querySMSInBox(String phonenumber) throws SQLException {

    	// Unlike the private-list lookups, inbox and outbox queries use exact "=?" equality on the
    	// stripped number, with the value bound as an argument.
    	phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
    	Cursor mCursor =
	
	        mDb.query(true, DATABASE_TABLE_SMSINBOX, new String[] {KEY_SMSINBOX_ROWID, KEY_SMSINBOX_CALLERNUMBER,
	    		KEY_SMSINBOX_CALLERID, KEY_SMSINBOX_DATERECEIVED, KEY_SMSINBOX_MSG, KEY_SMSINBOX_DIRECTION, KEY_SMSINBOX_TIMEOUT}, 
	    		KEY_SMSINBOX_CALLERNUMBER + "=?", new String[] {phonenumber},
	            null, null, null, null);
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
	    return mCursor;

    }

    public Cursor querySMSOutBox(String phonenumber) throws SQLException {

    	phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
    	Cursor mCursor =
	
	        mDb.query(true, DATABASE_TABLE_SMSOUTBOX, new String[] {KEY_SMSOUTBOX_ROWID, KEY_SMSOUTBOX_RECEIVERNUMBER,
	    		KEY_SMSOUTBOX_RECEIVERID, KEY_SMSOUTBOX_DATESEND, KEY_SMSOUTBOX_MSG}, 
	    		KEY_SMSOUTBOX_RECEIVERNUMBER + "=?", new String[] {phonenumber},
	            null, null, null, null);
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
	    return mCursor;

    }

	/**
	 * Maps an inbox row id to its caller number, then adjusts that number's private-list count by
	 * updatenumber.
	 */
	public Boolean updatePrivateListById(long rowId, int updatenumber) {
		Cursor smscursor;
		
		// The inbox row must still exist here, since its caller number is read from the first row
		// of this cursor.
		smscursor = fetchSMSInBoxItem(rowId);
		int numbercolumn = smscursor.getColumnIndex(KEY_SMSINBOX_CALLERNUMBER);
		String callernumber = smscursor.getString(numbercolumn);
		smscursor.close();
		
		return updatePrivateList(callernumber, updatenumber);
    }

    public boolean resetMsgNumPrivateList() {
    	
    	boolean updatedflag;
    	ContentValues args = new ContentValues();
        args.put(KEY_PRIVATELIST_NUMBEROFMESSAGES, 0);
        try{
        	// Passing a null WHERE clause updates every row; the result is false when the private
        	// list is empty.
        	updatedflag = mDb.update(DATABASE_TABLE_PRIVATELIST, args, null, null) > 0;
        }catch (SQLiteConstraintException se){
        	updatedflag = false;
        }
        return updatedflag;
    }

    /**
     * Adjust the message count of the given number by updatenumber; a value
     * of 0 resets the count. The count never goes below zero.
     */
    public boolean updatePrivateList(String phonenumber, int updatenumber) {
    	
    	long rowId;
    	int msgnumberindex, rowidindex;
    	int msgnumber;
    	Cursor cursor;

    	phonenumber = PhoneNumberUtils.stripSeparators(phonenumber);
    	// The row to update is found by compare-based matching, so the stored formatting of the
    	// number does not need to equal the given one.
    	cursor=queryPrivateList(phonenumber);
    	if(cursor==null)
    		return false;
    	
    	msgnumberindex = cursor.getColumnIndex(KEY_PRIVATELIST_NUMBEROFMESSAGES);
		rowidindex = cursor.getColumnIndex(KEY_PRIVATELIST_ROWID);
		msgnumber = cursor.getInt(msgnumberindex);
		rowId = cursor.getLong(rowidindex);
		cursor.close();
		// Worked cases: count 3 with update 1 gives 4; count 3 with -1 gives 2; any count with 0
		// gives 0.
		if(updatenumber==0){
			msgnumber=0;
		} else {
			msgnumber = msgnumber+updatenumber; 
		}
		// Clamps at zero, so count 0 with update -1 gives -1, which is stored as 0.
		if (msgnumber <0){
			msgnumber = 0;
		}
		
		boolean updatedflag;
    	ContentValues args = new ContentValues();
        args.put(KEY_PRIVATELIST_NUMBEROFMESSAGES, msgnumber);
        try{
        	// The update targets the single row id read above, not the phone number, so only that
        	// entry changes.
        	updatedflag = mDb.update(DATABASE_TABLE_PRIVATELIST, args, KEY_PRIVATELIST_ROWID + "=" + rowId, null) > 0;
        }catch (SQLiteConstraintException se){
        	updatedflag = false;
        }
        return updatedflag;
    }
    
	public int getPrivateListCount() {

		// Returns 0 when the query yields no cursor, and otherwise the row count after closing the
		// cursor.
		Cursor cursor = fetchAllPrivateList();
		if (cursor != null){
			int count = cursor.getCount();
			cursor.close();
			return count;
		} else
			return 0;

	} 

    private int getInBoxCount() {

		// Goes through fetchAllSMSInBox, so counting also marks the widget as read and may cancel
		// the inbox notification.
		Cursor cursor = fetchAllSMSInBox();
		return cursor.getCount();

	} 
	  	
}
