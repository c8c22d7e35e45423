/*
 * Builds a screen that transfers balance to a downline agent code and passes the request to kirim
 * as a dot-separated command. onCreate can lock the agent code from the "kd" extra. It then
 * installs the submit listener and sets up the account field and switch from the value
 * UserSessionHelper stores. On submit a history row is written and kirim is started. The stored
 * and sent command strings put the amount and the code in different orders.
 */
package com.jalravo.menu_akun.downline;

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

import app.database.DatabaseHelper;
import app.dialog.InfoDialog;
import resources.Layouts;
import app.resources2.ResourceIds;
import resources.Strings;

import com.jalravo.kirim;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

public class transferSaldo extends AppCompatActivity {

    EditText amountInput,accountInput,agentCodeInput;
    Button submitButton;
    /**
     * Stored with each history record to tag it as coming from this screen.
     */
    String tagName = "transferSaldo";

    /**
     * Starts kirim with the full command in the "formats" extra.
     */
    private void openKirim(String formats) {
        Intent pindah = new Intent(getApplicationContext(), kirim.class);
        pindah.putExtra("formats", formats);
        startActivity(pindah);
    }

    /**
     * materi is the amount as typed, separators included; the destination code is upper-cased in
     * the history message.
     */
    private void saveHistory(String formats, String tujuan, String materi) {
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        dbHelper.getWritableDatabase();
        String tanggal = DateUtils.formatDateSpaced();
        dbHelper.insertTransaction(this.getTitle().toString(), formats, tujuan, "Transfer Saldo", tanggal, "", "Anda transfer saldo ke "+tujuan.toUpperCase()+" sebesar Rp. "+materi, this.tagName, "!favorit, !proses");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(Layouts.saldo_downline);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle("Transfer Saldo Downline");

        submitButton = (Button) this.findViewById(ResourceIds.submit_button);
        accountInput = (EditText) this.findViewById(ResourceIds.account_input);
        agentCodeInput = (EditText) this.findViewById(ResourceIds.destination_input);
        amountInput = (EditText) this.findViewById(ResourceIds.amount_input);
        // The watcher formats the amount as it is typed; submit strips the separators before
        // building the command.
        amountInput.addTextChangedListener(new ThousandSeparatorWatcher(amountInput));
        TextView amountLabel = (TextView)findViewById(ResourceIds.amount_label);
        amountLabel.setText("Nominal Transfer (Rp)");

        TextView destinationLabel = (TextView)findViewById(ResourceIds.destination_label);
        destinationLabel.setText("Kode agen");

        try {
            Intent intent = getIntent();
            String kode = intent.getStringExtra("kd") ;
            // The extra is written into the field before any check; only a code longer than two
            // characters locks the field.
            agentCodeInput.setText(kode);
            if (kode != null && kode.length()>2) {
                agentCodeInput.setText(kode);
                agentCodeInput.setEnabled(false);
                amountInput.setFocusable(true);
            }
        } catch (Exception ex) {}

        //listeners
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nominal, tujuan, commandPrefix,command, enip;

                enip = accountInput.getText().toString();
                nominal = amountInput.getText().toString();
                nominal = ThousandSeparatorWatcher.stripSeparators(nominal);
                tujuan = agentCodeInput.getText().toString();
                commandPrefix = "TD.";
                // In the sent command the amount comes straight after "TD.", ahead of the agent
                // code.
                command =  commandPrefix + nominal +".";

                try {
                    // Each part only has to be non-empty.
                    if (enip.length() > 0 && tujuan.length() > 0 && nominal.length() > 0){
                        // For code AG01, amount 100000 and account 1234, history stores
                        // "TD.AG01.100000" while kirim receives "TD.100000.AG01.1234".
                        saveHistory(commandPrefix+tujuan+"."+nominal,tujuan,amountInput.getText().toString());
                        openKirim(command+tujuan+"."+enip);
                    } else {
                        Dialog dialog = new InfoDialog(transferSaldo.this, "Mohon data dilengkapi","Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        SwitchCompat accountSwitch = (SwitchCompat) this.findViewById(ResourceIds.account_switch);
        UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());

        try {
            // With no stored account value, the session is switched to entering it per
            // transaction.
            if (sessionHelper.getEnip() == null) {
                sessionHelper.setEnipStatus(true);
            }
            // In entry mode, or with nothing stored, the field starts empty and the switch on;
            // otherwise the stored account is shown locked.
            if (sessionHelper.isEnipAplikasi() || sessionHelper.getEnip() == null) {
                accountInput.setText("");
                accountInput.setVisibility(View.VISIBLE);
                accountSwitch.setChecked(true);
            } else {
                accountInput.setEnabled(false);
                accountInput.setFocusable(false);
                accountInput.setText(sessionHelper.getEnip());
                accountInput.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            accountInput.setText("");
            accountInput.setVisibility(EditText.VISIBLE);
            accountSwitch.setChecked(true);
        }

        // Registered after the setChecked calls above, so that initial setup does not fire this
        // listener or its dialogs.
        accountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            private void showStatusDialog(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(transferSaldo.this);
                builder.setMessage(status.equalsIgnoreCase("on") ? 
                    getResources().getString(Strings.switch_on_info) : 
                    getResources().getString(Strings.switch_failed_info));
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch only acts when the field holds more than two characters; otherwise
                // the switch_failed_info dialog is shown and the switch is forced back on.
                if (accountInput.getText().toString().length() > 2) {
                    // On: unlocks and clears the field and clears the stored value, so each
                    // transfer needs the account typed in.
                    if (isChecked) {
                        accountInput.setClickable(true);
                        accountInput.setFocusableInTouchMode(true);
                        accountInput.setEnabled(true);
                        accountInput.setFocusable(true);
                        accountInput.setVisibility(EditText.VISIBLE);
                        accountInput.setText("");
                        
                        sessionHelper.setEnipStatus(true);
                        sessionHelper.saveEnip("");
                        accountSwitch.setEnabled(true);
                    } else {
                        // Off: locks the field, shows the switch_on_info message, and saves its
                        // text as the stored account with setEnipStatus(false).
                        accountInput.setEnabled(false);
                        accountInput.setFocusable(false);
                        showStatusDialog("on");
                        accountInput.setVisibility(EditText.VISIBLE);
                        
                        sessionHelper.setEnipStatus(false);
                        sessionHelper.saveEnip(accountInput.getText().toString());
                        accountInput.setText(accountInput.getText().toString());
                    }
                } else {
                    showStatusDialog("gagal");                            
                    accountSwitch.setChecked(true);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
