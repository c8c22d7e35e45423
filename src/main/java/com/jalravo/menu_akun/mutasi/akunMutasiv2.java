/*
 * Shows an account's balance mutation history as a paged list for a date range that defaults to
 * the last two months. onCreate binds the views and starts the first load. loadMutasi runs
 * requestMutasi on an io thread to post the page number and date range through ApiClient2, then
 * handles the JSON reply on the main thread: it appends rows to historiList, fills configList
 * once, and updates the balance totals or the empty-state panel. The fields page, endOfData and
 * loadingFlag coordinate paging, so scrolling to the bottom fetches the next page only while no
 * request is running and the end has not been reached. Submitting a search or calling setDateRange
 * resets paging and reloads, while typing in the search box only filters rows already loaded.
 */
package com.jalravo.menu_akun.mutasi;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.jalravo.component.CustomFloatingActionButton;
import com.jalravo.menu_akun.mutasi.data.ModelconfigMutasi;
import com.jalravo.menu_akun.mutasi.data.ModelhistoriMutasiv2;
import com.jalravo.menu_historitrx.exportexcel.ExportDialog;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import fab.FabScrollCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import mutasi.ui.HistoriMutasiV2Adapter;
import mutasi.ui.MutasiDialog;

import app.network.ApiClient2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.resources2.DrawableRes;
import resources.LayoutRes;
import resources.MenuRes;
import app.resources2.ResourceIds;
import resources.StringRes;

public class akunMutasiv2 extends AppCompatActivity {

    /**
     * Null after dismissLoading, so onCreate's null check and the checks in loadMutasi and
     * dismissLoading skip a dialog that was already closed; setDateRange always makes a new one.
     */
    private ProgressDialog loadingDialog;
    ProgressBar progressBar;

    private ListView listView;
    private HistoriMutasiV2Adapter historiAdapter;

    private SearchView.OnQueryTextListener searchListener;

    /**
     * Collects each load's subscription so onDestroy can dispose them all and stop late responses
     * from touching views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True while the list shows a filtered copy from filterMutasi; the next loadMutasi then
     * rebinds a fresh adapter over historiList so new pages become visible again.
     */
    private boolean filterShown = false;

    LinearLayout emptyStateLayout;
    ImageView emptyStateIcon;
    TextView emptyStateTitle, emptyStateMessage;

    TextView dateRangeLabel, totalMutasiView, saldoTransaksiView, saldoDepositView;
    /**
     * Both use the dd-MM-yyyy form and are sent as tgl_a and tgl_b on every request.
     */
    String startDate, endDate;

