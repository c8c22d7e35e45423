/*
 * Builds a screen for setting the price markup a downline agent gets, and passes the result to
 * kirim as a command string. The markup is offered as spinner steps from 0 to 825 in 25s. onCreate
 * reads the agent code and current markup from the launching intent, fills the spinner and
 * preselects the current step, then installs the submit and account-switch listeners. The spinner
 * listener keeps selectedMarkup current. The submit listener turns it into a step index, starts
 * kirim with the command plus the account value, and records the command in the transaction
 * history. The account field and switch share the value stored through UserSessionHelper.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import adapter.ProductSpinnerAdapter;

public class settingKomisi extends AppCompatActivity {

    EditText accountInput,agentCodeInput;
    Spinner markupSpinner;
    Button submitButton;
    /**
     * Backing list shared with the spinner adapter; items are added after the adapter is attached,
     * so the adapter has to be told of the change.
     */
    ArrayList markupItems = new ArrayList();
    /**
     * Digits of the item currently shown in the spinner; only the selection listener sets it, and
     * submit reads it.
     */
    String selectedMarkup;
    /**
     * Stored with each history record to tag it as coming from this screen.
     */
    String tagName = "settingKomisi";

    /**
     * Starts kirim with the full command in the "formats" extra; this screen only builds the
     * string and passes it on.
     */
    private void openKirim(String formats) {
        Intent pindah = new Intent(getApplicationContext(), kirim.class);
        pindah.putExtra("formats", formats);
        startActivity(pindah);
    }

    /**
     * Writes one history row per submission under the screen title; formats is the command without
     * the account suffix, and materi is the markup in rupiah, shown after "Rp. +".
     */
    private void saveHistory(String formats, String tujuan, String materi) {
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        dbHelper.getWritableDatabase();
        String tanggal = DateUtils.formatDateSpaced();
        dbHelper.insertTransaction(this.getTitle().toString(), formats, tujuan, "Selisih Harga Downline", tanggal, "", "Merubah selisih harga downline menjadi Rp. +"+materi, this.tagName, "!favorit, !proses");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(Layouts.setting_komisi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle("Setting Komisi Downline");

        submitButton = (Button) this.findViewById(ResourceIds.submit_button);
        accountInput = (EditText) this.findViewById(ResourceIds.account_input);
        agentCodeInput = (EditText) this.findViewById(ResourceIds.destination_input);
        markupSpinner = (Spinner) findViewById(ResourceIds.markup_spinner);

        Intent intent = getIntent();
        // "kd" preloads the agent code; "selisih" is the agent's current markup, which may carry
        // non-digit characters.
        String kode = intent.getStringExtra("kd");

        String selisih = intent.getStringExtra("selisih");

        // Keeps only digits, so "Rp 150" becomes "150".
        if (selisih != null) {
            selisih = selisih.replaceAll("[^0-9]","");
        }

        TextView destinationLabel = (TextView)findViewById(ResourceIds.destination_label);
        TextView markupLabel = (TextView)findViewById(ResourceIds.markup_label);
        destinationLabel.setText("Kode Agen");
        markupLabel.setText("Pilih Selisih Harga (Rp)");

        // A code passed in is locked, so the command always targets that agent.
        if (kode != null){
            agentCodeInput.setText(kode);
            agentCodeInput.setEnabled(false);
            accountInput.setFocusable(true);
        }

        // Populate spinner
        ProductSpinnerAdapter markupAdapter = new ProductSpinnerAdapter(this, Layouts.spinner_item, markupItems);
        markupSpinner.setAdapter(markupAdapter);
        // Adds 34 items: 0, 25, 50 up to 825. The item at index n shows n*25, and both the
        // preselection and the submit division rely on that.
        for (int i = 0; i <= 825; i += 25) {
            ProductItem singleItem = new ProductItem();
            singleItem.setJudul(Integer.toString(i));
            if (i == 0) {
                singleItem.setJudul("0");
            }
            markupItems.add(singleItem);                    
            
            // The adapter is refreshed once, after the last item, rather than after each add.
            if (i == 825) {
                markupAdapter.notifyDataSetChanged();
            }
        }

        // Maps the rupiah markup back to its index by dividing by the step: "150" gives 150 / 25 =
        // 6, the item showing 150. A value between steps rounds down, so 160 also selects index 6.
        if (markupItems.size() > 0 && selisih != null) {
            int markupValue = Integer.parseInt(selisih);
            markupSpinner.setSelection(markupValue / 25);
        }

        // Set up spinner item selection listener
        markupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                View rootView = selectedItemView.getRootView();
                rootView.findViewById(ResourceIds.item_container).setPadding(0, 0, 0, 0);

                // Looking up the title inside the spinner itself finds the view shown as the
                // current selection; only its digits are kept.
                TextView titleView = (TextView) parentView.findViewById(ResourceIds.item_title);
                String selectedItem = titleView.getText().toString();
                if (selectedItem.length() > 0) {
                    selectedMarkup = selectedItem.replaceAll("[^0-9]","");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        //listeners
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enip, nominal, tujuan, keyn,command;

                enip = accountInput.getText().toString();
                tujuan = agentCodeInput.getText().toString();

                // The command carries the step count, not rupiah: "150" becomes 150 / 25 = 6,
                // while "0" is passed through unchanged.
                nominal = selectedMarkup;
                if (!selectedMarkup.equals("0")) {
                    int i = Integer.parseInt(selectedMarkup);
                    int k = 25;
                    i = i/k;
                    nominal = String.valueOf(i);
                }

                keyn = "INFO.Markup ";
                // For agent AG01 and markup 150 this builds "INFO.Markup AG01=6".
                command =  keyn + tujuan + "="+nominal;

                try {
                    // All three parts must be non-empty. kirim receives the command with "." and
                    // the account value appended, while the history keeps the command alone
                    // together with the rupiah amount.
                    if (enip.length() > 0 && tujuan.length() > 0 && nominal.length() > 0){
                        openKirim(command+"."+enip);
                        saveHistory(command,tujuan,selectedMarkup);
                    } else {
                        Dialog dialog = new InfoDialog(settingKomisi.this, "Mohon data dilengkapi","Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        SwitchCompat accountSwitch = (SwitchCompat) this.findViewById(ResourceIds.account_switch);
        RelativeLayout extraLayout = (RelativeLayout) this.findViewById(ResourceIds.extra_layout);
        extraLayout.setVisibility(View.GONE);

        UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());

        try {
            // With no stored account value, the session is switched to entering it per
            // transaction.
            if (sessionHelper.getEnip() == null) {
                sessionHelper.setEnipStatus(true);
            }
            // In entry mode, or with nothing stored, the field starts empty and the switch on;
            // otherwise the stored account is shown, and on this screen the field stays editable.
            if (sessionHelper.isEnipAplikasi() || sessionHelper.getEnip() == null) {
                accountInput.setText("");
                accountInput.setVisibility(View.VISIBLE);
                accountSwitch.setChecked(true);
            } else {
                accountInput.setText(sessionHelper.getEnip());
                accountInput.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            accountInput.setText("");
            accountInput.setVisibility(EditText.VISIBLE);
            accountSwitch.setChecked(true);
        }

        // Registered after the setChecked calls above, so that initial setup does not trigger this
        // listener or its dialogs.
        accountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            private void showStatusDialog(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(settingKomisi.this);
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
                    // On: clears both the field and the stored value, so each transaction needs
                    // the account typed in.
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
                        // Off: locks the field, shows the switch_on_info message, and saves the
                        // field's text as the stored account with setEnipStatus(false).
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
