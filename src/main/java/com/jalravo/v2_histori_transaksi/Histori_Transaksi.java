/*
 * Shows the user's transaction history as a paged list fetched from a server, with keyword search,
 * a detail screen and receipt printing. onCreate builds a HistoryAdapter over the shared
 * transactions list and starts the first load. loadHistory runs a background request with the
 * device id, keyword and current page, then on the UI thread appends the parsed rows, advances
 * page and refreshes the list. The scroll listener asks for the next page when the last row is
 * visible, no load is running and no empty page has come back, tracked by the string flags
 * isLoading and noMoreData. Submitting a search resets that state before reloading, while typing
 * only filters rows already loaded.
 */
package com.jalravo.v2_histori_transaksi;

import com.jalravo.menu_historitrx.detailHistoryTransaksi;
import com.jalravo.menu_historitrx.model.DataHistory;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalravo.Cek_Transaksi;
import com.jalravo.R;
import app.network.ApiClient2;
import com.jalravo.SessionStore;
import com.jalravo.adapter.HistoryAdapter;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.sms.ActionCodes;
import com.jalravo.printBluetooth.MainStruk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in onCreate as both the click and long-click listener of the list, so one tap
 * opens the detail screen and a long press may offer printing.
 */
public class Histori_Transaksi extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    ProgressBar loadingBar;
    /**
     * Rows behind the main adapter: onPostExecute appends each page here, a search submit clears
     * it, and filterHistory reads it to build filtered views.
     */
    List<TransactionItem> transactions = new ArrayList<TransactionItem>();
    private ListView listView;
    private ProgressDialog progressDialog;
    private HistoryAdapter adapter;
    private SearchView.OnQueryTextListener queryListener;
    TextView emptyText;

    SessionStore settings;
    HashMap<String, String> settingsMap;
    /**
     * Next page number to request, starting at 1; it grows only after a non-empty response and
     * goes back to 1 on a search submit.
     */
    int page = 1;
    /**
     * Holds "ya" from onPreExecute until the end of onPostExecute; the scroll listener requires
     * "tidak", so only one page request starts at a time.
     */
    String isLoading = "tidak";
    String keyword = "";
    /**
     * Set to "ya" once the server returns an empty data array, which stops scroll paging until a
     * query submit or text change sets it back to "tidak".
     */
    String noMoreData = "tidak";
    /**
     * Row count of the latest non-empty page, used to place the list after a keyword reload.
     */
    int lastPageSize = 1;
    /**
     * Latest started task, kept so a new search submit can cancel it before clearing the list.
     */
    private AsyncTask<String, Void, String> currentLoad;

    /**
     * Closed, if set, before the print dialog is shown.
     */
    public BluetoothSocket socket;

    /**
     * Nulling the field makes a second call do nothing, so both onPostExecute and onDestroy can
     * call this.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void loadHistory(String kata) {

        // A new task is built for each call because an AsyncTask instance can be executed only
        // once.
        class AmbilData extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                isLoading = "ya";
            }

            @Override
            protected String doInBackground(String... kata) {

                DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                // The device id is sent as parameter "a" together with the keyword, the fixed type
                // "ALL", the page and the history action code.
                String idPrima = deviceIdProvider.getDeviceId();

                HashMap<String, String> data = new HashMap<String, String>();
                data.put("a", idPrima);
                data.put("kata", kata[0]);
                data.put("tipe", "ALL");
                // page is read when the background work runs, so it is the value left by the last
                // completed non-empty page.
                data.put("pg", String.valueOf(page));
                data.put("aksi", ActionCodes.HISTORY_LIST);
                String result = new ApiClient2().request(data, getApplicationContext());

                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);

                try {
                    // A result that is not JSON with a "data" array throws here and falls into the
                    // handlers below.
                    JSONObject responseJson = new JSONObject(result);
                    JSONArray dataTransaksi = responseJson.getJSONArray("data");
                    if (dataTransaksi.length() > 0) {
                        // Advanced before parsing the rows, so a later row error still leaves page
                        // moved on by one.
                        page++;

                        lastPageSize = dataTransaksi.length();

                        emptyText.setVisibility(View.GONE);

                        // getString throws on any missing key, so one bad row stops the loop; rows
                        // already added stay in the list.
                        for (int i = 0; i < dataTransaksi.length(); i++) {

                            JSONObject data = dataTransaksi.getJSONObject(i);
                            String kode_produk = data.getString("kode_produk");
                            String title = data.getString("tujuan");
                            String inisial = data.getString("nama_produk");
                            String kategori = data.getString("ket");
                            String status = data.getString("pesan");
                            String tanggal = data.getString("tanggal");
                            String kode_transaksi = data.getString("kode_transaksi");
                            String jenis = data.getString("jenis");
                            String stt = data.getString("status");
                            String cetak = data.getString("cetak");
                            String harga = data.getString("harga");
                            String sn = data.getString("sn");

                            TransactionItem item = new TransactionItem();

                            item.setProductCode(kode_produk);
                            item.setDestination(title);
                            item.setProductName(inisial);
                            item.setDescription(kategori);
                            item.setMessage(status);
                            item.setDate(tanggal);
                            item.setTransactionCode(kode_transaksi);
                            item.setType(jenis);
                            item.setStatus(stt);
                            item.setPrintFlag(cetak);
                            item.setPrice(harga);
                            item.setSerialNumber(sn);

                            transactions.add(item);
                        }
                    } else {
                        // An empty page marks the end of the data; the message appears only if
                        // nothing at all has been loaded.
                        noMoreData = "ya";

                        if (transactions.isEmpty()) {
                            emptyText.setText("Data Tidak Ditemukan");
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {

                    // On a parse failure the error text is shown, Cek_Transaksi is opened and this
                    // activity finishes; the code after the catch still runs.
                    emptyText.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
                    emptyText.setVisibility(View.VISIBLE);

                    Intent profilIntent = new Intent(getApplicationContext(),Cek_Transaksi.class);
                    startActivity(profilIntent);
                    finish();
                } catch (Exception e) {
                    emptyText.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
                    emptyText.setVisibility(View.VISIBLE);

                    Intent profilIntent = new Intent(getApplicationContext(),Cek_Transaksi.class);
                    startActivity(profilIntent);
                    finish();
                }

                // Here kata is the keyword passed to loadHistory. The adapter is rebuilt only for
                // keywords longer than one character; otherwise the full-list adapter is shown
                // again in place of any local filter, and notified.
                if (kata.length() > 1) {
                    adapter = new HistoryAdapter(Histori_Transaksi.this, transactions);
                    listView.setAdapter(adapter);

                    // Keeps the view near where the new rows begin: with 30 rows after a page of
                    // 10, the selection is 30 - 10 - 1 = 19.
                    listView.setSelection(listView.getCount()-lastPageSize-1);
                } else if (listView.getAdapter() != adapter) {
                    listView.setAdapter(adapter);
                }



                loadingBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                dismissProgress();
                // Cleared last, so the scroll listener can request the next page only after the
                // list has been refreshed.
                isLoading = "tidak";
            }

        }

        // The keyword becomes kata[0] in doInBackground.
        currentLoad = new AmbilData().execute(kata);

    }

    /**
     * @param kode untuk keperluan struk print
     */
    private void showPrintDialog(final String kode, final String tujuan) {

        // An open printer socket is closed before the dialog opens, so the print screen starts
        // without it.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder;
        // Before Lollipop a plain builder is used; later versions get the app dialog style and the
        // custom dialog layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            builder.setView(getLayoutInflater().inflate(R.layout.dialog, null));

        }

        builder.setMessage("Ingin melakukan pencetakan struk ? Pastikan hp anda sudah terhubung dengan printer bluetooth.");

        builder.setPositiveButton("CETAK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User chose to print

                Intent toPrint = new Intent(getApplicationContext(), MainStruk.class);
                // The print screen gets the transaction code under "kd" and the destination under
                // "tjn".
                toPrint.putExtra("kd", kode);
                toPrint.putExtra("tjn", tujuan);
                startActivity(toPrint);

                dialog.dismiss();


            }
        });

        builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        // Not cancelable, so only CETAK or BATAL close the dialog.
        builder.setCancelable(false);


        // Create and show the dialog
        builder.show();
    }

    private void reloadHistory(String keyword) {
        // Shows the bottom loading bar, which onPostExecute hides again.
        loadingBar.setVisibility(View.VISIBLE);
        loadHistory(keyword);
    }

    private void filterHistory(String text) {
        try {
            ArrayList<TransactionItem> filteredItems = new ArrayList<TransactionItem>();
            for (TransactionItem transaction : transactions) {
                // Case-insensitive substring match on destination or product name: text "ab"
                // matches destination "xABy", and empty text matches every row.
                if (transaction.getDestination().toUpperCase().contains(text.toString().toUpperCase()) || transaction.getProductName().toUpperCase().contains(text.toString().toUpperCase())) {
                    filteredItems.add(transaction);
                }
            }

            // The filtered adapter is only set on the list; the field adapter and the transactions
            // list stay the same, and onPostExecute puts the full adapter back when the keyword is
            // short.
            listView.setAdapter(new HistoryAdapter(Histori_Transaksi.this, filteredItems));
        } catch (EmptyStackException emtpyStack) {

        }
    }

    /**
     * @category Activity ★→ On Create
     * @purpose activity initialization
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_scroll);
        // The up arrow reaches onOptionsItemSelected, which handles it with onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Histori Transaksi");

        loadingBar = (ProgressBar) findViewById(R.id.loadingBottom);
        emptyText = (TextView) findViewById(R.id.kosong);

        listView = (ListView) findViewById(R.id.list);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The adapter wraps the same list object that loads append to, so notifyDataSetChanged
        // shows new pages without a rebuild.
        adapter = new HistoryAdapter(this, transactions);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                int threshold = 1;
                // With 20 rows and a threshold of 1, a page is requested once the last visible
                // position reaches 19, the final row, and scrolling has stopped.
                int count = listView.getCount();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() >= count - threshold && noMoreData.equalsIgnoreCase("tidak") && isLoading.equalsIgnoreCase("tidak")) {
                        // Load the next page
                        loadingBar.setVisibility(View.VISIBLE);
                        loadHistory(keyword);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });


        // Shown until the first onPostExecute or onDestroy calls dismissProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        settings = new SessionStore(getApplicationContext());

        settingsMap = settings.getUserDetails();

        String onlineStatus = settingsMap.get("online");

        // The first page is loaded with the empty keyword only when the stored "online" value is
        // missing or equals "online"; otherwise no request is made.
        if (onlineStatus == null || onlineStatus.equalsIgnoreCase("online")) {
            loadHistory(keyword);
        }

    }

    /**
     * @category Activity ★→ On Create Options Menu
     * @purpose activity initialization
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pencarian, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchItem.collapseActionView();

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }

        if (searchView != null) {
            // Links the search box to this activity's searchable configuration from SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            queryListener = new SearchView.OnQueryTextListener() {
                public boolean onQueryTextSubmit(String query) {

                    // Cancelling the running task keeps its onPostExecute from running, so an old
                    // page is not appended to the cleared list.
                    if (currentLoad != null) {
                        currentLoad.cancel(true);
                    }
                    noMoreData = "tidak";
                    page = 1;
                    keyword = query;
                    transactions.clear();
                    // A fresh adapter over the cleared list, so the old rows disappear before the
                    // keyword request returns.
                    adapter = new HistoryAdapter(Histori_Transaksi.this, transactions);
                    listView.setAdapter(adapter);
                    reloadHistory(query);

                    return true;
                }

                public boolean onQueryTextChange(String newText) {

                    noMoreData = "tidak";
                    // Text changes drop the server keyword and filter locally, so later scroll
                    // loads fetch unfiltered pages.
                    keyword = "";

                    filterHistory(newText);

                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity closes.
        dismissProgress();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Values come from the row's TextViews, so they are whatever the adapter displayed, not
        // the raw TransactionItem fields.
        TextView kode_transaksi = (TextView) view.findViewById(R.id.kode_transaksi);
        TextView tujuan = (TextView) view.findViewById(R.id.title);
        TextView status = (TextView) view.findViewById(R.id.status);
        TextView cetak = (TextView) view.findViewById(R.id.cetak);
        TextView harga = (TextView) view.findViewById(R.id.harga);
        TextView nama_produk = (TextView) view.findViewById(R.id.nama_produk);
        TextView tanggal = (TextView) view.findViewById(R.id.tanggal);
        TextView kode_produk = (TextView) view.findViewById(R.id.kode_produk);
        TextView sn = (TextView) view.findViewById(R.id.sn);

        Intent toDetail = new Intent(getApplicationContext(), detailHistoryTransaksi.class);
        toDetail.putExtra("kd", kode_transaksi.getText().toString());
        toDetail.putExtra("tjn", tujuan.getText().toString());
        toDetail.putExtra("sts", status.getText().toString());
        toDetail.putExtra("ctk", cetak.getText().toString());
        toDetail.putExtra("hrg", harga.getText().toString());
        toDetail.putExtra("nm", nama_produk.getText().toString());
        toDetail.putExtra("tgl", tanggal.getText().toString());
        toDetail.putExtra("kd_p", kode_produk.getText().toString());
        toDetail.putExtra("sn", sn.getText().toString());
        // the detail screen reads the row as one DataHistory
        DataHistory row = new DataHistory();
        row.setKodeTransaksi(kode_transaksi.getText().toString());
        row.setTujuan(tujuan.getText().toString());
        row.setStatus(status.getText().toString());
        row.setHarga(harga.getText().toString());
        // The one displayed price fills both the price and selling price of the row.
        row.setHargaJual(harga.getText().toString());
        row.setNamaProduk(nama_produk.getText().toString());
        row.setTgl(tanggal.getText().toString());
        row.setKodeProduk(kode_produk.getText().toString());
        // The type is read from the item at this position in the list's current adapter, full or
        // filtered.
        row.setNamaMenu(((TransactionItem) parent.getItemAtPosition(position)).getType());
        toDetail.putExtra("DataHistory", row);
        startActivity(toDetail);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        TextView kode_transaksi = (TextView) view.findViewById(R.id.kode_transaksi);
        TextView tujuan = (TextView) view.findViewById(R.id.title);
        TextView status = (TextView) view.findViewById(R.id.status);
        TextView cetak = (TextView) view.findViewById(R.id.cetak);

        // Printing is offered only when the cetak text is "on" and the status is "SUKSES", both
        // compared ignoring case.
        if (cetak.getText().toString().equalsIgnoreCase("on")) {

            if (status.getText().toString().equalsIgnoreCase("SUKSES")) {
                showPrintDialog(kode_transaksi.getText().toString(), tujuan.getText().toString());
            }

        }
        // Returning true consumes the long press for every row, including rows that cannot be
        // printed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item only clears focus from its SearchView and any focused child; every other
        // item, including the up arrow, goes back.
        if (item.getItemId() == R.id.action_search) {

            SearchView sv = (SearchView) MenuItemCompat.getActionView(item);
            sv.clearFocus();
            View v = sv.getFocusedChild();
            if (v != null) {
                v.clearFocus();
            }
        } else {
            onBackPressed();
        }

        return true;
    }
}
