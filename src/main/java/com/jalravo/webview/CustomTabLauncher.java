/*
 * Opens a URI in a custom tab pinned to one browser package and, if that launch throws, hands the
 * URI to any activity that handles the generic view action; when defaultFinish is true, the
 * calling activity is closed afterwards.
 */
package com.jalravo.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import kotlin.jvm.internal.Intrinsics;

public final class CustomTabLauncher {

    public final void launchUrl(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, boolean defaultFinish) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(customTabsIntent, "customTabsIntent");
        try {
            // Pinning the package makes launchUrl throw when that browser is not installed, which
            // sends control to the fallback below.
            customTabsIntent.intent.setPackage("com.android.chrome");
            Intrinsics.checkNotNull(uri);
            customTabsIntent.launchUrl(activity, uri);
            if (defaultFinish) {
                activity.finish();
            }
        } catch (Exception e) {
            // Chrome is not available: fall back to any app that can view the URI
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
        }
        if (defaultFinish){
            activity.finish();
        }

    }
}
