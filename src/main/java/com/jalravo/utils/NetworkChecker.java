/*
 * Reports whether the device's active network is connected, using the Context given to the
 * constructor to reach the connectivity service.
 */
package com.jalravo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager;
        NetworkInfo networkInfo;
        // Stays false when the service is missing, there is no active network, the state is
        // anything other than CONNECTED (such as CONNECTING), or any exception is thrown.
        boolean connected = false;
        try {
            connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    connected = true;
                }
            }
            }catch (Exception ignored){}

        return connected;
    }
}
