/*
 * Shows the user's transaction history as a paged list, and separately syncs pending payment
 * status into a local table through ItemDao. onCreateView wires the views and starts the first
 * history request. It also sets up scroll paging, swipe refresh and search. Every history response
 * reaches onValue, which appends rows, advances page and switches the empty-state panel. The FAB,
 * which is also clicked once when the view is created, asks PaymentViewModel for status. That
 * status string goes through observeViewModel into parseHistory, which refreshes the stored items
 * and opens PaymentStatusSheet if any remain.
 */
package app.history;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalravo.component.CustomFloatingActionButton;
import com.jalravo.menu_historitrx.exportexcel.ExportDialog;
import com.jalravo.menu_historitrx.model.modelHistory;
import com.jalravo.transaksi.db.Item;
import com.jalravo.transaksi.db.ItemDao;
import com.jalravo.transaksi.db.RoomDB;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callback.StringCallback;
import app.payment.PaymentStatusSheet;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import resources.MenuIds;
import app.resources2.ResourceIds;
import resources.StringIds;
import transaction.TransactionHistoryHelper;
import viewmodel.PaymentViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements StringCallback so that TransactionHistoryHelper, built with this as its callback,
 * delivers each history response to onValue.
 */
public class HistoryFragment extends Fragment implements StringCallback {

    CustomFloatingActionButton fab;
    Context context;
    StringCallback callback;

    RoomDB database;
    ItemDao itemDao;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set true by onValue when a page comes back with no rows; the scroll listener then stops
     * requesting more pages until a later non-empty page sets it false.
     */
    boolean endReached;
    public modelHistory history;
    String searchQuery;
    public ProgressDialog progressDialog;
    private SearchView.OnQueryTextListener queryListener;
    TextView titleView;
    LinearLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyTitle;
    TextView emptyMessage;

    /**
     * One-based page number passed to the presenter. It is reset to 1 by loadFirstPage and by
     * collapsing search, and onValue increments it only after a non-empty page.
     */
    int page = 1;
    String keyword = "";
    ProgressBar loadingBar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    HistoryAdapter adapter;
    /**
     * The same list instance is handed to HistoryAdapter, so adding to it and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    ArrayList items = new ArrayList();
    TransactionHistoryHelper presenter;

    /**
     * previousTotal is the last item count the scroll listener saw. While canLoadMore is true, it
     * is waiting for that count to grow before allowing another page request.
     */
    private int previousTotal = 0;
    private boolean canLoadMore = true;
    private int visibleThreshold = 1;
    /**
     * True from a search submit until onValue handles its response. While set, onQueryTextChange
     * does no in-memory filtering and onValue builds a fresh adapter instead of notifying the old
     * one.
     */
    boolean searchSubmitted = false;
    SearchView searchView;
    UserSessionHelper networkHelper;
    PaymentViewModel viewModel;


    private void reloadStatus() {
        requestStatusData();
    }

    /**
     * Sets the loading flag before the request so the observer shows loadingBar. The status result
     * returns through getStatus into parseHistory. Nothing is sent while viewModel is still null.
     */
    private void requestStatusData() {
        HashMap<String, String> sendMap = new HashMap<>();
        sendMap.put("perintah", "get");
        sendMap.put("aksi", "status_apiPay2");
        if (viewModel != null) {
            viewModel.getLoading().setValue(true);
            viewModel.checkStatus(sendMap, networkHelper);
        }
    }


