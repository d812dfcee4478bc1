/*
 * Deletes call log rows, looks up contacts by number, sets a contact's voicemail routing and
 * checks current calendar events to decide whether calls should be blocked. Each provider access
 * first gets the platform level and then picks matching URIs and columns from GlobalSettings, so
 * the thresholds here must agree with those constant sets. The calendar checks read calendar ids
 * first, then query, for each id, the event instances spanning the current instant. Each method
 * opens and closes its own cursors, and no state is kept between calls.
 */
package com.telledex.punchback.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

/**
 * Telephony helpers: call log cleanup, calendar based blocking and contact lookups.
 */
public class PhoneUtil {
    private static final String LOG_TAG             = PhoneUtil.class.getSimpleName();
    
    /**
     * These are the block type codes for isBlockingCallsInCalendar. Each code maps to a fixed
     * phrase that is searched for in the titles of current events.
     */
    public static final int CALENDAR_BLOCK_TYPE_BLOCK_ALL           = 1;
    public static final int CALENDAR_BLOCK_TYPE_BLOCK_OUTGOING      = 2;
    public static final int CALENDAR_BLOCK_TYPE_BLOCK_BLACLIST      = 3;
    public static final int CALENDAR_BLOCK_TYPE_BLOCK_UNKNOWN       = 4;
    public static final int CALENDAR_BLOCK_TYPE_NO_BLOCK            = 5;

    /**
     * CallLog clear cache function
     * This function is used to clean call log transaction of the phone's call history
     * NOTE: The calls with unknown, private, payphone will be deleted for ALL
     */
    public static void clearCallLog(Context context, String phonenumber){
        // Walks every call log row in the default sort order. A row is deleted either because its
        // number is the unknown, private or payphone sentinel, or because PhoneNumberUtils.compare
        // judges it the same as phonenumber, so one call can remove many rows.
        ContentResolver myresolver = context.getContentResolver();
        Cursor calllogcursor = myresolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        if(calllogcursor!=null && calllogcursor.getCount()>0){
            int numberindex = calllogcursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
            while(calllogcursor.moveToNext()){
                String number = calllogcursor.getString(numberindex);

                // For unknown, private, or payphone, delete
                if( (number.compareTo(GlobalSettings.PHONE_UNKNOWN_NUMBER)==0) 
                ||  (number.compareTo(GlobalSettings.PHONE_PRIVATE_NUMBER)==0)
                ||  (number.compareTo(GlobalSettings.PHONE_PAYPHONE_NUMBER)==0)){
                    // Delete it!
                    String where = CallLog.Calls.NUMBER + "=" + number;
                    // The sentinel goes into the clause unquoted; for example "-2" gives
                    // NUMBER=-2. One delete therefore removes every row holding that sentinel, not
                    // only the current one.
                    myresolver.delete(CallLog.Calls.CONTENT_URI, where, null);
                    // Sentinel rows skip the number comparison because they have already been
                    // deleted.
                    continue;
                }
                // If the caller's number matches the one just came in then remove it
                if (PhoneNumberUtils.compare(phonenumber, number)){
                    // Delete it!
                    int idindex = calllogcursor.getColumnIndex(android.provider.CallLog.Calls._ID);
                    long id = calllogcursor.getLong(idindex);
                    // Matching rows are deleted one at a time by _ID, because the lenient compare
                    // can equate numbers that differ in formatting, which an equality clause on
                    // NUMBER would miss.
                    myresolver.delete(CallLog.Calls.CONTENT_URI, android.provider.CallLog.Calls._ID +" = " + id, null);
                }
            }  
        }  
        if (calllogcursor != null) calllogcursor.close();
    }
    
    /**
     * Wraps password in % wildcards for LIKE, so every row whose number contains it anywhere is
     * deleted; for example "12" removes rows for any number containing "12". The value is a bound
     * argument, so quotes in it cannot change the clause, but % or _ still act as wildcards.
     */
    public static void clearPassword(Context context, String password){
        String where = android.provider.CallLog.Calls.NUMBER+" LIKE ?";  
        ContentResolver myresolver = context.getContentResolver();
        myresolver.delete(android.provider.CallLog.Calls.CONTENT_URI, where, new String[] { "%" + password + "%" });  
    }
    

