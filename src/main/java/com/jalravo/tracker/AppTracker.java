// Stand-in for the app's analytics tracker: the analytics service behind it can't be had here, so a tracker
// is a name per source that records nothing.
package com.jalravo.tracker;

import android.content.Context;

/**
 * One tracker per source of events, created on first use. initialize() must run once (in
 * AppController.onCreate) before getInstance().
 */
public class AppTracker {

    public enum TrackerSource {
        APP
    }

    private static AppTracker sInstance;

    private AppTracker() {
    }

    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new AppTracker();
        }
    }

    public static synchronized AppTracker getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AppTracker.initialize() was not called");
        }
        return sInstance;
    }

    public String get(TrackerSource source) {
        return source.name();
    }
}
