/*
 * Lets the user enter a commission amount to exchange, prefilled from the session balance, and
 * opens a CommissionExchangeDialog with that amount when the send button is pressed.
 */
package com.jalravo.menu_akun;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.R;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

public class akunTukarKomisi extends AppCompatActivity implements DialogInterface.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_akun_tukar_komisi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Tukar Komisi");

        Button sendData = (Button) findViewById(R.id.btnSend);
        final EditText editText = (EditText) findViewById(R.id.etKomisi);
        // The watcher inserts thousand separators as the user types; they are stripped again
        // before the amount is handed to the dialog.
        editText.addTextChangedListener(new ThousandSeparatorWatcher(editText));
        UserSessionHelper sessionHelper = new UserSessionHelper(this);

        // Prefill rule: with a network connection the balance is always shown. Offline, it is
        // shown only when the stored online mode is null or is "online" or "online2" ignoring
        // case; otherwise the field starts empty.
        if (sessionHelper.getSaldo() != null) {
            NetworkChecker networkChecker = new NetworkChecker(this);
            if (!networkChecker.isConnected()) {
                String online = sessionHelper.getOnlineMode();
                if (online != null
                        && !online.equalsIgnoreCase("online")
                        && !online.equalsIgnoreCase("online2")) {
                    editText.setText("");
                } else {
                    // Every non-digit character is removed before formatting, so a stored value
                    // like "Rp 1.250.000" becomes "1250000".
                    editText.setText(CurrencyFormatter.formatAmountString(sessionHelper.getSaldo().replaceAll("[^0-9]", "")));
                }
            } else {
                editText.setText(CurrencyFormatter.formatAmountString(sessionHelper.getSaldo().replaceAll("[^0-9]", "")));
            }
        }

        // Puts the cursor after the last character so typing continues from the prefilled amount.
        editText.setSelection(editText.getText().toString().length());

        sendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new CommissionExchangeDialog(akunTukarKomisi.this, ThousandSeparatorWatcher.stripSeparators(editText.getText().toString()));
                // Not cancelable, so back presses and outside taps do not close it and it can only
                // be left through its own controls.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int pilih) {

    }

    /**
     * Every menu item, not only Up, just goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        onBackPressed();
        return true;
    }
}
