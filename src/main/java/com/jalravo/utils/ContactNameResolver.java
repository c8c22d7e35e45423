/*
 * Looks up the display name of the phone contact that matches a number string through the Android
 * PhoneLookup content provider, and returns that name with a leading space, or null.
 */
package com.jalravo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactNameResolver {

    public String getContactName(String param, Context context) {

        // Input of seven characters or fewer, such as a 5-digit code, returns null without
        // querying the provider.
        if (param == null || param.isEmpty() || param.length() <= 7) {
            return null;
        }

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(param));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                null, null, null);

        if (cursor == null) {
            return null;
        }

        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        if (contactName != null) {
            // Only the first matching row is read, and the leading space is part of the returned
            // value.
            return " " + contactName;
        } else {
            return null;
        }
    }
}