    /**
     * historiList grows page by page and is cleared only by a submitted search or setDateRange;
     * configList is filled from the first response whose config array parses, and is handed to
     * MutasiDialog.
     */
    List historiList = new ArrayList();
    List configList = new ArrayList();
    /**
     * One-based page number sent as "pg"; it is incremented only after a non-empty page arrives,
     * so a failed or empty response retries the same page.
     */
    int page = 1;
    // "ya" while a request is running, "tidak" otherwise
    String loadingFlag = "tidak";
    String searchQuery = "";
    // "ya" once the server returned an empty page
    String endOfData = "tidak";
    /**
     * Size of the last non-empty page, used only to pick the scroll position after a search
     * reload.
     */
    int pageSize = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_akun_mutasi_v2);

        emptyStateLayout = (LinearLayout) findViewById(ResourceIds.empty_state_layout);
        emptyStateIcon = (ImageView) findViewById(ResourceIds.empty_state_icon);
        emptyStateTitle = (TextView) findViewById(ResourceIds.empty_state_title);
        emptyStateMessage = (TextView) findViewById(ResourceIds.empty_state_message);
        dateRangeLabel = (TextView) findViewById(ResourceIds.date_range_label);
        totalMutasiView = (TextView) findViewById(ResourceIds.total_mutasi_saldo);
        saldoTransaksiView = (TextView) findViewById(ResourceIds.saldo_transaksi);
        saldoDepositView = (TextView) findViewById(ResourceIds.saldo_deposit);

        emptyStateIcon.setImageResource(DrawableRes.img_empty_state);
        emptyStateLayout.setVisibility(View.GONE);

        final Calendar calendar = Calendar.getInstance();
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        // The end date is today; subtracting two months from the same Calendar gives the start, so
        // the default range covers the past two months.
        endDate = df.format(calendar.getTime());
        calendar.add(Calendar.MONTH, -2);
        startDate = df.format(calendar.getTime());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screens below 218 dpi are forced to landscape and all others to portrait; for example
        // 160 dpi gives landscape and 320 dpi gives portrait.
        if (metrics.densityDpi < 218)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Mutasi");

        final CustomFloatingActionButton fab = (CustomFloatingActionButton) findViewById(ResourceIds.fab_mutasi);

        // Passes the current configList, which stays empty until the first response with a config
        // array has been handled.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MutasiDialog exportDialog = new MutasiDialog(akunMutasiv2.this, AppConstants.mutasi_exel,"mutasi",configList,akunMutasiv2.this);
                exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exportDialog.setCancelable(true);
                exportDialog.show();
            }
        });

        progressBar = (ProgressBar) findViewById(ResourceIds.progress_bar);
        listView = (ListView) findViewById(ResourceIds.list_mutasi);

        // The adapter wraps historiList itself, so rows appended by handleResponse appear after
        // notifyDataSetChanged without rebinding.
        historiAdapter = new HistoriMutasiV2Adapter(akunMutasiv2.this, historiList);
        listView.setAdapter(historiAdapter);
        // Shows the dialog before the first request; loadMutasi calls show again on the same
        // instance, and handleResponse dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(akunMutasiv2.this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
        }
        loadMutasi(true);
        // load the next page when the list is scrolled to the end
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listView.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() >= count - 1) {
                        if (endOfData.equalsIgnoreCase("tidak") && loadingFlag.equalsIgnoreCase("tidak")) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadMutasi(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The third argument repeats the same next-page check, so paging is also driven through
        // the scroll listener the button attaches.
        fab.attachToListView(listView, new FabScrollCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }
        }, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = listView.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (listView.getLastVisiblePosition() >= count - 1) {
                        if (endOfData.equalsIgnoreCase("tidak") && loadingFlag.equalsIgnoreCase("tidak")) {
                            progressBar.setVisibility(View.VISIBLE);
                            loadMutasi(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Runs before the asynchronous first response arrives; the first load relies on the dialog
        // rather than the bar.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the loading UI, marks a request as running, and subscribes to a one-shot request whose
     * reply is handled on the main thread. fisrtLoad only controls whether a server error message
     * is shown in the empty-state panel.
     */
    private void loadMutasi(final boolean fisrtLoad) {
        final akunMutasiv2 self = this;
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        emptyStateLayout.setVisibility(View.GONE);
        // Set before subscribing so a scroll event that arrives during the request cannot start a
        // duplicate load.
        loadingFlag = "ya";
        // After local filtering the list shows a separate adapter, so this rebinds one backed by
        // historiList; otherwise the existing adapter is refreshed.
        if (historiAdapter == null || filterShown) {
            filterShown = false;
            historiAdapter = new HistoriMutasiV2Adapter(akunMutasiv2.this, historiList);
            listView.setAdapter(historiAdapter);
        } else {
            historiAdapter.notifyDataSetChanged();
        }
        // The network call blocks, so subscribeOn moves it to an io thread, and observeOn returns
        // the reply to the main thread where views may be changed.
        Observable.create(emitter -> {
            self.requestMutasi(emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                        disposables.add(d);
                    }

                    // Handles one raw response string and always ends by hiding the progress views
                    // and clearing loadingFlag.
                    public void handleResponse(String value) {

                        // Default range label, replaced by the server's tgl_mulai when the reply
                        // parses.
                        String startDateApi = startDate + " sampai " + endDate;

                        // The reply is compared against these two literal texts before any JSON
                        // parsing, and each one shows its own connection error panel.
                        if (value.equalsIgnoreCase("no internet connections")) {
                            emptyStateTitle.setText("Oops");
                            emptyStateMessage.setText(getResources().getString(StringRes.no_internet_connection));
                            emptyStateIcon.setImageResource(DrawableRes.img_connection_error);
                            emptyStateLayout.setVisibility(View.VISIBLE);
                        } else if (value.equalsIgnoreCase("connection time out")) {
                            emptyStateTitle.setText("Time Out");
                            emptyStateIcon.setImageResource(DrawableRes.img_connection_error);
                            emptyStateMessage.setText(getResources().getString(StringRes.connection_time_out));
                            emptyStateLayout.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                JSONObject object = new JSONObject(value);
                                // Parsed in its own try, so a reply without config still reaches
                                // the detail parsing below; the size check keeps configList from
                                // being filled twice across pages.
                                JSONArray configArray = object.getJSONArray("config");
                                if (configList.size() <= 0) {
                                    for (int i = 0; i < configArray.length(); i++) {
                                        JSONObject post = configArray.getJSONObject(i);
                                        Gson gs = new Gson();
                                        ModelconfigMutasi feedItem = gs.fromJson(post.toString(), ModelconfigMutasi.class);
                                        configList.add(feedItem);
                                    }
                                }
                            }catch (Exception e){
                                e.toString();
                                dismissLoading();
                            }

                            try {
                                JSONObject result = new JSONObject(value);
                                String responCode = result.getString("rc");
                                // Read before the rc check, so a reply missing tgl_mulai goes
                                // straight to the JSONException branch even when rc is "00".
                                startDateApi = result.getString("tgl_mulai");

                                // "00" marks success; any other code takes the rd message branch.
                                if (responCode.equals("00")) {
                                    JSONObject dataObject = result.getJSONObject("data");
                                    JSONArray detailArray = dataObject.getJSONArray("detail");
                                    String saldoTransaksi = dataObject.getString("saldo_transaksi");
                                    String saldoDeposit = dataObject.getString("saldo_deposit");
                                    String totalMutasi = dataObject.getString("total_mutasi_saldo");

                                    // A non-empty page advances page and records its size; an
                                    // empty page marks the end of data so the scroll listeners
                                    // stop requesting.
                                    if (detailArray.length() > 0) {
                                        page++;
                                        pageSize = detailArray.length();
                                        for (int i = 0; i < detailArray.length(); i++) {
                                            JSONObject post = detailArray.getJSONObject(i);
                                            Gson gs = new Gson();
                                            ModelhistoriMutasiv2 feedItem = gs.fromJson(post.toString(), ModelhistoriMutasiv2.class);
                                            historiList.add(feedItem);
                                        }

                                        // The totals are overwritten with the values from each
                                        // non-empty page, so they show the latest response.
                                        saldoDepositView.setText(CurrencyFormatter.formatAmountString(saldoDeposit));
                                        saldoTransaksiView.setText(CurrencyFormatter.formatAmountString(saldoTransaksi));
                                        totalMutasiView.setText(CurrencyFormatter.formatAmountString(totalMutasi));

                                    } else {
                                        endOfData = "ya";
                                        // The "no mutations" panel appears only when nothing at
                                        // all has been loaded; an empty page after earlier pages
                                        // just ends paging.
                                        if (historiList.size() <= 0) {
                                            emptyStateTitle.setText("Belum Ada Mutasi");
                                            emptyStateMessage.setText("Kamu belum pernah melakukan mutasi saldo. Ayo buruan transaksi dan dapatkan keuntungan dari setiap transaksi kamu");
                                            emptyStateLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    String rd = result.getString("rd");
                                    // The server's rd text is shown only on a first load; on later
                                    // pages a non-success code leaves the list as it is.
                                    if (fisrtLoad) {
                                        emptyStateTitle.setText("Upss");
                                        emptyStateMessage.setText(rd);
                                        emptyStateLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.toString();
                                dismissLoading();
                                emptyStateTitle.setText("");
                                emptyStateMessage.setText("Terjadi kesalahan saat mengambil data. Silakan coba beberapa saat lagi");
                                emptyStateLayout.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                                ex.toString();
                                emptyStateTitle.setText("");
                                emptyStateMessage.setText("Terjadi kesalahan saat mengambil data. Silakan periksa koneksi internet anda");
                                emptyStateLayout.setVisibility(View.VISIBLE);
                                dismissLoading();
                            }

                            // After a submitted search, this scrolls to just before the newest
                            // page; for example, 25 rows with pageSize 10 selects position 14.
                            if (searchQuery.length() > 1) {
                                listView.setSelection(historiList.size() - pageSize - 1);
                            }

                            historiAdapter.notifyDataSetChanged();
                        }

                        // Reached for network-error replies as well as parsed ones, so the bar,
                        // label, dialog and loading flag are always reset.
                        progressBar.setVisibility(View.GONE);
                        dateRangeLabel.setText(startDateApi);

                        dismissLoading();

                        loadingFlag = "tidak";
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.toString();
                        "onError*".toString();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object o) {
                        // requestMutasi emits the ApiClient2 response, so each value is a String.
                        handleResponse((String) o);
                    }
                });
    }

    /**
     * Dismisses and drops the dialog so later calls do nothing until a new dialog is created.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Runs on the io thread from loadMutasi and emits exactly one value, the raw response, without
     * calling onComplete.
     */
    private void requestMutasi(ObservableEmitter emitter) {
        loadingFlag = "ya";

        UserSessionHelper loginHelper = new UserSessionHelper(getApplicationContext());
        // The session value from getAcUpper is sent unchanged as the "a" parameter.
        String somethingEncripted = loginHelper.getAcUpper();

        HashMap<String, String> req = new HashMap<>();
        req.put("a", somethingEncripted);
        req.put("pg", String.valueOf(page));
        req.put("tgl_a", startDate);
        req.put("tgl_b", endDate);
        req.put("aksi", AppConstants.h_mutasi_2);

        ApiClient2 apiClient = new ApiClient2();
        String response = apiClient.request(req, getApplicationContext());

        emitter.onNext(response);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuRes.menu_mutasi, menu);
        MenuItem item = menu.findItem(ResourceIds.action_search);

        MenuItem itemExport = menu.findItem(ResourceIds.action_export);
        MenuItem itemFilter = menu.findItem(ResourceIds.action_filter);

        // The filter item stays hidden; the date filter is reached through the floating button
        // instead, which opens the same MutasiDialog.
        itemFilter.setVisible(false);
        itemExport.setVisible(true);

        item.setVisible(true);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) item.getActionView();
        // Expands the search field at once, so it is open as soon as the menu is created.
        searchView.onActionViewExpanded();
        SearchView svStoryFilter = (SearchView) item.getActionView();

        if (svStoryFilter != null) {
            svStoryFilter.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            // Typing filters the rows already in memory, while submitting resets paging and
            // reloads from page 1 for the current date range.
            searchListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    endOfData = "tidak";
                    // Clearing searchQuery means a later page load will not jump the list to the
                    // position used after a submitted search.
                    searchQuery = "";
                    filterMutasi(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    endOfData = "tidak";
                    page = 1;
                    searchQuery = query;
                    // The list is cleared before the reload, so the results replace the loaded
                    // rows instead of being appended to them.
                    historiList.clear();
                    submitSearch(query);
                    return true;
                }
            };

            svStoryFilter.setOnQueryTextListener(searchListener);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Keeps rows whose keterangan contains the query, ignoring case; an empty query matches every
     * row. Results go into a new list and adapter, so historiList is left untouched and later
     * pages still append to it.
     */
    private void filterMutasi(String query) {
        List arrFilter = new ArrayList();

        for (Object aFilterList : historiList) {
            ModelhistoriMutasiv2 filterList = (ModelhistoriMutasiv2) aFilterList;
            if (filterList.getKeterangan().toUpperCase().contains(query.toUpperCase())) {
                arrFilter.add(filterList);
            }
        }

        historiAdapter = new HistoriMutasiV2Adapter(this, arrFilter);
        listView.setAdapter(historiAdapter);
        // Makes the next loadMutasi rebind the adapter over the full historiList.
        filterShown = true;
        historiAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the progress bar and loads again; the caller has already reset page, endOfData and
     * historiList.
     */
    private void submitSearch(String query) {
        progressBar.setVisibility(View.VISIBLE);
        loadMutasi(false);
    }

    /**
     * Restarts the history for a new range: page 1, end flag cleared, rows removed, and a fresh
     * loading dialog before the first load.
     */
    public void setDateRange(String startDate, String endDate) {
        this.startDate = startDate;
        this.endDate = endDate;

        page = 1;
        endOfData = "tidak";
        historiList.clear();
        loadingDialog = new ProgressDialog(akunMutasiv2.this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();

        loadMutasi(true);

    }

    /**
     * The search item only drops focus to close the keyboard, and export and filter open their
     * dialogs; any other item, including the home arrow, goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == ResourceIds.action_search) {
            SearchView svStudentFilter = (SearchView) item.getActionView();
            if (svStudentFilter != null) {
                svStudentFilter.clearFocus();
                View focusedView = svStudentFilter.getFocusedChild();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
            } return true;
        } else if(id == ResourceIds.action_export) {
            ExportDialog exportDialog = new ExportDialog(akunMutasiv2.this, AppConstants.mutasi_exel,"mutasi");
            exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The export dialog cannot be cancelled by touching outside or pressing back, unlike
            // the filter dialog.
            exportDialog.setCancelable(false);
            exportDialog.show();
            return true;
        }else if(id == ResourceIds.action_filter) {
            MutasiDialog exportDialog = new MutasiDialog(akunMutasiv2.this, AppConstants.mutasi_exel,"mutasi",configList,akunMutasiv2.this);
            exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exportDialog.setCancelable(true);
            exportDialog.show();
            return true;
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops a pending response from updating views, then any open dialog is
        // closed so its window is not leaked.
        disposables.dispose();
        dismissLoading();
    }

}
