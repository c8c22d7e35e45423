/*
 * When the network is up, fetches level settings for the session's "ac" value and stores them in
 * SessionStore. onHandleIntent launches an AsyncTask: the background step calls the API with the
 * LEVEL action, and the result step parses the JSON "levelx" array. Each parsed entry is saved
 * with status "1", while a parse error sets status "2".
 */
package com.jalravo;

import com.jalravo.utils.NetworkChecker;
import app.network.ApiClient2;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalravo.sms.ActionCodes;

public class ServiceLevel extends IntentService{

	SessionStore session;
	
	public ServiceLevel () {
		super(ServiceLevel.class.getSimpleName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// With no connection nothing is fetched and the level status is left unchanged.
		if (new NetworkChecker(this).isConnected()) {
			syncLevels();
		}
		
	}
	
	private void syncLevels() {

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			protected String fetchLevels(String... params) {
				session 				=	new SessionStore(getApplicationContext());
	            HashMap<String, 
	            String> session_row 	= 	session.getUserDetails();
	            String kodeAgen = session_row.get("ac");
	            
				HashMap<String, String> data	= 	new HashMap<String, String>();
				// The "ac" value must be present in the session; trim removes surrounding spaces
				// before sending.
				data.put("a", kodeAgen.trim());
				data.put("aksi", ActionCodes.LEVEL);
				return (new ApiClient2()).request(data, getApplicationContext());
				
			}
			
			protected void storeLevels(String result) {
				super.onPostExecute(result);
				try {
					JSONObject json_data	= new JSONObject(result);
					JSONArray jsArray		= json_data.getJSONArray("levelx");
					// An empty "levelx" array saves nothing and leaves the status unchanged. Every
					// entry needs both "level" and "max_ld".
					for(int i=0; i<jsArray.length();i++){
						
						JSONObject json_data2 	= jsArray.getJSONObject(i);
						
						String level		 	= json_data2.getString("level");
						String maxLd      	= json_data2.getString("max_ld");
						
						session = new SessionStore(getApplicationContext());
                    	session.saveLevel(level, maxLd);
                    	session.setLevelStatus("1");
						
					}

				} catch (JSONException e) {
					// Reached for a non-JSON reply, a missing "levelx" array, or an entry without
					// one of its fields. Entries saved before the error keep their values.
					session = new SessionStore(getApplicationContext());
                	session.setLevelStatus("2");
				}
				
			}

			@Override
			protected String doInBackground(String... params) {
				return fetchLevels(params);
			}

			@Override
			protected void onPostExecute(String result) {
				storeLevels(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
		};
		task.execute();
	}


}
