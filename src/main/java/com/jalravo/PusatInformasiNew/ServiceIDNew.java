/*
 * Checks the server for new information items and posts a notification for each id not seen
 * before. onHandleIntent creates the InformasiDatabase and, when connected, starts a background
 * task that sends the stored ac value with the INFORMASI_BARU action. The reply's baru array
 * drives both the notifications and a status column: every stored row is reset to 0, and only ids
 * in the current reply are set back to 1. database is assigned in onHandleIntent before the task
 * starts, and the response handler depends on that.
 */
package com.jalravo.PusatInformasiNew;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import androidx.core.app.NotificationCompat;

import app.network.ApiClient2;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.database.InformasiDatabase;
import com.jalravo.sms.ActionCodes;
import com.jalravo.utils.DataDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceIDNew extends IntentService {
    /**
     * The service itself, used as the context for intents, pending intents and notification
     * builders.
     */
    private final Context context = this;

    ArrayList<DataDetail> informasiList;
    InformasiDatabase database;

    SessionStore session;
    public ServiceIDNew() {
        super(ServiceIDNew.class.getSimpleName());
    }

    private void checkNewInformasi() {
        class NewInformasiCheckTask extends AsyncTask {
            protected String requestData(String... params) {
                session = new SessionStore(getApplicationContext());
                // Reads the ac value from the stored user details and sends it, trimmed, under key
                // a.
                String ac = session.getUserDetails().get("ac");
                HashMap<String,String> requestParams = new HashMap<>();
                requestParams.put("a", ac.trim());
                requestParams.put("aksi", ActionCodes.INFORMASI_BARU);
                return new ApiClient2().request(requestParams, getApplicationContext());
            }

            protected void handleResponse(String response) {
                super.onPostExecute(response);

                try {
                    informasiList = new ArrayList<>();
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jsonArray = jObj.getJSONArray("baru");

                    if(jsonArray.length() > 0) {
                        String[] newItem;
                        List<String> ids;
                        ids = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String id = obj.getString("id");
                            String judul = obj.getString("judul");
                            String tgl = obj.getString("tgl_akhir");

                            int idInfo = Integer.parseInt(id);

                            // An id already stored is skipped here, so each id is inserted and
                            // notified only once across runs; new rows start with status 1 and the
                            // entry's tgl_akhir value.
                            if (database.countById(idInfo) < 1) {
                                database.insert(idInfo, "1", tgl);
                                showNotification(judul, idInfo);
                            }

                            ids.add(id);

                        }

                        // reset all, then mark the ids still reported by the server
                        newItem = new String[ids.size()];
                        for (int i = 0; i < ids.size(); i++) {
                            newItem[i] = ids.get(i);
                        }
                        // Worked case: stored ids are 5 and 7, and the reply has 7 and 9. Id 9 is
                        // inserted and notified, then all rows go to 0, and 7 and 9 go back to 1,
                        // leaving 5 at 0.
                        database.updateAllStatus("0");
                        for(String id:newItem) {
                            database.updateStatus("1", id);
                        }
                    } else {
                        // An empty baru array clears the status of every stored row.
                        database.updateAllStatus("0");
                    }

                } catch (JSONException e) {
                    // JSON error
                    Log.e(ServiceIDNew.class.getSimpleName(), "Failed to parse new informasi response", e);
                } catch (Exception e) {
                    Log.e(ServiceIDNew.class.getSimpleName(), "Failed to process new informasi", e);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return this.requestData((String[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                this.handleResponse((String)result);
            }
        }
        NewInformasiCheckTask requestTask = new NewInformasiCheckTask();
        requestTask.execute(new String[0]);
    }

    public void showNotification(String judul, int id){
        // Any title containing http is shown as the generic text Informasi Baru instead.
        boolean isLink = judul.contains("http");
        String textJudul;
        if(isLink) {
            textJudul = "Informasi Baru";
        } else {
            textJudul = judul;
        }

        Intent intent = new Intent(context, MainPusatInvormasi.class);
        intent.putExtra("pesan", textJudul);

        // The item id is the request code, so each item gets its own pending intent;
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is notified again.
        PendingIntent pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = getResources();

        // Below Lollipop a different small icon is used and no accent color is set; otherwise the
        // notification is the same.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Notification n  = new NotificationCompat.Builder(context)
                    .setTicker(res.getString(R.string.notification_title))
                    .setSmallIcon(R.drawable.iconn_utdx)
                    .setContentTitle(res.getString(R.string.notification_title))
                    .setContentText(textJudul)
                    .setContentIntent(pIntent).setAutoCancel(true).build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The item id is also the notification id, so a second notification for the same id
            // replaces the first.
            notificationManager.notify(id, n);
        } else {
            Notification n = new NotificationCompat.Builder(context)
                    .setTicker(res.getString(R.string.notification_title))
                    .setSmallIcon(R.drawable.ic_notifikasi)
                    .setColor(getResources().getColor(R.color.btn_logut_bg))
                    .setContentTitle(res.getString(R.string.notification_title))
                    .setContentText(textJudul)
                    .setContentIntent(pIntent).setAutoCancel(true).build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(id, n);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        database = new InformasiDatabase(this);
        NetworkChecker checker = new NetworkChecker(this);
        boolean isConnected = checker.isConnected();

        if (isConnected){
            checkNewInformasi();
        }
    }


}
