/*
 * Intent service that takes a message from the "notif" extra, strips three host suffixes and posts
 * it as a notification that opens MessageReceivedActivity. It then shows the message again: in the
 * foreground it starts myDialog with the message id and response body, and in the background it
 * sends a local SHOW_DIALOG_MESSAGE broadcast. Messages containing "pengingat saldo" stop after
 * the notification.
 */
package com.jalravo.koneksi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalravo.MessageReceivedActivity;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NotificationHelper;

import resources.ResourceStrings;

public class ServiceDialog extends IntentService {

    /**
     * Holds this service itself, set in the constructor, and is used as the Context for intents
     * and for the app-state check.
     */
    private final Context context;

    public ServiceDialog() {
        super(ServiceDialog.class.getSimpleName());
        context = this;
    }
    private void showNotification(ServiceDialog context, String title, String message, String formatDateTime, Intent in) {
        NotificationHelper mNotificationUtils = new NotificationHelper(context);
        Intent resultIntent = in;
        // These flags start the message screen in a fresh, cleared task when the notification is
        // tapped.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        String jenismessage = "Transaksi";
        mNotificationUtils.sendNotification(jenismessage, title,message, formatDateTime, resultIntent);
    }
    /**
     * Always returns false, so the foreground branch always starts myDialog.
     */
    public boolean canShowDialog() {
        return false;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String notif = intent.getStringExtra("notif");
        String idPesan = intent.getStringExtra("idPesan");
        String ResponBodyJson = intent.getStringExtra("ResponBodyJson");
        try {

            // A missing notif extra makes this throw; the catch swallows it and nothing is shown.
            notif = notif.replace("@api.provider.example","")
                    .replace("@chat.provider.example","")
                    .replace("@api.provider-id.example","");
            Intent resultIntent = new Intent(context, MessageReceivedActivity.class);
            resultIntent.putExtra("pesan", notif);
            showNotification(this, getResources().getString(ResourceStrings.notification_title),notif, DateUtils.formatDateTime(), resultIntent);
            // Checked after the notification is posted, so these reminders still appear in the
            // notification list.
            if (notif.toLowerCase().contains("pengingat saldo")) {
                return;
            }

            if (!NotificationHelper.isAppInBackground(context)) {

                if (canShowDialog()) {
                    Intent i_kirim = new Intent(AppConstants.SHOW_DIALOG_MESSAGE);
                    i_kirim.putExtra("kirim", notif);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i_kirim);
                } else {
                    // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
                    Intent dialogIntent = new Intent(context, myDialog.class);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    dialogIntent.putExtra("kirim", notif);
                    dialogIntent.putExtra("idPesan", idPesan);
                    dialogIntent.putExtra("ResponBodyJson", ResponBodyJson);
                    context.startActivity(dialogIntent);
                }
            } else {
                // Background route: only receivers registered in this process with
                // LocalBroadcastManager receive it.
                Intent i_kirim = new Intent(AppConstants.SHOW_DIALOG_MESSAGE);
                i_kirim.putExtra("kirim", notif);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i_kirim);
            }
        } catch (Exception e) {
            new StringBuilder().append(e).append("*");
        }
    }
}
