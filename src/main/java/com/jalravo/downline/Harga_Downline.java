/*
 * Sets a downline's commission markup. The agent code can be prefilled from a "kd" extra. On
 * submit the amount chosen in the spinner is divided by 25 and put into an "INFO.Markup
 * code=amount" command, which is sent through Kirim with the entered number appended after a dot.
 * The command without the number is logged locally under "Level Downline".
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

public class Harga_Downline extends AppCompatActivity {


    Spinner nominalSpinner;
    Button submitButton;
    EditText numberField, agentField;
    /**
     * Text of the spinner's current item, set by the selection listener below.
     */
    String selectedNominal;

    /**
     * Logs the markup command, without the appended number, under "Level Downline" with the
     * current timestamp.
     */
    private void logTransaction(String pesan) {
        DatabaseHelper2 db = new DatabaseHelper2(getApplicationContext());
        db.getWritableDatabase();
        db.insertTransaction(pesan, "", "Level Downline", AppUtil.getTimestamp(), "");

    }


    /**
     * Hands the full command to the Kirim activity in the "formats" extra.
     */
    private void kirim(String formats) {
        Intent intent = new Intent(getApplicationContext(), Kirim.class);
        intent.putExtra("formats", formats);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.harga_downline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Setting Komisi Downline");


        submitButton = (Button) findViewById(R.id.button1);
        numberField = (EditText) findViewById(R.id.Nomer);
        agentField = (EditText) findViewById(R.id.k_agen);

        nominalSpinner = (Spinner) findViewById(R.id.pilihNominal);
        try {
            // A passed code longer than two characters is shown and locked so the user cannot
            // change it. If no extras were passed, the exception is swallowed and the field stays
            // editable.
            if (getIntent().getExtras().getString("kd").length() > 2) {
                agentField.setText(getIntent().getExtras().getString("kd"));
                agentField.setEnabled(false);
                numberField.setFocusable(true);

            }
        } catch (Exception e) {

        }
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
                String number = numberField.getText().toString();
                String kodeAgen = agentField.getText().toString();
                String nominal;

                // Unlike registration there is no "pilih" branch: "0" stays "0", and any other
                // choice is divided by 25, so "100" becomes "4".
                if (selectedNominal.equals("0")) {
                    nominal = "0";
                } else {
                    nominal = String.valueOf(Integer.parseInt(selectedNominal) / 25);

                }


                // For example, code "A12", amount "100" and number "0812" give "INFO.Markup
                // A12=4", which is sent as "INFO.Markup A12=4.0812".
                String request = "INFO.Markup " + kodeAgen + "=" + nominal;
                try {
                    // The number, agent code and amount must all be non-empty before anything is
                    // sent.
                    if (number.length() > 0 && "INFO".length() > 0
                            && kodeAgen.length() > 0
                            && nominal.length() > 0) {

                        kirim(request + "." + number);

                        // Logged after the send is started, and without the number suffix.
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
     * All menu items act as back, including the up arrow.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return true;
    }


}
