/*
 * Shows the user's downlines as a paged list loaded from the server. Each load posts the device
 * id, page number and search keyword through ApiClient2 on an AsyncTask, then appends the returned
 * rows to the shared items list that backs the adapter. Scrolling to the bottom requests the next
 * page until an empty page arrives. Submitting a search resets paging and queries the server,
 * while typing filters the already loaded rows locally. Tapping a row opens a dialog that launches
 * the transfer, withdraw, commission or status screen with the row's code as "kd".
 */
package com.jalravo.downline;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AlertDialog;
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
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.adapter.DownlineAdapter;
import com.jalravo.component.CustomFloatingActionButton;
import fab.FabScrollCallback;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainListDownline extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Shows the "no downline" and connection-error messages; it is hidden as soon as a page has
     * rows.
     */
    TextView emptyView;
    /**
     * Spinner shown at the bottom during scroll-triggered loads and hidden after every response.
     */
    ProgressBar bottomLoader;
    private ListView listView;
    private DownlineAdapter adapter;
    /**
     * Rows accumulated across pages and backing the main adapter; cleared whenever a new server
     * search starts.
     */
    private List<DownlineItem> items = new ArrayList<DownlineItem>();
    private ProgressDialog loadingDialog;
    private SearchView.OnQueryTextListener queryListener;

    /**
     * Next page to request; it starts at 1 and rises after each response whose "data" array could
     * be read, even an empty one.
     */
    int page = 1;
    /**
     * Keyword of the current server search; an empty string lists everything.
     */
    String query = "";
    /**
     * "tidak" allows more pages to load on scroll. An empty page after rows exist sets it to "ya",
     * which stops further scroll loads until a new search resets it.
     */
    String tampil = "tidak";
    /**
     * Row count of the last non-empty page, used to scroll to that page's first row.
     */
    int lastPageSize = 1;
    /**
     * True while a request is running, so the scroll listener does not start a second one.
     */
    boolean loadingPage = false;


    /**
     * Fallback for a failed load: opens the static downline menu and closes this list.
     */
    private void openManualDownline() {
        Intent intent = new Intent(getApplicationContext(), ManualDownline.class);
        startActivity(intent);
        finish();
    }


    /**
     * The page value is read inside doInBackground, so the request uses whatever page holds when
     * the task actually runs.
     */
    private void getDownlineData(final String query) {
        class AmbilData extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                String deviceId = deviceIdProvider.getDeviceId();
                HashMap<String, String> data = new HashMap<>();
                data.put("a", deviceId);
                data.put("pg", String.valueOf(page));
                data.put("kata", params[0]);
                data.put("aksi", ActionCodes.DOWNLINE_LIST);
                ApiClient2 apiClient = new ApiClient2();
                return apiClient.request(data, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Cleared before parsing, so a failed response does not block later scroll loads.
                loadingPage = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray downlines = jsonObject.getJSONArray("data");

                    // Increments only after the "data" array parsed; on a JSON error the same page
                    // is requested again next time.
                    page++;
                    if (downlines.length() > 0) {
                        lastPageSize = downlines.length();
                        emptyView.setVisibility(View.GONE);

                        for (int i = 0; i < downlines.length(); i++) {
                            JSONObject downline = downlines.getJSONObject(i);
                            String kode = downline.getString("kode");
                            String saldo = downline.getString("saldo");
                            String nama = downline.getString("nama");
                            String status = downline.getString("status");
                            String level = downline.getString("level");
                            DownlineItem item = new DownlineItem();
                            item.setKode(kode);
                            item.setSaldo(saldo);
                            item.setNama(nama);
                            item.setStatus(status);
                            item.setLevel(level);
                            // The index is the position within this page, not the whole list;
                            // every page starts again at 0.
                            item.setIndex(i);
                            items.add(item);
                        }
                    } else {

                        // An empty first result means the user has no downlines. An empty later
                        // page means paging has reached the end.
                        if (items.size() == 0) {
                            emptyView.setText("Anda Tidak Memiliki\nDownline");
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            tampil = "ya";
                            Toast.makeText(getApplicationContext(), "data tidak ditemukan", Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (JSONException e) {

                    emptyView.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
                    emptyView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    openManualDownline();
                    emptyView.setText("Terjadi Kesalahan.\nPeriksa Sambungan Anda");
                    emptyView.setVisibility(View.VISIBLE);

                }


                // With a keyword of two or more characters the adapter is rebuilt, and the list
                // jumps to the first row of the newest page: 20 items with a last page of 10
                // selects row 10. Otherwise the shared adapter is reattached if a local filter had
                // replaced it.
                if (query.length() > 1) {
                    adapter = new DownlineAdapter(MainListDownline.this, items);
                    listView.setAdapter(adapter);
                    listView.setSelection(items.size() - lastPageSize);
                } else if (listView.getAdapter() != adapter) {
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
                bottomLoader.setVisibility(View.GONE);
                // Closes the initial loading dialog, which has already been dismissed on every
                // load after the first.
                dismissLoading();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }
        }
        AmbilData task = new AmbilData();
        // Set before execute so the scroll listener is blocked from the moment the task is queued.
        loadingPage = true;
        task.execute(query);
    }


    /**
     * kode is the downline code and nama its name, shown as the title. Branches match on the label
     * text, so the labels and the checks must change together.
     */
    private void showDownlineActions(String kode, String nama) {
        List<String> things = new ArrayList<String>();


        things.add("Transfer Saldo");
        things.add("Tarik Saldo");
        things.add("Setting Komisi");
        things.add("Aktif/Nonaktif");
        things.add("Chat Downline");

        final CharSequence[] downlineListItems = things
                .toArray(new String[things.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainListDownline.this);
        builder.setTitle(kode + "(" + nama + ")");

        // Copy of kode captured by the click listener below and passed on as the "kd" extra.
        final String code = kode;

        builder.setItems(downlineListItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String selected = downlineListItems[item].toString();
                // Transfer additionally passes "x" = "jabber". "Chat Downline" falls through to
                // the not-active toast.
                if (selected.equals("Tarik Saldo")) {
                    Intent intent = new Intent(getApplicationContext(), Tarik_Saldo_Downline.class);
                    intent.putExtra("kd", code);
                    startActivity(intent);
                } else if (selected.equals("Transfer Saldo")) {
                    Intent intent = new Intent(getApplicationContext(), Transfer_Downline.class);
                    intent.putExtra("x", "jabber");
                    intent.putExtra("kd", code);
                    startActivity(intent);
                } else if (selected.equals("Setting Komisi")) {
                    Intent intent = new Intent(getApplicationContext(), Harga_Downline.class);
                    intent.putExtra("kd", code);
                    startActivity(intent);
                } else if (selected.equals("Aktif/Nonaktif")) {
                    Intent intent = new Intent(getApplicationContext(), Status_Downline.class);
                    intent.putExtra("kd", code);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Layanan Ini Belum Aktif", Toast.LENGTH_LONG).show();

                }


                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Server-side search that uses the current page and stored query state.
     */
    private void reloadDataById(String search) {
        getDownlineData(search);
    }

    /**
     * Matches case-insensitively on code or name among the loaded rows only: "ab" matches code
     * "AB01" or name "Sabrina". The filtered list gets its own adapter, so the shared one is
     * reattached on a later load.
     */
    private void reloadDataByName(String query) {
        try {
            ArrayList<DownlineItem> filteredModelList = new ArrayList<DownlineItem>();

            for (DownlineItem model : items) {
                if (model.getKode().toUpperCase().contains(query.toString().toUpperCase())
                        || model.getNama().toUpperCase().contains(query.toString().toUpperCase())) {
                    filteredModelList.add(model);
                }
            }
            listView.setAdapter(new DownlineAdapter(MainListDownline.this, filteredModelList));
        } catch (EmptyStackException ex) {

        }
    }

    /**
     * Called after every load and again in onDestroy.
     */
    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_list_donwline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Downline");
        final CustomFloatingActionButton addDownlineFab = (CustomFloatingActionButton) findViewById(R.id.fab);
        emptyView = (TextView) findViewById(R.id.kosong);
        listView = (ListView) findViewById(R.id.list);
        bottomLoader = (ProgressBar) findViewById(R.id.loadingBottom);


        adapter = new DownlineAdapter(MainListDownline.this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        // Stays visible until the first response arrives.
        loadingDialog.show();
        addDownlineFab.setVisibility(View.VISIBLE);
        addDownlineFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Agen_baru.class);
                startActivity(intent);

            }
        });

        addDownlineFab.attachToListView(listView, new FabScrollCallback() {
            @Override
            public void onHide() {

            }

            @Override
            public void onShow() {

            }


        }, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // For example, with 10 rows, a last visible position of 9 while idle triggers the
                // next page, as long as more pages are allowed and no request is running.
                int currentCount = listView.getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    if (listView.getLastVisiblePosition() >= currentCount - 1 && tampil.equalsIgnoreCase("tidak") && !loadingPage) {
                        bottomLoader.setVisibility(View.VISIBLE);
                        // Continues paging with the stored server query, not with any text typed
                        // for local filtering.
                        getDownlineData(query);
                    }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
        // First load: page 1 with an empty query.
        getDownlineData(query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pencarian, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Starts with the search box collapsed; the action view is then fetched again directly
        // from the item.
        searchItem.collapseActionView();
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            queryListener = new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A new search restarts paging from page 1 with an empty list, so rows from
                    // the old keyword are not mixed in.
                    tampil = "tidak";
                    page = 1;

                    MainListDownline.this.query = query;
                    items.clear();
                    reloadDataById(query);
                    return true;
                }

                // Typing keeps the stored query, so later scroll loads continue the same paging,
                // and filters the loaded items locally. Clearing the text after a search loads the
                // first unfiltered page again.
                @Override
                public boolean onQueryTextChange(String newText) {
                    tampil = "tidak";
                    if (newText.length() == 0 && MainListDownline.this.query.length() > 0) {
                        MainListDownline.this.query = "";
                        page = 1;
                        items.clear();
                        reloadDataById("");
                        return true;
                    }
                    reloadDataByName(newText);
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
        // Closes the loading dialog in case the activity ends while a load is still running.
        dismissLoading();

    }

    /**
     * Reads code and name from the tapped row's views rather than from items, so taps work the
     * same when a filtered adapter is shown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView code = (TextView) view.findViewById(R.id.kode);
        TextView names = (TextView) view.findViewById(R.id.nama);
        showDownlineActions(code.getText().toString(), names.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
            searchView.clearFocus();
            View currentFocus = searchView.getFocusedChild();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        } else {
            onBackPressed();
        }
        return true;
    }
}
