/*
 * Fetches the account's ticket list from the server and stores each ticket in the local ticket
 * database, once per intent on the service's worker thread. onHandleIntent opens the database into
 * the shared field, calls syncTickets only when NetworkChecker reports a connection, and closes
 * the database in a finally block. syncTickets builds the local task class but never executes it.
 * Instead it calls fetchTickets and then handleTickets directly, so the request and the inserts
 * both run synchronously on the worker thread.
 */
package com.jalravo.head_deposit.sync_sql;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import app.database.TicketDatabase;
import app.network.ApiClient2;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class sync_ambilDataTiket extends IntentService {

    /**
     * Set and opened in onHandleIntent before any sync and used by handleTickets; it is null until
     * then.
     */
    TicketDatabase ticketDatabase;

    public sync_ambilDataTiket() {
        super(sync_ambilDataTiket.class.getSimpleName());
    }

    private void syncTickets() {

        class TicketFetchTask extends AsyncTask {



            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            protected String fetchTickets(String... params) {


                String ac = new UserSessionHelper(sync_ambilDataTiket.this).getAcUpper();

                HashMap requestParams = new HashMap();
                // The request carries the trimmed getAcUpper value under "a" and the ticket-list
                // action under "aksi"; ApiClient2 returns the raw response body.
                requestParams.put("a", ac.trim());
                requestParams.put("aksi", AppConstants.getAllTIket);

                return new ApiClient2().request(requestParams, sync_ambilDataTiket.this);
            }

            protected void handleTickets(String result) {
                super.onPostExecute(result);
                try {


                    JSONObject jsonResponse = new JSONObject(result);

                    // getJSONArray throws when "data" is absent, so such a response inserts
                    // nothing and is only logged.
                    JSONArray arrayHasil = jsonResponse.getJSONArray("data");


                    for (int i = 0; i < arrayHasil.length(); i++) {

                        JSONObject laporan = arrayHasil.getJSONObject(i);

                        String nominal = laporan.getString("nominal");
                        String pesan = laporan.getString("pesan");
                        String kategori = laporan.getString("kategori");
                        String status = laporan.getString("status");
                        String sisaWaktu = laporan.getString("sisaWaktu");
                        String idMarchant = laporan.getString("idMarchant");
                        String tanggalAkhir = laporan.getString("tanggalAkhir");
                        // A missing key makes getString throw, which ends the loop: rows already
                        // inserted stay, and the rest of the array is skipped.
                        String kodeUnik = laporan.getString("kode_unik");


                        // Each row keeps the server's kode_unik and is stored with the literal
                        // "NOT_FOUND" as the last argument.
                        ticketDatabase.insertTicket(pesan, nominal, kodeUnik, kategori, tanggalAkhir, idMarchant, "NOT_FOUND");
                        // The database is closed after every insert, and again by the finally
                        // block in onHandleIntent.
                        ticketDatabase.close();
                    }
                } catch (Exception e) {
                    Log.e("sync_ambilDataTiket", "Failed to sync tickets", e);
                }
            }

            @Override
            protected void onPostExecute(Object result) {

                handleTickets((String) result);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchTickets((String[]) params);
            }
        }


        TicketFetchTask task = new TicketFetchTask();
        // Calling the two methods directly instead of execute keeps the work on the IntentService
        // thread, so onHandleIntent returns, and closes the database, only after parsing ends.
        task.handleTickets(task.fetchTickets());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ticketDatabase = new TicketDatabase(getApplicationContext());
        // Opened before the network check; the finally block below closes it whether or not a sync
        // ran or threw.
        ticketDatabase.getWritableDatabase();


        try {
            if (new NetworkChecker(this).isConnected()) {
                syncTickets();
            }
        } finally {
            ticketDatabase.close();
        }

    }

}
