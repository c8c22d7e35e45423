/*
 * Builds a PIN-change command from new, confirm and old PIN fields and passes it to Kirim. New and
 * confirm must match after trimming, and the new and old PINs must be non-empty.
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

public class Ganti_Pin extends AppCompatActivity {
	Button saveButton;

	EditText newPinField;
	EditText confirmPinField;
	EditText oldPinField;

	private void launchKirim(String formats) {
		Intent intent = new Intent(getApplicationContext(), Kirim.class);
		intent.putExtra("formats", formats);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ganti_pin);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Ubah PIN Transaksi");

		saveButton = (Button)findViewById(R.id.button1);

		newPinField = (EditText)findViewById(R.id.pin_baru1);
		confirmPinField = (EditText)findViewById(R.id.pin_baru2);
		oldPinField = (EditText)findViewById(R.id.pin_lama);

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String newPin = newPinField.getText().toString().trim();
				String confirmPin = confirmPinField.getText().toString().trim();
				// Unlike the two new-PIN fields, the old PIN is not trimmed, so any surrounding
				// spaces are sent as typed.
				String oldPin = oldPinField.getText().toString();

				// This check runs before the emptiness check, so two empty new-PIN fields pass
				// here and are caught below.
				if(!newPin.equals(confirmPin)){
					Toast.makeText(Ganti_Pin.this, "PIN BARU TIDAK SAMA", 
							Toast.LENGTH_SHORT).show();
				}
				else {
					String katakunci = "Gpin";
					// The order is keyword, new PIN, then old PIN. For example, new 1234 and old
					// 9999 give "Gpin.1234.9999".
					String formats = katakunci+"."+newPin+"."+oldPin;

					try {
						// confirmPin needs no separate test because at this point it equals
						// newPin.
						if (newPin.length() > 0 && oldPin.length() > 0 && katakunci.length() > 0) {
							launchKirim(formats);
						} else {
							Toast.makeText(getBaseContext(), "Mohon Data Dilengkapi.", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getBaseContext(), "Mohon Data Diisi Dengan Benar", 
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * Every menu item, including the up arrow, goes back.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		onBackPressed();
		return true;
	}
}
