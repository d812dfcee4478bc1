/*
 * Keeps a call-blocking app's data in one SQLite file with three tables: blacklisted numbers
 * (caller id, weapon name, screen mode), named weapons, and a log of dropped calls or messages.
 * open() must succeed before any other method, because every query and write goes through mDb,
 * which stays null until then. Blacklist writes keep PhoneUtil.sendToVoiceMail in step with each
 * row's screen mode. Blacklist rows point at a weapon by its name text rather than its row id, so
 * renaming or deleting a weapon rewrites those rows. A new drop log row can post a notification,
 * and fetchAllDropLog cancels it using the same id.
 */
package com.telledex.punchback.blockingops;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.telledex.punchback.R;
import com.telledex.punchback.utils.PhoneUtil;

public class PunchBackDbAdapter {

    /**
     * Column names of the blacklist table; KEY_BLACKLIST_WEAPONNAME shares the text "weaponname"
     * with KEY_WEAPON_NAME, and that shared name column is the only link between the two tables.
     */
    public static final String KEY_BLACKLIST_PHONENUMBER = "phone";
    public static final String KEY_BLACKLIST_ROWID = "_id";
    public static final String KEY_BLACKLIST_CALLERID = "callerid";
    public static final String KEY_BLACKLIST_WEAPONNAME = "weaponname";
    public static final String KEY_BLACKLIST_SCREENMODE = "screenmode";

    public static final String KEY_WEAPON_ROWID = "_id";
    public static final String KEY_WEAPON_NAME = "weaponname";
    public static final String KEY_WEAPON_URI = "uri";
    public static final String KEY_WEAPON_RESOURCEID = "resource";
    public static final String KEY_WEAPON_DISPLAYNAME = "displayname";

    public static final String KEY_DROPLOGTABLE_ROWID = "_id";
    public static final String KEY_DROPLOGTABLE_NUMBER = "number";
    public static final String KEY_DROPLOGTABLE_DROPMODE= "dropmode";
    public static final String KEY_DROPLOGTABLE_CALLERID = "callerid";
    public static final String KEY_DROPLOGTABLE_DATE = "date";

    /**
     * Values meant for the droplog dropmode column; none of them contains "Saved", so
     * fetchBlockedMsgByID returns null for a row holding any one of them.
     */
    public static final String KEY_DROPLOGREASON_ALLCALLS="Blocking all calls";
    public static final String KEY_DROPLOGREASON_BLOCKEDGROUP="In Blocked Group";
    public static final String KEY_DROPLOGREASON_INBLACKLIST="In BlackList";
    public static final String KEY_DROPLOGREASON_INCALENDAR="In Calendar";
    public static final String KEY_DROPLOGREASON_PRETENDER="Pretender Played";
    public static final String KEY_DROPLOGREASON_ANONYMOUS="Blocking Anonymous";
    public static final String KEY_DROPLOGREASON_UNKNOWNCALLER="Unknown Caller";
    public static final String KEY_DROPLOGREASON_SILENCE="In Silence Mode";
    public static final String KEY_DROPLOGREASON_OUTGOING_BLOCKED="All Outgoing Blocked";

    /**
     * Values for blacklist.screenmode; only MODE_BLOCK_ALL_TIME leads to sendToVoiceMail(...,
     * true) in this class, while every other value, including 0 in updateBlackList, leads to
     * false.
     */
    public static final int MODE_BLOCK_ALL_TIME=1;
    public static final int MODE_BLOCK_ON_CALENDAR=2;
    public static final int MODE_PRETENDER_SELECT=3;
    public static final int MODE_PRETENDER_AUTO=4;
    public static final int MODE_BLOCK_NO_VOICEMAIL=5;

    public static final String DATABASE_NAME_BLOCKER = "CallBlocker";

    private static final String TAG = "PunchBackDbAdapter";

    private static final String DATABASE_NAME_WEAPON = "Weapon";
    private static final String DATABASE_TABLE_BLACKLIST = "blacklist";
    private static final String DATABASE_TABLE_WEAPON = "weapon";
    private static final String DATABASE_TABLE_DROPLOG = "droplog";
    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
     * and recreates all three tables.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * UNIQUE (phone) applies to the exact stored text, while the duplicate checks here match
     * numbers loosely with PhoneNumberUtils.compare. An insert that breaks the constraint makes
     * insert return -1, and an update that breaks it throws SQLiteConstraintException.
     */
    private static final String DATABASE_CREATE_BLACKLIST =
        "create table blacklist (_id integer primary key autoincrement, "
        + "phone text not null, "
        + "callerid text , "
        + "weaponname text  , "
        + "screenmode integer not null, UNIQUE (phone));";

