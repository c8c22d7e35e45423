/*
 * A single screen that promotes account verification. onCreate builds the message from the app
 * name and wires the button to open mainVerifikasiKTP and close this screen. The up arrow only
 * closes it.
 */
package com.jalravo.verifikasiktp.benefit;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.R;
import com.jalravo.verifikasiktp.mainVerifikasiKTP;

/**
 * Opened from the verification banner of the account tab: tells what a verified account gets and
 * starts the KTP verification on "Verifikasi".
 */
public class BenefitVerifkyc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefit_verifkyc);
        // The action bar can be absent under a theme without one, so it is checked before the up
        // arrow is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Verifikasi Akun");

        TextView benefitText = (TextView) findViewById(R.id.benefitText);
        // The text is set in code from app_name, which replaces any text the layout holds.
        benefitText.setText("Verifikasi akun yuk, agar bisa akses semua menu dan produk " + getString(R.string.app_name));

        Button verifyButton = (Button) findViewById(R.id.btnVerifikasi);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BenefitVerifkyc.this, mainVerifikasiKTP.class));
                // finish() takes this screen off the back stack, so pressing back from the
                // verification screen skips it.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Handling it here returns to the
        // screen that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
