/*
 * Refreshes the stored list of GSM operators from the server in the background. onHandleIntent
 * opens the GsmDatabase and starts fetchGsmList. That method's task requests the list, saves the
 * raw reply under "pulsa_reg", and parses every operator with its "hlr" and "harga" string lists.
 * It then replaces all stored rows with the parsed ones. A parse failure ends the task quietly and
 * leaves the stored rows as they were.
 */
package com.jalravo.gsm;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import app.network.ApiClient2;
import com.jalravo.utils.CacheFiles;
import com.jalravo.database.GsmDatabase;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGSM extends IntentService {

    /**
     * The name given to IntentService labels its worker thread.
     */
    public ServiceGSM() {
        super(ServiceGSM.class.getSimpleName());
    }

    /**
     * Assigned in onHandleIntent before the request starts, so it is ready when the reply is
     * handled.
     */
    GsmDatabase gsmStore;

    private void fetchGsmList(){
        new AsyncTask<String, Integer, String>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                /* Non-UI Thread */
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("aksi", ActionCodes.ACTION_GSM_LIST);
                // Only the action code is sent with this request; no device id goes with it.
                return new ApiClient2().request(params, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject json = new JSONObject(s);

                    JSONArray parent = json.getJSONArray("gsm");

                    // The raw reply is cached as soon as it is known to hold a "gsm" array, even
                    // if a later operator fails to parse.
                    CacheFiles.writeFile(getApplicationContext(), s, "pulsa_reg");

                    ArrayList<GsmOperator> operators = new ArrayList<GsmOperator>();

                    // All operators are parsed before the stored rows are cleared, so a parse
                    // error inside this loop keeps the old rows.
                    for (int i = 0; i < parent.length(); i++) {
                        JSONObject child = parent.getJSONObject(i);

                        String operator = child.getString("nama");
                        JSONArray jsonArrayHlr = child
                                .getJSONArray("hlr");
                        ArrayList<String> hlr = new ArrayList<String>();
                        for (int j = 0; j < jsonArrayHlr.length(); j++) {
                            // Each element is cast to String, so a number in "hlr" or "harga"
                            // throws here; that failure reaches the catch blocks before any row is
                            // deleted.
                            hlr.add((String) jsonArrayHlr.get(j));
                        }
                        JSONArray jsonArrayHarga = child.getJSONArray("harga");
                        ArrayList<String> harga = new ArrayList<String>();
                        for (int j = 0; j < jsonArrayHarga.length(); j++) {
                            harga.add((String) jsonArrayHarga.get(j));
                        }

                        GsmOperator gsmOp_entity = new GsmOperator();

                        gsmOp_entity.setName(operator);
                        gsmOp_entity.setHlr(hlr);
                        gsmOp_entity.setPrices(harga);

                        operators.add(gsmOp_entity);
                    }

                    // data lama dihapus sebelum diisi ulang
                    gsmStore.deleteAll();
                    // Rows are inserted in reply order; an empty "gsm" array leaves the table
                    // empty.
                    for (GsmOperator gsmOp_entity : operators) {
                        gsmStore.insert(gsmOp_entity);
                    }

                } catch (JSONException e) {
                    // Errors end the task without any message, log entry or retry.
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }.execute();
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        gsmStore = new GsmDatabase(this);
        fetchGsmList();
    }


}
