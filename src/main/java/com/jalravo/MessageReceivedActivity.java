/*
 * Shows the text from the launching intent's "pesan" extra in the result view, leaving the view
 * unchanged when that extra is null or empty, and finishes the activity when back is pressed.
 */
package com.jalravo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

public class MessageReceivedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_result);

		super.onCreate(savedInstanceState);

		TextView result = (TextView) findViewById(R.id.result);

		Bundle extras = getIntent().getExtras();

		String pesan = extras.getString("pesan");

		if (pesan != null) {

			if (pesan != null && pesan.length() > 0) {

				result.setText(pesan);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