    /**
     * Validate the phone number given
     * 
     * @param number
     * @return
     */
    public static boolean ValidatePhoneNumber(String number){
        // A number is valid only when it is non-null, non-empty and every character passes
        // isReallyDialable (digits, +, * and #). The loop stops at the first failing character, so
        // "555-1234" is rejected because of its dash.
        boolean bValid= false;
        if (number==null){
            bValid= false;
        } else{
            int nLen= number.length();
            if (nLen==0){
                bValid= false;
            } else{
                bValid= true;
                for (int ii=0; ii<nLen; ++ii){
                    char c= number.charAt(ii);
                    if (PhoneNumberUtils.isReallyDialable(c)==false){
                        bValid= false;
                        break;
                    }
                }
            }
        }
        return bValid;
    }

    /*
     * Reflection helpers - older platforms expose only the SDK string, newer ones SDK_INT
     */
    @SuppressWarnings("unchecked")
    private static int _GetClassIntegerField(Class cls, Object obj, 
                                            String strFieldName){
        // Returns Integer.MIN_VALUE when the field is absent and -Integer.MAX_VALUE on any other
        // failure. Both are negative, which GetSDKVersion takes as the cue to fall back to the
        // string field. obj is null for static fields.
        int nValue= Integer.MIN_VALUE;
        try{
            Field field= cls.getField(strFieldName);
            nValue= ((Integer)(field.get(obj))).intValue();
        } catch (java.lang.NoSuchFieldException ex){
        } catch (Exception ex){
            nValue= (-Integer.MAX_VALUE);
        }
        return nValue;
    }

    @SuppressWarnings("unchecked")
    private static String _GetClassStringField(Class cls, Object obj, 
                                            String strFieldName){
        // Returns "(unavailable)" when the field is absent and "(error)" on other failures.
        // Neither placeholder parses as an integer.
        String strValue= "(unavailable)";
        try{
            Field field= cls.getField(strFieldName);
            strValue= (String)(field.get(obj));
        } catch (java.lang.NoSuchFieldException ex){
        } catch (Exception ex){
            strValue= "(error)";
        }
        return strValue;
    }

    public static final int GetSDKVersion(){
        int nSDKVersion= 0;
        // Tries the integer SDK_INT first. If that field is missing or unreadable, the result is
        // negative and the older SDK string is parsed instead, so a string "3" yields 3.
        nSDKVersion= _GetClassIntegerField(Build.VERSION.class, null, "SDK_INT");
        if (nSDKVersion<=0){
            nSDKVersion= 0;
            try{
                String build = _GetClassStringField(Build.VERSION.class, null, "SDK");
                // If the string is a placeholder or not a number, parseInt throws and the level
                // stays 0. Every caller here treats 0 as an old platform.
                nSDKVersion= Integer.parseInt(build);
            } catch (NumberFormatException exNum){
                // Squash here
            }
        }
        return nSDKVersion;
    }
    /**
     * Check if the phone number matches any of the events in the calendar
     * 
     * @param phonenumber
     * @param context
     * @return
     */
    public static Boolean checkCalendar(String phonenumber, Context context){
        // Stays false unless the title of a current event is found inside phonenumber.
        Boolean bResult = false; // (Default to pass)
        Cursor cursor;
        Cursor cEvents;

        int nSDKVersion = GetSDKVersion();

        ContentResolver myresolver = context.getContentResolver();

        // From level 8 the calendar provider uses the com.android.calendar authority.
        if (nSDKVersion < 8){
            cursor = myresolver.query(GlobalSettings.GOOGLE_CALENDAR_CALENDARS_CONTENT_URI_1_7, 
                    new String[] { "_id", "displayName", "selected" }, null, null, null);
        } else{
            cursor = myresolver.query(GlobalSettings.GOOGLE_CALENDAR_CALENDARS_CONTENT_URI_8, 
                    new String[] { "_id", "displayName", "selected" }, null, null, null);
        }

        // Unlike isBlockingCallsInCalendar, this collects every calendar id, selected or not. The
        // set drops duplicate ids.
        HashSet<String> calendarIds = new HashSet<String>();
        while (cursor != null && cursor.moveToNext()){
            String _id;
            String displayName;
            Boolean selected;

            // Get the field values
            _id = cursor.getString(0);
            displayName = cursor.getString(1);
            selected = !cursor.getString(2).equals("0");

            calendarIds.add(_id);
        }
        if (cursor != null) cursor.close();

        for (String id : calendarIds){
            Uri.Builder builder;

            if (nSDKVersion < 8){
                builder = GlobalSettings.GOOGLE_CALENDAR_INSTANCE_CONTENT_URI_1_7.buildUpon();
            } else{
                builder = GlobalSettings.GOOGLE_CALENDAR_INSTANCE_CONTENT_URI_8.buildUpon();
            }

            // Appending now as both begin and end asks for instances that overlap this single
            // instant, meaning events running right now. now is read again for each calendar, so
            // it can drift slightly between iterations.
            long now = new Date().getTime();
            ContentUris.appendId(builder, now);
            ContentUris.appendId(builder, now);

            // Query the events
            cEvents = myresolver.query(builder.build(), new String[] { "title", "begin", "end", "allDay" },
                    "Calendars._id=" + id, null, "startDay ASC, startMinute ASC");

            // The id concatenated into the selection limits instances to one calendar. Sorting by
            // start day and minute checks the earliest-starting event first.
            if (cEvents != null && cEvents.getCount() > 0){
                // Retrieve the Events
                while (cEvents.moveToNext()){
                    String calTitle;
                    calTitle = cEvents.getString(0);

                    // A match occurs when the event title is a substring of the incoming number;
                    // for example a title "555" matches any number containing those digits. The
                    // cursor is closed before the early return.
                    if (phonenumber.contains(calTitle)){
                        // Found a match
                        cEvents.close();
                        return true;
                    }
                } // Finished checking through the calendar list for a match
            } // No record in event calendar for this user
            if (cEvents != null) cEvents.close();
        }

        // Default is to let it go through
        return bResult;
    } // End of check calendar function
    
