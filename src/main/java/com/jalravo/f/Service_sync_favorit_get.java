package com.jalravo.f;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.SessionStore;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.sms.ActionCodes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_sync_favorit_get extends IntentService {
    SessionStore userSession;
    DatabaseHelper helper = new DatabaseHelper(this);
    Cursor cursor;
    SQLiteDatabase db;
    public Service_sync_favorit_get() {
        super(Service_sync_favorit.class.getSimpleName());
    }

    private void fetchFavorites(){
        StringRequest request = new StringRequest(Request.Method.POST, System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "http://api.pulsa-server.example:91/apis_dev/"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        saveFavorites(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                userSession =  new SessionStore(getApplicationContext());
                String userCode = userSession.getUserDetails().get("ac");
                Map<String, String> params = new HashMap<>();
                params.put("kode",userCode.trim());
                params.put("aksi",ActionCodes.getFavorites);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(request);
    }

    public void saveFavorites(String response) {
        try {
            final JSONArray response_array = new JSONArray(response);
            if (response_array.length() != 0) {
                for (int i = 0; i < response_array.length(); i++) {
                    JSONObject jObj = (JSONObject) response_array.get(i);
                    HashMap<String, String> data = new HashMap<>();
                    data.put("userId", jObj.get("userId").toString());
                    data.put("userName", jObj.get("userName").toString());
                    data.put("userFormat", jObj.get("userFormat").toString());
                    data.put("userSQLITE",jObj.get("userSQLITE").toString());
                    data.put("userKategori",jObj.get("userKategori").toString());
                    try{
                        // put returns the value stored before, i.e. the same format
                        String format = data.put("userFormat", jObj.get("userFormat").toString());
                        db = openOrCreateDatabase("androidsqlite.db", Context.MODE_PRIVATE, null);
                        cursor = db.rawQuery("SELECT * FROM tblfavorits WHERE format = ?", new String[]{format});
                        if(cursor.getCount() < 1){
                            helper.insertFavorite(data);
                        }
                    }catch (Exception e){
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        if (db != null) {
                            db.close();
                            db = null;
                        }
                    }

                }
            }
        } catch (JSONException e) {}
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        db = helper.getWritableDatabase();
        NetworkChecker connectionChecker = new NetworkChecker(this);
        if (connectionChecker.isConnected()) {
            fetchFavorites();
        }
    }

}
