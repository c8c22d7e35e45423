/*
 * Collects a phone number and a value for kagen, sends "idweb*<kagen>*<phone>" through Kirim, and
 * records the request as a "webrep" transaction row. Any menu item, including the up arrow,
 * behaves like Back.
 */
package com.jalravo;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalravo.database.DatabaseHelper2;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;

public class Registrasi_webreport extends AppCompatActivity{

    EditText phoneInput, agentCodeInput;
    Button submitButton;

    /**
     * The helper is closed in finally, so it is released even when the insert throws.
     */
    private void saveWebreportRequest(String text) {
        DatabaseHelper2 helper2 = new DatabaseHelper2(getApplicationContext());
        try {
            helper2.getWritableDatabase();
            helper2.insertTransaction(text,"","webrep", AppUtil.getTimestamp(), "");
        } finally {
            helper2.close();
        }
    }
    
    private void sendToKirim(String text) {
    	Intent kirim = new Intent(getApplicationContext(), Kirim.class);
        kirim.putExtra("formats", text);
        startActivity(kirim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registrasi_webreport);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        setTitle("Registrasi Webreport");

        submitButton = (Button) findViewById(R.id.button1);
        
        phoneInput = (EditText) findViewById(R.id.Nomer);
        
        agentCodeInput = (EditText) findViewById(R.id.k_agen);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	String nohp = phoneInput.getText().toString();
                String kagen  = agentCodeInput.getText().toString();
                // Example: kagen "A01" and phone "0812" send "idweb*A01*0812" to Kirim, but only
                // "idweb*A01" is saved. Both fields must be non-empty or a toast asks for complete
                // data.
                String text = "idweb"+"*"+kagen;
                try {
                    if (nohp.length() > 0 && "idweb".length() > 0 && kagen.length() > 0) {
                    	sendToKirim(text+"*"+nohp);
                    	saveWebreportRequest(text);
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
    	// Every menu item is handled as Back, and returning true marks it consumed.
    	onBackPressed();
    	return true;
    }
}
