package com.jalravo.menu_akun;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Play Store's update service, which can't run here: the update manager the app asks the factory for is the
 * library's own FakeAppUpdateManager, one per test (reset() before each), which the test tells what the store has.
 */
@Implements(value = AppUpdateManagerFactory.class, isInAndroidSdk = false)
public class PlayUpdates {

    public static FakeAppUpdateManager store;

    @Implementation
    public static AppUpdateManager create(Context context) {
        if (store == null) store = new FakeAppUpdateManager(context.getApplicationContext());
        return store;
    }

    public static void reset() {
        store = null;
    }
}
