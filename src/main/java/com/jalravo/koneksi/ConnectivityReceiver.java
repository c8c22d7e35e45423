/*
 * Broadcast receiver that, on each broadcast it is registered for, checks the active network and
 * reports the result to the one listener given at construction.
 */
package com.jalravo.koneksi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {
    private NetworkListener listener;

    public interface NetworkListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }


    /**
     * Counts a network that is still connecting as connected, and returns false when either the
     * connectivity service or the active network is unavailable.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * The listener is required, because onReceive calls it on every broadcast without checking it.
     */
    public ConnectivityReceiver(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isNetworkConnected(context);
        listener.onNetworkConnectionChanged(isConnected);
    }
}
