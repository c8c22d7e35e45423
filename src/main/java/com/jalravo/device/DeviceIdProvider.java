package com.jalravo.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import java.util.UUID;

/**
 * The ids and display flags the older screens read, over the same "Sesi" session as
 * SessionManager / UserSessionHelper. getDeviceId() is the id the server knows the device by:
 * the agent code (sent as "a").
 */
public class DeviceIdProvider {

    public static final String KEY_INSTALL_ID = "install_id";

    private final SessionManager session;
    private final UserSessionHelper user;
    private final SharedPreferences pref;

    public DeviceIdProvider(Context context) {
        session = new SessionManager(context);
        user = new UserSessionHelper(context);
        pref = context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE);
    }

    /** Agent code in upper case, "" when none is saved. */
    public String getDeviceId() {
        return user.getAcUpper();
    }

    /** Install id, null until generateId() ran. */
    public String getStoredId() {
        return pref.getString(KEY_INSTALL_ID, null);
    }

    public void generateId() {
        pref.edit().putString(KEY_INSTALL_ID, UUID.randomUUID().toString()).commit();
    }

    /** Replication status from the "replikasi" reply; "" until it is known. */
    public String getReplicationFlag() {
        String flag = session.getUserDetails().get(SessionManager.KEY_REPLIKASI);
        return flag == null ? "" : flag;
    }

    public void setReplicationFlag(String flag) {
        session.createRepliaksi(flag);
    }

    /** "tampil" when rewards and points are shown (tampilReward of cekappnew), else "sembunyi". */
    public String getRewardFlag() {
        return user.isTampilReward() ? "tampil" : "sembunyi";
    }

    /** Server flag "url": "1" (default) or "2". */
    public String getServerCode() {
        return user.getUrl();
    }

    /** Send mode (key "online"): "online", "sms" or null when never set. */
    public String getOnlineStatus() {
        return session.getUserDetails().get(SessionManager.SESSION_MODE);
    }
}
