/*
 * Shows a rating prompt as a non-cancelable dialog inside its own activity, and ends the activity
 * once a button is pressed. "Never" and "OK" both record the choice through
 * RatingCounter.markDone. "Later" only closes, so the prompt can be shown again. "OK" first opens
 * the store listing for the app and then records the choice.
 */
package com.jalravo.koneksi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.jalravo.R;
import com.jalravo.data.RatingCounter;

public class DialogRating extends Activity {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder dialog;

        // Before Lollipop the dialog uses the default theme and no custom view; from Lollipop on
        // it takes the app's dialog style and inflates the dialog layout as its content.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this);
        } else {
            dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            LayoutInflater inflater = getLayoutInflater();
            dialog.setView(inflater.inflate(R.layout.dialog, null));

        }
        dialog.setTitle("Nilai Kami");
        dialog.setMessage("Anda senang menggunakan aplikasi contohpay ? Beri kami nilai 5 bintang di playstore. Penilaian tersebut akan menjadi dukungan besar bagi kami untuk menyempurnakan produk.");
        dialog.setPositiveButton("Never", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RatingCounter rc = new RatingCounter(getApplicationContext());
                rc.markDone();
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // The market: scheme needs a store app to handle it; if startActivity throws,
                    // as it does when no activity matches, the same intent is retried with the web
                    // listing URL.
                    intent.setData(Uri.parse("market://details?id=" + "com.jalravo"));
                    startActivity(intent);
                } catch (Exception ex) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.jalravo"));
                    startActivity(intent);
                }

                RatingCounter rc = new RatingCounter(getApplicationContext());
                rc.markDone();
                dialog.dismiss();
                finish();
            }
        });
        // With cancel disabled, back presses and outside touches leave the dialog open, so one of
        // the three buttons must be pressed to leave.
        dialog.setCancelable(false);
        dialog.show();
    }
}
