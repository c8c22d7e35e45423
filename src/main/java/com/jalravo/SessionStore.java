package com.jalravo;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalravo.utils.SessionManager;

import java.util.HashMap;

/**
 * Session of the older screens. It reads and writes the same "Sesi" preferences as
 * SessionManager, so both generations see one session (keys "ac", "fr", "fb", "hp", "server",
 * "online", "level"...).
 */
public class SessionStore {

    public static final String KEY_MAX_LD = "max_ld";
    public static final String KEY_LEVEL_STATUS = "level_status";

    private final SessionManager session;
    private final SharedPreferences pref;

    public SessionStore(Context context) {
        session = new SessionManager(context);
        pref = context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Every stored session value by key, plus "max_ld" and "level_status". */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = session.getUserDetails();
        user.put(KEY_MAX_LD, pref.getString(KEY_MAX_LD, null));
        user.put(KEY_LEVEL_STATUS, pref.getString(KEY_LEVEL_STATUS, null));
        return user;
    }

    /** Sends the user to the login screen when nobody is logged in. */
    public void init() {
        session.checkLogin();
    }

    /** Keeps the device id and the activation time (keys "con" and "date"). */
    public void save(String deviceId, String date) {
        session.createTglSession(deviceId, date);
    }

    /** Keeps the agent code and the login code (keys "ac" and "fr"). */
    public void setLogin(String ac, String fr) {
        session.createLoginSession(ac, fr);
    }

    /** "online" or "sms" (key "online"). */
    public void setMode(String mode) {
        session.createSessionMode(mode);
    }

    /** SMS gateway number (key "server"). */
    public void setServer(String server) {
        session.createServerSession(server);
    }

    public void saveLevel(String level, String maxLd) {
        pref.edit().putString(SessionManager.KEY_LEVEL, level).putString(KEY_MAX_LD, maxLd).commit();
    }

    /** "1" when the level was read, "2" when the reply could not be read. */
    public void setLevelStatus(String status) {
        pref.edit().putString(KEY_LEVEL_STATUS, status).commit();
    }

    /** Removes every session value. */
    public void clear() {
        session.clear();
    }
}
