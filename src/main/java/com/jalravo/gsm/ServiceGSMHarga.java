/*
 * Requests prices for the given "hsl" and "hlr" values and passes each non-zero result to
 * MainGsmNew. onHandleIntent reads the "hsl", "hlr" and "urutan" extras and calls fetchPrices only
 * when NetworkChecker reports a connection. The task sends hsl and hlr with the device id, then
 * walks the "harga" array of the reply. Each entry whose "hj" is not "0" goes with its "poin" and
 * urutan to showTotalPrice, and the static MainGsmNew.pendingCode is set to hlr.
 */
package com.jalravo.gsm;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.network.ApiClient2;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.sms.ActionCodes;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGSMHarga extends IntentService {

    public ServiceGSMHarga() {
        super(ServiceGSM.class.getSimpleName());
    }

    /**
     * hsl and hlr are passed in as task parameters (strings[0] and strings[1]); urutan and hlr are
     * also captured for use once the reply arrives.
     */
    private void fetchPrices(final String hsl, final String hlr, final String urutan){
        new AsyncTask<String, Integer, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                /* Non-UI Thread */

                String deviceId = new DeviceIdProvider(getApplicationContext()).getDeviceId();

                HashMap<String, String> params = new HashMap<String, String>();
                params.put(ActionCodes.PARAM_HSL, strings[0]);
                params.put(ActionCodes.PARAM_HLR, strings[1]);
                params.put("a", deviceId);
                params.put("aksi", ActionCodes.ACTION_GSM_PRICE);
                return new ApiClient2().request(params, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject json = new JSONObject(s);
                    JSONArray parent = json.getJSONArray("harga");

                    for (int i=0; i<parent.length(); i++) {
                        JSONObject child = parent.getJSONObject(i);
                        // A missing "hj" or "poin" key throws outside the inner try, so it stops
                        // all remaining entries through the outer catch rather than skipping just
                        // this one.
                        String result = child.getString("hj");
                        String point = child.getString("poin");
                        try {
                            MainGsmNew gsm = new MainGsmNew();
                            // The value is lowercased and trimmed before the test, so " 0 " is
                            // skipped, while "00" or "0.0" still count as prices.
                            if (!(result.toLowerCase().trim().equals("0"))) {
                                gsm.showTotalPrice(result, urutan, point);
                                MainGsmNew.pendingCode = hlr;
                            }
                        } catch (Exception ex) {
                            // An exception from showTotalPrice skips only this entry; the loop
                            // carries on with the next one.
                            continue;
                        }
                    }
                } catch (JSONException e) {
                    Log.e("ServiceGSMHarga", "Malformed price reply", e);
                    return;
                } catch (Exception e) {
                    Log.e("ServiceGSMHarga", "Price request failed", e);
                    return;
                }
            }
        }.execute(hsl, hlr);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String hsl = intent.getStringExtra("hsl");
        String hlr = intent.getStringExtra("hlr");
        String urutan = intent.getStringExtra("urutan");

        NetworkChecker checkConn = new NetworkChecker(this);
	    // With no connection the intent is dropped and nothing is kept for a later attempt.
	    if(checkConn.isConnected()){
	    	fetchPrices(hsl, hlr, urutan);
		    return;
	    }
    }


}
