/*
 * Serves two modes chosen by the "x" extra. In the transfer mode it builds a "TD" request from
 * amount, agent code and destination number, logs it and hands it to the Kirim activity. In the
 * "favorit" mode only the agent code and the save button remain visible, and the save button opens
 * Aksi_Favorite with a template. Both buttons read the fields when clicked. The amount field has a
 * ThousandSeparatorWatcher, and its text goes through stripSeparators before use. Up acts as Back.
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

import com.jalravo.Favorit.Aksi_Favorite;
import com.jalravo.R;
import com.jalravo.database.DatabaseHelper2;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;

public class Transfer_Downline extends AppCompatActivity {
    Button button, saveButton;
    EditText numberInput, nominalInput, agentCode;

    /**
     * Stored with type "Transfer Downline" and the current timestamp; the caller passes the
     * request without the destination number.
     */
    private void logTransaction(String format) {
        DatabaseHelper2 dbHelper = new DatabaseHelper2(getApplicationContext());
        dbHelper.getWritableDatabase();
        dbHelper.insertTransaction(format, "", "Transfer Downline", AppUtil.getTimestamp(), "");
    }

    /**
     * Passes the template in the "simpan" extra. In "favorit" mode this screen finishes after
     * starting Aksi_Favorite, so going back from there does not return here.
     */
    private void openFavorite(String format, String source) {
        Intent fav = new Intent(this, Aksi_Favorite.class);
        fav.putExtra("simpan", format);
        startActivity(fav);
        if (source.equals("favorit")) {
            finish();
        }
    }

    private void sendRequest(String format) {
        Intent i = new Intent(getApplicationContext(), Kirim.class);
        i.putExtra("formats", format);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tansfer_downline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Transfer Downline");

        button = (Button) findViewById(R.id.button1);
        numberInput = (EditText) findViewById(R.id.Nomer);
        nominalInput = (EditText) findViewById(R.id.nominal);
        nominalInput.addTextChangedListener(new ThousandSeparatorWatcher(nominalInput));
        agentCode = (EditText) findViewById(R.id.k_agen);
        saveButton = (Button) findViewById(R.id.simpan);

        // Read outside the try below, so this line expects an extras bundle, and the equals checks
        // further down expect a non-null "x".
        final String source = getIntent().getExtras().getString("x");

        try {
            String kodeDownline = getIntent().getExtras().getString("kd");
            if (kodeDownline.length() > 2) {
                agentCode.setText(kodeDownline);
                agentCode.setEnabled(false);
                nominalInput.setFocusable(true);
            }
        } catch (Exception e) {
        }

        // In "favorit" mode the number field, the amount field and the send button are hidden; for
        // any other source the save button is made visible alongside the send path.
        if (source.equals("favorit")) {
            numberInput.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            nominalInput.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = "TD";
                String nomorTujuan = numberInput.getText().toString();
                String agentCodeText = agentCode.getText().toString();
                String nominal = ThousandSeparatorWatcher.stripSeparators(nominalInput.getText().toString());
                // Example: amount "10000", agent "AB12" and number "0812" give "TD.10000.AB12"
                // logged and "TD.10000.AB12.0812" sent. There is no minus sign, unlike the format
                // on the withdrawal screen.
                String formatMessage = id + "." + nominal + "." + agentCodeText;

                try {
                    if (id.length() > 0 && nominal.length() > 0 && agentCodeText.length() > 0 && nomorTujuan.length() > 0) {
                        sendRequest(formatMessage + "." + nomorTujuan);
                        logTransaction(formatMessage);
                    } else {
                        Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = "TD.";
                String agentCodeText = agentCode.getText().toString();
                // The template keeps the literal word "jumlah" in the amount position and ends
                // with a dot where the destination number would follow, e.g. "TD.jumlah.AB12.".
                // The id test is on a constant, so only the agent code decides.
                String param = id + "jumlah." + agentCodeText + ".";

                try {
                    if (id.length() > 0 && agentCodeText.length() > 0) {
                        openFavorite(param, source);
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
