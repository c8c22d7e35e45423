/*
 * Sends the "formats" command from the launching intent as an SMS, then replaces the task with
 * MainActivity2. The target number comes from the "server" entry in SessionStore, or a built-in
 * number when that entry is null. A command containing "DEP." always goes to its own fixed number.
 * Sending waits for the SEND_SMS permission. If the permission is missing, onCreate requests it,
 * and sendFormats runs from onRequestPermissionsResult once it is granted.
 */
package com.jalravo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.telephony.SmsManager;
import android.widget.Toast;

public class Kirim_Via_SMS extends Activity{

	/**
	 * Read once in onCreate and null when the session holds no "server" entry.
	 */
	String serverNumber;
	SessionStore settings;

	private void sendFormats() {
		if (serverNumber == null) {
			String nomer = "0810000000000".toString();
			Bundle extra = getIntent().getExtras();
			String formats = extra.getString("formats");

			try {
				// Matches "DEP." anywhere in the command, not only as a prefix.
				if(formats.contains("DEP.")){
					sendSmsMessage("0810000001",formats);
				}else{
					sendSmsMessage(nomer,formats);
				}
			} catch (Exception e) {
				Toast.makeText(this, "Pesan gagal dikirim", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				finish();
			}
		} else {
			String nomer = serverNumber.toString();
			Bundle extra = getIntent().getExtras();
			String formats = extra.getString("formats");
			if(formats.contains("DEP.")){
				sendSmsMessage("0810000001",formats);
			}else{
				sendSmsMessage(nomer,formats);
			}
		}
	}

	/**
	 * Checks only SEND_SMS and returns whether it is granted.
	 */
	private boolean hasSmsPermission() {
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS)
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		}

		return false;
	}

	/**
	 * Request code 1 must match the case in onRequestPermissionsResult, or the send never resumes.
	 */
	private void requestSmsPermission() {
		ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.SEND_SMS},
				1);
	}

	public void sendSmsMessage(String number, String message){
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// Both PendingIntents use request code 0 but carry different actions, so they stay
		// distinct broadcasts.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		//---when the SMS has been sent---
		getApplicationContext().registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				getApplicationContext().unregisterReceiver(this);
				// Only these three failure codes produce a toast. A successful send or any other
				// code shows nothing.
				switch (getResultCode())
				{
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(getBaseContext(), "Pesan Gagal Dikirim", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
				    Toast.makeText(getBaseContext(), "Terjadi Error PDU", Toast.LENGTH_SHORT).show();
				    break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
				    Toast.makeText(getBaseContext(), "Service Tidak Tersedia", Toast.LENGTH_SHORT).show();
				    break;
				}
			}
		}, new IntentFilter(SENT));

		//---when the SMS has been delivered---
		getApplicationContext().registerReceiver(new BroadcastReceiver(){
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				getApplicationContext().unregisterReceiver(this);
				switch (getResultCode())
				{
				// Delivery reports only OK or cancelled. Other result codes are ignored.
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(), "Terkirim", Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getBaseContext(), "gagalkan",Toast.LENGTH_SHORT).show();                        
					break;                        
				}
			}
		}, new IntentFilter(DELIVERED));        

		try {
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(number, null, message, sentPI, deliveredPI);
			Intent intent = new Intent().setClass(
					getApplicationContext(), MainActivity2.class);
			// CLEAR_TASK only takes effect together with NEW_TASK. It clears the current task so
			// MainActivity2 becomes its root, and this activity is removed without a finish call.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}catch (Exception e) {
			Toast.makeText(this, "Pesan gagal dikirim", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new SessionStore(getApplicationContext());
		serverNumber = settings.getUserDetails().get("server");
		if (!hasSmsPermission()) {
			requestSmsPermission();
			// Sending is deferred. It resumes only when the user grants the permission and the
			// result callback arrives.
			return;
		}
		sendFormats();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// An empty grantResults is treated the same as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendFormats();
			} else {
				// On denial nothing is sent and the activity stays open.
				Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak", 
						   Toast.LENGTH_SHORT).show();
			}
			return;
		}
		}
	}

}
