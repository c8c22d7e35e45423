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
            String str = (String) ServiceTransfer.this.session.getUserDetails().get("ac");
            HashMap hashMap = new HashMap();
            hashMap.put("a", str.trim());
            hashMap.put("aksi", ActionCodes.GSM_LIST);
            return new ApiClient2().request(hashMap, ServiceTransfer.this.getApplicationContext());
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            try {
                JSONArray jSONArray = new JSONObject(str).getJSONArray("gsm");
                CacheFiles.writeFile(ServiceTransfer.this.getApplicationContext(), str, "transfer");
                ArrayList<GsmOperator> operators = new ArrayList<GsmOperator>();
                for (int i = 0; i < jSONArray.length(); i++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                    String string = jSONObject.getString("nama");
                    JSONArray jSONArray2 = jSONObject.getJSONArray("hlr");
                    List arrayList = new ArrayList();
                    for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                        arrayList.add((String) jSONArray2.get(i2));
                    }
                    JSONArray jSONArray3 = jSONObject.getJSONArray("harga");
                    JSONArray jSONArray4 = jSONObject.getJSONArray("harga_jual");
                    List arrayList2 = new ArrayList();
                    for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                        arrayList2.add((String) jSONArray3.get(i3));
                    }
                    List arrayList3 = new ArrayList();
                    for (int i4 = 0; i4 < jSONArray4.length(); i4++) {
                        arrayList3.add((String) jSONArray4.get(i4));
                    }
                    GsmOperator gsmOperator = new GsmOperator();
                    gsmOperator.setName(string);
                    gsmOperator.setHlr(arrayList);
                    gsmOperator.setPrices(arrayList2);
                    gsmOperator.setSellPrices(arrayList3);
                    operators.add(gsmOperator);
                }
                ServiceTransfer.this.gsmStore.deleteAll();
                for (GsmOperator gsmOperator : operators) {
                    ServiceTransfer.this.gsmStore.insert(gsmOperator);
                }
            } catch (JSONException e) {
                Log.e("ServiceTransfer", "Failed to parse transfer prices", e);
            } catch (Exception e2) {
                Log.e("ServiceTransfer", "Failed to update transfer prices", e2);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public ServiceTransfer() {
        super(ServiceGSM.class.getSimpleName());
    }

    private void fetchPrices() {
        new FetchTransferTask().execute(new String[0]);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.gsmStore = new GsmDatabase(this, GsmDatabase.TABLE_TRANSFER);
        if (new NetworkChecker(this).isConnected()) {
            fetchPrices();
        }
    }
}