    /**
     * UNIQUE (weaponname) backs the name checks in createWeapon and updateWeapon at the SQLite
     * level.
     */
    private static final String DATABASE_CREATE_WEAPON =
        "create table weapon (_id integer primary key autoincrement, "
        + "weaponname text not null, "
        + "uri text , "
        + "resource integer, "
        + "displayname text, UNIQUE (weaponname));";

    /**
     * The date column is free text supplied by the caller, so fetchAllDropLog sorts by _id to list
     * the newest rows first.
     */
    private static final String DATABASE_CREATE_DROPLOG =
        "create table droplog (_id integer primary key autoincrement, "
        + "date text , "
        + "number text not null , "
        + "callerid text , "
        + "dropmode text);";

    /**
     * mDb and mDbHelper are both null before open() and after close(); IsOpened treats the adapter
     * as open only when both are set.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private final Context mCtx;
    /**
     * Fetched again from the Context each time a notification is posted or cancelled, so it needs
     * no setup in open().
     */
    private NotificationManager mNotificationManager;

    /**
     * Every table lives in the single file DATABASE_NAME_BLOCKER, so one helper and one writable
     * handle serve the whole adapter.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME_BLOCKER, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, and
            // here it creates all three tables in one pass.
            db.execSQL(DATABASE_CREATE_BLACKLIST);
            db.execSQL(DATABASE_CREATE_WEAPON);
            db.execSQL(DATABASE_CREATE_DROPLOG);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Any version change discards every blacklist entry, weapon and log row before the
            // tables are recreated.
            db.execSQL("DROP TABLE IF EXISTS blacklist");
            db.execSQL("DROP TABLE IF EXISTS weapon");
            db.execSQL("DROP TABLE IF EXISTS droplog");
            onCreate(db);
        }
    }

    /**
     * Only stores the Context; nothing touches the database until open() is called.
     */
    public PunchBackDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Package-private check used by open() and close() so that neither one repeats its work.
     */
    final boolean IsOpened()
    {
       return (mDbHelper != null) && (mDb != null);
    }
    
    /**
     * Returns true only when this call created the helper and got a writable database. A second
     * call on an open adapter returns false even though mDb can be used, so false means either
     * "already open" or "getWritableDatabase threw SQLException".
     */
    public final boolean open() {

        boolean success = false;
        if (!IsOpened())
        { 
          try
          {
            // getWritableDatabase creates the file through onCreate or migrates it through
            // onUpgrade on first use, so schema work happens here and not in the constructor.
            mDbHelper = new DatabaseHelper(mCtx);
            mDb = mDbHelper.getWritableDatabase();
            success = true;
          }
            catch (SQLException ex) { }
        }
        return success;
    }

    /**
     * Closing the helper also closes mDb. Both fields are then set to null so that IsOpened
     * reports false and a later open() builds a new helper.
     */
    public void close()
    {
        if (IsOpened())
        {
           try
           {
              mDbHelper.close();
              mDbHelper = null;
              mDb = null;
           }
           catch (SQLException ex) { }
        }
    }
    
    // Check for Duplicate in BlackList Before inserting into the BlackList Table: true when
    // queryBlackList finds the number (it returns null when nothing matches)
    public Boolean blacklistCheckForDuplicate (String phonenumber)
    {
        // Unlike isInBlackList, this wrapper treats a null number as "not a duplicate" instead of
        // passing it on.
        Boolean checkstatus = false;
        if (phonenumber!= null)
        {
            // Removes dashes, parentheses and spaces, so "(555) 123-4567" becomes "5551234567";
            // queryBlackList then applies stripSeparators and matches with
            // PhoneNumberUtils.compare.
            phonenumber= phonenumber.replace("-", "");
            phonenumber= phonenumber.replace("(", "");
            phonenumber= phonenumber.replace(")", "");
            phonenumber= phonenumber.replace(" ", "");
            Cursor cc = queryBlackList(phonenumber);
            // queryBlackList already closes its cursor and returns null when nothing matches, so
            // only a matched cursor needs closing here.
            if ((cc != null) && (cc.getCount() > 0))
            {
                checkstatus = true;
                cc.close();
            }
            else
            {
                checkstatus = false;
            }
        }
        else
        {
            checkstatus= false;
        }
    return checkstatus;
    }

    // Check for Duplicate Weapon Before inserting/updating the Weapon Table
    public Boolean weaponCheckForDuplicate (String weaponname)
    {
        // Unlike the blacklist check, this one is an exact text match done in SQL through
        // queryWeapon.
        Boolean checkstatus = false;

            Cursor cc = queryWeapon(weaponname);
            // Zero rows means the name is free; any row at all with that exact name counts as a
            // duplicate.
            if ((cc != null) && (cc.getCount() == 0))
            {
                checkstatus = false;
            }
            else
            {
                checkstatus = true;
            }
            cc.close();

    return checkstatus;
    }

