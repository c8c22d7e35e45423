/*
 * Fetches a user's points in the background. The service takes a kode extra from its intent and
 * hands it to an AsyncTask, but only when NetworkChecker reports a connection. The task sends
 * kode, the device ID and the point action through ApiClient2. It then parses the reply as a JSON
 * object holding a poin array and reads each entry's poin string, logging any parse or other
 * failure.
 */
package com.jalravo.ServicePoint;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jalravo.utils.NetworkChecker;
import app.network.ApiClient2;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.sms.ActionCodes;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LihatPoint extends IntentService {
    public LihatPoint(){
        // The simple class name becomes the name of the IntentService worker thread.
        super(LihatPoint.class.getSimpleName());
    }

    /**
     * kode may be null when the intent carried no such extra; it is passed through unchanged as
     * the request's code value.
     */
    private void fetchPoints(String kode){
        class PointTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                String deviceId = deviceIdProvider.getDeviceId();

                HashMap<String, String> hashValue = new HashMap<String, String>();
                hashValue.put(ActionCodes.CODE_KEY, params[0]);
                hashValue.put("a", deviceId);
                hashValue.put("aksi", ActionCodes.POINT_ACTION);

                ApiClient2 api = new ApiClient2();
                // Runs off the main thread; the returned response text becomes the argument of
                // onPostExecute.
                return api.request(hashValue, getApplicationContext());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String hasil) {
                super.onPostExecute(hasil);

                try {
                    // Example: {"poin":[{"poin":"10"}]} gives one loop pass reading "10"; a
                    // missing poin key or a non-object item raises JSONException.
                    JSONObject parent = new JSONObject(hasil);
                    JSONArray child = parent.getJSONArray("poin");

                    for (int i = 0; i < child.length(); i++) {
                        JSONObject item = child.getJSONObject(i);
                        String value = item.getString("poin");
                    }

                } catch (JSONException e) {
                    Log.e(LihatPoint.class.getSimpleName(), "Invalid point response", e);
                }
                catch (Exception e) {
                    Log.e(LihatPoint.class.getSimpleName(), "Point request failed", e);
                }
            }
        }
        PointTask task = new PointTask();
        task.execute(kode);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String kode = intent.getStringExtra("kode");
        NetworkChecker networkChecker = new NetworkChecker(this);
        // Without a connection the intent is dropped and no request is made.
        if (networkChecker.isConnected()){
            fetchPoints(kode);
        }
    }
}
