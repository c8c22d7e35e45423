/*
 * Intent service that hands the SMS text from the "format" extra to an SMS app. The message is
 * addressed to the "server" extra or, when that is absent, to the session's SMS center number.
 * After the hand-off it broadcasts a local close action and, unless told otherwise or the send
 * failed, restarts MainActivity in a cleared task.
 */
package com.jalravo.koneksi;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalravo.MainActivity;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

public class kirim_via_sms extends IntentService {
    /**
     * Reset from the "pindahHalaman" extra for each intent, and set false when sending fails so
     * that no main screen opens over the error dialog.
     */
    boolean shouldOpenMain = true;

    public kirim_via_sms() {
        super(kirim_via_sms.class.getSimpleName());
    }

    public void sendSms(String phoneNumber, String message) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
            smsIntent.putExtra("sms_body", message);
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When no app handles smsto, nothing opens, but the close broadcast and the
            // MainActivity start still happen.
            if (smsIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(smsIntent);
            }
        } catch (Exception e) {
            // On an exception, myDialog shows a failure text instead of a return to the main
            // screen.
            shouldOpenMain = false;
            Intent dialogIntent = new Intent().setClass(this, myDialog.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra("kirim", "Transaksi Gagal");
            startActivity(dialogIntent);

        }
        // Sent on every path, whether the hand-off succeeded or failed.
        Intent i_close_kirim = new Intent(AppConstants.CLOSE_KIRIM_ACTION);
        i_close_kirim.putExtra("msg", "keluar");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i_close_kirim);


        if (shouldOpenMain) {
            Intent mainIntent = new Intent().setClass(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mainIntent);
        }
    }

    protected void onHandleIntent(final Intent intent) {
        String smsmessage = intent.getStringExtra("format");
        String phone_number = intent.getStringExtra("server");
        shouldOpenMain = intent.getBooleanExtra("pindahHalaman", true);
        UserSessionHelper session = new UserSessionHelper(this);
        // Without a message nothing is sent and no broadcast goes out.
        if (smsmessage == null) {
            return;
        }

        if (phone_number == null) {
            String nomorTujuan = session.getSmsCenterNumber();
            // A text containing "DEP." always goes to the fixed number, which overrides both the
            // session number and the extra.
            if (smsmessage.contains("DEP.")) {
                nomorTujuan = "080000000000";
            }
            sendSms(nomorTujuan, smsmessage);
        } else {
            if (smsmessage.contains("DEP.")) {
                phone_number = "080000000000";
            }
            sendSms(phone_number, smsmessage);
        }
    }
}
