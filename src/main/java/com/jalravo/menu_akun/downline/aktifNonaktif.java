/*
 * Provides the form that switches a downline agent on or off by sending a short dot-separated
 * command to the kirim activity and logging it. The agent code can come prefilled and locked from
 * the "kd" extra, and the status comes from a two-item spinner. The reference code field follows
 * the same stored-enip rules and switch behaviour as the new-agent form, sharing its state through
 * UserSessionHelper. On submit, the status, agent code and reference code are joined and passed as
 * the "formats" extra.
 */
package com.jalravo.menu_akun.downline;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

import com.jalravo.kirim;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import adapter.ProductSpinnerAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseHelper;

import java.util.ArrayList;

import com.jalravo.R;

public class aktifNonaktif extends AppCompatActivity {
    Button btnSubmit;
    Spinner spinnerStatus;
    /**
     * Title of the selected spinner item, "Aktif" or "Non Aktif", read on submit.
     */
    String status;
    EditText etReferensi, etKodeAgen;
    ArrayList listStatus = new ArrayList<ProductItem>();
    String tag = "downline";

    /**
     * Passes the command to kirim under the "formats" key.
     */
    private void openKirimActivity(String data){
        Intent intent = new Intent(getApplicationContext(), kirim.class);
        intent.putExtra("formats", data);
        startActivity(intent);
    }
    /**
     * The description upper-cases the agent code and names the new state as on or off.
     */
    private void saveStatusLog(String data, String ka, String status) {
        DatabaseHelper itemDB = new DatabaseHelper(getApplicationContext());
        itemDB.getWritableDatabase();
        String tgl = DateUtils.formatDateSpaced();
        itemDB.insertTransaction(this.getTitle().toString(), data, ka, "Status Downline", tgl, "", "Merubah status " +  ka.toUpperCase() + " menjadi " + status, tag, "!favorit, !proses");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_aktif_nonaktif);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.setTitle("Aktif/Nonaktif Downline");

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        etReferensi = findViewById(R.id.et_kode_referensi_input);
        etKodeAgen = findViewById(R.id.et_kode_agen);
        spinnerStatus = (Spinner) findViewById(R.id.spinner_selisih);

        TextView tvKode = findViewById(R.id.tv_keterangan_kiri);
        TextView tvStatus = findViewById(R.id.tv_keterangan_kanan);
        tvKode.setText("Kode Agen");
        tvStatus.setText("Pilih Status");


        // A missing "kd" extra makes length() throw, which is caught, so the field stays editable;
        // codes of 2 characters or fewer also stay editable.
        try {
            Intent intent = getIntent();
            String kode_agen = intent.getStringExtra("kd");
            if (kode_agen.length() > 2) {
                etKodeAgen.setText(kode_agen);
                etKodeAgen.setEnabled(false);
            }
        }catch (Exception e){
        }

        ProductItem aktifItem = new ProductItem();
        ProductItem nonAktifItem = new ProductItem();
        aktifItem.setJudul("Aktif");
        nonAktifItem.setJudul("Non Aktif");

        // Order sets the spinner positions: Aktif is 0 and Non Aktif is 1.
        listStatus.add(aktifItem);
        listStatus.add(nonAktifItem);

        ProductSpinnerAdapter adapterStatus = new ProductSpinnerAdapter(this, R.layout.item_spinner_product, listStatus);
        spinnerStatus.setAdapter(adapterStatus);

        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                View errorView = view.getRootView().findViewById(R.id.tv_error_selisi);
                errorView.setPadding(0, 0, 0, 0);

                // Takes the title from the selected item's own view and stores it whole, without
                // stripping characters.
                TextView textview = (TextView) view.findViewById(R.id.product_item_page_product_title_tv);
                status = textview.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kode_ref = etReferensi.getText().toString();
                String kode_agen = etKodeAgen.getText().toString();
                // Only a case-insensitive match on "aktif" maps to "on"; "Non Aktif" and anything
                // else maps to "off".
                String sendSat = status.toLowerCase().equals("aktif") ? "on" : "off";

                // For example, agent AG1 and reference R9 give "on.AG1" and then "on.AG1.R9" for
                // kirim; the log stores the command without the reference.
                String data = sendSat + "." + kode_agen;

                try {
                    if (kode_ref.length() <= 0 || kode_agen.length() <= 0 || sendSat.length() <= 0) {
                        Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                    } else {
                        openKirimActivity(data + "." + kode_ref);
                        saveStatusLog(data, kode_agen, sendSat);
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Data diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        SwitchCompat switchCompat = findViewById(R.id.switch_enip);
        RelativeLayout rlEnip = findViewById(R.id.rl_enip);
        // The switch row is hidden, though its listener is still attached below.
        rlEnip.setVisibility(View.GONE);
        UserSessionHelper session = new UserSessionHelper(getApplicationContext());

        try {
            String enipValue = session.getEnip();

            // With no stored enip, the status is set so the editable branch below runs.
            if (enipValue == null) {
                session.setEnipStatus(true);
            }

            // When the code is app-managed or missing, the field is editable and empty; otherwise
            // it shows the stored code and is locked.
            if (session.isEnipAplikasi() || session.getEnip() == null) {
                etReferensi.setText("");
                etReferensi.setVisibility(View.VISIBLE);
                switchCompat.setChecked(true);
            } else {
                etReferensi.setEnabled(false);
                etReferensi.setFocusable(false);
                etReferensi.setText(session.getEnip());
                etReferensi.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            etReferensi.setText("");
            etReferensi.setVisibility(View.VISIBLE);
            switchCompat.setChecked(true);
        }

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Acts only when the field holds more than 2 characters; otherwise it shows the
                // invalid-code info and turns the switch back on.
                if (etReferensi.getText().toString().length() > 2){
                    // On clears the field and stored code and unlocks the field; off locks the
                    // field and saves the typed code with status false.
                    if (isChecked) {
                        etReferensi.setClickable(true);
                        etReferensi.setFocusableInTouchMode(true);

                        etReferensi.setEnabled(true);
                        etReferensi.setFocusable(true);

                        etReferensi.setVisibility(View.VISIBLE);
                        etReferensi.setText("");

                        session.setEnipStatus(true);
                        session.saveEnip("");
                        switchCompat.setEnabled(true);
                    }
                    else {
                        etReferensi.setEnabled(false);
                        etReferensi.setFocusable(false);
                        tampilkanInfoDialog("on");

                        etReferensi.setVisibility(View.VISIBLE);
                        session.setEnipStatus(false);
                        String enip = etReferensi.getText().toString();
                        session.saveEnip(enip);
                        etReferensi.setText(etReferensi.getText().toString());
                    }
                }
                else{
                    tampilkanInfoDialog("gagal");
                    switchCompat.setChecked(true);
                }
            }
            // "on" picks the saved-code message; any other value picks the invalid-code message.
            private void tampilkanInfoDialog(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(aktifNonaktif.this);
                String message = status.equalsIgnoreCase("on") ? getResources().getString(R.string.enip_saved_info) : getResources().getString(R.string.enip_invalid_info);
                builder.setMessage(message);
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home-up arrow, acts as back.
        onBackPressed();
        return true;
    }
}
