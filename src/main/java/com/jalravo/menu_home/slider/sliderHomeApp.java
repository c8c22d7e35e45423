/*
 * Refreshes the cached home slider data in the background. Each intent must first pass the
 * cooldown check for the slider key (argument 10) and then a connectivity check. Only then does an
 * AsyncTask post the slider request and pass the response to handleResponse. That method writes
 * the response to the cache file named by the same key when its data array is non-empty, then
 * calls stopSelf.
 */
package com.jalravo.menu_home.slider;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import app.network.ApiClient2;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class sliderHomeApp extends IntentService {
    public sliderHomeApp() { super(sliderHomeApp.class.getSimpleName()); }

    private void fetchSliders() {
        class FetchSlidersTask extends AsyncTask<String, Void, String> {
            @Override               protected void onPreExecute() { super.onPreExecute(); }
            /**
             * Runs the network request off the main thread and passes the result string to
             * onPostExecute unchanged.
             */
            @Override               protected String doInBackground(String... s) { return requestSliders(s); }
            @Override               protected void onPostExecute(String s) { super.onPostExecute(s); handleResponse(s); }
        }
        new FetchSlidersTask().execute();
    }

    @Override
    protected void onHandleIntent( Intent intent) {
        // Cooldown check first, then connectivity
        if (!CooldownChecker.isCooldownElapsed(this, AppConstants.sliderHome, 10))
            return;

        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()) fetchSliders();
    }

    private String requestSliders(String... params) {
        UserSessionHelper session = new UserSessionHelper(getApplicationContext());
        HashMap<String, String> postData = new HashMap<>();
        
        postData.put("a", session.getAcUpper());
        postData.put("c", "1270");
        postData.put("aksi", AppConstants.sliderHome);

        ApiClient2 secureApi = new ApiClient2();
        return secureApi.request(postData, getApplicationContext());
    }

    private void handleResponse(String response)
    {
        try {
            JSONObject result = new JSONObject(response);
            // A response with no data array, or one that is not JSON, throws and is caught below,
            // so the previous cache file stays as it was; an empty array also leaves it untouched.
            if(result.getJSONArray("data").length()>0){
                CacheFiles.writeFile(getApplicationContext(), response, AppConstants.sliderHome);
            }
        } catch (Exception e){
            String err = e.getMessage();
        }
        // Reached after a successful write and after a caught failure alike.
        stopSelf();
    }
}
