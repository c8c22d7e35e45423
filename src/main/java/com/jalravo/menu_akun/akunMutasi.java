/*
 * Shows a paged list of balance mutation records fetched from the server, with filtering by
 * category, server-side search and local text filtering. A spinner selection or a submitted search
 * clears mutasiList, sets page back to 1 and calls loadMutasi. Scrolling to the last row loads the
 * next page with the same keyword. loadMutasi runs an AsyncTask that posts the account code,
 * keyword and page number, then appends the parsed "data" rows to mutasiList, which the adapter
 * wraps. The state shared across these paths is page, the "ya"/"tidak" string flags isLoading and
 * endReached, filterType and progressDialog.
 */
package com.jalravo.menu_akun;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.jalravo.menu_akun.mutasi.data.HistoriMutasi;
import com.jalravo.menu_historitrx.exportexcel.ExportDialog;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.MenuRes;
import app.resources2.ResourceIds;
import app.resources2.StringRes;

import androidx.appcompat.app.AppCompatActivity;

import mutasi.ui.HistoriMutasiAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class akunMutasi extends AppCompatActivity {
    private HistoriMutasiAdapter adapter;
    ProgressBar progressBar;
    private ListView listView;
    /**
     * Raw list of HistoriMutasi rows that the adapter is built around. Rows are cleared and
     * appended in place, so the adapter only shows them after notifyDataSetChanged.
     */
    List mutasiList = new ArrayList();
    /**
     * Page number the next request sends as "pg". It goes up only when a response contains rows,
     * so a failed or empty load asks for the same page again.
     */
    int page = 1;
    /**
     * Holds "ya" from onPreExecute to the end of onPostExecute. The spinner, search submit and
     * scroll paths start a load only while it is "tidak".
     */
    String isLoading = "tidak";
    /**
     * Keyword for scroll-triggered page loads. It holds the spinner label or the submitted query,
     * and becomes "" after any text change in the search field.
     */
    String filterType = "";
    private SearchView.OnQueryTextListener searchListener;
    /**
     * Becomes "ya" when a page comes back with an empty array, which stops scroll loading. Only a
     * text change or a search submit sets it back to "tidak".
     */
    String endReached = "tidak";
    private ProgressDialog progressDialog;
    /**
     * Row count of the last non-empty page, used to place the list selection just above newly
     * appended rows.
     */
    int pageSize = 1;

    LinearLayout errorLayout;
    ImageView errorImage;
    TextView titleText, messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_mutasi);
        errorLayout = findViewById(ResourceIds.error_layout);
        errorImage = findViewById(ResourceIds.error_image);
        titleText = findViewById(ResourceIds.error_title);
        messageText = findViewById(ResourceIds.error_message);
        errorImage.setImageResource(DrawableRes.img_empty);
        errorLayout.setVisibility(View.GONE);

        int densityDpi = this.getResources().getDisplayMetrics().densityDpi;
        // Screens below 218 dpi are locked to landscape and all others to portrait. For example,
        // 160 dpi gives landscape and 320 dpi gives portrait.
        if (densityDpi < 218) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Toolbar myToolbar = findViewById(ResourceIds.toolbar);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        Spinner spinner = myToolbar.findViewById(ResourceIds.spinner_filter);
        String[] items = new String[]{"All", "Transaksi", "Deposit", "Komisi"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, LayoutRes.spinner_item, items);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label itself is the keyword, so choosing "Deposit" sends kata=Deposit to the
                // server.
                filterType = String.valueOf(parent.getSelectedItem());
                if (isLoading.equalsIgnoreCase("tidak")) {
                    // progressDialog is null only after dismissProgress has run. The first
                    // selection reuses the dialog created at the end of onCreate, which
                    // onPreExecute shows.
                    if(progressDialog == null) {
                        progressDialog = new ProgressDialog(akunMutasi.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                    // listView is assigned further down in onCreate. This callback relies on the
                    // spinner delivering its selection after onCreate has returned.
                    akunMutasi.this.adapter = new HistoriMutasiAdapter(akunMutasi.this, mutasiList);
                    listView.setAdapter(akunMutasi.this.adapter);
                    mutasiList.clear();
                    akunMutasi.this.adapter.notifyDataSetChanged();
                    // Resetting to page 1 after clearing the list makes the new category load from
                    // its first page.
                    page = 1;
                    loadMutasi(String.valueOf(parent.getSelectedItem()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        this.progressBar = (ProgressBar) findViewById(ResourceIds.progress_bar);
        this.listView = (ListView) findViewById(ResourceIds.list_mutasi);
        this.adapter = new HistoriMutasiAdapter(this, this.mutasiList);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // load the next page once the list is scrolled to its last item
                int count = listView.getCount() - 1;
                // scrollState 0 is SCROLL_STATE_IDLE. With 20 rows, count is 19, so stopping with
                // row 19 visible requests the page already stored in page.
                if (scrollState == 0 && listView.getLastVisiblePosition() >= count && endReached.equalsIgnoreCase("tidak") && isLoading.equalsIgnoreCase("tidak")) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadMutasi(filterType);
                }
            }
        });
        // The bottom progress bar starts hidden, and the dialog is only prepared here.
        // onPreExecute shows it on the first load.
        progressBar.setVisibility(View.GONE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_mutasi, menu);

        MenuItem item = menu.findItem(ResourceIds.action_search);
        menu.findItem(ResourceIds.action_export).setVisible(true);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) item.getActionView();
        // Expands the search field as soon as the menu is built instead of leaving it as an icon.
        searchView.onActionViewExpanded();

        final SearchView searchView2 = (SearchView) item.getActionView();
        if (searchView2 != null) {
            searchView2.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            this.searchListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Typing only filters rows already loaded, with no request. Clearing
                    // filterType makes later scroll loads send an empty keyword.
                    endReached = "tidak";
                    filterType = "";
                    filterList(query);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submit during a running load is consumed and ignored, so two requests
                    // never write to mutasiList at once.
                    if (!isLoading.equalsIgnoreCase("tidak")) {
                        return true;
                    }
                    endReached = "tidak";
                    page = 1;
                    // Storing the query lets scroll-triggered loads keep fetching further pages of
                    // the same search.
                    filterType = query;
                    mutasiList.clear();
                    akunMutasi.this.adapter = new HistoriMutasiAdapter(akunMutasi.this, mutasiList);
                    listView.setAdapter(akunMutasi.this.adapter);
                    searchMutasi(query);
                    return true;
                }
            };
            searchView2.setOnQueryTextListener(this.searchListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a dialog still showing from outliving the destroyed activity's
        // window.
        dismissProgress();
    }
    /**
     * Sets the field to null after dismissing. Later loads show no dialog unless a spinner
     * selection creates a new one.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void searchMutasi(String keyword) {
        progressBar.setVisibility(View.VISIBLE);
        loadMutasi(keyword);
    }

    /**
     * The keyword is passed to execute for doInBackground and is also read in onPostExecute for
     * the selection rule.
     */
    private void loadMutasi(String keyword) {
        new AsyncTask<String, Void, String>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog != null) { progressDialog.show(); }
                isLoading = "ya";
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(String... strings) {
                // page is read on the background thread when the request is built. Its increment
                // happens only later, in onPostExecute on the main thread.
                String mkt = new UserSessionHelper(getApplicationContext()).getAcUpper();
                HashMap<String, String> params = new HashMap<>();
                params.put("a", mkt);
                params.put("kata", strings[0]);
                params.put("pg", String.valueOf(page));
                params.put("aksi", AppConstants.h_mutasi);
                return new ApiClient2().request(params, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // ApiClient2 reports network failures as these fixed strings, matched
                // case-insensitively. Any other text is parsed as JSON.
                if(s.equalsIgnoreCase("no internet connections")) {
                    titleText.setText("Oops");
                    messageText.setText(getResources().getString(StringRes.no_internet_message));
                    errorImage.setImageResource(DrawableRes.img_error);
                    errorLayout.setVisibility(View.VISIBLE);
                } else if(s.equalsIgnoreCase("connection time out")) {
                    titleText.setText("Time Out");
                    errorImage.setImageResource(DrawableRes.img_error);
                    messageText.setText(getResources().getString(StringRes.timeout_message));
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject jo = new JSONObject(s);
                        JSONArray ja = jo.getJSONArray("data");
                        // A non-empty page moves page forward and records its size. An empty page
                        // marks the end of the data.
                        if (ja.length() > 0) {
                            page++;
                            pageSize = ja.length();
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject j = ja.getJSONObject(i);
                                // getString throws JSONException on a missing field. The rest of
                                // that page is then dropped, but rows already added stay in the
                                // list.
                                String mutasi_dari = j.getString("kode_reseller2");
                                String jumlah = j.getString("jumlah");
                                String keterangan = j.getString("keterangan");
                                String jenis = j.getString("jenis");
                                String tanggal = j.getString("tgl");
                                String saldo = j.getString("saldo");

                                HistoriMutasi hm = new HistoriMutasi();
                                hm.setKodeReseller2(mutasi_dari);
                                hm.setJumlah(jumlah);
                                hm.setKeterangan(keterangan);
                                hm.setKeterangan(keterangan);
                                hm.setJenis(jenis);
                                hm.setTanggal(tanggal);
                                hm.setSaldo(saldo);
                                mutasiList.add(hm);
                            }
                        } else {
                            endReached = "ya";
                            // The empty-state message appears only when nothing has loaded at all.
                            // An empty later page just stops paging.
                            if(mutasiList.size() <= 0){
                                titleText.setText("Belum Ada Mutasi");
                                messageText.setText("Kamu belum pernah melakukan mutasi saldo. Ayo buruan transaksi dan dapatkan keuntungan dari setiap transaksi kamu");
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException je) {
                        titleText.setText("");
                        messageText.setText("Terjadi kesalahan saat mengambil data. Silakan coba beberapa saat lagi");
                        errorLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        titleText.setText("");
                        messageText.setText("Terjadi kesalahan saat mengambil data. Silakan periksa koneksi internet anda");
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    // Rebinds the full-list adapter if filterList had swapped in a filtered one,
                    // so the new rows become visible.
                    if (listView.getAdapter() != adapter) {
                        listView.setAdapter(adapter);
                    }
                    // For keywords longer than one character, the selection moves to the row
                    // before the new page. With 40 rows after a 20-row page, that is 40 - 20 - 1 =
                    // 19. An empty filterType skips this step.
                    if (keyword.length() > 1) {
                        listView.setSelection(mutasiList.size() - pageSize - 1);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs on every path, including the error branches. isLoading is reset last so the
                // next load can start.
                progressBar.setVisibility(View.GONE);
                dismissProgress();
                isLoading = "tidak";
            }
        }.execute(keyword);
    }

    /**
     * Case-insensitive substring match on keterangan over the loaded rows only.
     */
    private void filterList(String keyword) {
        List filteredList = new ArrayList();
        Iterator it = this.mutasiList.iterator();
        while (it.hasNext()) {
            HistoriMutasi mutasi = (HistoriMutasi) it.next();
            // For example, "dep" matches a description of "Deposit Saldo", because both sides are
            // upper-cased before the comparison.
            if (mutasi.getKeterangan().toUpperCase().contains(keyword.toUpperCase())) {
                filteredList.add(mutasi);
            }
        }
        // The filtered rows get their own adapter while mutasiList and the adapter field stay
        // unchanged. A spinner change, a new search or the next loaded page rebinds the full list.
        HistoriMutasiAdapter adapter = new HistoriMutasiAdapter(this, filteredList);
        this.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The search item only clears focus from the search field and its focused child. Export opens
     * a non-cancelable ExportDialog built with the mutasi export constant and the label "mutasi".
     * Every other id, including the toolbar's up button, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ResourceIds.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.clearFocus();
                View focusedChild = searchView.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
            }
            return true;
        } else if (id == ResourceIds.action_export) {
            Dialog exportDialog = new ExportDialog(this, AppConstants.mutasi_exel, "mutasi");
            exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exportDialog.setCancelable(false);
            exportDialog.show();
            return true;
        } else {
            onBackPressed();
            return true;
        }
    }
}
