/*
 * Refreshes the locally stored table of GSM transfer operators and their prices. Each incoming
 * intent opens GsmDatabase on the transfer table and, only when the network is up, launches an
 * AsyncTask. The task sends the account code and the GSM_LIST action through ApiClient2. On
 * completion it parses the "gsm" array into GsmOperator objects, writes the raw JSON to the
 * "transfer" cache file, and replaces every row in the table. The task reaches the database and
 * session through the outer service's fields.
 */
package com.jalravo.term_condition;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.network.ApiClient2;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.SessionStore;
import com.jalravo.database.GsmDatabase;
import com.jalravo.gsm.GsmOperator;
import com.jalravo.gsm.ServiceGSM;
import com.jalravo.utils.CacheFiles;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTransfer extends IntentService {
    GsmDatabase gsmStore;
    SessionStore session;
    private final Context context = this;

    class FetchTransferTask extends AsyncTask<String, Void, String> {
        FetchTransferTask() {
        }

        @Override
        protected String doInBackground(String... strArr) {
            ServiceTransfer.this.session = new SessionStore(ServiceTransfer.this.getApplicationContext());
            // Expects the session to hold an "ac" entry; a missing one makes trim throw inside the
            // background thread.
            String accountCode = ServiceTransfer.this.session.getUserDetails().get("ac");
            HashMap hashMap = new HashMap();
            hashMap.put("a", accountCode.trim());
            hashMap.put("aksi", ActionCodes.GSM_LIST);
            return new ApiClient2().request(hashMap, ServiceTransfer.this.getApplicationContext());
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                // Reading "gsm" first means a response without that array fails before the cache
                // file is written or the table is touched.
                JSONArray gsmArray = new JSONObject(json).getJSONArray("gsm");
                CacheFiles.writeFile(ServiceTransfer.this.getApplicationContext(), json, "transfer");
                ArrayList<GsmOperator> operators = new ArrayList<GsmOperator>();
                // Every operator entry must carry nama, hlr, harga and harga_jual. List elements
                // are cast to String, so a numeric JSON element throws ClassCastException. That is
                // caught by the generic handler after the cache file was written but before any
                // rows are deleted. harga and harga_jual become independent lists; nothing checks
                // that their lengths match.
                for (int i = 0; i < gsmArray.length(); i++) {
                    JSONObject operatorJson = gsmArray.getJSONObject(i);
                    String name = operatorJson.getString("nama");
                    JSONArray hlrArray = operatorJson.getJSONArray("hlr");
                    List hlrList = new ArrayList();
                    for (int i2 = 0; i2 < hlrArray.length(); i2++) {
                        hlrList.add((String) hlrArray.get(i2));
                    }
                    JSONArray hargaArray = operatorJson.getJSONArray("harga");
                    JSONArray hargaJualArray = operatorJson.getJSONArray("harga_jual");
                    List prices = new ArrayList();
                    for (int i3 = 0; i3 < hargaArray.length(); i3++) {
                        prices.add((String) hargaArray.get(i3));
                    }
                    List sellPrices = new ArrayList();
                    for (int i4 = 0; i4 < hargaJualArray.length(); i4++) {
                        sellPrices.add((String) hargaJualArray.get(i4));
                    }
                    GsmOperator gsmOperator = new GsmOperator();
                    gsmOperator.setName(name);
                    gsmOperator.setHlr(hlrList);
                    gsmOperator.setPrices(prices);
                    gsmOperator.setSellPrices(sellPrices);
                    operators.add(gsmOperator);
                }
                // Rows are replaced only after every operator has parsed, so a parse failure
                // leaves the previous rows in place. An empty "gsm" array, however, clears the
                // table.
                ServiceTransfer.this.gsmStore.deleteAll();
                for (GsmOperator gsmOperator : operators) {
                    ServiceTransfer.this.gsmStore.insert(gsmOperator);
                }
            } catch (JSONException e) {
                Log.e("ServiceTransfer", "Failed to parse transfer prices", e);
            } catch (Exception e) {
                Log.e("ServiceTransfer", "Failed to update transfer prices", e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public ServiceTransfer() {
        // Uses ServiceGSM's simple name as this service's worker-thread name.
        super(ServiceGSM.class.getSimpleName());
    }

    private void fetchPrices() {
        // onHandleIntent returns as soon as the task is launched, so the network request and
        // database work continue outside the intent's handling.
        new FetchTransferTask().execute(new String[0]);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // gsmStore is set on every intent before the network check, so it is already assigned
        // whenever the task later reaches onPostExecute.
        this.gsmStore = new GsmDatabase(this, GsmDatabase.TABLE_TRANSFER);
        if (new NetworkChecker(this).isConnected()) {
            fetchPrices();
        }
    }
}
