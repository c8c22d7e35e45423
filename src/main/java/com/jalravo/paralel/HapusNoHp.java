/*
 * Asks for a PIN and a phone number, builds an "HNO" command from them and hands it to the Kirim
 * activity for sending, then writes the command to local history through DatabaseHelper2. The
 * button listener checks that both fields are non-empty before anything happens. The PIN is
 * appended only to the sent copy. Any exception raised along that path is turned into a generic
 * toast.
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

public class HapusNoHp extends AppCompatActivity {
    Button button;
    EditText inputPin, noHp;

    /**
     * Stores one history row of type "hapus nomor" stamped with AppUtil's current timestamp,
     * passing empty strings for the two remaining fields.
     */
    private void simpanRiwayat(String formats) {
        DatabaseHelper2 db = new DatabaseHelper2(getApplicationContext());
        db.getWritableDatabase();
        db.insertTransaction(formats, "", "hapus nomor", AppUtil.getTimestamp(), "");

    }

    /**
     * Kirim does the actual sending and receives the complete command under the "formats" extra.
     */
    private void kirimData(String formats) {
        Intent kirim = new Intent(getApplicationContext(), Kirim.class);
        kirim.putExtra("formats", formats);
        startActivity(kirim);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hapus_no_hp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Hapus No HP Paralel");

        button = (Button) findViewById(R.id.button1);
        inputPin = (EditText) findViewById(R.id.Nomer);
        noHp = (EditText) findViewById(R.id.no_hp);


        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String formatKirim;
                String pin = inputPin.getText().toString();
                String nomorHp = noHp.getText().toString();
                String kodePerintah = "HNO";

                // Example: number 08123 and PIN 1234 give "HNO.08123" here, and "HNO.08123.1234"
                // as the string passed to Kirim.
                formatKirim = "HNO." + nomorHp;
                try {
                    if (pin.length() > 0) {
                        if (kodePerintah.length() > 0) {
                            if (nomorHp.length() > 0) {
                                // the PIN is sent but not kept in the history record
                                kirimData(formatKirim + "." + pin);
                                // History is written after Kirim has been started, so a row is
                                // recorded for every command handed over.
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
                    // Exceptions from Kirim startup or the database insert end here, leaving the
                    // form unchanged.
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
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
