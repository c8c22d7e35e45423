/*
 * Handles a broadcast whose "format" extra has the form kode.nomor. It reduces the number to its
 * length and its last three characters, then sends these with the session's account value to the
 * server on a background thread. onReceive parses the extra on the main thread. sendNomorRequest
 * then starts an AsyncTask whose doInBackground builds the parameter map and calls ApiClient2.
 */
package com.jalravo.menu_akun.nomorTerdaftar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.network.ApiClient2;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class broadcastReceiverNomorParalel extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		String format=intent.getStringExtra("format");
		// Splits on dots, so "TNO.081234567890" gives kode "TNO" and nomor "081234567890". A null
		// extra makes the tokenizer throw, and fewer than two tokens makes nextToken throw
		// NoSuchElementException.
		StringTokenizer st=new StringTokenizer(format,".");
		String kode=st.nextToken();
		String nomor=st.nextToken();
		// The length is taken before trimming, so spaces around the number are counted. For
		// 081234567890, p is "12" and the last digits are "890". A trimmed number shorter than
		// three characters makes substring throw.
		String nomorLength=String.valueOf(nomor.length());
		String trimmedNomor=nomor.trim();
		int length=trimmedNomor.length();
		// last three digits of the number
		String lastDigits=trimmedNomor.substring(length-3, length);
		
		sendNomorRequest(kode, nomorLength, lastDigits, context);
	}
	
	
	private void sendNomorRequest(final String k, final String p, 
			final String n, final Context context){
		
		class RequestTask extends AsyncTask<String, String, String>{

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
			}
			
			@Override
			protected String doInBackground(String... arrs) {
				
				UserSessionHelper session = new UserSessionHelper(context);
				final String a = session.getAcUpper();

				Map<String, String> params = new HashMap<String, String>();
				params.put("a", a);
				// arrs holds k, p and n in the order that execute passes them.
				params.put("k", arrs[0]);
				params.put("p", arrs[1]);
				params.put("n", arrs[2]);
				params.put("aksi", AppConstants.hplist_aksi);

				return new ApiClient2().request(
						params,
						context
				);
			}
			
			@Override
			protected void onPostExecute(String result) {

				super.onPostExecute(result);
			}

		}
		new RequestTask().execute(k, p, n);
	}
	
}
