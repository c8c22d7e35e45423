/*
 * Checks a transaction with the server before it is sent. onCreate reads "ac" and "fb" from
 * SessionStore and reads the product, destination and PIN from the launching intent. ProsesTask
 * then posts these with the CEK_PERULANGAN action through ApiClient2. A reply containing "success"
 * is cleaned, extended with product, number and PIN, and handed to Kirim as the command. Any other
 * reply is shown in a dialog that must be answered: retry the whole check or leave. The layout is
 * only a loading screen while this runs.
 */
package com.jalravo.perulangan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.koneksi.Kirim;
import com.jalravo.sms.ActionCodes;

import java.util.HashMap;

public class PulsaReguler extends Activity {
    SessionStore session;
    /**
     * Kept in a field so the task's result handler can append it to the command.
     */
    String pin;

    protected void prosesTransaksi(final String ac, final String fb, final String produk, final String nomor) {
        class ProsesTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... args) {
                return kirimRequest(args);
            }

            /**
             * Arguments arrive in the order given to execute (ac, fb, produk, nomor) and map to
             * keys "a", "f", "p" and "t".
             */
            protected String kirimRequest(String... args) {
                HashMap<String, String> data = new HashMap<>();

                data.put("a", args[0]);
                data.put("f", args[1]);
                data.put("p", args[2]);
                data.put("t", args[3]);
                data.put("aksi", ActionCodes.CEK_PERULANGAN);

                return new ApiClient2().request(data, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String result) {
                tampilHasil(result);
            }

            protected void tampilHasil(String result) {
                super.onPostExecute(result);
                // Example: reply "success TRX." with produk "s10", nomor "0812" and PIN "1234"
                // becomes "TRX." after stripping and trimming, then "TRX.s1008121234".
                if (result.toLowerCase().contains("success")) {
                    result = result.replace("success", "").trim() + produk + nomor + pin;
                    Intent kirim = new Intent(getApplicationContext(), Kirim.class);
                    kirim.putExtra("formats", result);
                    startActivity(kirim);
                } else {
                    AlertDialog.Builder builder;
                    // Before Lollipop a plain builder is used. From Lollipop on, the app dialog
                    // style and the custom dialog view are applied.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(PulsaReguler.this);
                    } else {
                        builder = new AlertDialog.Builder(PulsaReguler.this, R.style.AppCompatAlertDialogStyle);
                        builder.setView(getLayoutInflater().inflate(R.layout.dialog, null));
                    }

                    builder.setTitle("Perulangan");
                    builder.setMessage(result);

                    builder.setPositiveButton("PROSES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // PROSES starts a fresh copy of this activity with the same extras,
                            // which repeats the server check. It then finishes the current
                            // instance so it does not remain underneath.
                            Intent intent = new Intent(getApplicationContext(), PulsaReguler.class);
                            intent.putExtras(getIntent());
                            dialog.dismiss();
                            startActivity(intent);
                            finish();
                        }
                    });

                    builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // BATAL closes both the dialog and the activity without sending
                            // anything.
                            dialog.dismiss();
                            finish();
                        }
                    });

                    // With cancel disabled, back presses and outside taps do nothing, so one of
                    // the two buttons has to be chosen.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        }

        new ProsesTask().execute(ac, fb, produk, nomor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String produk, nomor, ac, fb;
        setContentView(R.layout.loading);
        session = new SessionStore(getApplicationContext());
        HashMap<String, String> userDetails = session.getUserDetails();
        ac = userDetails.get("ac");
        fb = userDetails.get("fb");
        // All three extras must be present. Each is lower-cased, so the number and PIN also reach
        // the server and Kirim in lower case.
        produk = getIntent().getExtras().getString("produk").toLowerCase();
        nomor = getIntent().getExtras().getString("tujuan").toLowerCase();
        pin = getIntent().getExtras().getString("pin").toLowerCase();
        prosesTransaksi(ac, fb, produk, nomor);
    }
}