    /**
     * Counts by loading every blacklist row through fetchAllBlackList, and returns 0 when no
     * cursor comes back.
     */
    public int getBlackListCount()
    {
        Cursor c = fetchAllBlackList();
        if (c != null) {
            int count = c.getCount();
            c.close();
            return count;
        } else
            return 0;
    }


    /**
     * Returns the new row id, or -1 when the number is null, loosely matches an existing entry, or
     * the insert itself fails.
     */
    public long createBlackList(String phonenumber, String callerid, String weaponname, int screenmode) {
         long returnvalue = -1;

        if (phonenumber != null)
        {
            //clean the phone number
            phonenumber= phonenumber.replace("-", "");
            // Same character stripping as blacklistCheckForDuplicate, so the stored text has no
            // dashes, parentheses or spaces.
            phonenumber= phonenumber.replace("(", "");
            phonenumber= phonenumber.replace(")", "");
            phonenumber= phonenumber.replace(" ", "");

            //check for duplicates before inserting
            Boolean duplicate = blacklistCheckForDuplicate(phonenumber);
            // The check uses PhoneNumberUtils.compare over every stored row, so numbers written
            // differently can still count as duplicates here even when the UNIQUE text constraint
            // would allow them.
            if (duplicate)
                returnvalue = -1;
            else
            {
              ContentValues initialValues = new ContentValues();
              initialValues.put(KEY_BLACKLIST_PHONENUMBER, phonenumber);
              initialValues.put(KEY_BLACKLIST_CALLERID, callerid);
              initialValues.put(KEY_BLACKLIST_WEAPONNAME, weaponname);
              initialValues.put(KEY_BLACKLIST_SCREENMODE, screenmode);

              // Forward the number to voicemail only when it is blocked all the time

              if (screenmode == MODE_BLOCK_ALL_TIME ) {
            	// The voicemail call comes before the insert, so it happens whatever the insert
            	// later returns.
            	PhoneUtil.sendToVoiceMail(mCtx, phonenumber, true); 
              } else {
            		  PhoneUtil.sendToVoiceMail(mCtx, phonenumber, false);
              }
            
              // SQLiteDatabase.insert returns the new row id, or -1 if SQLite rejects the row.
              returnvalue = mDb.insert(DATABASE_TABLE_BLACKLIST, null, initialValues);
            }
        }
        return returnvalue;

    }

    /**
     * Returns the new row id, or -1 for a null name, a name already in the weapon table, or a
     * failed insert.
     */
    public long createWeapon(String weaponname, String weaponuri, int resourceid, String displayname) {
        long returnvalue;
        if (weaponname != null)
        {
            Boolean duplicate = weaponCheckForDuplicate(weaponname);
            if (duplicate)
                returnvalue = -1;
            else
            {
              // Create a new row from the 4 parameters (key-value pairs)
              ContentValues initialValues = new ContentValues();
              initialValues.put(KEY_WEAPON_NAME, weaponname);
              initialValues.put(KEY_WEAPON_URI, weaponuri);
              initialValues.put(KEY_WEAPON_RESOURCEID, resourceid);
              initialValues.put(KEY_WEAPON_DISPLAYNAME, displayname);

              // resourceid is stored as an integer column alongside the optional uri.
              returnvalue = mDb.insert(DATABASE_TABLE_WEAPON, null, initialValues);
            }
        }
        else
            returnvalue = -1;

        return returnvalue;

    }

    /**
     * Always inserts a row: a null number is stored as the text "Unknown", and date, callerid and
     * dropmode are stored as given. It returns the new row id or -1.
     */
    public long createDropLog(String date, String phonenumber,String callerid, String dropmode)
    {
        ContentValues initialValues = new ContentValues();

        if (phonenumber == null)
        {
            phonenumber = "Unknown";
        }

        //expecting unmasked number while inserting
            phonenumber= phonenumber.replace("-", "");
            // Strips the same characters as the blacklist methods; separators such as dots or a
            // plus sign are kept.
            phonenumber= phonenumber.replace("(", "");
            phonenumber= phonenumber.replace(")", "");
            phonenumber= phonenumber.replace(" ", "");

        initialValues.put(KEY_DROPLOGTABLE_NUMBER, phonenumber );
        initialValues.put(KEY_DROPLOGTABLE_CALLERID, callerid);
        initialValues.put(KEY_DROPLOGTABLE_DROPMODE, dropmode);
        initialValues.put(KEY_DROPLOGTABLE_DATE, date);

        SharedPreferences mSharedPreferences = null;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        // The notification depends only on the "block_notification" preference, which counts as
        // off when unset.
        Boolean getDropLognotificationPref = mSharedPreferences.getBoolean("block_notification", false);

           if (getDropLognotificationPref) {
                // Get a NotificationManager
                mNotificationManager = (NotificationManager) mCtx
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                // Set the icon, scrolling text and timestamp
                int icon = R.drawable.shield;
                // The notification is built and posted before the insert, so it shows up whatever
                // the insert returns.
                CharSequence text = "New Blocked Call/SMS";
                CharSequence contentTitle = "New Block Event";
                Notification notification = new Notification(icon, text,
                                System.currentTimeMillis());
                // Only the default lights are asked for; sound and vibration are left out of the
                // defaults.
                notification.defaults = Notification.DEFAULT_LIGHTS;
                // The PendingIntent to launch our activity if the user selects
                // this notification
                PendingIntent contentIntent = PendingIntent.getActivity(mCtx, 0, new Intent(
                                mCtx, DropLogDisplay.class), 0);

                // Set the info for the views that show in the notification panel.
                notification.setLatestEventInfo(mCtx, contentTitle, text,
                                contentIntent);

                // Send the notification.
                // We use a layout id because it is a unique number. We use it
                // later to cancel.
                mNotificationManager.notify(R.layout.droplog, notification);

           }

        //Insert the row and return the status of success
        return mDb.insert(DATABASE_TABLE_DROPLOG, null, initialValues);
}

