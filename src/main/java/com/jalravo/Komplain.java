/*
 * Support-ticket form that limits the message to 150 characters and shows a live count. Send
 * builds "info.<message>.<number>" and passes it to Kirim, then closes the form. Sending needs
 * both the number and the message to be non-empty.
 */
package com.jalravo;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.koneksi.Kirim;

public class Komplain extends AppCompatActivity {
	Button sendButton;

	EditText nomerField;

	EditText messageField;

	private void launchKirim(String formats) {
		Intent intent = new Intent(Komplain.this, Kirim.class);
		intent.putExtra("formats", formats);
		startActivity(intent);
		// Finishing here means back from the next screen skips this already-sent form.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.komplain);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Tiket Support");

		sendButton = (Button)findViewById(R.id.button1);

		nomerField = (EditText)findViewById(R.id.Nomer);
		messageField = (EditText)findViewById(R.id.isi_kmp);
		// The LengthFilter stops input beyond 150 characters, so the counter never shows more than
		// 150/150.
		messageField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(150)});

		final TextView countView = (TextView) findViewById(R.id.count);
		messageField.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Repeats the count from onTextChanged. Both set the same value from the field's
				// full text.
				int len = messageField.getText().toString().length();
				countView.setText(len+"/150");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int len = messageField.getText().toString().length();
				countView.setText(len+"/150");
				// The toast fires on every change that leaves the text at 150 characters, such as
				// the keystroke that reaches the limit.
				if (messageField.getText().toString().length() >= 150) {
					Toast.makeText(getApplicationContext(), "Maximal pesan hanya 150 karekter", Toast.LENGTH_SHORT).show();
				} 
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String nomer = nomerField.getText().toString();
				String pesan = messageField.getText().toString();
				String katakunci = "info";
				// The message sits between the keyword and the number, and any dots inside it are
				// kept. For example, message "error" and number 0812 give "info.error.0812".
				String formats = katakunci+"."+pesan+"."+nomer;

				try {
					// katakunci is constant, so only an empty number or an empty message leads to
					// the toast.
					if (nomer.length() > 0 && katakunci.length() > 0 && pesan.length() > 0) {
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
	 * Any menu item, including the up arrow, goes back and is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		onBackPressed();
		return true;
	}
}
