/*
 * Shows a single-column list of guide or reward entries fetched from the server, with an
 * empty-state panel and a search box. onCreate wires the views, shows a progress dialog and,
 * depending on whether the launching intent carries a "by" extra, starts one of two background
 * tasks. Each task sends its request through ApiClient2 off the UI thread, then on the UI thread
 * turns the JSON "data" array into ListItem objects in the shared items list and installs a
 * GuideAdapter over it. The search box filters that adapter, and dismissProgress closes the dialog
 * once loading ends or the activity is destroyed.
 */
package com.jalravo.menu_akun;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.GuideAdapter;
import app.network.ApiClient2;

import com.jalravo.R;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.ListItem;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class akunPanduanApp extends AppCompatActivity {
    /**
     * Rebuilt by the load task around items and stays null until at least one entry is parsed; the
     * search listener and the adapter-install step both catch exceptions that touching it may
     * raise.
     */
    private GuideAdapter adapter;
    LinearLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyTitle, emptyMessage;
    private RecyclerView recyclerView;
    /**
     * Raw List shared by both load tasks and the adapter; it is created in onCreate before either
     * task starts and is only appended to.
     */
    private List items;
    private SearchView.OnQueryTextListener queryListener;
    SearchView searchView = null;
    private ProgressDialog progressDialog;


    /**
     * Converts density-independent pixels to whole pixels for the current screen, rounding to the
     * nearest integer; for example, at density 2.0, 5 dp gives 10 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Adds even gaps between grid items. With includeEdge the outer edges get the full spacing
     * too, without it only the inner gaps do, and columns split the spacing so each gap between
     * neighbours totals exactly spacing.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Left and right shares are chosen so two neighbours' insets sum to spacing: with
                // spanCount 3 and spacing 12, columns 0, 1 and 2 get left/right 12/4, 8/8 and
                // 4/12, giving 4+8=12 between each pair and 12 on both outer edges. With the
                // single column used here, both sides get the full spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset, while every row gets a bottom inset, so
                // vertical gaps also come out at exactly spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer columns get zero on their outer side: with spanCount 3
                // and spacing 12, left/right are 0/8, 4/4 and 8/0, still summing to 12 between
                // neighbours. Every row except the first gets a top inset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * The field is nulled after dismissing so that a second call, for example from onDestroy after
     * loading has finished, does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fetches the guide entries. The request runs in doInBackground off the UI thread, and
     * onPostExecute then runs on the UI thread, where the views and the items list may be touched.
     */
    private void loadGuides() {
        class loadPesanTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // The session value is read at request time and sent as the "a" field, with "aksi"
                // selecting the guide feed.
                UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());
                String acUpper = sessionHelper.getAcUpper();

                HashMap<String, String> data = new HashMap<String, String>();
                data.put("a", acUpper);
                data.put("aksi", AppConstants.infoGuide);
                return new ApiClient2().request(data, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    String judul, gambar, tglAwal_, isi, sjudul;

                    // The response must be a JSON object holding a "data" array, and each element
                    // must carry all five string fields. A missing field throws JSONException and
                    // stops the loop, and the entries already added stay in items.
                    JSONObject json = new JSONObject(result);
                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        gambar = jsonObject.getString("gambar");
                        tglAwal_ = jsonObject.getString("tglAwal");
                        judul = jsonObject.getString("judul");
                        isi = jsonObject.getString("isi");
                        sjudul = jsonObject.getString("sub_judul");

                        ListItem item = new ListItem();
                        item.setName(judul);
                        item.setTanggalAwal(tglAwal_);
                        item.setThumbnail(gambar);
                        item.setIsi(isi);
                        item.setSubJudul(sjudul);

                        items.add(item);
                        // A fresh adapter is built on every pass over the same items list, so
                        // after the loop it reflects all parsed entries; an empty array builds
                        // none.
                        adapter = new GuideAdapter(getApplicationContext(), items);
                    }

                    // An empty array is a normal result, so it shows the no-information panel
                    // rather than an error.
                    if (jsonArray.length() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyTitle.setText("Tidak ada Informasi");
                        emptyMessage.setText("Di halaman ini anda dapat melihat informasi ter-update dari kami");
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Malformed or incomplete JSON gets a retry message; any other exception falls
                    // to the next branch, which asks the user to check the connection.
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setText("");
                    emptyMessage.setText("Terjadi kesalahan saat mengambil data. Silakan coba beberapa saat lagi");
                    emptyLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTitle.setText("");
                    emptyMessage.setText("Terjadi kesalahan saat mengambil data. Silakan periksa koneksi internet anda");
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // Installing the adapter is wrapped so that a failure here, such as when no
                // adapter was built, is ignored and dismissProgress below still runs.
                try {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {

                }
                dismissProgress();

            }
        }

        new loadPesanTask().execute();
    }

    /**
     * Follows the same flow as loadGuides but requests the reward feed through
     * AppConstants.infoReward; parsing, empty and error handling match it.
     */
    private void loadRewards() {
        class loadPesanTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());
                String acUpper = sessionHelper.getAcUpper();

                HashMap<String, String> data = new HashMap<String, String>();
                data.put("a", acUpper);
                data.put("aksi", AppConstants.infoReward);
                return new ApiClient2().request(data, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    String judul, gambar, tglAwal_, isi, sjudul;

                    JSONObject json = new JSONObject(result);
                    JSONArray jsonArray = json.getJSONArray("data");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        gambar = jsonObject.getString("gambar");
                        tglAwal_ = jsonObject.getString("tglAwal");
                        judul = jsonObject.getString("judul");
                        isi = jsonObject.getString("isi");
                        sjudul = jsonObject.getString("sub_judul");

                        ListItem item = new ListItem();
                        item.setName(judul);
                        item.setTanggalAwal(tglAwal_);
                        item.setThumbnail(gambar);
                        item.setIsi(isi);
                        item.setSubJudul(sjudul);

                        items.add(item);
                        adapter = new GuideAdapter(getApplicationContext(), items);
                    }

                    if (jsonArray.length() <= 0) {
                        emptyTitle.setText("Tidak ada Informasi");
                        emptyMessage.setText("Di halaman ini anda dapat melihat informasi ter-update dari kami");
                        emptyLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    emptyTitle.setText("");
                    emptyMessage.setText("Terjadi kesalahan saat mengambil data. Silakan coba beberapa saat lagi");
                    emptyLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    emptyTitle.setText("");
                    emptyMessage.setText("Terjadi kesalahan saat mengambil data. Silakan periksa koneksi internet anda");
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                try {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                dismissProgress();
            }
        }
        new loadPesanTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_akun_panduan_aplikasi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Panduan Aplikasi");

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout_hori);
        emptyImage = (ImageView) findViewById(R.id.empty_icon_iv);
        emptyTitle = (TextView) findViewById(R.id.empty_title_tv);
        emptyMessage = (TextView) findViewById(R.id.empty_message_tv);
        emptyImage.setImageResource(R.drawable.ic_info_black_24dp);
        emptyImage.setColorFilter(getResources().getColor(R.color.icon_tint_grey));
        emptyLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_dagang);

        // Must exist before a load task starts, since onPostExecute appends to it.
        items = new ArrayList<>();

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // One column with 5 dp around each item, outer edges included.
        recyclerView.addItemDecoration(new SpacingDecoration(1, dpToPx(5), true)); // item decoration
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Stays shown until a load task's onPostExecute or onDestroy calls dismissProgress.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mohon Tunggu...");
        progressDialog.show();

        // Any non-null "by" extra, whatever its value, selects the reward feed; without it the
        // guide feed loads.
        if (getIntent().getStringExtra("by") != null)
            loadRewards();
        else
            loadGuides();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setVisible(true);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The action view may be null, in which case no search listener is attached.
        searchView = (SearchView) searchItem.getActionView();
        if (null != searchView) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            queryListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Both submit and each text change filter the current adapter. If that throws,
                    // for example because no adapter exists yet, the search item is hidden
                    // instead.
                    try {
                        adapter.getFilter().filter(query);
                    } catch (Exception e) {
                        e.toString().concat("!1");
                        searchItem.setVisible(false);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        adapter.getFilter().filter(newText);
                    } catch (Exception e) {
                        e.toString().concat("!2");
                        searchItem.setVisible(false);
                    }
                    return true;

                }
            };
            searchView.setOnQueryTextListener(queryListener);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Selecting the search item only clears focus from the search view and its focused child,
        // and consumes the event.
        if (item.getItemId() == R.id.search) {
            SearchView searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.clearFocus();
                View child = searchView.getFocusedChild();
                if (child != null)
                    child.clearFocus();
            }
            return true;
        } else {
            // Every other item, including the Up arrow, goes back before the default handling
            // runs.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if a load task has not already done so.
        dismissProgress();
    }
}
