/*
 * Shows one button that asks Kirim to handle the fixed request "ldl", passed as the "formats"
 * extra. No user input is read.
 */
package com.jalravo;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jalravo.koneksi.Kirim;

public class Lihat_Daftar_Downline extends AppCompatActivity {
    Button btnSubmit;

    /**
     * Same hand-off as in Konfirm_Deposit, with the extra name written as a literal that must
     * match the key Kirim reads.
     */
    private void sendRequest(String format) {
        Intent i = new Intent(getApplicationContext(), Kirim.class);
        i.putExtra("formats", format);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lihat_daftar_downline);

        btnSubmit = (Button) findViewById(R.id.button1);

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request has no parameters, so the same string is sent on every click.
                String kode = "ldl";

                try {

                    if (kode.length() > 0) {
                        sendRequest(kode);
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

}
