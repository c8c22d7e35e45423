/*
 * Stores the Context given to its constructor for the instance shareText, while the static
 * shareTextWithContext takes its Context as an argument.
 */
package com.jalravo.utils;

import android.content.Context;

public class ShareHelper {

    Context appContext;

    public ShareHelper(Context activity) {
        this.appContext = activity;
    }

    public static void shareTextWithContext(String activity, String appName, String title,Context context) {
    }

    public void shareText(String activity, String appName, String title) {
    }
}
