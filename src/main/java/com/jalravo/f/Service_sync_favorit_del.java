/*
 * Background service that sends locally deleted favorites to the server and then removes them from
 * the local store. When NetworkChecker reports a connection, syncDeletedFavorites selects the
 * tblfavorits rows whose udpateStatus is "del" and starts one DeleteFavoritTask per row with its
 * format. Each task sends the format with the deleteFavorite action and the user's "ac" code
 * through ApiClient2. Only an "OK" reply, in any letter case, triggers helper.deleteFavorite for
 * that format, so rows the server does not confirm stay marked for the next run.
 */
package com.jalravo.f;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.jalravo.utils.NetworkChecker;
import app.network.ApiClient2;
import com.jalravo.SessionStore;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.sms.ActionCodes;

import java.util.HashMap;

public class Service_sync_favorit_del extends IntentService {
    SessionStore userSession;
    DatabaseHelper helper;
    SQLiteDatabase db;
    Cursor cursor;
    public Service_sync_favorit_del() {
        // The worker thread is named after Service_sync_favorit.
        super(Service_sync_favorit.class.getSimpleName());
    }

    private void deleteFavorit(final String format){
        class DeleteFavoritTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params){
                userSession =  new SessionStore(getApplicationContext());
                String userCode = userSession.getUserDetails().get("ac");
                HashMap<String, String> data = new HashMap<>();
                // params[0] is the format passed to execute below.
                data.put("format",params[0]);
                data.put("kd",userCode.trim());
                data.put("aksi", ActionCodes.deleteFavorite);
                ApiClient2 apiClient = new ApiClient2();
                return apiClient.request(data, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String result){
                super.onPostExecute(result);
                // Any other reply, or a failure in deleteFavorite, is swallowed and leaves the row
                // in place.
                try {
                    if (result.equalsIgnoreCase("OK")) {
                        helper.deleteFavorite(format);

                    }
                }catch(Exception e){}
            }
        }

        DeleteFavoritTask task = new DeleteFavoritTask();
        task.execute(format);
    }


    public void syncDeletedFavorites() {
        try {
            db = helper.getWritableDatabase();
            // This handle replaces the one from helper, and it is the one that is queried and then
            // closed in finally.
            db = openOrCreateDatabase("androidsqlite.db", Context.MODE_PRIVATE, null);

            // Only rows marked "del" are selected, and each row's format is taken from its third
            // column.
            String sql = "SELECT * FROM tblfavorits WHERE udpateStatus = ?";
            cursor = db.rawQuery(sql, new String[]{"del"});

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String format = cursor.getString(2);
                    String kategori = cursor.getString(3);
                    deleteFavorit(format);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        helper = new DatabaseHelper(this);
        NetworkChecker connectionChecker = new NetworkChecker(this);
        if (connectionChecker.isConnected()) {
            syncDeletedFavorites();
        }
    }

}