    /**
     * Check if any selected calendar has a current event for the given block type
     * 
     * @param blockType
     * @param context
     * @return
     */
    public static Boolean isBlockingCallsInCalendar(int blockType, Context context){
        Cursor cursor;
        Cursor cEvents;

        int nSDKVersion = GetSDKVersion();

        ContentResolver myresolver = context.getContentResolver();

        if (nSDKVersion < 8){
            cursor = myresolver.query(GlobalSettings.GOOGLE_CALENDAR_CALENDARS_CONTENT_URI_1_7, 
                    new String[] { "_id", "displayName", "selected" }, null, null, null);
        } else{
            cursor = myresolver.query(GlobalSettings.GOOGLE_CALENDAR_CALENDARS_CONTENT_URI_8, 
                    new String[] { "_id", "displayName", "selected" }, null, null, null);
        }

        // Only calendars whose selected column is not "0" are searched.
        HashSet<String> selectedCalenderIds = new HashSet<String>();
        while (cursor != null && cursor.moveToNext()){
            String _id;
            String displayName;
            Boolean selected;

            // Get the field values
            _id = cursor.getString(0);
            displayName = cursor.getString(1);
            selected = !cursor.getString(2).equals("0");
            
            if (selected){
                selectedCalenderIds.add(_id);
            }
        }
        if (cursor != null) cursor.close();

        // Iterate through each of the selected calendars
        for (String id : selectedCalenderIds){
            Uri.Builder builder;

            if (nSDKVersion < 8){
                builder = GlobalSettings.GOOGLE_CALENDAR_INSTANCE_CONTENT_URI_1_7.buildUpon();
            } else{
                builder = GlobalSettings.GOOGLE_CALENDAR_INSTANCE_CONTENT_URI_8.buildUpon();
            }

            // As in checkCalendar, only instances spanning the current time are returned.
            long now = new Date().getTime();
            ContentUris.appendId(builder, now);
            ContentUris.appendId(builder, now);

            // Query the events
            cEvents = myresolver.query(builder.build(), new String[] { "title", "begin", "end", "allDay" },
                    "Calendars._id=" + id, null, "startDay ASC, startMinute ASC");

            if (cEvents != null && cEvents.getCount() > 0){
                // Retrieve the Events
                while (cEvents.moveToNext()){
                    String calTitle;
                    calTitle = cEvents.getString(0);

                    // Check for an event title matching the requested block type
                    switch (blockType){
						// Each block type looks for its own fixed phrase anywhere in the title,
						// and the match is case-sensitive. For example, blockType 2 with a title
						// "Block Outgoing - meeting" returns true, while "Block All" does not. An
						// unrecognised blockType never matches, so the result is false.
						case CALENDAR_BLOCK_TYPE_BLOCK_ALL:
							if (calTitle.contains("Block All")) {
								cEvents.close();
								return true;
							}
							break;
						case CALENDAR_BLOCK_TYPE_BLOCK_OUTGOING:
							if (calTitle.contains("Block Outgoing")) {
								cEvents.close();
								return true;
							}
							break;
						case CALENDAR_BLOCK_TYPE_BLOCK_BLACLIST:
							if (calTitle.contains("Block Blacklist")) {
								cEvents.close();
								return true;
							}
							break;
						case CALENDAR_BLOCK_TYPE_BLOCK_UNKNOWN:
							if (calTitle.contains("Block Unknown")) {
								cEvents.close();
								return true;
							}
							break;
						case CALENDAR_BLOCK_TYPE_NO_BLOCK:
							if (calTitle.contains("No Blocking")) {
								cEvents.close();
								return true;
							}
							break;
						default:
					}
                } // Finished checking through the calendar list for a match
            } // No record in event calendar for this user
            if (cEvents != null) cEvents.close();
        }

        // Default is to let it go through
        return false;
    } // End of check calendar function

