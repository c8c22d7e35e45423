/*
 * Runs its whole job once in onCreate. It sends a close broadcast and stops NotifyService, then
 * reads the stored setting from table tblalaram. If that value, with dashes removed, is "ON", it
 * shows the "kirim" extra. Text containing "service" is posted as a system notification. Any other
 * text appears in a modal dialog that closes the activity when dismissed. Any other setting value
 * finishes the activity at once.
 */
package com.jalravo;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.database.AppSettings;
import com.jalravo.koneksi.NotifyService;

import java.util.HashMap;

public class Dialog_error extends Activity {
	final Context context = this;
	AppSettings dbHelper;
	SQLiteDatabase db;
	/**
	 * Static, so it is shared by all instances. It holds the value column of the last row read in
	 * onCreate.
	 */
	public static String message;

	private void sendCloseBroadcast() {
		// The intent carries only an action and no extras, so receivers must match this exact
		// action string.
		Intent intent = new Intent("yourPackageName.ACTION_CLOSE");
		context.sendBroadcast(intent);
		Log.e("Dialog", "Keluar");
	}

	public void showReport(String message) {
		// The match is exact and case-sensitive. A null message throws here, and the try in
		// onCreate catches it.
		if (message.equals("ON")) {
			Bundle laporan = getIntent().getExtras();
			// Text to report, read from the "kirim" extra of the intent that started this
			// activity.
			String pesan = laporan.getString("kirim");

			// The check is case-sensitive and matches "service" anywhere in the text.
			if (pesan.contains("service") == true) {
				Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.iconn_utdxs);
				Resources res = getResources();
				Notification notification = new NotificationCompat.Builder(this)
						.setTicker(res.getString(R.string.notification_title))
						.setSmallIcon(R.drawable.iconn_utdx)
						.setLargeIcon(icon)
						.setContentTitle(res.getString(R.string.notification_title))
						.setColor(context.getResources().getColor(R.color.btn_logut_bg))
						.setContentText("Tidak dapat terhubung").setAutoCancel(true)
						.build();

				NotificationManager notificationManager =
						(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// The fixed id 0 replaces any earlier notification posted with id 0 instead of
				// adding another.
				notificationManager.notify(0, notification);
				// The notification path shows no screen of its own, so the activity closes right
				// after posting.
				finish();

			} else {
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.main_dialog);
				dialog.setTitle("Laporan");

				// set the custom dialog components - text and button
				TextView text = (TextView) dialog.findViewById(R.id.text);
				text.setText(pesan);
				Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});

				// Back and outside touches cannot close the dialog, so only the OK button
				// dismisses it and finishes the activity.
				dialog.setCancelable(false);
				dialog.show();
			}
		} else {
			// Reports are off: nothing is shown, so the screen closes.
			finish();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure here is swallowed so the service stop and the database read still run.
			sendCloseBroadcast();
		} catch (Exception e) {
			// a failed close broadcast is ignored
		}
		try {
			stopService(new Intent(getBaseContext(), NotifyService.class));
		} catch (Exception e) {
			Toast.makeText(this, "Upps Gagal Open Service", Toast.LENGTH_LONG).show();
		}
		dbHelper = new AppSettings(this);
		db = dbHelper.getWritableDatabase();
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = db.rawQuery("SELECT * FROM tblalaram", null);
		// Each row overwrites both keys in map, so after the loop map holds columns 1 and 2 of the
		// last row. With no rows, showReport is never called.
		if (cursor.moveToFirst()) {
			do {
				map.put("isi", cursor.getString(1));
				map.put("value", cursor.getString(2));
			} while (cursor.moveToNext());
			// Dashes are stripped before the comparison in showReport, so a stored "O-N" becomes
			// "ON".
			message = map.get("value").replace("-", "");

			try {
				showReport(message);
				Log.i("MyDialog", "[Menerima Pesan] TES");
			} catch (Exception e) {
				Log.i("MyDialog", "[Menerima Pesan] GAGAL");
			}
		}
		// Both are closed after showReport returns. The dialog's OK handler does not use them.
		cursor.close();
		db.close();
	}
}
