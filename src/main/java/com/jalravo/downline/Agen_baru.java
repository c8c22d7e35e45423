/*
 * Registers a new downline. The user fills in name, address, phone and PIN and picks an amount
 * from a spinner. On submit the amount is converted and a starred request string is built; that
 * request plus the PIN is handed to the Kirim activity. The request without the PIN is then logged
 * to the local transaction table under "Tambah Downline".
 */
package com.jalravo.downline;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalravo.R;
import com.jalravo.database.DatabaseHelper2;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;

public class Agen_baru extends AppCompatActivity {
    EditText nameField, addressField, phoneField, pinField;

    Button submitButton;
    /**
     * Text of the spinner's current item, updated by the selection listener; it stays null until
     * the spinner reports a selection.
     */
    String selectedNominal;
    Spinner nominalSpinner;

    /**
     * Stores only the request text, without the PIN, with the label "Tambah Downline" and the
     * current timestamp; the other two columns are left empty.
     */
    private void logTransaction(String pesan) {
        DatabaseHelper2 db = new DatabaseHelper2(getApplicationContext());
        db.getWritableDatabase();
        db.insertTransaction(pesan, "", "Tambah Downline", AppUtil.getTimestamp(), "");

    }

    /**
     * Passes the finished command to Kirim in the "formats" extra; Kirim does the actual sending.
     */
    private void kirim(String formats) {
        Intent intent = new Intent(this, Kirim.class);
        intent.putExtra("formats", formats);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agen_baru);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Pendaftaran Downline");
        nameField = (EditText) findViewById(R.id.nama);
        addressField = (EditText) findViewById(R.id.alamat);
        phoneField = (EditText) findViewById(R.id.nomor_hp);
        pinField = (EditText) findViewById(R.id.pin_anda);

        submitButton = (Button) findViewById(R.id.button1);

        nominalSpinner = (Spinner) findViewById(R.id.pilihNominal);

        // onNothingSelected leaves selectedNominal at its last value.
        nominalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedNominal = String
                        .valueOf(parent.getSelectedItem());


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String namaAgen = nameField.getText().toString();
                String alamatAgen = addressField.getText().toString();
                String hpAgen = phoneField.getText().toString();
                String nominal;

                // The amount is converted before the field check. "0" stays "0". A numeric choice
                // is divided by 25 with integer division, so "5000" becomes "200" and "30" becomes
                // "1". A label containing "pilih" is passed through unchanged.
                if (selectedNominal.equals("0")) {
                    nominal = "0";
                } else if (!selectedNominal.toLowerCase().contains("pilih")) {
                    nominal = String.valueOf(Integer.parseInt(selectedNominal) / 25);

                } else {
                    nominal = selectedNominal;
                }
                String pin = pinField.getText().toString();
                // For example, name "Budi", address "Jl Mawar", phone "0812" and amount "5000"
                // give "reg*Budi*Jl Mawar*0812*200".
                String request = "reg*" + namaAgen + "*" + alamatAgen + "*" + hpAgen + "*" + nominal;
                try {
                    // Every field and the converted amount must be non-empty; otherwise only a
                    // toast is shown and nothing is sent or logged.
                    if ("reg".length() > 0
                            && nominal.length() > 0
                            && namaAgen.length() > 0
                            && alamatAgen.length() > 0
                            && hpAgen.length() > 0 && pin.length() > 0) {

                        // The PIN is appended only to the sent command, so the logged copy below
                        // never contains it.
                        kirim(request + "*" + pin);

                        logTransaction(request);


                    } else {

                        Toast.makeText(getBaseContext(),
                                "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT)
                                .show();

                    }

                } catch (Exception e) {

                    Toast.makeText(getBaseContext(),
                            "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT)
                            .show();

                }
            }
        });
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, simply goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();

        return true;
    }

}