    private void setLoadingVisibility(Boolean visible) {
        loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Accepts the status JSON only when rc is "00". The table is cleared only if the data array
     * has entries, so an empty but successful reply keeps the stored items.
     */
    private void parseHistory(String data) {

        try {
            JSONObject json = new JSONObject(data);
            if (json.getString("rc").equals("00")) {


                JSONArray array = json.getJSONArray("data");
                // Clearing happens before any insert, so the table ends up holding only this
                // response's rows.
                if (array.length() > 0)
                    itemDao.clearItem();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String id = object.getString("id");
                    String service = object.getString("service");
                    String idsql=object.getString("idsql");
                    String nama = object.getString("nama");
                    String kodereseller = object.getString("kodereseller");
                    String harga = object.getString("harga");
                    String ganggaun = object.getString("ganggaun");
                    String tujuan = object.getString("tujuan");
                    String keterangan = object.getString("keterangan");
                    String img = object.getString("img");
                    String status = object.getString("status");
                    String response = object.getString("response");
                    String jsonpembayaran = object.getString("jsonpembayaran");
                    String hasmapkirim = object.getString("hasmapkirim");
                    String currentDateTime = object.getString("currentDateTime");

                    // id, harga and ganggaun go through Integer.parseInt. A non-numeric value
                    // throws and ends the loop in the catch below, keeping the rows already
                    // inserted.
                    Item item = new Item(
                            Integer.parseInt(id),
                            service,idsql,kodereseller,nama,Integer.parseInt(harga),Integer.parseInt(ganggaun),tujuan,keterangan,img,status,response,
                            jsonpembayaran,hasmapkirim,currentDateTime);

                    new StringBuilder().append("item ").append(item.toString());

                    if (itemDao != null) {
                        itemDao.insertItem(item);
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }

        // This step runs even when the JSON failed to parse. It deletes stored items older than
        // the cutoff DateUtils builds with an offset of -1 hour.
        itemDao.deleteTransaksiKadaluarsa(DateUtils.formatIsoDateTimePlusHours(-1));

        List<Item> listitem = itemDao.getAllItems(DateUtils.formatIsoDateTimePlusHours(0));
        new StringBuilder().append(listitem.size()).append("!");
        // If any items survive the cutoff built with offset 0, the status sheet is shown on the
        // activity's fragment manager under this fragment's tag.
        if (!listitem.isEmpty()) {
            PaymentStatusSheet fragment = new PaymentStatusSheet("");
            fragment.show(getActivity().getSupportFragmentManager(), getTag());
        }
    }


    /**
     * Bound to the FAB, so both a user tap and the performClick in onCreateView send a new status
     * request.
     */
    private void onFabClick(View view) {
        reloadStatus();

    }

    /**
     * Both observers use the view lifecycle, so they stop when the view is destroyed. LiveData
     * gives a new active observer its current value, so the loading flag set earlier by
     * performClick still reaches setLoadingVisibility.
     */
    private void observeViewModel() {
        viewModel.getLoading().observe(getViewLifecycleOwner(), given -> setLoadingVisibility(given));
        viewModel.getStatus().observe(getViewLifecycleOwner(), given -> parseHistory(given));
    }

    /**
     * Puts a custom title view in the support action bar. The subtitle is " (Mode SMS)" only when
     * the title has no "mode " and the online mode does not contain "online". For example,
     * "Histori" with mode "sms" gets the subtitle, and mode "online2" gets "". The subtitle view
     * is then hidden. Any exception, such as a missing support action bar, stops the method where
     * it fails.
     */
    private void setToolbarTitle(String title) {
        try {
            String onlineMode = networkHelper.getOnlineMode();

            String subTitle = "";

            if (!title.toLowerCase().contains("mode ") && !(onlineMode != null && onlineMode.toLowerCase().contains("online"))) {
                subTitle = " (Mode SMS)";
            }

            if (onlineMode != null && onlineMode.toLowerCase().contains("online")) {
                subTitle = "";
            }
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(LayoutIds.actionBarTitle);

            View v = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();
            TextView toolbarTitle = (TextView) v.findViewById(ResourceIds.toolbarTitle);
            TextView toolbarSubTitle = (TextView) v.findViewById(ResourceIds.toolbarSubtitle);
            toolbarTitle.setText(Html.fromHtml("<b><font color='#FFFFFF'>  " + title + "</font></b>"));
            toolbarTitle.setTextColor(getResources().getColor(ColorIds.toolbarText));
            toolbarSubTitle.setText(subTitle);
            toolbarSubTitle.setTextColor(getResources().getColor(ColorIds.toolbarText));
            toolbarSubTitle.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }


    /**
     * Hides the empty panel before asking for the current page. The answer arrives asynchronously
     * in onValue, which also dismisses the progress UI.
     */
    public void fetchHistory(String keyword, String modeOnline2) {
        emptyLayout.setVisibility(View.GONE);
        presenter.retryTransaction(keyword, page, modeOnline2, null);
    }

    public void startSearch(String currText) {

        // Search always starts again from page 1, with "1" passed as the mode argument.
        loadFirstPage(currText, "1", true);

    }

    /**
     * The field is nulled so that loadFirstPage's null check creates and shows a new dialog for
     * the next reload.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Must run before bindViews, which attaches layoutManager and adapter to the RecyclerView. The
     * adapter receives the shared items list.
     */
    void initObjects() {
        context = getContext();
        callback = this;

        presenter = new TransactionHistoryHelper(context, this);
        adapter = new HistoryAdapter(getActivity(), items, presenter);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        progressDialog = new ProgressDialog(getActivity());
    }

    /**
     * Finds the views in the inflated layout and fills the empty-state panel with its default
     * texts. onValue later swaps these texts for connection or failure messages.
     */
    void bindViews(View root) {
        fab = (CustomFloatingActionButton) root.findViewById(ResourceIds.fab);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(ResourceIds.swipeRefresh);
        emptyLayout = (LinearLayout) root.findViewById(ResourceIds.emptyLayout);
        emptyImage = (ImageView) root.findViewById(ResourceIds.emptyImage);
        emptyTitle = root.findViewById(ResourceIds.emptyTitle);
        emptyMessage = root.findViewById(ResourceIds.emptyMessage);

        String empty = "Histori Transaksi\nKosong :(\n. . . .";
        emptyTitle.setText(empty);

        String emptyMess = getResources().getString(StringIds.emptyHistoryMessage);
        emptyMessage.setText(emptyMess);
        emptyImage.setImageResource(DrawableRes.emptyHistory);
        emptyLayout.setVisibility(View.GONE);
        loadingBar = (ProgressBar) root.findViewById(ResourceIds.loadingBar);
        titleView = (TextView) root.findViewById(ResourceIds.titleText);

        recyclerView = (RecyclerView) root.findViewById(ResourceIds.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // items is still empty here, so the cache size is set to 0 on first creation.
        recyclerView.setItemViewCacheSize(items.size());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Clears the loaded rows and date tracking and restarts from page 1. The response is handled
     * in onValue.
     */
    public void loadFirstPage(String searchText, String modeOnline2, boolean showProgressBar) {
        // The list, page, scroll baseline and presenter.lastDate are reset together, so the next
        // response is treated as the first page.
        items.clear();
        page = 1;
        previousTotal = 0;
        presenter.lastDate = "";

        // A dialog is created only when none exists. If one is still showing, it is reused and
        // dismissed when onValue finishes.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("loading");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        fetchHistory(searchText, modeOnline2);

    }

    /**
     * Sorts the response into one of three cases: the no-connection text, the timeout text, or a
     * JSON page. The first two are matched case-insensitively. In those two cases, online mode
     * null, "online" or "online2" shows the matching message in the empty panel, and any other
     * mode hides the list instead.
     */
    @Override
    public void onValue(String response) {
        try {


            if (response.equalsIgnoreCase("no internet connections")) {
                UserSessionHelper helper = new UserSessionHelper(getActivity());
                String onlineMode = helper.getOnlineMode();
                if (onlineMode == null || onlineMode.equalsIgnoreCase("online")) {
                    String noConnectionTitle = getResources().getString(StringIds.noConnectionTitle);
                    emptyTitle.setText(noConnectionTitle);
                    String noConnectionMessage = getResources().getString(StringIds.noConnectionMessage);
                    emptyMessage.setText(noConnectionMessage);
                    emptyImage.setImageResource(DrawableRes.noConnection);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (onlineMode.equalsIgnoreCase("online2")) {
                    String noConnectionTitle = getResources().getString(StringIds.noConnectionTitle);
                    emptyTitle.setText(noConnectionTitle);
                    String noConnectionMessage = getResources().getString(StringIds.noConnectionMessage);
                    emptyMessage.setText(noConnectionMessage);
                    emptyImage.setImageResource(DrawableRes.noConnection);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }


            } else if (response.equalsIgnoreCase("connection time out")) {
                UserSessionHelper helper = new UserSessionHelper(getActivity());
                String onlineMode = helper.getOnlineMode();

                if (onlineMode == null || onlineMode.equalsIgnoreCase("online")) {
                    String timeoutTitle = getResources().getString(StringIds.timeoutTitle);
                    emptyTitle.setText(timeoutTitle);
                    String timeoutMessage = getResources().getString(StringIds.timeoutMessage);
                    emptyMessage.setText(timeoutMessage);
                    emptyImage.setImageResource(DrawableRes.noConnection);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (onlineMode.equalsIgnoreCase("online2")) {
                    String timeoutTitle = getResources().getString(StringIds.timeoutTitle);
                    emptyTitle.setText(timeoutTitle);
                    emptyImage.setImageResource(DrawableRes.noConnection);
                    String timeoutMessage = getResources().getString(StringIds.timeoutMessage);
                    emptyMessage.setText(timeoutMessage);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    // A page with rows gets date titles from the presenter, advances page and is
                    // appended. An empty page sets endReached and shows the empty panel only if
                    // nothing was loaded before.
                    history = (new Gson()).fromJson(response, modelHistory.class);
                    if (history.getData().size() > 0) {
                        presenter.markDateTitles(history.getData());
                        endReached = false;
                        page++;
                        emptyLayout.setVisibility(View.GONE);

                        items.addAll(history.getData());
                    } else {
                        endReached = true;
                        if (items.size() <= 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception ea) {
                    new StringBuilder().append(ea).append("!<-tes");
                    if (items.size() <= 0) {
                        String loadFailedTitle = getResources().getString(StringIds.loadFailedTitle);
                        emptyTitle.setText(loadFailedTitle);
                        String loadFailedMessage = getResources().getString(StringIds.loadFailedMessage);
                        emptyMessage.setText(loadFailedMessage);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        String errorMessage = "Terjadi kesalahan saat mengambil data. Silakan coba beberapa saat lagi";
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();

                    }
                }

                // After a submitted search the list was rebuilt from page 1, so a new adapter is
                // attached. Otherwise the existing adapter is notified of the appended rows.
                if (searchSubmitted) {
                    adapter = new HistoryAdapter(getActivity(), items, presenter);
                    recyclerView.setAdapter(adapter);

                } else {
                    adapter.notifyDataSetChanged();
                }


                // searchSubmitted is cleared once the response to the submitted search is handled.
                if (searchSubmitted) {
                    searchSubmitted = false;
                }

            }


        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
        // Runs after every response, including handled exceptions, so the footer spinner and the
        // blocking dialog never stay up.
        loadingBar.setVisibility(View.GONE);
        dismissProgress();


    }

    /**
     * Hides the refresh and confirm items and shows search and export. It then binds the search
     * listeners to the SearchView if the item has one.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.historyMenu, menu);

        MenuItem menuRefresh = menu.findItem(ResourceIds.menuRefresh);
        MenuItem menuConfirm = menu.findItem(ResourceIds.menuConfirm);
        MenuItem menuExport = menu.findItem(ResourceIds.menuExport);
        MenuItem menuSearch = menu.findItem(ResourceIds.menuSearch);
        menuRefresh.setVisible(false);
        menuConfirm.setVisible(false);
        menuSearch.setVisible(true);
        menuExport.setVisible(true);

        searchView = null;
        SearchView searchView = (SearchView) menuSearch.getActionView();
        this.searchView = searchView;
        if (searchView != null) {

            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {

                    if (searchSubmitted) {

                        return false;

                    }
                    ArrayList filteredItems = items;
                    HistoryAdapter targetAdapter = adapter;

                    if (s.length() == 0) {

                        if (filteredItems == null || filteredItems.size() <= 0) return true;
                        targetAdapter = adapter;
                        filteredItems = items;

                    } else {

                        searchQuery = s;
                        // lastDate is emptied before filtering so the presenter starts its date
                        // tracking fresh for the filtered rows.
                        presenter.lastDate = "";
                        filteredItems = presenter.filterHistory(items, s);
                        targetAdapter = adapter;

                    }

                    targetAdapter.updateList(filteredItems);

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String arg0) {

                    // The flag is set before clearing focus and starting the search, so query-text
                    // changes during the request skip local filtering. An empty submit only
                    // records the query.
                    HistoryFragment.this.searchSubmitted = true;
                    HistoryFragment.this.searchQuery = arg0;
                    searchView.clearFocus();
                    if (HistoryFragment.this.searchQuery.length() > 0) {
                        startSearch(HistoryFragment.this.searchQuery);
                    }
                    new StringBuilder().append(HistoryFragment.this.searchQuery).append("!<--onQueryTextSubmit");


                    return true;
                }
            };

            menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    new StringBuilder().append(searchQuery).append("!<--onMenuItemActionCollapse");

                    page = 1;
                    searchQuery = "";
                    previousTotal = 0;

                    items.clear();

                    fetchHistory("", null);

                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    new StringBuilder().append(searchQuery).append("!<--onMenuItemActionExpand");

                    return true;
                }
            });

            searchView.setOnQueryTextListener(queryListener);

        }

        super.onCreateOptionsMenu(menu, inflater);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the database, DAO and networkHelper are set up before initObjects,
        // and initObjects runs before bindViews needs its adapter and layout manager.
        View view = inflater.inflate(LayoutIds.fragmentHistory, container, false);



        Activity ac = getActivity();
        ac.invalidateOptionsMenu();

        database = RoomDB.getInstance(getActivity());
        itemDao = database.mainDAO();
        networkHelper = new UserSessionHelper(getActivity());




        setHasOptionsMenu(true);
        initObjects();
        bindViews(view);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A swipe reloads from page 1 with the current keyword and stops the swipe spinner
                // at once, leaving the progress dialog as the loading indicator.
                loadFirstPage(keyword, null, false);
                swipeRefresh.setRefreshing(false);
            }
        });

        // initObjects just created the dialog, so it is configured and shown here for the first
        // page request.
        progressDialog.setMessage("loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
        fetchHistory(keyword, null);


        // pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Requests the next page when the last row comes close. After a request, canLoadMore
            // is true until the item count grows past previousTotal, which blocks repeat requests
            // while one is pending.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = HistoryFragment.this.recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (canLoadMore) {


                    if (totalItemCount > previousTotal) {
                        canLoadMore = false;
                        previousTotal = totalItemCount;
                    }
                }

                if (!canLoadMore) {

                    // Example: 20 rows loaded, 8 visible, first visible at 11: 20 - 8 = 12 <= 11 +
                    // 1, so page 2 is requested. With first visible at 10 it waits.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        if (!endReached) {
                            loadingBar.setVisibility(View.VISIBLE);
                            // Scroll loading reuses the submitted search text, so extra pages of a
                            // search stay filtered. A null or empty query loads unfiltered pages.
                            if (searchQuery != null) {
                                if (searchQuery.length() > 0) {
                                    keyword = searchQuery;
                                } else {
                                    keyword = "";
                                }

                            } else keyword = "";


                            fetchHistory(keyword, null);
                            canLoadMore = true;


                        }
                    }
                }


            }
        });


        // Get your ViewModel
        viewModel = new ViewModelProvider(this).get(PaymentViewModel.class);

        // Attach fab click listener
        fab.setOnClickListener(view1 -> onFabClick(view1));
        // Requests payment status once each time the view is created. viewModel was assigned just
        // above, so the request is not skipped.
        fab.performClick();

        setToolbarTitle("Histori");
        observeViewModel();


        return view;
    }


    /**
     * Dismisses any dialog still showing when the fragment is destroyed, so it does not stay
     * attached to the activity window.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        dismissProgress();
    }





    /**
     * Returns true for the search and export items, which are handled here, and passes any other
     * item to the superclass. Export opens a dialog with no title that cannot be canceled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ResourceIds.menuSearch) {
            SearchView actionView = (SearchView) item.getActionView();
            if (actionView != null) {
                actionView.clearFocus();
                View c = actionView.getFocusedChild();
                if (c != null) c.clearFocus();
            }
        } else if (item.getItemId() == ResourceIds.menuExport) {

            Dialog exportDialog = new ExportDialog(getActivity(), AppConstants.histori_transaksi_pdf, "histori transaksi");
            exportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exportDialog.setCancelable(false);
            exportDialog.show();

        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }


    /**
     * Sets the action bar background again each time the fragment resumes. Any failure, such as a
     * missing support action bar, is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), DrawableRes.actionBarBackground, context.getTheme()));

        } catch (Exception e) {

        }
    }
}
