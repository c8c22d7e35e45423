/*
 * On any broadcast it is registered for, starts NotifyService with the foreground-start action. It
 * does so only when a user value under "ac" is stored and the saved mode is "online" or unset.
 */
package com.jalravo.koneksi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionManager sessionManager = new SessionManager(context);
        String userPin = (String) sessionManager.getUserDetails().get("ac");

        if (userPin == null) {
            return;
        }

        UserSessionHelper session = new UserSessionHelper(context);
        // A null mode counts as online, and any non-null mode other than "online" (case ignored)
        // stops here.
        if (session.getOnlineMode() != null) {
            if (!session.getOnlineMode().equalsIgnoreCase("online")) {
                return;
            }
        }

        try {
            Intent serviceIntent = new Intent(context, NotifyService.class);
            serviceIntent.setAction(AppConstants.STARTFOREGROUND_ACTION);
            // startService can throw, for example when background service starts are restricted;
            // the failure is logged and the broadcast has no other effect.
            context.startService(serviceIntent);
        } catch (Exception e) {
            Log.e("MyBroadcastReceiver", "Unable to start NotifyService", e);
        }
    }
}
