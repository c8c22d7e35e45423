/*
 * Lists the account's downlines page by page, lets the user search them and opens actions for a
 * chosen downline. fetchDownlines runs an AsyncTask that posts the account, the page number and a
 * search word through ApiClient2. The task appends the parsed rows to items, the list the adapter
 * shows, while page, endReached, keyword and searched decide which page comes next and when paging
 * stops. Scrolling to the end fetches the next page, a submitted search clears the list and asks
 * the server, and typed text only filters rows already loaded. Tapping a row offers transfer,
 * withdrawal, commission, activation or saving a favorite through the view model.
 */
package com.jalravo.menu_akun;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;

import com.jalravo.component.CustomFloatingActionButton;
import com.jalravo.menu_akun.downline.agenBaru;
import com.jalravo.menu_akun.downline.aktifNonaktif;
import com.jalravo.menu_akun.downline.settingKomisi;
import com.jalravo.menu_akun.downline.tarikSaldo;
import com.jalravo.menu_akun.downline.transferSaldo;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import fab.FabScrollCallback;
import androidx.appcompat.app.AppCompatActivity;
import app.product2.DownlineViewModel;
import adapter.DownlineAdapter;
import adapter.DownlineItem;

import app.network.ApiClient2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import resources.MenuIds;
import resources.StringIds;
import resources.StyleIds;
import app.resources2.ResourceIds;

