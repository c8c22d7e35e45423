/*
 * Background service that, when NetworkChecker reports a connection, sends every row of the local
 * tblfavorits table to the server. syncFavorites walks the table and starts one UploadFavoritTask
 * per row. Each task builds a request with the addFavorite action code and the signed-in user's
 * "ac" value and sends it through ApiClient2. Responses are not examined and no row is marked, so
 * each run sends all rows again.
 */
package com.jalravo.f;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.jalravo.utils.NetworkChecker;
import app.network.ApiClient2;
import com.jalravo.SessionStore;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.sms.ActionCodes;

import java.util.HashMap;

public class Service_sync_favorit extends IntentService {
    SessionStore userSession;
    DatabaseHelper helper;
    SQLiteDatabase db;
    Cursor cursor;
    public Service_sync_favorit() {
        super(Service_sync_favorit.class.getSimpleName());
    }

    /**
     * Values are captured as final parameters, so the task does not depend on the cursor, which is
     * closed right after the loop. The local row id is sent as "slite".
     */
    private void uploadFavorit(final String slite, final String name, final String format, final String kat){
        class UploadFavoritTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute(){
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params){
                // The session is re-read in every task; userCode.trim() needs an "ac" entry in the
                // session details.
                userSession =  new SessionStore(getApplicationContext());
                String userCode = userSession.getUserDetails().get("ac");
                HashMap<String, String> data = new HashMap<>();
                data.put("name",name);
                data.put("format",format);
                data.put("kd",userCode.trim());
                data.put("slite",slite);
                data.put("kat",kat);
                data.put("aksi", ActionCodes.addFavorite);
                ApiClient2 apiClient = new ApiClient2();
                return apiClient.request(data, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String result){
                super.onPostExecute(result);
            }
        }

        UploadFavoritTask task = new UploadFavoritTask();
        task.execute();
    }

    public void syncFavorites() {
        try {
            // Opens androidsqlite.db directly rather than through helper. Columns are read by
            // position, and the first four are taken as id, name, format and category.
            db = openOrCreateDatabase("androidsqlite.db", Context.MODE_PRIVATE, null);
            cursor = db.rawQuery("SELECT * FROM tblfavorits", null);

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String name = cursor.getString(1);
                    String format = cursor.getString(2);
                    String kategori = cursor.getString(3);
                    uploadFavorit(id, name, format, kategori);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure, such as a missing table, is logged, and rows already handed to tasks are
            // still sent.
            Log.e("Service_sync_favorit", "Favorites sync failed", e);
        } finally {
            // Set back to null after closing because these fields are reused when the next intent
            // is handled.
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
        helper = new DatabaseHelper(this);
        NetworkChecker connectionChecker = new NetworkChecker(this);
        if (connectionChecker.isConnected()) {
            syncFavorites();
        }
    }

}
