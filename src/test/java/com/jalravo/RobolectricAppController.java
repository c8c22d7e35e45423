package com.jalravo;

import com.facebook.FacebookSdk;
import com.jalravo.d.AppController;

import java.util.concurrent.Executors;

/**
 * The app's Application as the tests run it (robolectric.properties): the same, but the Facebook SDK does its
 * background work on its own threads. Its install ping waits for the Google advertising-ID service, which no one
 * answers under Robolectric; on AsyncTask's pool (the SDK's default) each test's Application left one such thread
 * waiting for good, and after some twenty tests the app's own AsyncTasks found no thread.
 */
public class RobolectricAppController extends AppController {

    @Override
    public void onCreate() {
        FacebookSdk.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "facebook-sdk");
            t.setDaemon(true);
            return t;
        }));
        super.onCreate();
    }
}
