/*
 * Holds the content provider URIs and column names that the utilities use to reach contacts, the
 * call log and calendars. There are two sets: one for older platform levels and one for newer
 * ones. Callers choose a set by comparing the level from GetSDKVersion against a threshold, so
 * each pair of constants must keep the same meaning.
 */
package com.telledex.punchback.utils;

import android.net.Uri;

/**
 * Global application settings
 */

public class GlobalSettings {

    /**
     * The _1_4 contact URIs are used when the SDK level is 4 or lower, and the _5 ones otherwise.
     */
    public static final Uri PHONE_CONTENT_URI_1_4 = Uri.parse("content://contacts/phones");
    public static final Uri PHONE_CONTENT_URI_5 = Uri.parse("content://com.android.contacts/data/phones");
    public static final Uri PHONE_LOOK_UP_URI_5 = Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "phone_lookup");
    public static final Uri CONTACT_CONTENT_URI_5 = Uri.withAppendedPath(
            Uri.parse("content://com.android.contacts"), "contacts");
    public static final Uri PHONE_LOOK_UP_URI_1_4 = Uri.parse("content://contacts/phones/filter");
    public static final Uri CONTACT_CONTECT_URI_1_4 = Uri.parse("content://contacts/people");

    public static final String PHONE_PROP_DISPLAY_NAME_1_4 = "display_name";
    public static final String PHONE_PROP_DISPLAY_NAME_5 = "display_name";

    public static final String PHONE_PROP_NUMBER_1_4 = "number";
    /**
     * The newer data table keeps the number and its type in the generic data1 and data2 columns.
     * The mobile type value is 2 in both schemes.
     */
    public static final String PHONE_PROP_NUMBER_5 = "data1";

    public static final String PHONE_PROP_TYPE_1_4 = "type";
    public static final String PHONE_PROP_TYPE_5 = "data2";
    public static final int PHONE_PROP_TYPE_MOBILE_1_4 = 2;
    public static final int PHONE_PROP_TYPE_MOBILE_5 = 2;

    public static final String PHONE_SEND_TO_VOICEMAIL="send_to_voicemail";

    /**
     * clearCallLog compares call log numbers against these sentinel strings and deletes matching
     * rows, whichever caller is being handled.
     */
    public static final String PHONE_UNKNOWN_NUMBER = "-1";
    public static final String PHONE_PRIVATE_NUMBER = "-2";
    public static final String PHONE_PAYPHONE_NUMBER = "-3";
    
    public static final String GOOGLE_CALENDAR_EVENT_MIME_TYPE = "vnd.android.cursor.item/event";    
    /**
     * The _1_7 calendar URIs are used below SDK level 8, and the _8 ones from level 8 up.
     */
    public static final Uri GOOGLE_CALENDAR_EVENTS_CONTENT_URI_1_7 = Uri.parse("content://calendar/events");
    public static final Uri GOOGLE_CALENDAR_CALENDARS_CONTENT_URI_1_7 = Uri.parse("content://calendar/calendars");
    /**
     * A begin time and an end time in milliseconds must be appended as path segments before these
     * instances URIs are queried.
     */
    public static final Uri GOOGLE_CALENDAR_INSTANCE_CONTENT_URI_1_7 = Uri.parse("content://calendar/instances/when");
    public static final Uri GOOGLE_CALENDAR_EVENTS_CONTENT_URI_8 = Uri.parse("content://com.android.calendar/events");
    public static final Uri GOOGLE_CALENDAR_CALENDARS_CONTENT_URI_8 = Uri.parse("content://com.android.calendar/calendars");
    public static final Uri GOOGLE_CALENDAR_INSTANCE_CONTENT_URI_8 = Uri.parse("content://com.android.calendar/instances/when");
}
