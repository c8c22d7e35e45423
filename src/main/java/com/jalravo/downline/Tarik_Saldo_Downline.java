/*
 * Builds a request from a destination number, an amount and an agent code, records it through
 * DatabaseHelper2 and then hands it to the Kirim activity. A ThousandSeparatorWatcher is attached
 * to the amount field, and the click handler passes the field's text through stripSeparators
 * before building the request. The agent code can be pre-filled and locked from the "kd" extra,
 * and the Up arrow acts as Back.
 */
package com.jalravo.downline;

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
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;

public class Tarik_Saldo_Downline extends AppCompatActivity {
    EditText numberInput, agentCode, nominalInput;
    Button button;

    /**
     * Stored with type "Tarik Downline" and the current timestamp; callers pass it without the
     * destination number.
     */
    private void logTransaction(String format) {
        DatabaseHelper2 dbHelper = new DatabaseHelper2(getApplicationContext());
        dbHelper.getWritableDatabase();
        dbHelper.insertTransaction(format, "", "Tarik Downline", AppUtil.getTimestamp(), "");
    }

    private void sendRequest(String format) {
        Intent i = new Intent(getApplicationContext(), Kirim.class);
        i.putExtra("formats", format);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tarik_saldo_downline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Tarik Saldo Downline");

        button = (Button) findViewById(R.id.button1);
        numberInput = (EditText) findViewById(R.id.Nomer);
        agentCode = (EditText) findViewById(R.id.kode_agen);
        nominalInput = (EditText) findViewById(R.id.nominal);
        nominalInput.addTextChangedListener(new ThousandSeparatorWatcher(nominalInput));

        // The code is written to the field whatever its length, so a short "kd" still pre-fills
        // it, and only one longer than two characters also locks the field. A missing extras
        // bundle throws, and the exception is ignored.
        try {
            String kodeDownline = getIntent().getExtras().getString("kd");
            agentCode.setText(kodeDownline);
            if (kodeDownline.length() > 2) {
                agentCode.setText(kodeDownline);
                agentCode.setEnabled(false);
                nominalInput.setFocusable(true);
            }
        } catch (Exception e) {
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomorTujuan = numberInput.getText().toString();
                String nominal = ThousandSeparatorWatcher.stripSeparators(nominalInput.getText().toString());
                String agentCodeText = agentCode.getText().toString();
                // The amount is prefixed with a minus sign. Example: amount "10000", agent "AB12"
                // and number "0812" give "TD.-10000.AB12.0812".
                String formatMessage = "TD.-" + nominal + "." + agentCodeText + "." + nomorTujuan;

                try {
                    // The "TD" length test is on a constant and always passes, so only the three
                    // inputs decide. The record is written before Kirim is started.
                    if (nomorTujuan.length() > 0 && "TD".length() > 0 && agentCodeText.length() > 0 && nominal.length() > 0) {
                        logTransaction("TD.-" + nominal + "." + agentCodeText);
                        sendRequest(formatMessage);
                    } else {
                        Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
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
