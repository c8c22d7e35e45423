/*
 * Reads the "aksi" and "respon" extras and shows one matching transaction dialog, untitled and not
 * cancelable. "byrtrf", "dialog_perulangan_transfer_uang" and "dialogcek2" build a dialog that the
 * shared code at the end shows. "trxdouble" builds and shows its own dialog inside a try block,
 * and any other value returns without showing a dialog.
 */
package com.jalravo.hutang;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.RepeatConfirmDialog;
import app.dialog.RepeatOfferDialog;
import app.dialog.TransferDialog;
import app.dialog.PaymentDialog;

import app.resources2.IdsA;

// handle dialog-dialog yg berhubungan dengan transaksi
public class HanldeDialogCekTrxActivity extends AppCompatActivity {

    /**
     * Both are taken straight from the launching intent's extras; respon is passed unchanged into
     * whichever dialog is built.
     */
    String respon, aksi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdsA.activity_handle_dialog_cek_trx);

        // __________ dapatkan respon lalu buka dialog code
        respon = getIntent().getStringExtra("respon");
        aksi = getIntent().getStringExtra("aksi");

        Dialog dialog;
        // aksi is compared case-insensitively, and the extra must be present, since calling
        // equalsIgnoreCase on null throws.
        if (aksi.equalsIgnoreCase("byrtrf")) {
            dialog = new TransferDialog(HanldeDialogCekTrxActivity.this, getSupportFragmentManager(), respon);
        } else {
            if (aksi.equalsIgnoreCase("trxdouble")) {
                // Any exception while building or showing this dialog is caught and ignored, and
                // the method returns without reaching the shared show code.
                try {
                    // The "nominal" extra goes in as jenisTransfer.
                    String kodeProduk = getIntent().getStringExtra("kodeProduk");
                    String nomorTujuan = getIntent().getStringExtra("nomorTujuan");
                    String jenisTransfer = getIntent().getStringExtra("nominal");
                    dialog = new RepeatConfirmDialog(HanldeDialogCekTrxActivity.this, getSupportFragmentManager(),
                            respon, kodeProduk,
                            nomorTujuan, "TRANSAKSI DOUBLE", jenisTransfer);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.show();
                } catch (Exception e) {
                    String error = e + "!1";
                }
                return;
            } else if (aksi.equalsIgnoreCase("dialog_perulangan_transfer_uang")) {
                String configKey = getIntent().getStringExtra("key_json_1");
                // The "key_json_1" extra is passed to RepeatOfferDialog along with respon.
                dialog = new RepeatOfferDialog(HanldeDialogCekTrxActivity.this,
                        getSupportFragmentManager(), respon, configKey, "TRANSAKSI DOUBLE");
            } else if (aksi.equalsIgnoreCase("dialogcek2")) {
                String namaProvider = getIntent().getStringExtra("rek");
                // Re-reads the same "respon" extra already read above, so the value does not
                // change.
                respon = getIntent().getStringExtra("respon");
                String key_json_1 = getIntent().getStringExtra("key_json_1");
                String responBodyJson = getIntent().getStringExtra("ResponBodyJson");
                dialog = new PaymentDialog(HanldeDialogCekTrxActivity.this,
                        getSupportFragmentManager(),
                        respon, namaProvider, "ppob", key_json_1, responBodyJson);
            } else {
                // Any unmatched value, such as "bagikan", returns here, leaving only the activity
                // layout on screen.
                return;
            }

        }
        // The no-title feature must be requested before show(), and setCancelable(false) means
        // only the dialog's own controls can close it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
    }
}
