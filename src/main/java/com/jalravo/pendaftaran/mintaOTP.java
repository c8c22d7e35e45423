/*
 * OTP request screen: it receives the account phone number as the "hp" extra and shows it masked
 * in the instruction text. Two radio buttons let the user send the code to their own number or to
 * another one, and each swaps which input section is visible. Submitting builds a '#'-joined code
 * string and passes it, with a cost notice, to a non-cancelable PinConfirmDialog of type "sms".
 * The other button instead calls ShareHelper with help labels and opens the contact screen.
 */
package com.jalravo.pendaftaran;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.menu_akun.akunHubungiKami;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.CurrencyFormatter;

import app.dialog.PinConfirmDialog;

import resources.Ids;
import resources.Layouts;
import resources.Strings;

public class mintaOTP extends AppCompatActivity {

    public void showToast(String pesan) {
        Toast.makeText(this, pesan, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Request OTP");
        setContentView(Layouts.activity_minta_otp);
        final String hp = getIntent().getStringExtra("hp");
        Button mintaBTN = (Button) findViewById(Ids.selBTN);
        Button batalBTN = (Button) findViewById(Ids.batalBTN);
        final RadioButton pakeSendiri = (RadioButton) findViewById(Ids.send_self);
        final RadioButton pakeTujuan = (RadioButton) findViewById(Ids.send_dest);
        final LinearLayout secSendiri = (LinearLayout) findViewById(Ids.sec_send_self);
        final LinearLayout secTujuan = (LinearLayout) findViewById(Ids.sec_send_destination);
        final EditText nomorSendiri = (EditText) findViewById(Ids.no_send_self);
        final EditText nomorTujuan = (EditText) findViewById(Ids.no_send_dest);

        // Instruction text with the [nomor_hp] placeholder replaced by the phone number
        TextView txtLihatNoHp = (TextView) findViewById(Ids.txtLihatNoHp);
        String instruksiMintaOTP = getResources().getString(Strings.instruksiMintaOTP)
                .replace("[nomor_hp]", CurrencyFormatter.maskDigits(hp));
        txtLihatNoHp.setText(instruksiMintaOTP);

        // Only the checked transition changes visibility; the uncheck event of the other button is
        // ignored, so each button's own listener does the switch.
        pakeTujuan.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                secSendiri.setVisibility(View.GONE);
                secTujuan.setVisibility(View.VISIBLE);
            }
        });

        // Does not finish this activity: it passes help labels to ShareHelper and then opens
        // akunHubungiKami on top.
        batalBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareTextWithContext("Bantuan OTP", "Klik Bantuan OTP", "Minta OTP", mintaOTP.this);
                Intent intent = new Intent(mintaOTP.this, akunHubungiKami.class);
                startActivity(intent);
            }
        });

        pakeSendiri.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                secSendiri.setVisibility(View.VISIBLE);
                secTujuan.setVisibility(View.GONE);
            }
        });

        mintaBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the number and keycode from whichever radio button is checked: the own
                // number uses "loginapps" and another destination uses "loginapps2". With neither
                // checked, both stay null and the toast below is shown.
                String hptujuan = null;
                String keycode = null;
                if (pakeSendiri.isChecked()) {
                    hptujuan = nomorSendiri.getText().toString();
                    keycode = "loginapps";
                } else if (pakeTujuan.isChecked()) {
                    hptujuan = nomorTujuan.getText().toString();
                    keycode = "loginapps2";
                }
                // Also rejects an empty field. The text is not trimmed, so a lone space passes.
                if (hptujuan == null || hptujuan.length() <= 0) {
                    showToast("Isi tujuan");
                } else {
                    // Tandai kirim OTP via fitur Minta OTP
                    ShareHelper.shareTextWithContext("Minta OTP", "Kirim Ulang OTP", "Minta OTP", mintaOTP.this);
                    // Fields are joined with '#'; for example, keycode "loginapps", hp "0811" and
                    // own number "0822" give "loginapps#0811#0822".
                    String kodenya = keycode + "#" + hp + "#" + hptujuan;
                    String message = "Akan dikenakan biaya sms sesuai harga operator yang berlaku.\n"
                            + "Kode konfirmasi atau otp akan dikirim ke " + hptujuan;
                    PinConfirmDialog pinDialog = new PinConfirmDialog(mintaOTP.this, "Mengirim SMS", kodenya, message, "sms", "");
                    // The no-title feature has to be requested before show, and the dialog is
                    // non-cancelable, so back does not close it.
                    pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    pinDialog.setCancelable(false);
                    pinDialog.show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item goes back, and the event is reported as handled.
        onBackPressed();
        return true;
    }
}