    public static Boolean callerIdLookUp(String _phonenumber, Context context){
        Boolean result = false;
        Cursor cursor;
        // Null or empty numbers are never looked up and count as not found.
        if(_phonenumber==null || _phonenumber.length() == 0){
            return false;
        }

        int nSDKVersion = GetSDKVersion();
        
        // Level 4 and below use the older contacts filter URI. The number is URI-encoded so that
        // characters such as # stay inside one path segment.
        if(nSDKVersion<=4){
            Uri uri = Uri.withAppendedPath(GlobalSettings.PHONE_LOOK_UP_URI_1_4, Uri.encode(_phonenumber));  
            cursor = context.getContentResolver().query(uri, 
                    new String [] {GlobalSettings.PHONE_PROP_DISPLAY_NAME_1_4},   
                    null,  
                    null,  
                    null);  
        }
        else{
            Uri uri = Uri.withAppendedPath(GlobalSettings.PHONE_LOOK_UP_URI_5, Uri.encode(_phonenumber));  
            cursor = context.getContentResolver().query(uri, 
                    new String [] {GlobalSettings.PHONE_PROP_DISPLAY_NAME_5},   
                    null,  
                    null,  
                    null); 
        }

        // A number counts as known when the lookup returns at least one row. The projected display
        // name is never read.
        if (cursor != null && cursor.getCount()>0){
            result = true;
        } else{
            result =  false;
        }
        if (cursor != null) cursor.close();
        return result;
    }
    
