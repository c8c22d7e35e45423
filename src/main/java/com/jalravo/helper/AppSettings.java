package com.jalravo.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the older lock screens (KonfirmasiValidasi, WelcomeActivity): the app's
 * preferences, opened when the screen starts.
 */
public class AppSettings {

    private static final String PREF_NAME = "AppSettings";

    private final SharedPreferences pref;

    public AppSettings(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
