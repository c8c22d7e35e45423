/*
 * Handles SMS Retriever results. For a successfully retrieved message it extracts a token and
 * rebroadcasts it inside the app as SMS_VALIDASI_ACTION with "token" and "masking" extras;
 * messages that yield no token are dropped.
 */
package com.jalravo.pendaftaran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jalravo.utils.AppConstants;

public class smsReceiver extends BroadcastReceiver {
    /**
     * Rules are tried in order: colon, then "adalah", then "gunakan". With a colon the token is
     * the six characters starting two after it, e.g. "Kode: 482913 ..." gives "482913". Fewer than
     * seven characters after the colon throws StringIndexOutOfBoundsException.
     */
    private String extractToken(String message) {
        if (message.toLowerCase().contains(":")) {
            int pos = message.indexOf(":");
            if (pos != -1) {
                return message.substring(pos + 2, pos + 8);
            } else {
                return null;
            }
        } else if (message.toLowerCase().contains("adalah")) {
            // Both the check and the split ignore case. Element [1] is the text between the
            // first and second "adalah ".
            return message.split("(?i)adalah ", 6)[1];
        } else if (message.toLowerCase().contains("gunakan")) {
            // Works like the "adalah" rule. If "gunakan" never has a following space, there is no
            // element [1], which throws.
            return message.split("(?i)gunakan ", 6)[1];
        } else {
            return null;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    if (message != null) {
                        // masking is true when "app" appears nowhere in the message, in any case.
                        boolean masking = !message.toLowerCase().contains("app");
                        if (extractToken(message) != null) {
                            String token = extractToken(message);
                            Intent localIntent = new Intent(AppConstants.SMS_VALIDASI_ACTION);
                            localIntent.putExtra("token", token);
                            localIntent.putExtra("masking", masking);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                        }
                    }
                }
            }
        }
    }
}