    /**
     * Zero-pads values below 10 to two digits; for example 7 becomes "07".
     */
    private static String pad(int c){
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    public static String buildDate(){
        Calendar time = Calendar.getInstance();

        // Return a nicer looking formatted Date
        int nYear = time.get(Calendar.YEAR);
        int nMonth = time.get(Calendar.MONTH);
        int nDay = time.get(Calendar.DAY_OF_MONTH);
        int nHour = time.get(Calendar.HOUR_OF_DAY);
        int nMinute = time.get(Calendar.MINUTE);
        // Calendar.MONTH is zero-based. nMonth and 1 are both ints and come before any string, so
        // they are added first, and month index 2 prints as "3". Day 5, hour 9, minute 7 give
        // "3-5-" plus the year plus " 09:07". Month and day are not padded.
        String strTime = nMonth + (int)1 + "-" + nDay + "-" + nYear + " " + 
                pad(nHour) + ":" + pad(nMinute);
        return strTime;
    }
    public static void pullFromContactList(Context context, int action_code){        
        Intent addAddressIntent;
        // Uses SysUtil's copy of the level lookup. The threshold of 4 must match phoneNumberColumn
        // so that the picked row has the column read later.
        int sdkversion = SysUtil.GetSDKVersion();
        // context must be an Activity because it is cast to start the picker. The picked row comes
        // back to that activity's onActivityResult under action_code.
        if(sdkversion <=4){
            addAddressIntent = new Intent(Intent.ACTION_PICK, GlobalSettings.PHONE_CONTENT_URI_1_4);
        }
        else{
            addAddressIntent = new Intent(Intent.ACTION_PICK, GlobalSettings.PHONE_CONTENT_URI_5);
        }
        ((Activity)context).startActivityForResult(addAddressIntent, action_code);
    }
    
    public static String phoneNumberColumn(){
        int sdkversion = SysUtil.GetSDKVersion();
        // Returns "number" for the old phones table and "data1" for the newer data table, using
        // the same split as pullFromContactList.
        if(sdkversion <=4){
            return GlobalSettings.PHONE_PROP_NUMBER_1_4;
        }

        return GlobalSettings.PHONE_PROP_NUMBER_5;
    }
    
    public static void sendToVoiceMail(Context context, String number, Boolean send){
        Cursor cursor;
        int sdkversion = SysUtil.GetSDKVersion();
        // Looks the number up with the same per-level URIs as callerIdLookUp, projecting the
        // voicemail flag and the display name.
        if(sdkversion<=4){
            Uri uri = Uri.withAppendedPath(GlobalSettings.PHONE_LOOK_UP_URI_1_4, Uri.encode(number));  
            cursor = context.getContentResolver().query(uri, 
                    new String [] {GlobalSettings.PHONE_SEND_TO_VOICEMAIL, GlobalSettings.PHONE_PROP_DISPLAY_NAME_1_4},   
                    null,  
                    null,  
                    null);
        }
        else{
            Uri uri = Uri.withAppendedPath(GlobalSettings.PHONE_LOOK_UP_URI_5, Uri.encode(number));  
            cursor = context.getContentResolver().query(uri, 
                    new String [] {GlobalSettings.PHONE_SEND_TO_VOICEMAIL, GlobalSettings.PHONE_PROP_DISPLAY_NAME_5},   
                    null,  
                    null,  
                    null); 
        }
        if(cursor != null && cursor.getCount()>0){
            // When several contacts match the number, only the first row is used.
            cursor.moveToFirst();

            int sendToVoiceMailColumn = cursor.getColumnIndex(GlobalSettings.PHONE_SEND_TO_VOICEMAIL);
            int sendToVoiceMail = cursor.getInt(sendToVoiceMailColumn);

            String name;
            if(sdkversion <=4){
                int columnName = cursor.getColumnIndex(GlobalSettings.PHONE_PROP_DISPLAY_NAME_1_4);
                name = cursor.getString(columnName);
            }
            else{
                int columnName = cursor.getColumnIndex(GlobalSettings.PHONE_PROP_DISPLAY_NAME_5);
                name = cursor.getString(columnName);
            }
            
            // The flag is stored as 1 when send is true and 0 otherwise. When the lookup finds
            // nothing, no update is made.
            ContentValues values = new ContentValues();
            if(send){
                values.put(GlobalSettings.PHONE_SEND_TO_VOICEMAIL, 1);
            }
            else{
                values.put(GlobalSettings.PHONE_SEND_TO_VOICEMAIL, 0);
            }
            // The update matches by display name, so every contact with the same name as the
            // matched one gets the flag. Level 4 and below write to the old phones URI, and newer
            // levels write to the contacts table.
            if(sdkversion <=4){
                context.getContentResolver().update(GlobalSettings.PHONE_CONTENT_URI_1_4, values,  
                        GlobalSettings.PHONE_PROP_DISPLAY_NAME_1_4+"=?", new String[] { String.valueOf(name) });
            }
            else{
                context.getContentResolver().update(GlobalSettings.CONTACT_CONTENT_URI_5, values,  
                        GlobalSettings.PHONE_PROP_DISPLAY_NAME_5+"=?", new String[] { String.valueOf(name) });
            }
        }
        if (cursor != null) cursor.close();
    }
}
