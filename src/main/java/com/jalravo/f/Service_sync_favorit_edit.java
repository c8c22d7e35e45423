/*
 * Background service that sends the name of every favorite not marked as deleted to the server as
 * an edit. onHandleIntent first caches the user's "ac" code in userCode. Then, when NetworkChecker
 * reports a connection, syncEditedFavorites queries tblfavorits and starts one UpdateFavoritTask
 * per matching row. Each task sends the format, the name, the cached code and the editFavorite
 * action through ApiClient2. An "ok" reply is only logged and the table is not changed, so the
 * same rows are sent again on every run.
 */
package com.jalravo.f;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.jalravo.utils.NetworkChecker;
import app.network.ApiClient2;
import com.jalravo.SessionStore;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.sms.ActionCodes;

import java.util.HashMap;

public class Service_sync_favorit_edit extends IntentService {
    SessionStore userSession;
    DatabaseHelper helper;
    SQLiteDatabase db;
    Cursor cursor;
    String userCode;
    public Service_sync_favorit_edit() {
        super(Service_sync_favorit.class.getSimpleName());
    }

    /**
     * Format and name are captured for each row, while the user code comes from the field set in
     * onHandleIntent, so this method must run after that assignment.
     */
    private void updateFavorit(final String format, final String name){
        class UpdateFavoritTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params){
                HashMap<String, String> data = new HashMap<>();
                data.put("format",format);
                data.put("name",name);
                // Unlike the other sync services, this one sends the code without trim().
                data.put("kd",userCode);
                data.put("aksi", ActionCodes.editFavorite);
                ApiClient2 apiClient = new ApiClient2();
                return apiClient.request(data, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String result){
                super.onPostExecute(result);
                // A reply of "ok" in any letter case is only logged, and the local row is left as
                // it is.
                if(result.equalsIgnoreCase("ok")){
                    Log.e("update", "sukses");
                }
            }
        }

        UpdateFavoritTask task = new UpdateFavoritTask();
        task.execute();
    }


    public void syncEditedFavorites() {
        try {
            db = openOrCreateDatabase("androidsqlite.db", Context.MODE_PRIVATE, null);

            // In SQL a NULL never satisfies !=, so rows whose udpateStatus is NULL are skipped
            // along with those marked "del".
            String sql = "SELECT * FROM tblfavorits WHERE udpateStatus != ?";

            cursor = db.rawQuery(sql, new String[]{"del"});
            System.out.println("COUNT : " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String format = cursor.getString(2);
                    String kategori = cursor.getString(3);
                    updateFavorit(format, name);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // This runs on the service's worker thread, which has no looper, so the toast is shown
            // from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"Error encountered.",Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // The fields are set back to null so that the next intent starts with fresh handles.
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

    @Override
    protected void onHandleIntent(Intent intent) {
        userSession =  new SessionStore(getApplicationContext());
        // Read once per intent, before any task starts, so every task in a run shares the same
        // code.
        userCode = userSession.getUserDetails().get("ac");

        helper = new DatabaseHelper(this);
        NetworkChecker connectionChecker = new NetworkChecker(this);
        if (connectionChecker.isConnected()) {
            syncEditedFavorites();
        }
    }

}
