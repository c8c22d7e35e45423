/*
 * Opens a URL in a Custom Tab when a browser that supports them is found, tinted with the app
 * toolbar color and showing the page title; otherwise it falls back to a plain ACTION_VIEW intent.
 */
package com.jalravo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import app.resources2.ColorIds;

public abstract class UrlOpener {

    public static void openUrl(String url, Activity activity) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        Intent intent;
        if (packageName != null) {
            CustomTabsIntent intentBuilder = new CustomTabsIntent.Builder()
                    .setToolbarColor(activity.getResources().getColor(ColorIds.toolbarColor))
                    .setShowTitle(true)
                    .build();
            // Pinning the intent to the found package makes that browser handle the tab.
            intentBuilder.intent.setPackage(packageName);
            try {
                // Returning here skips the fallback startActivity below.
                intentBuilder.launchUrl(activity, Uri.parse(url));
                return;
            } catch (ActivityNotFoundException e) {
                //Fallback to Intent.ACTION_VIEW
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        activity.startActivity(intent);
    }
}
