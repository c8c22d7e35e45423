/*
 * Builds a balance-check command from the number the user types and passes it to Kirim as the
 * "formats" extra. An empty number is rejected with a toast, and any menu item acts as back.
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

import com.jalravo.koneksi.Kirim;

public class Cek_Saldo extends AppCompatActivity {
	Button sendButton;

	EditText nomerField;

	/**
	 * Puts the command under the "formats" key. Unlike Komplain, this screen does not finish, so
	 * back returns to the filled form.
	 */
	private void launchKirim(String formats) {
		Intent intent = new Intent(this, Kirim.class);
		intent.putExtra("formats", formats);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cek_saldo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Cek Saldo & Komisi");

		sendButton = (Button)findViewById(R.id.button1);
		nomerField = (EditText)findViewById(R.id.Nomer);

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String nomer = nomerField.getText().toString();
				String katakunci = "S";
				// The command is the fixed keyword, a dot, then the number exactly as typed. For
				// example, 0812 gives "S.0812".
				String formats = katakunci+"."+nomer;

				try {
					// katakunci is a non-empty constant, so only an empty number leads to the
					// toast.
					if (nomer.length() > 0 && katakunci.length() > 0) {
						launchKirim(formats);
					} else {
						Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The up arrow enabled in onCreate, and any other menu item, goes back. Returning true marks
	 * the item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		onBackPressed();
		return true;
	}

}