    /**
     * Reads the stored number before deleting, because the row and its number are gone afterwards
     * and the number is needed for the sendToVoiceMail(..., false) call.
     */
    public boolean deleteBlackList(long rowId) {
        Cursor cc = fetchBlackList(rowId);
        int numberindex;
        String phonenumber;
        boolean returnVal = false;
        if(cc != null) {
           // fetchBlackList has already moved the cursor to its first row, so the read here needs
           // no further positioning.
           numberindex = cc.getColumnIndex(KEY_BLACKLIST_PHONENUMBER);
           cc.moveToFirst();
           phonenumber = cc.getString(numberindex);

	       //turn off call forwarding before deleting from blacklist 
           PhoneUtil.sendToVoiceMail(mCtx, phonenumber, false); 
        
           // True only when SQLite reports at least one deleted row.
           returnVal = mDb.delete(DATABASE_TABLE_BLACKLIST, KEY_BLACKLIST_ROWID + "=" + rowId, null) > 0;
           cc.close();
        }
        return returnVal;
    }

    /**
     * Rewrites every blacklist row that names this weapon to "Name Deleted", keeping its number,
     * caller id and screen mode, and then deletes the weapon row. When no blacklist row uses the
     * weapon the loop is skipped and the delete still runs.
     */
    public boolean deleteWeapon(long rowId) {

        Cursor weapon = fetchWeapon(rowId);
        if (weapon != null) {
            int weaponnamecolumn = weapon.getColumnIndex(KEY_WEAPON_NAME);
            // fetchWeapon has already moved to the first row, so the name is read straight from
            // it.
            String weaponname = weapon.getString(weaponnamecolumn);
            Cursor c = queryBlackListFromWeaponName(weaponname);

            if (c!= null) {
                //set the weapon for the blackListed entries to show that the weapon has been deleted
                int rowidcolumn = c.getColumnIndex(KEY_BLACKLIST_ROWID);
                int phonenumbercolumn = c.getColumnIndex(KEY_BLACKLIST_PHONENUMBER);
                int calleridcolumn = c.getColumnIndex(KEY_BLACKLIST_CALLERID);
                int screenmodecolumn = c.getColumnIndex(KEY_BLACKLIST_SCREENMODE);
                int entryrowid;
                String phonenumber;
                String callerid;

                // The loop is driven by the row count and not by moveToNext's result;
                // queryBlackListFromWeaponName left the cursor on row 0.
                int count = c.getCount();
                while (count > 0)
                {
                    entryrowid = c.getInt(rowidcolumn);
                    phonenumber = c.getString(phonenumbercolumn);
                    callerid = c.getString(calleridcolumn);
                    // Each affected row then holds the fixed text "Name Deleted" in place of the
                    // old weapon name.
                    weaponname = "Name Deleted";

                    // Passing the stored screen mode keeps it, and keeps voicemail forwarding for
                    // numbers blocked all the time.
                    updateBlackList( entryrowid,
                            phonenumber,
                            callerid,
                            weaponname,
                            c.getInt(screenmodecolumn));
                    // With rows at positions 0 and 1, count goes from 2 to 0 and each row is
                    // updated exactly once.
                    c.moveToNext();
                    count--;
                }

                //after all entries updated, then delete the entry from the weapon table
                c.close();
                weapon.close();

                // The weapon row is deleted only after the blacklist rows have been rewritten, so
                // the loop can still find them by the old name.
                return mDb.delete(DATABASE_TABLE_WEAPON, KEY_WEAPON_ROWID + "=" + rowId, null) > 0;
            }
        }

        return false;
    }

