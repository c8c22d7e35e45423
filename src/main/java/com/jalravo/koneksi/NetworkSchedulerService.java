/*
 * Job service that listens for connectivity broadcasts while its job runs and keeps a
 * ChatConnection in step with them. It connects or reconnects when the network returns and
 * disconnects when it drops. onStartJob creates the connection and registers the receiver, and
 * onStopJob unregisters it. Network changes are acted on only when the upper-case account value is
 * longer than three characters.
 */
package com.jalravo.koneksi;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.jalravo.utils.ChatMessage;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;

import app.chat2.ChatConnection;

public class NetworkSchedulerService extends JobService implements
        ConnectivityReceiver.NetworkListener {

    private final static String TAG = NetworkSchedulerService.class.getSimpleName();
    /**
     * Shared by the job callbacks and the network callback; onStartJob replaces it with a freshly
     * created instance each time the job starts.
     */
    ChatConnection socketClient;

    /**
     * Created either in onCreate or lazily in onStartJob; the same instance is registered and
     * later unregistered.
     */
    private ConnectivityReceiver connectivityReceiver;

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        new StringBuilder().append(isConnected).append("onNetworkConnectionChanged");
        UserSessionHelper userSession = new UserSessionHelper(this);
        // Example: an account value of length 3, such as "ABC", makes this service ignore every
        // network change.
        if (userSession.getAcUpper().length() <= 3) {
            return;
        }
        if (isConnected) {
            try {
                if (socketClient != null) {
                    if (socketClient.isConnectionReady()) {
                        // The no-argument Handler binds to the calling thread's looper, so the
                        // connection is checked again 3000 ms later. If it is no longer ready at
                        // that point, a reconnect is requested.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (socketClient.isConnectionReady()) {
                                    try {
                                        ChatMessage chatMessage = new ChatMessage();
                                        chatMessage.setBody(DateUtils.formatDateTime());
                                        chatMessage.setMsgid("A");
                                        chatMessage.setReceiver("tes2");
                                    } catch (Exception e) {
                                        new StringBuilder().append("getInstance2 ").append(e.toString());
                                    }
                                } else {
                                    socketClient.connectAsync("ReConnectNetwork ScheduleService");
                                }
                            }
                        }, 3000);
                    } else {
                        // The connection exists but is not ready, so a reconnect is requested at
                        // once.
                        socketClient.connectAsync("ReConnect NetworkScheduleService");
                    }
                } else {
                    Context applicationContext = getApplicationContext();
                    // No connection yet, so one is created from the application context and
                    // connected.
                    socketClient = ChatConnection.createInstance(applicationContext);
                    socketClient.connectAsync("NetworkScheduleService");
                }
            } catch (Exception ex) {
            }
        } else {
            // On network loss an existing connection is disconnected in the background; if none
            // exists, nothing happens.
            if (socketClient != null) {
                socketClient.disconnectInBackground();
            }
        }
    }

    public void onCreate() {
        super.onCreate();
        UserSessionHelper userSession = new UserSessionHelper(this);
        // The receiver is created early only for a long enough account value; otherwise onStartJob
        // creates it.
        if (userSession.getAcUpper().length() > 3) {
            this.connectivityReceiver = new ConnectivityReceiver(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // START_STICKY asks the system to recreate the service after it is killed, when it was
        // started with startService.
        return Service.START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters p) {
        new StringBuilder().append("onStartJob").append(connectivityReceiver);
        socketClient = ChatConnection.createInstance(getApplicationContext());


        if (connectivityReceiver != null) {
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else {
            connectivityReceiver = new ConnectivityReceiver(this);
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Returning true tells the scheduler the job keeps running until onStopJob or jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        if (connectivityReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is caught here, for example when onStopJob runs twice.
                unregisterReceiver(connectivityReceiver);
            } catch (Exception e) {

            }
        }

        // Returning true asks JobScheduler to reschedule the job.
        return true;
    }


}