public class akunDownline extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Replaced by a new dialog for each search and for the reload after a search collapses;
     * dismissProgress closes only the dialog currently referenced here.
     */
    private ProgressDialog progressDialog;
    private ListView listView;
    private DownlineAdapter adapter;
    private DownlineViewModel viewModel;
    private SearchView.OnQueryTextListener queryListener;
    ProgressBar loadingBar;
    LinearLayout offlineLayout;
    LinearLayout errorLayout;
    ImageView statusIcon;
    TextView titleText;
    TextView messageText;
    /**
     * The adapter shares this list by reference. Rows are added or cleared here and appear after
     * notifyDataSetChanged.
     */
    private List items = new ArrayList();
    /**
     * The next page to request. It starts at 1 and grows by one only after a response that has
     * rows. A submitted search or a collapse after a search resets it to 1.
     */
    int page = 1;
    /**
     * True while a fetch is running, so the scroll listener does not start a second one.
     */
    boolean loading = false;
    /**
     * The search word used for scroll paging. A submitted search sets it, and any text change
     * clears it to empty.
     */
    String keyword="";
    /**
     * Paging flag held as text: "tidak" lets scrolling fetch more, and "ya" stops it.
     */
    String endReached="tidak";
    boolean searched=false;
    /**
     * Raised by each fetchDownlines call. A task whose number no longer matches drops its result,
     * so only the newest request updates the list.
     */
    private int fetchGeneration = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // progressDialog is assigned in onCreate, so a dialog always exists to dismiss here.
        dismissProgress();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_downline);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Downline");
        CustomFloatingActionButton fab = (CustomFloatingActionButton)findViewById(ResourceIds.fab_new_agent);

        errorLayout=(LinearLayout)findViewById(ResourceIds.empty_state_layout);
        statusIcon = (ImageView)findViewById(ResourceIds.empty_state_icon);
        titleText = (TextView) findViewById(ResourceIds.empty_state_title);
        messageText = (TextView) findViewById(ResourceIds.empty_state_message);
        statusIcon.setImageResource(DrawableRes.ic_downline);
        statusIcon.setColorFilter(getResources().getColor(ColorIds.icon_tint));
        errorLayout.setVisibility(View.GONE);
        offlineLayout=(LinearLayout)findViewById(ResourceIds.offline_layout);

        viewModel = new ViewModelProvider(this).get(DownlineViewModel.class);
        listView = (ListView) findViewById(ResourceIds.downline_list);
        loadingBar = (ProgressBar) findViewById(ResourceIds.load_more_progress);
        adapter = new DownlineAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage((CharSequence)"Loading...");
        // This first dialog stays up until handleResult of the initial fetch dismisses it.
        progressDialog.show();
        // Any message the view model posts, such as the reply to saving a favorite, appears as a
        // toast; showToast skips null messages.
        viewModel.getMessage().observe(this, result -> {
            this.showToast((String)result);
        });
        RelativeLayout transfer=(RelativeLayout)findViewById(ResourceIds.menu_transfer_saldo);
        RelativeLayout tarik=(RelativeLayout)findViewById(ResourceIds.menu_tarik_saldo);
        RelativeLayout set=(RelativeLayout)findViewById(ResourceIds.menu_setting_komisi);
        RelativeLayout aktif=(RelativeLayout)findViewById(ResourceIds.menu_aktif_nonaktif);

        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), transferSaldo.class);
                startActivity(intent);
            }
        });
        UserSessionHelper userSessionHelper=new UserSessionHelper(this);
        // Referral users lose the withdrawal, commission and activation shortcuts. The transfer
        // shortcut's click listener is set above in both cases.
        if(!userSessionHelper.isUserReferal()){
            transfer.setVisibility(View.VISIBLE);
            tarik.setVisibility(View.VISIBLE);
            set.setVisibility(View.VISIBLE);
            aktif.setVisibility(View.VISIBLE);
            tarik.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), tarikSaldo.class);
                    startActivity(intent);
                }
            });
            set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), settingKomisi.class);
                    startActivity(intent);
                }
            });
            aktif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), aktifNonaktif.class);
                    startActivity(intent);
                }
            });
        }else{

            tarik.setVisibility(View.GONE);
            set.setVisibility(View.GONE);
            aktif.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), agenBaru.class);
                startActivity(intent);
            }
        });

        // Both FAB callbacks are empty; only the scroll listener does work, and it drives paging.
        fab.attachToListView(listView, new FabScrollCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        }, new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                int count = listView.getCount();
                // Load the next page once the list is scrolled to the end
                if (i == SCROLL_STATE_IDLE) {
                    // Example: with 20 rows and row 19 last visible, the check passes once
                    // scrolling stops. The load-more bar appears even while a fetch is running,
                    // but a new fetch starts only when none is in progress.
                    if (listView.getLastVisiblePosition() >= count - 1
                            && endReached.equalsIgnoreCase("tidak")) {
                        loadingBar.setVisibility(View.VISIBLE);
                        if (!loading) {
                            fetchDownlines(keyword);
                        }
                    }
                }
            }
        });
        fetchDownlines(keyword);
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        int itemId = item.getItemId();
        // The search item only drops focus here, because the listeners set in onCreateOptionsMenu
        // handle its expand, collapse and queries. Any other item, including home, acts as back.
        if (itemId == ResourceIds.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.clearFocus();
                View focusedChild = searchView.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
            }
        }else{
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int i, long l) {
        // Values are read from the tapped row's own views instead of from items by position, so
        // they stay correct while the adapter shows a filtered subset.
        TextView kd = (TextView) view.findViewById(ResourceIds.downline_kode);
        TextView name = (TextView) view.findViewById(ResourceIds.downline_nama);
        TextView selisih = (TextView) view.findViewById(ResourceIds.downline_selisih);
        TextView no = (TextView)view.findViewById(ResourceIds.downline_nomor);
        String kode = kd.getText().toString();
        String nama = name.getText().toString();
        String komisi = selisih.getText().toString();
        String nomor = no.getText().toString();

        this.showActionMenu(kode, nama, komisi, nomor);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        this.getMenuInflater().inflate(MenuIds.menu_search, menu);
        MenuItem searchMenu = menu.findItem(ResourceIds.action_search);
        SearchManager searchManager = (SearchManager)this.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        searchMenu.collapseActionView();
        searchView=(SearchView)searchMenu.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
            queryListener=new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing only filters rows already loaded. Clearing keyword makes later scroll
                    // paging fetch unfiltered pages.
                    endReached="tidak";
                    keyword="";
                    filterLocal(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submit restarts at page 1 with an empty list, so the server's search
                    // results replace the current rows.
                    endReached="tidak";
                    page = 1;
                    keyword=query;
                    items.clear();
                    startSearch(query);
                    return true;
                }
            };
            searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing reloads page 1 of the full list and clears the adapter filter
                    // only after a server search. After local filtering alone, the list stays as
                    // it is.
                    if (searched) {
                        searched = false;
                        page = 1;
                        endReached = "tidak";
                        progressDialog = new ProgressDialog(akunDownline.this);
                        progressDialog.setMessage((CharSequence) "loading");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        items.clear();
                        fetchDownlines("");
                        adapter.getFilter().filter("");
                    }
                    return true;
                }

            });
            searchView.setOnQueryTextListener((SearchView.OnQueryTextListener)this.queryListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void startSearch(String query) {
        // Marks that a server search ran. Until the search collapses, handleResult ends paging
        // after each response, and collapsing the search reloads the plain list.
        searched=true;
        String q = query.length() <= 0 ? "" : query;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage((CharSequence)"Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        this.fetchDownlines(q);
    }

    private void fetchDownlines(String query) {
        // Each call takes a new generation number, which onPostExecute compares against the
        // current one.
        final int generation = ++fetchGeneration;
        class FetchDownlinesTask extends AsyncTask {
            @Override
            protected Object doInBackground(Object[] objects) {
                return request((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object value) {
                // A newer fetch has started since this one, so this result is dropped. The newer
                // task resets loading and the dialog when it finishes.
                if (generation != fetchGeneration) {
                    return;
                }
                handleResult((String) value);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading=true;
                errorLayout.setVisibility(View.GONE);
            }

            /**
             * Runs on the background thread and reads page as it is at that moment. params[0] is
             * the search word, which is empty for the plain list.
             */
            protected String request(String... params) {
                UserSessionHelper session = new UserSessionHelper(getApplicationContext());
                String account = session.getAcUpper();
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("a", account);
                postData.put("pg", String.valueOf(page));
                postData.put("kata", params[0]);
                postData.put("aksi", AppConstants.downline_pg);
                ApiClient2 apiClient = new ApiClient2();
                return apiClient.request(postData, getApplicationContext());
            }

            protected void handleResult(String result) {
                super.onPostExecute(result);
                // ApiClient2 reports network failures as these fixed strings; any other result is
                // parsed as JSON.
                if (result.equalsIgnoreCase("no internet connections")) {
                    UserSessionHelper h= new UserSessionHelper(akunDownline.this);
                    String onlineMode=h.getOnlineMode();
                    // In online mode, or with no mode stored, the error panel is shown. In any
                    // other mode the list is hidden and the offline panel shown instead.
                    if(onlineMode==null||onlineMode.equalsIgnoreCase("online")||onlineMode.equalsIgnoreCase("online2")) {
                        titleText.setText("Oops");
                        messageText.setText(getResources().getString(StringIds.no_internet_message));
                        statusIcon.setImageResource(DrawableRes.ic_connection_error);
                        errorLayout.setVisibility(View.VISIBLE);
                        offlineLayout.setVisibility(View.GONE);
                    }else{
                        listView.setVisibility(View.GONE);
                        offlineLayout.setVisibility(View.VISIBLE);
                    }
                } else if (result.equalsIgnoreCase("connection time out")) {
                    UserSessionHelper h= new UserSessionHelper(akunDownline.this);
                    String onlineMode=h.getOnlineMode();
                    if(onlineMode==null||onlineMode.equalsIgnoreCase("online")||onlineMode.equalsIgnoreCase("online2")) {
                        titleText.setText("Time Out");
                        statusIcon.setImageResource(DrawableRes.ic_connection_error);
                        messageText.setText(getResources().getString(StringIds.timeout_message));
                        errorLayout.setVisibility(View.VISIBLE);
                    }else{
                        listView.setVisibility(View.GONE);
                        offlineLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        JSONObject response = new JSONObject(result);
                        JSONArray datas = response.getJSONArray("data");
                        if (datas.length() > 0) {
                            // page advances only when rows came back, so an empty reply leaves the
                            // next request on the same page.
                            page++;
                            for (int i = 0; i < datas.length(); i++) {
                                JSONObject dt = datas.getJSONObject(i);
                                String kd = dt.getString("kode");
                                String saldo = dt.getString("saldo");
                                String nama = dt.getString("nama");
                                String status = dt.getString("status");
                                String levelAgen = dt.getString("level");
                                String tgl = dt.getString("tgl_aktivitas");
                                String nomor = dt.getString("nomor_hp");
                                String totalTrx = "null";
                                // total_trx is optional; when the key is missing, the field holds
                                // the text "null".
                                try {
                                    totalTrx = dt.getString("total_trx");
                                } catch (Exception e) {

                                }

                                DownlineItem item = new DownlineItem();
                                item.setNomor(nomor);
                                item.setKode(kd);
                                item.setSaldo(saldo);
                                item.setNama(nama);
                                item.setStatus(status);
                                item.setLevel(levelAgen);
                                item.setTglAktivitas(tgl);
                                // The index is the row's position within this page, not within
                                // items.
                                item.setIndex(i);
                                item.setTotalTrx(totalTrx);
                                items.add(item);
                            }
                        } else {
                            // An empty reply on the first load shows the explanatory empty state.
                            // An empty reply after earlier pages ends paging and shows a toast.
                            if (items.size() <= 0) {
                                titleText.setText("");
                                messageText.setText("Downline adalah member yang terdaftar melalui account kamu dan kamu akan mendapatkan [keuntungan] dari setiap transaksi downline kamu");
                                errorLayout.setVisibility(View.VISIBLE);
                            } else {
                                endReached = "ya";
                                Toast.makeText(getApplicationContext(), "data tidak ditemukan", Toast.LENGTH_SHORT).show();
                            }
                        }

                    } catch (Exception e) {
                        e.getMessage();
                        // A parse failure during a search reads as "not found". Without a query it
                        // shows the generic error panel.
                        if (query.length() > 0) {
                            Toast.makeText(akunDownline.this, "Tidak ditemukan", Toast.LENGTH_SHORT).show();
                        } else {
                            titleText.setText("");
                            messageText.setText("Terjadi kesalahan saat mengambil data. Silakan periksa koneksi internet anda");
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // After a server search, paging stops after any response, so a search shows a
                    // single page.
                    if(searched){
                        endReached="ya";
                    }
                    // Reapplies the search text as an adapter filter so the newly added rows are
                    // filtered too.
                    if(query.length()>0){
                        adapter.getFilter().filter(query);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Reached after every branch, so the load-more bar, the loading flag and the
                // dialog are reset even after errors.
                loadingBar.setVisibility(View.GONE);
                loading = false;
                dismissProgress();
            }
        }

        new FetchDownlinesTask().execute(new String[]{query});
    }

    /**
     * Builds the menu as text labels, and referral users get only the favorite and transfer
     * options. The click handler dispatches on the label text, so the labels here and in the
     * handler must match exactly.
     */
    private void showActionMenu(String kd, String nama, String komisi, String no) {
        List list = new ArrayList();
        list.add("Simpan Favorit");
        list.add("Transfer Saldo");

        UserSessionHelper userSessionHelper = new UserSessionHelper(this);
        if (!userSessionHelper.isUserReferal()) {

            list.add("Tarik Saldo");
            list.add("Setting Komisi");
            list.add("Aktif/Nonaktif");

        }

        final CharSequence[] options = (CharSequence[]) list.toArray(new String[list.size()]);
        androidx.appcompat.app.AlertDialog.Builder popUpMenuBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        popUpMenuBuilder.setTitle(kd + "(" + nama + ")");
        popUpMenuBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String menu = options[which].toString();
                if (menu.equals("Simpan Favorit")) {
                    String kode = kd;
                    showRenameFavoriteDialog(kode);
                } else if (menu.equals("Tarik Saldo")) {
                    Intent intent = new Intent(getApplicationContext(), tarikSaldo.class);

                    // Each target activity receives the downline code as kd. Withdrawal also gets
                    // the phone number, and commission gets the current margin text as selisih.
                    intent.putExtra("kd", kd);
                    intent.putExtra("no", no);
                    startActivity(intent);
                } else if (menu.equals("Transfer Saldo")) {
                    Intent intent = new Intent(getApplicationContext(), transferSaldo.class);
                    intent.putExtra("x", "x");
                    intent.putExtra("kd", kd);
                    startActivity(intent);
                } else if (menu.equals("Setting Komisi")) {
                    Intent intent = new Intent(getApplicationContext(), settingKomisi.class);
                    intent.putExtra("kd", kd);
                    intent.putExtra("selisih", komisi);
                    startActivity(intent);
                } else if (menu.equals("Aktif/Nonaktif")) {
                    Intent intent = new Intent(getApplicationContext(), aktifNonaktif.class);
                    intent.putExtra("kd", kd);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Layanan Ini Belum Aktif", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        popUpMenuBuilder.create().show();

    }

    private void dismissProgress() {
        this.progressDialog.dismiss();
    }

    private void showToast(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Filtering is skipped while no rows are loaded.
     */
    private void filterLocal(String text) {
        if (items.size() > 0) {
            adapter.getFilter().filter(text);
        }
    }

    /**
     * The parameter receives the downline code from the action menu, and that code becomes the
     * favorite's destination.
     */
    private void showRenameFavoriteDialog(String nomor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(akunDownline.this, StyleIds.dialog_theme);
        View renameFavoriteView = akunDownline.this.getLayoutInflater().inflate(LayoutIds.dialog_rename_favorite, null);
        builder.setView(renameFavoriteView);
        final ImageView closeButton = (ImageView)renameFavoriteView.findViewById(ResourceIds.close_button);
        TextView titleLabel = (TextView)renameFavoriteView.findViewById(ResourceIds.dialog_title);
        final EditText titleTextBox = (EditText)renameFavoriteView.findViewById(ResourceIds.favorite_title_input);
        final Button saveButton = (Button)renameFavoriteView.findViewById(ResourceIds.save_button);
        titleLabel.setText((CharSequence)"Ubah Nama Favorit");
        final AlertDialog renameFavoriteDialog = builder.create();
        renameFavoriteDialog.setCancelable(true);
        renameFavoriteDialog.show();
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                renameFavoriteDialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The typed text becomes the favorite's title. The request goes through the view
                // model, and the observer set in onCreate shows any message it posts.
                viewModel.loadList(buildFavoriteParams(titleTextBox.getText().toString(), nomor));
                renameFavoriteDialog.dismiss();
            }
        });
    }

    /**
     * Sends the account code, the entered title as judul and the target code as tujuan, plus fixed
     * menu, product code and action values.
     */
    public HashMap buildFavoriteParams(String judul, String tujuan) {
        HashMap<String, String> favoriteParams = new HashMap();
        favoriteParams.put("a", (new UserSessionHelper(this)).getAcUpper());
        favoriteParams.put("namaMenu", "kosong");
        favoriteParams.put("menu", "Transfer Downline");
        favoriteParams.put("tujuan", tujuan);
        favoriteParams.put("judul", judul);
        favoriteParams.put("kodeProduk", "TD");
        favoriteParams.put("aksi", AppConstants.sync_u_favorit_v3);
        return favoriteParams;
    }

}