    /**
     * Deletes a single log row; true when a row with that id existed.
     */
    public boolean deleteDropLog(long rowId) {
        return mDb.delete(DATABASE_TABLE_DROPLOG, KEY_DROPLOGTABLE_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Returns the stored dropmode text only when it contains "Saved". A row whose dropmode is "In
     * BlackList", or a missing row, gives null.
     */
    public String fetchBlockedMsgByID(long rowId)
    {
        String dropmode;
        Cursor droplogcursor = mDb.query(DATABASE_TABLE_DROPLOG, new String[] {
                KEY_DROPLOGTABLE_ROWID, KEY_DROPLOGTABLE_DATE , KEY_DROPLOGTABLE_NUMBER, KEY_DROPLOGTABLE_CALLERID,
                KEY_DROPLOGTABLE_DROPMODE}, KEY_DROPLOGTABLE_ROWID + " = " + rowId , null,
                null, null, null);

        if (droplogcursor == null || droplogcursor.getCount() <= 0)
        {
            droplogcursor.close();
            return null;
        }
        
            droplogcursor.moveToFirst();
                
            //Get Drop Mode column - to determine if saved
            int dropmodecolumn= droplogcursor.getColumnIndex(KEY_DROPLOGTABLE_DROPMODE);
            // getColumnIndex is used because the projection above fixes the column order, and the
            // name lookup keeps working even if that list is reordered.
            dropmode = droplogcursor.getString(dropmodecolumn);

            if (dropmode.contains("Saved"))
            {
                droplogcursor.close();
                
                return dropmode;
            }
            else
            {
                droplogcursor.close();
                return null;
            }

    }
    
    /**
     * Returns the number column of the log row, which may be the text "Unknown" written by
     * createDropLog, or null when the id has no row.
     */
    public String fetchBlockedNumberByID(long rowId) {
        String dropnumber;
        
        Cursor droplogcursor = mDb.query(DATABASE_TABLE_DROPLOG, new String[] {
                KEY_DROPLOGTABLE_ROWID, KEY_DROPLOGTABLE_DATE , KEY_DROPLOGTABLE_NUMBER, KEY_DROPLOGTABLE_CALLERID,
                KEY_DROPLOGTABLE_DROPMODE}, KEY_DROPLOGTABLE_ROWID + " = " + rowId , null,
                null, null, null);
        
        if (droplogcursor != null && droplogcursor.getCount() > 0)
        {
            droplogcursor.moveToFirst();
            
            
            // Get Drop Number
            int dropnumbercolumn= droplogcursor.getColumnIndex(KEY_DROPLOGTABLE_NUMBER);
            dropnumber = droplogcursor.getString(dropnumbercolumn);
            droplogcursor.close();
            return dropnumber;
        }

        else
        {
            droplogcursor.close();
            return null;
        }

    }
    
    
    /**
     * Empties the log; returns false when it was already empty, because zero rows were deleted.
     */
    public boolean clearDropLog() {
        return mDb.delete(DATABASE_TABLE_DROPLOG,  null, null) > 0;
    }

    /**
     * Removes every weapon without touching blacklist rows, which keep whatever weapon names they
     * had.
     */
    public boolean clearWeapon() {
        return mDb.delete(DATABASE_TABLE_WEAPON,  null, null) > 0;
    }

    /**
     * The cursor is returned unpositioned, so callers must move it before reading, as
     * clearCallForward and setAllCallForward do.
     */
    public Cursor fetchAllBlackList() {

        return mDb.query(DATABASE_TABLE_BLACKLIST, new String[] {
        		KEY_BLACKLIST_ROWID, KEY_BLACKLIST_PHONENUMBER
        	,   KEY_BLACKLIST_CALLERID, KEY_BLACKLIST_WEAPONNAME
            ,   KEY_BLACKLIST_SCREENMODE}, null, null, null, null, null);
    }

    public Cursor fetchAllWeapon() {

        return mDb.query(DATABASE_TABLE_WEAPON, new String[] {
        		KEY_WEAPON_ROWID, KEY_WEAPON_NAME
            ,   KEY_WEAPON_URI, KEY_WEAPON_RESOURCEID, KEY_WEAPON_DISPLAYNAME
            }, null, null, null, null, null);
    }

    /**
     * Reading the whole log also cancels the block notification, using the same R.layout.droplog
     * id that createDropLog posts under.
     */
    public Cursor fetchAllDropLog() {
    	
    	SharedPreferences mSharedPreferences = null;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
        Boolean notify = mSharedPreferences.getBoolean("block_notification", false);
        this.mNotificationManager = (NotificationManager)mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
    	this.mNotificationManager.cancel(R.layout.droplog);

        // Sorting by _id descending lists the newest rows first, since the text date column may
        // not sort by time.
        return mDb.query(DATABASE_TABLE_DROPLOG, new String[] {
        		KEY_DROPLOGTABLE_ROWID,KEY_DROPLOGTABLE_DATE, KEY_DROPLOGTABLE_NUMBER, KEY_DROPLOGTABLE_CALLERID
        	,   KEY_DROPLOGTABLE_DROPMODE}, null, null, null, null, "_id desc");
    }

    /**
     * The cursor comes back moved to its first row; an unknown id gives an empty cursor, not null.
     */
    public Cursor fetchBlackList(long rowId) throws SQLException {

        Cursor mCursor =

            mDb.query(true, DATABASE_TABLE_BLACKLIST, new String[] {
            KEY_BLACKLIST_ROWID, KEY_BLACKLIST_PHONENUMBER,
            KEY_BLACKLIST_CALLERID, KEY_BLACKLIST_WEAPONNAME,KEY_BLACKLIST_SCREENMODE},
                    KEY_BLACKLIST_ROWID + "=" + rowId, null,
                    null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Scans every stored number and matches it with PhoneNumberUtils.compare instead of SQL
     * equality, so formatting differences between the incoming and stored numbers do not prevent a
     * match; the cost grows with the table size.
     */
    public Boolean isInBlackList(String phonenumber) throws SQLException {
        // Strip any format from the number so it can be compared against the blacklist
         phonenumber= PhoneNumberUtils.stripSeparators(phonenumber);

        Cursor mCursor = mDb.query(true, DATABASE_TABLE_BLACKLIST, new String[] {KEY_BLACKLIST_PHONENUMBER},
        		null,
        		null, null, null, null, null);

        // Compare the number with the blacklist
        if (mCursor != null && mCursor.getCount() > 0) {
             mCursor.moveToFirst();
             int count = mCursor.getCount();
             int numbercolumnindex = mCursor.getColumnIndex(KEY_BLACKLIST_PHONENUMBER);
             String number;
             for (int i=0; i < count; i++){
                 number = mCursor.getString(numbercolumnindex);
                 // Stops at the first match and closes the cursor before returning true.
                 if(PhoneNumberUtils.compare(number, phonenumber)) {
                   mCursor.close();
                   return true;
                 } else
                   mCursor.moveToNext();
             }
        }
        //If number is not BlackListed then return false
        mCursor.close();
        return false;
    
    }

    /**
     * Returns a cursor left on the first matching row, not on row 0, or null when nothing matches.
     * For stored rows A, B and C where only B matches, the cursor comes back at position 1, and
     * the caller must close it.
     */
    public Cursor queryBlackList(String phonenumber) throws SQLException {
        // Strip any format from the number so it can be compared against the blacklist
         phonenumber= PhoneNumberUtils.stripSeparators(phonenumber);

        Cursor mCursor =

            mDb.query(true, DATABASE_TABLE_BLACKLIST, new String[] {
            KEY_BLACKLIST_ROWID, KEY_BLACKLIST_PHONENUMBER,
            KEY_BLACKLIST_CALLERID, KEY_BLACKLIST_WEAPONNAME,KEY_BLACKLIST_SCREENMODE},
                    null,
                    null, null, null, null, null);

        // Compare the number with the blacklist
        if (mCursor != null && mCursor.getCount() > 0) {
             mCursor.moveToFirst();
             int count = mCursor.getCount();
             int numbercolumnindex = mCursor.getColumnIndex(KEY_BLACKLIST_PHONENUMBER);
             String number;
             for (int i=0; i < count; i++){
                 number = mCursor.getString(numbercolumnindex);
                 if(PhoneNumberUtils.compare(number, phonenumber))
                   return mCursor;
                 else
                   mCursor.moveToNext();
             }
        }
        // Close the cursor and return null
        mCursor.close();
        return null;
    }

    /**
     * Returns the caller id of the first blacklist row that loosely matches the number, which may
     * itself be null, or null when no row matches.
     */
    public String getCallerId(String phonenumber) throws SQLException {
        // Strip any format from the number so it can be compared against the blacklist
        phonenumber= PhoneNumberUtils.stripSeparators(phonenumber);

        Cursor mCursor = mDb.query(true,
                                   DATABASE_TABLE_BLACKLIST,
                                   new String[] {KEY_BLACKLIST_PHONENUMBER,
                                                 KEY_BLACKLIST_CALLERID},
                                   null,
                                   null, null, null, null, null);

        // Compare the number with the blacklist
        if (mCursor != null && mCursor.getCount() > 0) {
             mCursor.moveToFirst();
             int count = mCursor.getCount();
             int numbercolumnindex = mCursor.getColumnIndex(KEY_BLACKLIST_PHONENUMBER);
             String number;
             for (int i=0; i < count; i++){
                 number = mCursor.getString(numbercolumnindex);
                 if(PhoneNumberUtils.compare(number, phonenumber))
                 {
                   // The caller id column is looked up only once a match is found, because the
                   // loop itself reads just the number column.
                   String callerid= mCursor.getString(mCursor.getColumnIndex(KEY_BLACKLIST_CALLERID));
                   mCursor.close();
                   return callerid;

                 }
                 else
                   mCursor.moveToNext();
             }
        }
        mCursor.close();

        return null;
    }

    /**
     * Same shape as fetchBlackList: positioned at the first row, and empty when the id has no row.
     */
    public Cursor fetchDropLog(long rowId) throws SQLException {

        Cursor mCursor =

            mDb.query(true, DATABASE_TABLE_DROPLOG, new String[] {
            KEY_DROPLOGTABLE_ROWID,KEY_DROPLOGTABLE_DATE, KEY_DROPLOGTABLE_NUMBER,
            KEY_DROPLOGTABLE_CALLERID, KEY_DROPLOGTABLE_DROPMODE},
                    KEY_DROPLOGTABLE_ROWID + "=" + rowId, null,
                    null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Exact match on the weapon name text through a bound argument. String.valueOf turns a null
     * name into the text "null", which matches only rows holding that text. The cursor comes back
     * on its first row.
     */
    public Cursor queryBlackListFromWeaponName(String weaponname) throws SQLException {
        Cursor mCursor =

            mDb.query(true, DATABASE_TABLE_BLACKLIST, new String[] {
            KEY_BLACKLIST_ROWID, KEY_BLACKLIST_PHONENUMBER,
            KEY_BLACKLIST_CALLERID, KEY_BLACKLIST_WEAPONNAME,KEY_BLACKLIST_SCREENMODE},
                    KEY_BLACKLIST_WEAPONNAME + "=?", new String[] {String.valueOf(weaponname)},
                    null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Positioned at the first row; deleteWeapon and updateWeapon read the current name from it.
     */
    public Cursor fetchWeapon(long rowId) throws SQLException {

        Cursor mCursor =

            mDb.query(true, DATABASE_TABLE_WEAPON, new String[] {
            KEY_WEAPON_ROWID, KEY_WEAPON_NAME,
            KEY_WEAPON_URI, KEY_WEAPON_RESOURCEID, KEY_WEAPON_DISPLAYNAME	},
                    KEY_WEAPON_ROWID + "=" + rowId, null,
                    null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Exact, bound-argument name lookup used by both weapon duplicate checks; positioned at the
     * first row.
     */
    public Cursor queryWeapon(String weaponname) throws SQLException {

        Cursor mCursor =

            mDb.query(true, DATABASE_TABLE_WEAPON, new String[] {
            KEY_WEAPON_ROWID, KEY_WEAPON_NAME,
            KEY_WEAPON_URI, KEY_WEAPON_RESOURCEID, KEY_WEAPON_DISPLAYNAME	},
                    KEY_WEAPON_NAME + "=?", new String[] {String.valueOf(weaponname)},
                    null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }

    /**
     * Returns true when a row was updated, and false for a null number, an unknown id, or a new
     * number that collides with another row's stored text.
     */
    public boolean updateBlackList(long rowId, String phonenumber,
                                   String callerid,String weaponname, Integer screenmode) {

        boolean returnVal = false;
        if (phonenumber != null)
        {
            phonenumber= phonenumber.replace("-", "");
            phonenumber= phonenumber.replace("(", "");
            phonenumber= phonenumber.replace(")", "");
            phonenumber= phonenumber.replace(" ", "");
            ContentValues args = new ContentValues();
            args.put(KEY_BLACKLIST_PHONENUMBER, phonenumber);
            args.put(KEY_BLACKLIST_CALLERID, callerid);
            args.put(KEY_BLACKLIST_WEAPONNAME, weaponname);

            // A screenmode of 0 leaves the stored mode unchanged. With 0, the call below still
            // passes false, because 0 is not MODE_BLOCK_ALL_TIME.
            if (screenmode != 0){
            	args.put(KEY_BLACKLIST_SCREENMODE, screenmode);
            }

            // Set/Remove Phone number forwarding to voicemail as required
            if (screenmode == MODE_BLOCK_ALL_TIME) {
          	  PhoneUtil.sendToVoiceMail(mCtx, phonenumber, true);
            } else {
          	  PhoneUtil.sendToVoiceMail(mCtx, phonenumber, false);            	
            }
            
        try {
            // SQLiteDatabase.update throws SQLiteConstraintException when the new phone text
            // already belongs to another row, and the catch below turns that into false.
            returnVal = mDb.update(DATABASE_TABLE_BLACKLIST, args, KEY_BLACKLIST_ROWID + "=" + rowId, null) > 0;
        }
        catch (SQLiteConstraintException ex)
        {
            returnVal = false;
        }
      }
        return returnVal;
    }

    /**
     * Returns false without writing anything when another weapon already has the new name.
     */
    public boolean updateWeapon(long rowId, String weaponname,
                                String uri, int resourceid) {

        boolean returnVal = false;
        // queryWeapon has already moved to row 0, so the row id can be read at once whenever the
        // count is above zero.
        Cursor named = queryWeapon(weaponname);
        // A name counts as taken only by a different row, so saving weapon 3 under its current
        // name finds row 3 itself and is allowed.
        Boolean duplicate = named.getCount() > 0 && named.getLong(named.getColumnIndex(KEY_WEAPON_ROWID)) != rowId;
        named.close();
        if (duplicate)
            returnVal = false;
        else
        {
            ContentValues args = new ContentValues();
            // The displayname column is not part of this update and keeps its stored value.
            args.put(KEY_WEAPON_NAME, weaponname);
            args.put(KEY_WEAPON_URI, uri);
            args.put(KEY_WEAPON_RESOURCEID, resourceid);

            //get all blackListed entries that use this weapon, as they also have to updated at blackList table
            Cursor weapon = fetchWeapon(rowId);
            // Blacklist rows are collected by the weapon's old name, read before the update
            // renames it. When rowId has no weapon row, the new name is used instead.
            Cursor c = queryBlackListFromWeaponName(weapon.getCount() > 0 ? weapon.getString(weapon.getColumnIndex(KEY_WEAPON_NAME)) : weaponname);
            int rowidcolumn = c.getColumnIndex(KEY_BLACKLIST_ROWID);
            int phonenumbercolumn = c.getColumnIndex(KEY_BLACKLIST_PHONENUMBER);
            int calleridcolumn = c.getColumnIndex(KEY_BLACKLIST_CALLERID);
            int screenmodecolumn = c.getColumnIndex(KEY_BLACKLIST_SCREENMODE);
            int entryrowid;
            String phonenumber;
            String callerid;

            int count = c.getCount();
            try {
                 // The weapon row is renamed first, and only a successful rename goes on to
                 // repoint the blacklist rows.
                 returnVal = mDb.update(DATABASE_TABLE_WEAPON, args, KEY_WEAPON_ROWID + "=" + rowId, null) > 0;

                if (returnVal) {
						  // Each matching blacklist row gets the new name, and its own screen mode
						  // is passed back in so that mode and voicemail setting stay as they
						  // were.
						  while (count > 0)
						  {
						      entryrowid = c.getInt(rowidcolumn);
						      phonenumber = c.getString(phonenumbercolumn);
						      callerid = c.getString(calleridcolumn);
						      updateBlackList( entryrowid,
						                       phonenumber,
						                       callerid,
						                       weaponname,
						                       c.getInt(screenmodecolumn));
						      c.moveToNext();
						      count--;
						  }
				}
            }
            catch (SQLiteConstraintException ex)
            {
                 // A UNIQUE clash on the name, from a row that appeared after the check above,
                 // leaves the method returning false.
                 returnVal = false;
            }
            c.close();
            weapon.close();

        }

        return returnVal;
    }
    
    
    /**
     * Calls sendToVoiceMail(..., false) for every blacklisted number whatever its screen mode, and
     * changes no rows; setAllCallForward does the opposite for mode 1 rows.
     */
    public void clearCallForward()
    {
    	String phonenumber;
    	Cursor c = fetchAllBlackList();
		int numberindex;  
    	if (c != null && c.getCount() > 0) 
		{
			c.moveToFirst();
            numberindex = c.getColumnIndex(KEY_BLACKLIST_PHONENUMBER);
		
		//clear call forwarding for all the blackLists
			for (int i=0; i < c.getCount(); i++)
			{
				phonenumber = c.getString(numberindex);
				PhoneUtil.sendToVoiceMail(mCtx, phonenumber, false);
				c.moveToNext();
			}
		    
		}
    	c.close();
    	
    }

    /**
     * Calls sendToVoiceMail(..., true) only for rows in MODE_BLOCK_ALL_TIME. Rows in other modes
     * get no call at all, not a false one.
     */
    public void setAllCallForward()
    {
    String phonenumber;
    Cursor c = fetchAllBlackList();
    int numberindex; 
    int modeindex;
    int screenmode;
    if (c != null && c.getCount() > 0)
    {
    //set call forwarding for the blackLists blocked all the time
        c.moveToFirst();
        numberindex = c.getColumnIndex(KEY_BLACKLIST_PHONENUMBER);
        modeindex = c.getColumnIndex(KEY_BLACKLIST_SCREENMODE);

    for (int i=0; i < c.getCount(); i++)
        {
            phonenumber = c.getString(numberindex);
            screenmode = c.getInt(modeindex);
            // With stored modes 1, 2 and 1, the call is made for the first and third numbers only.
            if (screenmode == MODE_BLOCK_ALL_TIME)
            	PhoneUtil.sendToVoiceMail(mCtx, phonenumber, true);
            c.moveToNext();
        }

    }
    c.close();

    }
    
    
  }
