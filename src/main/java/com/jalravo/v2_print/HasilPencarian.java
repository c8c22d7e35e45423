/*
 * Runs one server search of transaction history for a keyword and date range, shows the matches in
 * a list, and offers receipt printing for successful printable rows. onCreate reads the "id",
 * "mulai" and "akhir" extras and starts an AsyncTask that posts the request through ApiClient2 on
 * a background thread. The response is parsed on the main thread into TransactionItem objects
 * appended to results, the list HistoryAdapter displays. A tapped row that passes the print check
 * opens a confirmation dialog that can start MainStruk with the row's transaction code and
 * destination.
 */
package com.jalravo.v2_print;

import com.jalravo.printBluetooth.MainStruk;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.adapter.HistoryAdapter;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.sms.ActionCodes;
import com.jalravo.v2_histori_transaksi.TransactionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HasilPencarian extends AppCompatActivity {
    TextView emptyView;
    ProgressBar loadingBar;
    /**
     * resultAdapter is built on this same list, so items appended here appear once
     * notifyDataSetChanged is called.
     */
    List<TransactionItem> results = new ArrayList<>();
    private HistoryAdapter resultAdapter;
    private ProgressDialog progressDialog;
    private ListView resultList;

    /**
     * Clearing the field makes a second call do nothing, since both showResults and onDestroy call
     * this.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. CETAK opens MainStruk and
     * keeps this screen; BATAL also closes it.
     */
    private void showPrintConfirm(final String transactionCode, final String destination) {
        AlertDialog.Builder alertBuilder;
        // Before Lollipop the plain builder is used without the custom layout; from Lollipop on,
        // the themed style and the inflated dialog view are applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            alertBuilder = new AlertDialog.Builder(this);
        } else {
            alertBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog, null);
            alertBuilder.setView(dialogView);
        }

        alertBuilder.setMessage("Ingin melakukan pencetakan struk ?. Pastikan hp anda sudah terhubung dengan printer bluetooth.");

        alertBuilder.setPositiveButton("CETAK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent printIntent = new Intent(getApplicationContext(), MainStruk.class);
                printIntent.putExtra("kd", transactionCode);
                printIntent.putExtra("tjn", destination);
                startActivity(printIntent);
                dialog.dismiss();
            }
        });

        alertBuilder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    private void searchTransactions(final String keyword, final String startDate, final String endDate) {
        class SearchTask extends AsyncTask {

            protected String fetchResults(String... params) {
                // The request sends the device id as "a", a fixed page "1" and type "ALL". params
                // arrive in the order keyword, start, end, as passed to execute.
                String deviceIdValue = new DeviceIdProvider(getApplicationContext()).getDeviceId();
                HashMap<String, String> postData = new HashMap<>();
                postData.put("a", deviceIdValue);
                postData.put("kata", params[0]);
                postData.put("tipe", "ALL");
                postData.put("pg", "1");
                postData.put("mulai", params[1]);
                postData.put("akhir", params[2]);
                postData.put("aksi", ActionCodes.SEARCH_TRANSACTIONS);
                return new ApiClient2().request(postData, getApplicationContext());
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The cast holds because execute receives a String[] directly as its varargs
                // array, so params keeps that runtime type.
                return fetchResults((String[]) params);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object response) {
                final String jsonResult = (String) response;
                // onPostExecute runs on the main thread only after onCreate has returned. The
                // views and adapter assigned after the search was started are therefore ready
                // here.
                showResults(jsonResult);
            }

            private void showResults(String jsonResult) {
                super.onPostExecute(jsonResult);
                try {
                    // The response must be an object with a "data" array. A null or malformed
                    // response lands in a catch block and shows the connection error text.
                    JSONArray data = new JSONObject(jsonResult).getJSONArray("data");

                    if (data.length() > 0) {
                        emptyView.setVisibility(View.GONE);
                        // Every item needs all ten keys. A missing key throws mid-loop, which
                        // keeps the items already appended but also shows the error text.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            String productCode = item.getString("kode_produk");
                            String destination = item.getString("tujuan");
                            String productName = item.getString("nama_produk");
                            String description = item.getString("ket");
                            String message = item.getString("pesan");
                            String date = item.getString("tanggal");
                            String transactionCode = item.getString("kode_transaksi");
                            String type = item.getString("jenis");
                            String status = item.getString("status");
                            String printEnabled = item.getString("cetak");
                            TransactionItem transactionItem = new TransactionItem();
                            transactionItem.setProductCode(productCode);
                            transactionItem.setDestination(destination);
                            transactionItem.setProductName(productName);
                            transactionItem.setDescription(description);
                            transactionItem.setMessage(message);
                            transactionItem.setDate(date);
                            transactionItem.setTransactionCode(transactionCode);
                            transactionItem.setType(type);
                            transactionItem.setStatus(status);
                            transactionItem.setPrintFlag(printEnabled);
                            // Results are only appended, never cleared; each screen runs a single
                            // search.
                            results.add(transactionItem);
                        }
                    } else {
                        emptyView.setText("Data Tidak Ditemukan");
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ignored) {
                    emptyView.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
                    emptyView.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                    emptyView.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
                    emptyView.setVisibility(View.VISIBLE);
                }
                // These steps run after every outcome, so the loading bar and progress dialog are
                // cleared whether parsing succeeded or failed.
                loadingBar.setVisibility(View.GONE);
                resultAdapter.notifyDataSetChanged();
                dismissProgress();
            }
        }

        new SearchTask().execute(new String[]{keyword, startDate, endDate});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_scroll);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");

        // Missing extras throw and are swallowed, so no search starts and the progress dialog
        // stays until onDestroy.
        try {
            String keyword = getIntent().getExtras().getString("id");
            String startDate = getIntent().getExtras().getString("mulai");
            String endDate = getIntent().getExtras().getString("akhir");
            searchTransactions(keyword, startDate, endDate);
        } catch (Exception ignored) {
        }

        loadingBar = (ProgressBar) findViewById(R.id.loadingBottom);
        emptyView = (TextView) findViewById(R.id.kosong);
        resultList = (ListView) findViewById(R.id.list);
        resultAdapter = new HistoryAdapter(this, results);
        resultList.setAdapter(resultAdapter);

        // Shown after the task has been started; only showResults or onDestroy dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
                // Only rows whose "cetak" flag is "on" and whose status is "SUKSES", both
                // case-insensitive, offer printing; a tap on any other row does nothing.
                if (results.get(position).getPrintFlag().equalsIgnoreCase("on")
                        && results.get(position).getStatus().equalsIgnoreCase("SUKSES")) {
                    String transactionCode = results.get(position).getTransactionCode();
                    String destination = results.get(position).getDestination();
                    showPrintConfirm(transactionCode, destination);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if the activity ends before the response arrives.
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
