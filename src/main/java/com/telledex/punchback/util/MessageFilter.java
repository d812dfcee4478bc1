/*
 * Answers the receivers' questions about a sender: a contact name through the phone lookup URI,
 * membership of the private list and of the blacklist, and the Private Mode verdict that combines
 * them. Each list check opens its adapter, asks once and closes it, so no database stays open
 * between calls.
 */
package com.telledex.punchback.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telledex.punchback.blockingops.PunchBackDbAdapter;
import com.telledex.punchback.sms.PrivateSmsDbAdapter;
import com.telledex.punchback.utils.GlobalSettings;

/** Decides what the SMS receivers do with a message from a sender. */
public class MessageFilter {

    /** The contact's display name for the address, or null when no contact has it. */
    public static String getCallerId(String address, Context context) {
        // The address is URI-encoded so that characters such as + or # stay part of the path
        // segment.
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(GlobalSettings.PHONE_LOOK_UP_URI_5, Uri.encode(address)),
                new String[] {GlobalSettings.PHONE_PROP_DISPLAY_NAME_5}, null, null, null);
        String name = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /** True when a dialable address is on the private list. */
    public static boolean isPrivateMessage(Context context, String address, String name, String body,
            boolean isDialable) {
        // A non-dialable sender is never private, and the database is not opened for it.
        if (!isDialable) {
            return false;
        }
        PrivateSmsDbAdapter db = new PrivateSmsDbAdapter(context);
        db.open();
        boolean listed = db.isInPrivateList(address);
        db.close();
        return listed;
    }

    /** True when a dialable number is on the blacklist. */
    public static boolean isBlockedNumber(Context context, String number, boolean isDialable) {
        if (!isDialable) {
            return false;
        }
        PunchBackDbAdapter db = new PunchBackDbAdapter(context);
        db.open();
        boolean listed = db.isInBlackList(number);
        db.close();
        return listed;
    }

    /**
     * In Private Mode: true when the sender is on the private list (its messages belong to the
     * private inbox) or, when checkBlacklist, on the blacklist.
     */
    public static boolean isBlockedInPrivateMode(Context context, String number, String name,
            String message, boolean isDialable, boolean checkBlacklist) {
        // && binds tighter than ||, and a private match skips the blacklist query. For example, a
        // number that is only on the blacklist, with checkBlacklist false, gives false.
        return isPrivateMessage(context, number, name, message, isDialable)
                || checkBlacklist && isBlockedNumber(context, number, isDialable);
    }
}
