/*
 * Builds a screen that withdraws balance from a downline's phone number and passes the request to
 * kirim as a dot-separated command. onCreate reads optional extras for repeat mode and a prefilled
 * number. It then installs the submit listener and the account switch, which read and write the
 * account value kept by UserSessionHelper. On submit, a history count for the destination gives a
 * sequence number, a history row is written, and kirim is started with the command. The history
 * rows written here are what countTransactions is asked about on later submits.
 */
package com.jalravo.menu_akun.downline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import java.sql.SQLException;

public class tarikSaldo extends AppCompatActivity {
    EditText phoneInput,amountInput,accountInput;
    Button submitButton;
    /**
     * Set from the "aksi" extra; when true, each sent command is prefixed with a sequence number.
     */
    boolean repeatMode = false;
    String tagName = "tarikSaldo";

    /**
     * Asks DatabaseHelper how many history records match the given formats string. An SQLException
     * is swallowed and counts as zero, so the sequence then starts at 1.
     */
    private int countTransactions(String formats) {
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        dbHelper.getWritableDatabase();
        int count = 0;
        try {
            count = dbHelper.countTransactions(formats);
        } catch (SQLException e) {}
        return count;
    }

    private void openKirim(String formats) {
        Intent pindah = new Intent(getApplicationContext(), kirim.class);
        pindah.putExtra("formats", formats);
        startActivity(pindah);
    }

    /**
     * materi is the amount as typed, separators included, so the history message shows the
     * formatted figure; the destination is upper-cased in the message.
     */
    private void saveHistory(String formats, String tujuan, String materi) {
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        dbHelper.getWritableDatabase();
        String tanggal = DateUtils.formatDateSpaced();
        dbHelper.insertTransaction(this.getTitle().toString(), formats, tujuan, "Tarik Saldo", tanggal, "", "Anda menarik sadlo dari "+tujuan.toUpperCase()+" sebesar Rp. "+materi, this.tagName, "!favorit, !proses");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(Layouts.saldo_downline);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle("Tarik Saldo Downline");

        submitButton = (Button) this.findViewById(ResourceIds.submit_button);
        accountInput = (EditText) this.findViewById(ResourceIds.account_input);
        phoneInput = (EditText) this.findViewById(ResourceIds.destination_input);
        amountInput = (EditText) this.findViewById(ResourceIds.amount_input);
        // The watcher formats the amount as it is typed; submit strips the separators again before
        // building the command.
        amountInput.addTextChangedListener(new ThousandSeparatorWatcher(amountInput));
        TextView amountLabel = (TextView)findViewById(ResourceIds.amount_label);
        amountLabel.setText("Nominal Tarik (Rp)");

        try {
            Intent intent = getIntent();
            String extra_aksi = intent.getStringExtra("aksi") ;
            // Only "perulangan", in any letter case, turns on repeat mode; a missing extra leaves
            // it off.
            if (extra_aksi != null && extra_aksi.equalsIgnoreCase("perulangan")) {
                repeatMode = true;
            }
        } catch (Exception e) {}

        try {
            Intent intent = getIntent();
            String extra_no = intent.getStringExtra("no") ;
            // A number of eight or more characters is filled in and locked. A shorter or missing
            // number leaves the field editable for numeric entry with a "Nomor Hp" hint.
            if (extra_no != null) {
                if (extra_no.length() >= 8){
                    phoneInput.setText(extra_no);
                    if (extra_no.length()>2) {
                        phoneInput.setText(extra_no);
                        phoneInput.setEnabled(false);
                        amountInput.setFocusable(true);
                    }
                } else {
                    phoneInput.setHint("Nomor Hp");
                    phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    amountInput.setFocusable(true);
                }
            } else {
                phoneInput.setHint("Nomor Hp");
                phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                amountInput.setFocusable(true);
            }
        } catch (Exception ex) {}

        //listeners
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tarik, tarik_kirim, tujuan, nominal, keyn, keyn_kirim, counter, enip;

                enip = accountInput.getText().toString();
                nominal = amountInput.getText().toString();
                nominal = ThousandSeparatorWatcher.stripSeparators(nominal);
                tujuan = phoneInput.getText().toString();

                keyn = "TARIK.";
                keyn_kirim = "TARIK.";
                // Computed before saveHistory below, so the current submission is not yet
                // included: with two matching records the counter is 3.
                counter = Integer.toString(countTransactions(keyn + tujuan) + 1); // next sequence number for this destination
                
                // The history copy leaves out the account and the sequence number. The sent copy
                // appends the account and, in repeat mode, starts with the counter, e.g.
                // "3.TARIK.0812345678.50000.1234" against a stored "TARIK.0812345678.50000".
                tarik = keyn + tujuan + "." + nominal;
                String pengulanganPrefix = repeatMode ? counter + "." : "";
                tarik_kirim = pengulanganPrefix + keyn_kirim + tujuan + "." + nominal+"."+enip;

                try {
                    // The database count above runs even when this check fails; the check only
                    // requires each part to be non-empty.
                    if (enip.length() > 0 && tujuan.length() > 0 && nominal.length() > 0){
                        // History is written before kirim starts, so if starting kirim throws, the
                        // record is already saved and the toast below is shown.
                        saveHistory(tarik,tujuan,amountInput.getText().toString());
                        openKirim(tarik_kirim);
                    } else {
                        Dialog dialog = new InfoDialog(tarikSaldo.this, "Mohon data dilengkapi","Upss");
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
        RelativeLayout extraLayout = (RelativeLayout) this.findViewById(ResourceIds.extra_layout);
        // The extra layout section is hidden on this screen.
        extraLayout.setVisibility(View.GONE);

        try {
            // With no stored account value, the session is switched to entering it per
            // transaction.
            if (sessionHelper.getEnip() == null) {
                sessionHelper.setEnipStatus(true);
            }
            // In entry mode, or with nothing stored, the field starts empty and the switch on;
            // otherwise the stored account is shown locked, so it is sent unchanged.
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
                AlertDialog.Builder builder = new AlertDialog.Builder(tarikSaldo.this);
                builder.setMessage(status.equalsIgnoreCase("on")?getResources().getString(Strings.switch_on_info):getResources().getString(Strings.switch_failed_info));
                builder.setNegativeButton("TUTUP",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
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
                    // withdrawal needs the account typed in.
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
                        // Off: locks the field, shows the switch_on_info message, and stores the
                        // field's text as the account with setEnipStatus(false).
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
