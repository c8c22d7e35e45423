/*
 * Collects a destination number, an agent code and an on/off choice, builds a dot-separated
 * request from them, hands it to the Kirim activity and records it through DatabaseHelper2.
 * onCreate binds the views, can pre-fill and lock the agent code from the "kd" extra, and keeps
 * the spinner choice in selectedStatus. The button listener reads all three values when it is
 * clicked. The Up arrow in the action bar goes to onOptionsItemSelected, which acts like Back.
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

public class Status_Downline extends AppCompatActivity {
    EditText numberInput, agentCode;
    Button button;
    Spinner statusSpinner;
    String selectedStatus;

    /**
     * Stores the request as a transaction of type "status downline" with the current timestamp;
     * callers pass it without the destination number.
     */
    private void logStatus(String format) {
        DatabaseHelper2 dbHelper = new DatabaseHelper2(getApplicationContext());
        dbHelper.getWritableDatabase();
        dbHelper.insertTransaction(format, "", "status downline", AppUtil.getTimestamp(), "");
    }

    /**
     * The complete request reaches Kirim in the "formats" extra.
     */
    private void sendRequest(String format) {
        Intent i = new Intent(getApplicationContext(), Kirim.class);
        i.putExtra("formats", format);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.status_downline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Aktif/Nonaktif Downline");
        button = (Button) findViewById(R.id.button1);
        numberInput = (EditText) findViewById(R.id.Nomer);
        agentCode = (EditText) findViewById(R.id.k_agen);
        statusSpinner = (Spinner) findViewById(R.id.spinner1);

        // If there are no extras, getExtras() returns null and the call throws; the exception is
        // swallowed and the field stays editable. A "kd" of three or more characters is shown and
        // locked, and one of two characters or fewer is ignored.
        try {
            String kodeDownline = getIntent().getExtras().getString("kd");
            if (kodeDownline.length() > 2) {
                agentCode.setText(kodeDownline);
                agentCode.setEnabled(false);
            }
        } catch (Exception e) {
        }

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored in a field because the click listener reads it later; it stays null until
                // the spinner reports a selection.
                selectedStatus = String.valueOf(parent.getSelectedItem());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomorTujuan = numberInput.getText().toString();
                String kodeAgen = agentCode.getText().toString();
                // Any item whose text is not "aktif", in any letter case, maps to "off", so
                // statusValue is never empty.
                String statusValue = selectedStatus.toLowerCase().equals("aktif") ? "on" : "off";

                // Example: status "Aktif", agent "AB12" and number "0812" give "on.AB12" here,
                // "on.AB12.0812" sent to Kirim, and "on.AB12" logged.
                String formatStatus = statusValue + "." + kodeAgen;

                try {
                    if (nomorTujuan.length() > 0 && kodeAgen.length() > 0 && statusValue.length() > 0) {
                        sendRequest(formatStatus + "." + nomorTujuan);
                        logStatus(formatStatus);
                    } else {
                        Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Data diisi Dengan Benar", Toast.LENGTH_SHORT).show();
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
