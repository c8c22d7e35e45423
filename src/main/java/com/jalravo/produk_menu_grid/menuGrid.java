/*
 * Shows a four-column grid of product operators for one menu and opens the matching product screen
 * or bottom sheet when a cell is tapped. onCreate calls loadMenu, which uses today's cache through
 * loadCachedMenu or fetches from the server through onRefresh and loadMenuAsync. Both loaders fill
 * the shared menuItems list, which the adapter reads. The fetch writes non-empty responses back to
 * the cache keyed by the "judul" extra. When the activity is started as a shortcut, the first
 * dismissProgress call opens the item named by that extra and then finishes the activity.
 */
package com.jalravo.produk_menu_grid;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.multi.MultiOptionBottomSheet;

import com.jalravo.produk_denom_bebas.AksiNominalBebas;
import com.jalravo.produk_lainlain.aksiSpiner;
import com.jalravo.produk_norlaTec.detailNorlaTecNew;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.menu.sheet.OperatorCategorySheet;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import resources.StringIds;
import app.resources2.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also the SwipeRefreshLayout listener, so a pull gesture calls onRefresh.
 */
public class menuGrid extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned only near the end of onCreate, after loadMenu has already run, so every use checks
     * it for null or sits inside a try.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shown non-cancelable in onCreate and closed by dismissProgress once either loader finishes.
     */
    private ProgressDialog progressDialog;

    com.jalravo.produk_menu_grid.MenuGridAdapter adapter;
    LinearLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyTitle, emptyMessage;
    /**
     * Raw list of ProductItem passed by reference to the adapter. Changes made here only show
     * after notifyDataSetChanged, and openMenuItem casts each entry back to ProductItem.
     */
    List menuItems = new ArrayList();
    /**
     * judul comes from the "judul" extra and serves as the cache file name, the cooldown key and
     * the server "aksi" value. homeMenu holds the same extra and is forwarded to every product
     * screen.
     */
    String judul = null, homeMenu;
    /**
     * Title that finishIfShortcut looks up among the loaded items when the activity runs as a
     * shortcut.
     */
    String selectedTitle = null;
    boolean isShortcut  = false;
    /**
     * tujuan and kode are not used here beyond being forwarded unchanged as extras to the product
     * screens.
     */
    String tujuan ="";
    String kode ="";
    /**
     * Raw JSON of the menu, read from the cache by loadMenu or replaced by a fresh server response
     * that repopulates the list.
     */
    String menuJson;
    /**
     * Reads the intent extras and binds the empty-state views. It then builds the grid and shows
     * the progress dialog before loadMenu, which may finish synchronously from the cache. The
     * click listener is attached after loading starts, and taps only act on items already in
     * menuItems.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_menu_grid);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        judul = getIntent().getStringExtra("judul");
        String title = getIntent().getStringExtra("judul");
        homeMenu = getIntent().getStringExtra("judul");
        selectedTitle = title;
        setTitle(title);
        tujuan = getIntent().getStringExtra("tujuan");
        kode = getIntent().getStringExtra("kode");
        isShortcut = getIntent().getBooleanExtra("isShortcut", false);
        emptyLayout = findViewById(ResourceIds.empty_state_layout);
        emptyImage = findViewById(ResourceIds.empty_state_image);
        emptyTitle = findViewById(ResourceIds.empty_state_title);
        emptyMessage = findViewById(ResourceIds.empty_state_message);
        emptyMessage.setText(getResources().getString(StringIds.default_empty_message));
        emptyImage.setImageResource(DrawableRes.ic_empty_state);

        RecyclerView recyclerView = findViewById(ResourceIds.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new com.jalravo.produk_menu_grid.MenuGridAdapter(this, menuItems);
        recyclerView.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        loadMenu();

        adapter.setClickListener(new MenuGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                try{
                String judul = ((TextView) view.findViewById(ResourceIds.judulText)).getText().toString();
                openMenuItem(judul);
                }catch (Exception e ){}
            }
        });

        swipeRefresh = findViewById(ResourceIds.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
    }
    /**
     * Picks between cache and network. When online, a missing cache or one dated other than today
     * goes to onRefresh. When offline, a stale cache is still shown, and only a missing cache
     * shows the no-connection empty state. Every other case falls through to loadCachedMenu.
     */
    private void loadMenu() {
        menuJson = CacheFiles.readFile(this, judul);
        boolean jaringan = new NetworkChecker(this).isConnected();
        if (jaringan) {
            String modifieddate = CacheFiles.fileDate(this,judul);
            // reload from the server unless the cache was written today
            if (menuJson == null || modifieddate == null || !modifieddate.equalsIgnoreCase(DateUtils.formatCompactDate())) {
                onRefresh();
                return;
            }
        } else {
            if(menuJson == null) {
                // The offline path returns without dismissing the progress dialog.
                emptyTitle.setText("Oops");
                emptyMessage.setText(getResources().getString(StringIds.no_connection_message));
                emptyImage.setImageResource(DrawableRes.ic_empty_state);
                emptyLayout.setVisibility(View.VISIBLE);

                return;
            }
        }
        loadCachedMenu();
    }
    /**
     * Runs one server fetch on a local AsyncTask. Callers that want the result shown must empty
     * menuItems first, because onPostExecute only fills the list when it is empty.
     */
    private void loadMenuAsync() {
        class LoadMenuTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Hides any earlier empty state so the grid is visible during the fetch.
                emptyLayout.setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The response is a plain string. These two fixed texts, compared
                // case-insensitively, are handled as failures, and anything else is parsed as
                // JSON. In every failure branch the empty state appears only when the list is
                // empty, so a background refresh never covers items that came from the cache.
                if (s.equalsIgnoreCase("no internet connections")) {
                    if (menuItems.size() <= 0) {
                        emptyTitle.setText(getResources().getString(StringIds.no_connection_title));
                        emptyMessage.setText(getResources().getString(StringIds.no_connection_message));
                        emptyImage.setImageResource(DrawableRes.ic_empty_state);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else if (s.equalsIgnoreCase("connection time out")) {
                    if (menuItems.size() <= 0) {
                        emptyTitle.setText(getResources().getString(StringIds.timeout_title));
                        emptyMessage.setText(getResources().getString(StringIds.timeout_message));
                        emptyImage.setImageResource(DrawableRes.ic_empty_state);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    try {
                        // Expects an object with a "data" array and a root "groupMenu". The root
                        // value, not each entry's own "groupMenu", is what gets stored on every
                        // item.
                        JSONObject root = new JSONObject(s);
                        JSONArray data = root.getJSONArray("data");
                        String groupmenu = root.getString("groupMenu");
                        // An empty array is not cached, so the last good cache file stays in
                        // place.
                        if (data.length() > 0) {
                            // The cache is rewritten even when the list is not rebuilt. The next
                            // cold start then uses this response as long as it is still dated
                            // today.
                            CacheFiles.writeFile(getApplicationContext(), s, judul);
                                // With items already shown, for example from loadCachedMenu
                                // followed by the cooldown fetch, the new data only reaches the
                                // screen on a later load.
                                if (menuItems.size() <= 0)
                                {
                                    menuItems.clear();
                                    menuJson = s;
                                    emptyLayout.setVisibility(View.GONE);
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject o = data.getJSONObject(i);
                                        String operator = o.getString("operator");
                                        // required fields; a missing one fails the parse
                                        o.getString("namaImage");
                                        o.getString("groupMenu");
                                        String linkImage = o.getString("gambar2");
                                        o.getString("kode_operator");
                                        o.getJSONArray("hlr");
                                        String aksiMenu = o.getString("aksiMenu");
                                        String detailProduk = o.getString("detail");
                                        // Optional fields go through JsonHelper.getJsonString
                                        // instead of getString, so their absence does not abort
                                        // the parse.
                                        String detaillist2 = JsonHelper.getJsonString("detail2",o);
                                        String textField = o.getString("textField");
                                        String keteranganProduk = o.getString("keterangan");
                                        String keterangan_new = JsonHelper.getJsonString("keterangan_new",o);
                                        String formatTrx = JsonHelper.getJsonString("formatTrx",o);
                                        ProductItem item = new ProductItem();
                                        item.setJudul(operator);
                                        item.setStatus("");
                                        item.setLinkImage(linkImage);
                                        item.setAksi(aksiMenu);
                                        item.setDetail(detailProduk);
                                        item.setDetailcostumproduk(detaillist2);
                                        item.setTextField(textField);
                                        item.setKeterangan(keteranganProduk);
                                        item.setGroupMenu(groupmenu);
                                        item.setKeteranganNew(keterangan_new);
                                        item.setFormatTrx(formatTrx);
                                        menuItems.add(item);
                                    }
                                }
                                // Runs whenever data is non-empty, even when the list was left
                                // unchanged.
                                adapter.notifyDataSetChanged();
                            } else if (menuItems.size() <= 0) {
                                emptyTitle.setText(getResources().getString(StringIds.load_failed_title));
                                emptyMessage.setText(getResources().getString(StringIds.empty_data_message));
                                emptyImage.setImageResource(DrawableRes.ic_empty_state);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }catch(Exception ex){
                        ex.getMessage();
                            // A malformed response, or a missing required field in the first
                            // entry, ends up here.
                            if (menuItems.size() <= 0) {
                                emptyTitle.setText(getResources().getString(StringIds.load_failed_title));
                                emptyMessage.setText(getResources().getString(StringIds.load_error_message));
                                emptyImage.setImageResource(DrawableRes.ic_empty_state);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                    }


                }

                // Runs after every outcome, success or failure, so the dialog and spinner always
                // stop and a shortcut launch can proceed.
                dismissProgress();
                stopRefresh();
            }

            @Override
            protected String doInBackground(String... params) {
                // The request map carries the user value from the session under "a", a fixed
                // "like" of "tlp", and the menu title under "aksi". For example, the title "Pulsa
                // & Data" is sent as "pulsa dan data".
                UserSessionHelper sm = new UserSessionHelper(getApplicationContext());
                String ac = sm.getAcUpper();

                HashMap<String, String> data = new HashMap<>();
                data.put("a", ac);
                data.put("like", "tlp");
                data.put("aksi", judul.toLowerCase().replace("&","dan"));
                ApiClient2 apiClient2 = new ApiClient2();
                return apiClient2.request(data,getApplicationContext());
            }
        }

        LoadMenuTask task = new LoadMenuTask();
        task.execute();
    }
    /**
     * Beyond closing the dialog, this is the trigger for the shortcut behaviour, so it runs once
     * per completed load.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finishIfShortcut();
    }
    /**
     * Opens the item whose title matches selectedTitle and closes this grid, so the user lands
     * directly on the product screen. If no item matches, nothing opens but the activity still
     * finishes.
     */
    private void finishIfShortcut() {
        if (isShortcut && !isFinishing()) {
            openMenuItem(selectedTitle);
            finish();
        }
    }
    /**
     * Scans menuItems for titles matching case-insensitively and dispatches on the item's aksi
     * value. The activity branches return at the first match. The two bottom-sheet branches do not
     * return, so the scan continues and another item with the same title would show its sheet too.
     * An unrecognised aksi does nothing apart from the ShareHelper call.
     */
    private void openMenuItem(String judul) {
        for (int x = 0; x < menuItems.size(); x++) {
            if (((ProductItem) menuItems.get(x)).getJudul().equalsIgnoreCase(judul)) {
                // Runs for every match before the aksi dispatch, using the fixed labels "Klik
                // Produk" and "Produk" with the item title.
                ShareHelper.shareTextWithContext("Klik Produk", ((ProductItem) menuItems.get(x)).getJudul(), "Produk", this);
                if (((ProductItem) menuItems.get(x)).getAksi().equalsIgnoreCase("list")) {
                    String formatTrx = ((ProductItem) menuItems.get(x)).getFormatTrx();
                    // For aksi "list", opens detailNorlaTecNew. The judul extra here is this
                    // method's parameter, the tapped title, not the activity field.
                    Intent select= new Intent(this, detailNorlaTecNew.class);
                    select.putExtra("operator", ((ProductItem) menuItems.get(x)).getJudul());
                    select.putExtra("tujuan", tujuan);
                    select.putExtra("judul", judul);
                    select.putExtra("imgOperator", ((ProductItem) menuItems.get(x)).getLinkImage());
                    select.putExtra("detail", ((ProductItem) menuItems.get(x)).getDetail());
                    select.putExtra("groupMenu", ((ProductItem) menuItems.get(x)).getGroupMenu());
                    select.putExtra("homeMenu", homeMenu);
                    select.putExtra("formatTrx", formatTrx);
                    select.putExtra("kode", kode);
                    select.putExtra("isShortcut", isShortcut);
                    startActivity(select);
                    return;
                } else if (((ProductItem) menuItems.get(x)).getAksi().equalsIgnoreCase("spin") || ((ProductItem) menuItems.get(x)).getAksi().equalsIgnoreCase("harga") ) {
                    String formatTrx = ((ProductItem) menuItems.get(x)).getFormatTrx();
                    // For aksi "spin" or "harga", opens aksiSpiner with the field text and both
                    // description fields.
                    Intent select= new Intent(this, aksiSpiner.class);
                    select.putExtra("operator", ((ProductItem) menuItems.get(x)).getJudul());
                    select.putExtra("kategoriOperator", ((ProductItem) menuItems.get(x)).getKategori());
                    select.putExtra("tujuan", tujuan);
                    select.putExtra("judul", judul);
                    select.putExtra("imgOperator", ((ProductItem) menuItems.get(x)).getLinkImage());
                    select.putExtra("detail", ((ProductItem) menuItems.get(x)).getDetail());
                    select.putExtra("textField", ((ProductItem) menuItems.get(x)).getTextField());
                    select.putExtra("keteranganProduk", ((ProductItem) menuItems.get(x)).getKeterangan());
                    select.putExtra("groupMenu", ((ProductItem) menuItems.get(x)).getGroupMenu());
                    select.putExtra("homeMenu", homeMenu);
                    select.putExtra("keteranganProduk_new", ((ProductItem) menuItems.get(x)).getKeteranganNew());
                    select.putExtra("formatTrx", formatTrx);
                    select.putExtra("kode", kode);
                    select.putExtra("isShortcut", isShortcut);
                    startActivity(select);
                    return;
                } else if (((ProductItem) menuItems.get(x)).getAksi().equalsIgnoreCase("custom_nominal")) {
                    String formatTrx = ((ProductItem) menuItems.get(x)).getFormatTrx();
                    Intent select= new Intent(this, AksiNominalBebas.class);

                    select.putExtra("operator", ((ProductItem) menuItems.get(x)).getJudul());
                    select.putExtra("tujuan", tujuan);
                    select.putExtra("judul", judul);
                    select.putExtra("imgOperator", ((ProductItem) menuItems.get(x)).getLinkImage());
                    // For custom_nominal the "detail" extra carries the item's detail2 value, not
                    // its detail value.
                    select.putExtra("detail", ((ProductItem) menuItems.get(x)).getDetailcostumproduk());
                    select.putExtra("textField", ((ProductItem) menuItems.get(x)).getTextField());
                    select.putExtra("keteranganProduk", ((ProductItem) menuItems.get(x)).getKeterangan());
                    select.putExtra("groupMenu", ((ProductItem) menuItems.get(x)).getGroupMenu());
                    select.putExtra("homeMenu", homeMenu);
                    select.putExtra("formatTrx", formatTrx);
                    select.putExtra("kode", kode);
                    select.putExtra("isShortcut", isShortcut);
                    startActivity(select);
                    return;
                } else if (((ProductItem) menuItems.get(x)).getAksi().equalsIgnoreCase("multi")) {
                    // For aksi "multi", builds the sheet from the item's format, code, title
                    // (passed twice), description and price.
                    MultiOptionBottomSheet multiOptionBottomSheet = new MultiOptionBottomSheet(((ProductItem) menuItems.get(x)).getFormatTrx(), ((ProductItem) menuItems.get(x)).getKodeProduk(), ((ProductItem) menuItems.get(x)).getJudul(),
                            ((ProductItem) menuItems.get(x)).getJudul(), ((ProductItem) menuItems.get(x)).getKeterangan(),
                            ((ProductItem) menuItems.get(x)).getHarga());
                    multiOptionBottomSheet.show(getSupportFragmentManager(),
                            multiOptionBottomSheet.getTag());
                } else if (((ProductItem) menuItems.get(x)).getAksi().equalsIgnoreCase("bottomSheet_spin")||((ProductItem) menuItems.get(x)).getAksi().equalsIgnoreCase("bottomSheet_list")) {
                    String formatTrx = ((ProductItem) menuItems.get(x)).getFormatTrx();
                    // For bottomSheet_spin and bottomSheet_list, the sheet receives the whole
                    // ProductItem together with homeMenu and the format string.
                    OperatorCategorySheet operatorCategorySheet = new OperatorCategorySheet(
                            ((ProductItem) menuItems.get(x)).getJudul(),
                            ((ProductItem) menuItems.get(x)).getGroupMenu(),
                            (ProductItem) menuItems.get(x), homeMenu, formatTrx);
                    operatorCategorySheet.show(getSupportFragmentManager(),
                            operatorCategorySheet.getTag());
                }
            }
        }
    }
    /**
     * Parses menuJson with the same field rules as the network path and appends to menuItems
     * without clearing it first. A parse error is ignored, leaving whatever entries were added
     * before it.
     */
    private void loadCachedMenu() {

        try {
            JSONObject root = new JSONObject(menuJson);
            JSONArray data = root.getJSONArray("data");
            String groupmenu = root.getString("groupMenu");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                String operator = o.getString("operator");
                // required fields; a missing one fails the parse
                o.getString("namaImage");
                o.getString("groupMenu");
                String linkImage = o.getString("gambar2");
                o.getString("kode_operator");
                o.getJSONArray("hlr");
                String detailProduk = o.getString("detail");
                String detaillist2 =JsonHelper.getJsonString("detail2",o);
                String aksiMenu = o.getString("aksiMenu");
                String textField = o.getString("textField");
                String keteranganProduk = o.getString("keterangan");
                String keterangan_new = JsonHelper.getJsonString("keterangan_new",o);
                String formatTrx = JsonHelper.getJsonString("formatTrx",o);

                ProductItem item = new ProductItem();
                item.setJudul(operator);
                item.setLinkImage(linkImage);
                item.setDetail(detailProduk);
                item.setAksi(aksiMenu);
                item.setTextField(textField);
                item.setKeterangan(keteranganProduk);
                item.setGroupMenu(groupmenu);
                item.setDetailcostumproduk(detaillist2);
                item.setKeteranganNew(keterangan_new);
                item.setFormatTrx(formatTrx);
                menuItems.add(item);
            }
        }catch(Exception ex){
            ex.getMessage();
        }
        // stopRefresh is null-safe here because this can run from onCreate before the swipe layout
        // is found.
        progressDialog.dismiss();
        stopRefresh();
        // This call can start the shortcut hand-off before the adapter is notified.
        // finishIfShortcut only reads menuItems, so it still finds the parsed items.
        dismissProgress();
        adapter.notifyDataSetChanged();

        // check if cooldown elapsed and then async
        if (CooldownChecker.isCooldownElapsed(getApplicationContext(), judul, 10)) {
            loadMenuAsync();
        }
    }
    /**
     * Null-guarded because loadMenu, and so loadCachedMenu and possibly the fetch callbacks, can
     * run before swipeRefresh is assigned in onCreate.
     */
    void stopRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    /**
     * Used both by the pull gesture and by loadMenu for a stale or missing cache.
     */
    @Override
    public void onRefresh() {
        try {
            // Clearing first lets onPostExecute's empty-list check pass, so the fetched data
            // replaces the grid.
            menuItems.clear();
            adapter.notifyDataSetChanged();


            // The fetch is started before the spinner is turned on. When called from onCreate,
            // swipeRefresh is still null, the next line throws, and the catch absorbs it while the
            // fetch still runs.
            loadMenuAsync();
            swipeRefresh.setRefreshing(true);
        } catch (Exception ex) {

        }

    }

    /**
     * dismissProgress runs finishIfShortcut, which opens nothing once the activity is finishing.
     */
    @Override
    protected void onDestroy() {
        // Also closes the progress dialog if the activity is destroyed while a load is still
        // running.
        dismissProgress();
        super.onDestroy();
        try {
            stopRefresh();
        } catch (Exception ex) {

        }
    }

    /**
     * Every menu item, including the toolbar up arrow, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    /**
     * Stops the pull-to-refresh spinner when the screen leaves the foreground. An in-flight fetch
     * is not cancelled, and its callback still updates the views.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRefresh();
    }
}
