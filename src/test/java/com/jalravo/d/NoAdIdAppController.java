package com.jalravo.d;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's AppController for the product screen tests, with the Google advertising-id service declared unbindable
 * first: under Robolectric that service never connects, so the Facebook SDK's install report (started by
 * AppEventsLogger.activateApp) would wait for it forever on an AsyncTask pool thread. One such thread per test fills
 * the pool after about 25 tests, and every later AsyncTask of the run then waits.
 */
public class NoAdIdAppController extends AppController {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
