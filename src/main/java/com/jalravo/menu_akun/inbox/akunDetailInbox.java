package com.jalravo.menu_akun.inbox;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.R;

import app.database.InboxDatabase;

/**
 * One inbox message, opened from akunInbox with the extras "id" (row _id of tblinbox), "tanggal"
 * and "IdPesan". Shows the message text and date and stores the message as read.
 */
public class akunDetailInbox extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_detail);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		setTitle("Inbox Detail");

		int id = getIntent().getIntExtra("id", 0);
		String tanggal = getIntent().getStringExtra("tanggal");

		InboxDatabase inboxDatabase = new InboxDatabase(this);
		String isi = null;
		SQLiteDatabase db = inboxDatabase.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT isi FROM tblinbox WHERE _id = ?", new String[]{String.valueOf(id)});
		if (c.moveToFirst()) {
			isi = c.getString(0);
		}
		c.close();
		db.close();
		// akunInbox marks the item read only in its list; the stored row is marked here.
		inboxDatabase.markReadById(String.valueOf(id));

		TextView isiText = (TextView) findViewById(R.id.isi);
		TextView tanggalText = (TextView) findViewById(R.id.tanggalInbox);
		isiText.setText(isi);
		tanggalText.setText(tanggal);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
