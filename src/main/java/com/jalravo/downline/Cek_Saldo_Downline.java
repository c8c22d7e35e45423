/*
 * Asks for a downline's balance by sending a dotted command built from the entered agent code and
 * the user's PIN. For example, code "A12" and PIN "1234" produce "Csal.A12.1234", which is passed
 * to the Kirim activity. Nothing is logged locally, and the command is sent only when both fields
 * are filled.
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
import com.jalravo.koneksi.Kirim;

public class Cek_Saldo_Downline extends AppCompatActivity {


    Button submitButton;
    EditText pinField, agentField;


    /**
     * Starts Kirim from the application context with the command in the "formats" extra.
     */
    private void kirim(String formats) {
        Intent intent = new Intent(getApplicationContext(), Kirim.class);
        intent.putExtra("formats", formats);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cek_saldo_downline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Lihat Saldo Downline");


        submitButton = (Button) findViewById(R.id.button1);
        pinField = (EditText) findViewById(R.id.p_anda);
        agentField = (EditText) findViewById(R.id.k_agen);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String pin = pinField.getText().toString();
                String kodeAgen = agentField.getText().toString();
                String request = "Csal." + kodeAgen + "." + pin;
                try {
                    // Both the PIN and the agent code must be non-empty; otherwise a toast asks
                    // for complete data.
                    if (pin.length() > 0 && "Csal".length() > 0
                            && kodeAgen.length() > 0) {

                        kirim(request);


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
     * Any menu item, including the up arrow, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();

        return true;
    }

}
