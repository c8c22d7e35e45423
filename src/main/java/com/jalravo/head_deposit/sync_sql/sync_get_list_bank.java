/*
 * Refreshes a cached copy of the bank list from the server, at most once per cooldown window keyed
 * "listBank". onHandleIntent asks CooldownChecker whether the window of 10 has passed; if not, it
 * stops the service. Otherwise it starts a background task whose doInBackground posts the request.
 * Its onPostExecute writes the raw response to the "listBank" cache file only when the "data"
 * array is non-empty, then stops the service.
 */
package com.jalravo.head_deposit.sync_sql;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.UserSessionHelper;

import app.network.ApiClient2;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class sync_get_list_bank extends IntentService {

    public sync_get_list_bank() {
        super(sync_get_list_bank.class.getSimpleName());
    }

    private void fetchBankList() {

        class ListBankTask extends AsyncTask {



            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            /**
             * Runs on the AsyncTask background thread; the params array is empty and not read.
             */
            protected String requestBankList(String... params) {


                String ac = new UserSessionHelper(getApplicationContext()).getAcUpper();

                HashMap requestParams = new HashMap();
                requestParams.put("a", ac.trim());
                requestParams.put("aksi", AppConstants.listBank);

                return new ApiClient2().request(requestParams, getApplicationContext());
            }

            protected void handleBankList(String result) {
                super.onPostExecute(result);
                try {

                    JSONObject jsonResponse = new JSONObject(result);

                    JSONArray arrayHasil = jsonResponse.getJSONArray("data");

                    // An empty array or an unparseable body leaves the previous cache file as it
                    // was, so a bad reply does not overwrite a stored list.
                    if (arrayHasil.length() > 0) {
                        CacheFiles.writeFile(getApplicationContext(), result, "listBank");
                    }
                } catch (Exception ignored) {
                }

                // Reached whether or not the cache was written, because the catch swallows every
                // parse failure.
                stopSelf();
            }

            @Override
            protected void onPostExecute(Object result) {

                handleBankList((String) result);
            }

            @Override
            protected Object doInBackground(Object[] params) {

                return requestBankList((String[]) params);
            }
        }


        // An empty String array matches the String[] cast in doInBackground.
        new ListBankTask().execute(new String[0]);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (CooldownChecker.isCooldownElapsed(getApplicationContext(), "listBank", 10)) {
            fetchBankList();

        } else {
            stopSelf();
        }

    }
}
