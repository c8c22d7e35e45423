/*
 * Sends balance to another member. It reads the amount, destination number and PIN, and builds a
 * dot-separated command string. Before handing that command to the kirim activity, it records the
 * transaction in the local database. The check button follows the same path with a "csal." command
 * that carries no amount. A switch, backed by UserSessionHelper, decides whether the PIN is saved
 * in the session and prefilled, locked, on later visits.
 */
package com.jalravo.produk_transfer_saldo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.jalravo.kirim;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.InfoDialog;

import java.sql.SQLException;

import app.res.Ids;
import app.res.Layouts;
import app.res.Strings;

public class transferSaldoMember extends AppCompatActivity {
    EditText amountInput, phoneInput, pinInput;
    Button submitButton, checkButton;
    String menuName = "transferSaldo";

    /**
     * Opens the database helper and counts the transactions matching the given string. A
     * SQLException is treated as a count of 0 rather than thrown.
     */
    private int queryCount(String format) {
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.getWritableDatabase();
        int count;
        try {
            count = db.countTransactions(format);
        } catch (SQLException ignored) {
            count = 0;
        }
        return count;
    }

    /**
     * The command travels to kirim in the "formats" extra, with "pindahHalaman" set to false.
     */
    private void openConfirmation(String formats) {
        Intent intent = new Intent(getApplicationContext(), kirim.class);
        intent.putExtra("formats", formats);
        intent.putExtra("pindahHalaman", false);
        startActivity(intent);
    }

    /**
     * Writes one history row with the activity title, the PIN-free id, the destination and a
     * readable description built from the amount as typed. The menuName tag and the "!favorit,
     * !proses" flags are stored alongside it.
     */
    private void saveTransfer(String id, String number, String nominal) {
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        db.getWritableDatabase();
        String date = DateUtils.formatDateSpaced();

        db.insertTransaction(
                getTitle().toString(),
                id,
                number,
                "Transfer Saldo",
                date,
                "",
                "Anda transfer saldo ke " + number.toUpperCase() + " sebesar Rp. " + nominal,
                menuName,
                "!favorit, !proses"

        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Close keyboard on first load
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(Layouts.transferSaldo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Kirim Saldo");

        // UI Binding
        submitButton = findViewById(Ids.btnTransfer);
        checkButton = findViewById(Ids.btnCheck);
        pinInput = findViewById(Ids.inputPin);
        phoneInput = findViewById(Ids.inputNumber);
        amountInput = findViewById(Ids.inputNominal);
        // The watcher inserts thousand separators while typing, so the raw text must be stripped
        // before it goes into a command.
        amountInput.addTextChangedListener(new ThousandSeparatorWatcher(amountInput));
        TextView amountLabel = findViewById(Ids.labelNominal);
        amountLabel.setText("Nominal Transfer (Rp)");

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String pin = pinInput.getText().toString();
                String nominal = amountInput.getText().toString();
                // Only digits should reach the command. For example, amount 50000, number 0812 and
                // PIN 1234 give "TD.50000.0812.1234".
                nominal = ThousandSeparatorWatcher.stripSeparators(nominal);
                String number;
                number = phoneInput.getText().toString();
                String code = "TD."+nominal+"."+number+"."+pin;
                try {
                    // All three fields must be non-empty. An empty field shows an info dialog
                    // instead of sending anything.
                    if (pin.length() > 0 &&  number.length() > 0 && nominal.length() > 0) {
                        // The stored id leaves out the PIN, so the PIN is never written to the
                        // history. The description keeps the formatted amount text.
                        saveTransfer("TD." + nominal + "." + number, number, amountInput.getText().toString());
                        openConfirmation(code);
                    } else {
                        Dialog d = new InfoDialog(transferSaldoMember.this, "Mohon data dilengkapi", "Upss");
                        // The title feature has to be requested before show(), or the call fails
                        // once the window exists.
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.show();
                    }
                } catch (Exception e) {
                    // Any exception from saving or starting kirim ends in this toast, and nothing
                    // is retried.
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String pin = pinInput.getText().toString();
                String nominal = amountInput.getText().toString();
                String number = phoneInput.getText().toString();
                queryCount(number);
                String code = "csal."+number+"."+pin;
                try {
                    // Unlike transfer, a check needs only the PIN and the number. The amount may
                    // be empty and is passed to the description unchanged.
                    if (pin.length() > 0 && number.length() > 0) {
                        saveTransfer("csal." + number, number, nominal);
                        openConfirmation(code);
                    } else {
                        Dialog d = new InfoDialog(transferSaldoMember.this, "Mohon data dilengkapi", "Upss");
                        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        d.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        SwitchCompat swicth_enip = findViewById(Ids.switchPin);
        final UserSessionHelper sessionManager = new UserSessionHelper(getApplicationContext());
        try {
            // With no stored PIN, the status is forced to true, which sends the branch below to
            // the empty, editable field.
            if(sessionManager.getEnip() == null) {
                sessionManager.setEnipStatus(true);
            }

            // The field is locked and prefilled only when saving is active (status false) and a
            // stored PIN exists. Every other case, including an exception, leaves the field empty
            // with the switch checked.
            if(sessionManager.isEnipAplikasi() == false && sessionManager.getEnip() != null) {
                pinInput.setEnabled(false);
                pinInput.setFocusable(false);
                pinInput.setText(sessionManager.getEnip());

                pinInput.setVisibility(View.VISIBLE);
            } else {
                pinInput.setText("");
                pinInput.setVisibility(View.VISIBLE);
                // This runs before the listener is attached below, so setting the switch here
                // triggers no dialog and no session writes.
                swicth_enip.setChecked(true);
            }
        } catch (Exception e) {
            pinInput.setText("");
            pinInput.setVisibility(View.VISIBLE);
            swicth_enip.setChecked(true);
        }


        swicth_enip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A toggle takes effect only when the PIN field holds more than 2 characters.
                // Otherwise a failure notice is shown and the switch is forced back to checked.
                if (pinInput.getText().toString().length() > 2) {
                    // Checked means the PIN is not kept. The field is unlocked and cleared, and
                    // the stored PIN is overwritten with an empty string.
                    if (b) {
                        pinInput.setClickable(true);
                        pinInput.setFocusableInTouchMode(true);
                        pinInput.setEnabled(true);
                        pinInput.setFocusable(true);

                        pinInput.setVisibility(View.VISIBLE);
                        pinInput.setText("");
                        sessionManager.setEnipStatus(true);
                        sessionManager.saveEnip("");

                        swicth_enip.setEnabled(true);
                    } else {
                        // Unchecked locks the field and stores the typed PIN as the session PIN,
                        // so the next visit prefills it.
                        pinInput.setEnabled(false);
                        pinInput.setFocusable(false);
                        showInfo("on");

                        pinInput.setVisibility(View.VISIBLE);

                        sessionManager.setEnipStatus(false);
                        sessionManager.saveEnip(pinInput.getText().toString());
                        pinInput.setText(pinInput.getText().toString());
                    }
                } else {
                    showInfo("gagal");
                    swicth_enip.setChecked(true);
                }
            }

            // The "on" status picks the saved message, and any other status picks the failure
            // message.
            private void showInfo(String status) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(transferSaldoMember.this);
                // set pesan dari dialog
                alertDialog.setMessage(status.equalsIgnoreCase("on") ? getResources().getString(Strings.pinSavedInfo) : getResources().getString(Strings.pinFailedInfo));
                alertDialog.setNegativeButton("TUTUP",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        });

    }

    /**
     * Every menu item, including the up arrow, is handled as a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
