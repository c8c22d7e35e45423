/*
 * Shows a dialog where the user exchanges commission for an amount. The amount comes prefilled
 * from the caller and gets thousand separators while typed. On submit the amount is parsed, saved
 * as a local transaction, and passed as "TUKAR.<amount>" to the kirim activity, which is started
 * from the owning activity. Empty or unparsable input shows a message instead. The dialog closes
 * after either outcome.
 */
package com.jalravo.menu_akun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalravo.kirim;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ThousandSeparatorWatcher;

import app.database.DatabaseHelper;

import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

public class CommissionExchangeDialog extends Dialog {
    Activity activity;
    /**
     * Category value attached to every transaction this dialog saves.
     */
    String category = "tukarKomisi";
    /**
     * Unformatted amount from the caller, formatted once into the input field in onCreate.
     */
    private String amount;

    public CommissionExchangeDialog(akunTukarKomisi activity, String amount) {
        super(activity, IdsD.dialog_theme);
        this.activity = activity;
        this.amount = amount;
    }

    /**
     * Starts kirim from the owning activity, not the dialog, with the request text in the
     * "formats" extra.
     */
    private void openKirimActivity(String formats) {
        Intent intent = new Intent(activity, kirim.class);
        intent.putExtra("formats", formats);
        activity.startActivity(intent);
    }

    /**
     * Opens a new DatabaseHelper on each call. Stores one record whose description states the
     * exchanged nominal, tagged with this dialog's category and the text "!favorit, proses".
     */
    private void saveCommissionTransaction(String service, String nominal) {
        DatabaseHelper db = new DatabaseHelper(getContext());
        db.getWritableDatabase();
        String keterangan = "Anda menukarkan komisi anda sebesar Rp. " + nominal;
        db.insertTransaction("Tukar Komisi", service, "", "Penukaran Komisi", DateUtils.formatDateSpaced(), "", keterangan, category, "!favorit, proses");
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(IdsA.dialog_tukar_komisi);
        Button submitButton = (Button) findViewById(ResourceIds.btn_tukar);
        final EditText nominal = (EditText) findViewById(ResourceIds.input_nominal);
        nominal.setText(CurrencyFormatter.formatAmountString(amount));
        // Puts the cursor after the prefilled amount so typing continues at its end.
        nominal.setSelection(nominal.getText().toString().length());
        ImageView closeButton = (ImageView) findViewById(ResourceIds.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Added after the prefill, so the watcher formats only the user's later edits.
        nominal.addTextChangedListener(new ThousandSeparatorWatcher(nominal));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (nominal.getText().toString().length() > 0) {
                    // Separators are stripped before parsing; for example, 50000 gives
                    // "TUKAR.50000". An amount above 2147483647, or one with other non-digits,
                    // is rejected with a message.
                    int nominalInt;
                    try {
                        nominalInt = Integer.parseInt(ThousandSeparatorWatcher.stripSeparators(nominal.getText().toString()));
                    } catch (NumberFormatException e) {
                        showToast("Nominal tidak tersedia");
                        dismiss();
                        return;
                    }
                    String komisi = "TUKAR." + nominalInt;
                    // The record is saved before kirim starts, so it exists even if starting that
                    // screen throws.
                    saveCommissionTransaction(komisi, String.valueOf(nominalInt));
                    openKirimActivity(komisi);
                } else {
                    // Empty input saves nothing and only shows a message before the dialog closes.
                    showToast("Nominal tidak tersedia");
                }
                dismiss();
            }
        });
    }
}
