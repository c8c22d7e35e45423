/*
 * Sends one text by SMS from a background IntentService and then returns the user to
 * MainActivity2. onHandleIntent takes the destination from the "server" extra or a fixed default,
 * and texts containing "DEP." go to a separate fixed number. Before sending, sendSms registers
 * receivers for the sent and delivered reports.
 */
package com.jalravo.koneksi;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.jalravo.Dialog_error;
import com.jalravo.MainActivity2;

public class Service_Kirim_SMS extends IntentService {

	public Service_Kirim_SMS() {
		super(Service_Kirim_SMS.class.getSimpleName());
	}

	/**
	 * Both receivers unregister themselves on their first broadcast, so each shows at most one
	 * report; they are registered before sendTextMessage so its reports find them.
	 */
	public void sendSms(String no, String body) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				Service_Kirim_SMS.this.unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					break;

				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(getBaseContext(), "Pesan Gagal Dikirim", Toast.LENGTH_SHORT)
							.show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(getBaseContext(), "Service Tidak Tersedia",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(getBaseContext(), "Terjadi Error PDU", Toast.LENGTH_SHORT)
							.show();
					break;
				// Radio-off and any result code not listed show no message.
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				Service_Kirim_SMS.this.unregisterReceiver(this);
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(), "Terkirim", Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getBaseContext(), "gagalkan", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(DELIVERED));

		// Closes the Kirim loading screen through its CloseReceiver before the send starts.
		sendBroadcast(new Intent("yourPackageName.ACTION_CLOSE"));
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(no, null, body, sentPI, deliveredPI);
			Intent intent = new Intent().setClass(this, MainActivity2.class);
			// CLEAR_TASK with NEW_TASK replaces the whole task with MainActivity2; NEW_TASK is
			// needed to start an activity from a service.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception ex) {
			// An exception from sendTextMessage or from starting MainActivity2 opens Dialog_error
			// instead, with "Gagal Terkirim" under the "kirim" extra.
			Intent intent = new Intent().setClass(this, Dialog_error.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("kirim", "Gagal Terkirim");
			startActivity(intent);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String format = intent.getStringExtra("format");
		String server = intent.getStringExtra("server");

		Log.e(server, format);
		// Only this branch swallows exceptions, such as a null format. The "DEP." match is
		// case-sensitive, so "dep.123" goes to the default number.
		if (server == null) {

			String smsnumber = "0810000000001".toString();
			try {
				if (format.contains("DEP.")) {
					sendSms("0810000000002", format);
				} else {
					sendSms(smsnumber, format);
				}
			} catch (Exception e) {

			}
		} else {
			String smsnumber = server.toString();
			// Here the stored server string is the destination number, and any exception leaves
			// onHandleIntent.
			if (format.contains("DEP.")) {
				sendSms("0810000000002", format);
			} else {
				sendSms(smsnumber, format);
			}
		}
	}

}
