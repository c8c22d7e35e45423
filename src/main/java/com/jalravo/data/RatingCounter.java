package com.jalravo.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts how often the result dialog was closed, so the rating prompt (DialogRating) opens at the
 * fifth close. markDone moves the count past 5, so the prompt does not come back.
 */
public class RatingCounter {

    private static final String PREF_NAME = "rating";
    private static final String KEY_COUNT = "count";
    private static final int DONE = 6;

    private final SharedPreferences prefs;

    public RatingCounter(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public int getCount() {
        return prefs.getInt(KEY_COUNT, 0);
    }

    public void increment() {
        prefs.edit().putInt(KEY_COUNT, getCount() + 1).apply();
    }

    public void markDone() {
        prefs.edit().putInt(KEY_COUNT, DONE).apply();
    }
}
