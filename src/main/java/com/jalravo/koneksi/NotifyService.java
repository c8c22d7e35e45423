/*
 * Service that keeps a ChatConnection alive for a signed-in user. onStartCommand handles the
 * foreground start and stop actions, and startConnection connects only when the network is up and
 * a user value under "ac" exists. onCreate schedules one check eight seconds later, which calls
 * onStartCommand again if the connection is not ready. The isStarting flag blocks further
 * startConnection attempts until the stop action or a missing user resets it.
 */
package com.jalravo.koneksi;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.SessionManager;

import app.chat2.ChatConnection;

public class NotifyService extends Service implements ConnectivityReceiver.NetworkListener {
    /**
     * Passed as the start id on each self-triggered restart and incremented after use.
     */
    int startCount = 0;
    private ChatConnection chatConnection;
    /**
     * Set when a connection attempt begins and reset only by the stop action or a missing user, so
     * later startConnection calls return early until then.
     */
    boolean isStarting = false;


    private void startConnection(String data) {
        NetworkChecker network = new NetworkChecker(NotifyService.this);
        // Without a network, any existing connection is marked logged out and disconnected, and
        // isStarting keeps its value.
        if (!network.isConnected()) {
            stopConnection();
        } else {
            if (isStarting) return;
            isStarting = true;
            SessionManager sessionManager = new SessionManager(getApplicationContext());
            String userPin = (String) sessionManager.getUserDetails().get("ac");
            if (userPin != null) {
                // The first start creates the connection, and later starts reuse it.
                if (chatConnection == null) {
                    chatConnection = ChatConnection.createInstance(getApplicationContext());
                    chatConnection.connectAsync("New NotifyService");
                } else {
                    chatConnection.connectAsync("NotifyService");
                }
            } else {
                isStarting = false;
                stopConnection();
            }
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (isConnected) {
            // Calls onCreate directly, which reruns super.onCreate and schedules another
            // eight-second check.
            onCreate();
        }
    }

    public void disconnectSocket() {
        try {
            // If chatConnection was never created this throws NullPointerException, which is
            // swallowed.
            chatConnection.disconnectInBackground();
        } catch (Exception e) {

        }
    }

    public void stopConnection() {
        if (chatConnection != null) {
            try {
                // Each step has its own try so that a failure in the first still lets the
                // disconnect run.
                chatConnection.setLoggedIn(false);
            } catch (Exception e) {
            }
            try {
                chatConnection.disconnectInBackground();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    public void onCreate() {
        super.onCreate();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatConnection != null) {
                    // Only an existing, not-ready connection triggers the retry; a null connection
                    // is left to startConnection.
                    if (!chatConnection.isConnectionReady()) {
                        Intent notifyIntent = new Intent(NotifyService.this, NotifyService.class);
                        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        notifyIntent.setAction(AppConstants.STARTFOREGROUND_ACTION);
                        // Invoked directly rather than through the system, with the
                        // foreground-start action, so the ready check and reconnect below run.
                        onStartCommand(notifyIntent, Service.START_STICKY, startCount++);
                    }
                }
            }
        }, 8000);

    }

    @Override
    public void onDestroy() {
        disconnectSocket();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passes startId as the flags argument, and the superclass's return value is not used.
        super.onStartCommand(intent, startId, startId);

        try {
            // The system delivers a null intent when it restarts a sticky service; that case
            // starts the connection.
            if (intent == null) {
                startConnection("onStartCommand");
            } else {
                if (intent.getAction() == null) {
                    // An intent without an action does nothing.
                    return START_STICKY;
                }
                if (intent.getAction().equals(AppConstants.STARTFOREGROUND_ACTION)) {
                    if (chatConnection != null) {
                        boolean ok = chatConnection.isConnectionReady();
                        new StringBuilder().append(ok).append("*");
                        if (!ok) {
                            chatConnection.connectAsync("NotifyService");
                        }
                    } else {
                        startConnection("onStartCommand");
                    }
                } else if (intent.getAction().equals(AppConstants.STOPFOREGROUND_ACTION)) {
                    if (chatConnection != null) {
                        try {
                            chatConnection.disconnectInBackground();
                        } catch (Exception e) {

                        }
                    }
                    // Clears the guard so a later start can connect again, then stops the service.
                    isStarting = false;
                    stopSelf();
                }
            }
        } catch (Exception ex) {
            new StringBuilder().append(ex.getMessage()).append("*");
        }

        return START_STICKY;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


}
