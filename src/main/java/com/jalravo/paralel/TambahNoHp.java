/*
 * Asks for a PIN and a parallel number, builds a "TNO" command from them and hands it to the Kirim
 * activity for sending, then logs the command in local history through DatabaseHelper2. The button
 * listener requires both fields to be non-empty. The PIN is appended only to the sent copy. Any
 * exception in that path ends in a generic toast instead.
 */
package com.jalravo.paralel;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalravo.R;
import com.jalravo.database.DatabaseHelper2;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;

public class TambahNoHp extends AppCompatActivity {
    Button button;
    EditText inputPin, noParalel;

    /**
     * Stores one history row of type "tambah nomor" with the current timestamp from AppUtil and
     * empty strings in the other two fields.
     */
    private void simpanRiwayat(String formats) {
        DatabaseHelper2 db = new DatabaseHelper2(getApplicationContext());
        db.getWritableDatabase();
        db.insertTransaction(formats, "", "tambah nomor", AppUtil.getTimestamp(), "");
    }

    /**
     * Kirim performs the delivery and reads the full command from the "formats" extra.
     */
    private void kirimData(String formats) {
        Intent kirim = new Intent(getApplicationContext(), Kirim.class);
        kirim.putExtra("formats", formats);
        startActivity(kirim);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paralel_no_hp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Tambah Paralel No HP");
        button = (Button) findViewById(R.id.button1);
        inputPin = (EditText) findViewById(R.id.Nomer);
        noParalel = (EditText) findViewById(R.id.no_paralel);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String formatKirim;
                String pin = inputPin.getText().toString();
                String nomorParalel = noParalel.getText().toString();
                String kodePerintah = "TNO";

                // Example: parallel number 08567 and PIN 4321 produce "TNO.08567" here, and
                // "TNO.08567.4321" as the string given to Kirim.
                formatKirim = kodePerintah + "." + nomorParalel;
                try {
                    if (pin.length() > 0) {
                        if (kodePerintah.length() > 0) {
                            if (nomorParalel.length() > 0) {
                                // the PIN is sent but not kept in the history record
                                kirimData(formatKirim + "." + pin);
                                // History is written only after Kirim has been launched, and the
                                // stored command has no PIN.
                                simpanRiwayat(formatKirim);
                            } else {
                                Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Exceptions from launching Kirim or writing history land here, and the inputs
                    // are kept for another try.
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
