/*
 * Takes a referral code from the "referrer" extra and stores it in the session as the upline. It
 * also broadcasts the code locally on the registration-refresh action. The intent is then always
 * forwarded to CampaignTrackingReceiver, whether or not a code was found.
 */
package com.jalravo.referralTracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = "";
        Bundle extras = intent.getExtras();

        UserSessionHelper sessionManager = new UserSessionHelper(context);

        if (extras != null) {
            referrer = extras.getString("referrer");
            new StringBuilder().append(referrer).append("*");

            if (referrer != null && referrer.length() > 0) {
                try {
                    referrer = referrer.toLowerCase();
                    // The referral is the text after the first "i=" in the lowercased referrer.
                    // For example, "ref&i=AB12" becomes "ab12". Without "i=", parts[1] throws, and
                    // the catch skips the broadcast and the session write.
                    String[] parts = referrer.split("i=");
                    String referral = parts[1];

                    Intent localIntent = new Intent(AppConstants.REFRESH_HALAMAN_PENDAFTARAN);
                    localIntent.putExtra("referral", referral);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                    sessionManager.setReferalUpline(referral);
                } catch (Exception e) {
                    String pesan = e.getMessage();
                }
            }

        }

        // This runs even when extras are missing or parsing failed.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
