/*
 * Lists information items in a single-column RecyclerView. onCreate sets up the list, the spacing
 * and a progress dialog, then loadInformasi sends the device id with the INFORMASI action on a
 * background task. Each entry in the reply's data array becomes a ListItem appended to
 * informasiItems, and a GuideAdapter over that list is attached. The progress dialog is dismissed
 * whether parsing succeeded or not. informasiItems must be created in onCreate before
 * loadInformasi runs, because the response handler appends to it.
 */
package com.jalravo.PusatInformasiNew;

import com.jalravo.utils.ListItem;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.device.DeviceIdProvider;
import app.guide.GuideAdapter;
import com.jalravo.sms.ActionCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPusatInvormasi extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private GuideAdapter adapter;
    private List<ListItem> informasiItems;
    private RecyclerView recyclerView;

    /**
     * Converts density-independent pixels to rounded pixels for the current screen; for example,
     * 10 dp at a density of 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void loadInformasi(){
        class InformasiLoadTask extends AsyncTask {
            protected String requestData(String... params) {
                DeviceIdProvider device = new DeviceIdProvider(getApplicationContext());
                String deviceid = device.getDeviceId();
                HashMap<String,String> requestParams = new HashMap<>();
                // The device id is sent under key a, alongside the action code.
                requestParams.put("a", deviceid);
                requestParams.put("aksi", ActionCodes.INFORMASI);
                return new ApiClient2().request(requestParams, getApplicationContext());
            }

            protected void handleResponse(String response) {
                super.onPostExecute(response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray jsonArray = jObj.getJSONArray("data");
                    // Every entry must have gambar, tglAwal, judul, isi and sub_judul; a missing
                    // key throws JSONException and the toast below is shown, keeping any items
                    // added before it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        String gambar =  obj.getString("gambar");
                        String datecreated =  obj.getString("tglAwal");
                        String judul =  obj.getString("judul");
                        String isi =  obj.getString("isi");
                        String sub_judul =  obj.getString("sub_judul");

                        ListItem informasiItem = new ListItem();
                        informasiItem.setName(judul);
                        informasiItem.setTanggalAwal(datecreated);
                        informasiItem.setThumbnail(gambar);
                        informasiItem.setIsi(isi);
                        informasiItem.setSubJudul(sub_judul);
                        informasiItems.add(informasiItem);
                        // The adapter wraps the shared informasiItems list, so items added on
                        // later iterations are still seen by it.
                        adapter = new GuideAdapter(getApplicationContext(), informasiItems);
                    }


                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "Gagal memuat informasi", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Gagal memuat informasi", Toast.LENGTH_SHORT).show();
                }

                // With an empty data array, or a failure on the first entry, adapter is still null
                // here; notifyDataSetChanged then throws, and the empty catch lets the code go on
                // to dismiss the progress dialog.
                try {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }

                dismissProgress();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return this.requestData((String[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                this.handleResponse((String)result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
        InformasiLoadTask requestTask = new InformasiLoadTask();
        requestTask.execute(new String[0]);
    }

    /**
     * The field is set to null after dismissing, so calls from both the response handler and
     * onDestroy dismiss the dialog at most once.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_informasi);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Pusat Informasi");

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        informasiItems = new ArrayList<>();

        // One column, 10 dp gaps, and outer edges included in the spacing.
        int spanCount = 1; // 1 column
        int spacing = dpToPx(10);
        boolean includeEdge = true;
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spanCount, spacing, includeEdge));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mohon Tunggu...");
        progressDialog.show();

        loadInformasi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if the activity is destroyed before the reply arrives.
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public SpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With edges included, each column's left and right insets sum to spacing, and the
            // outer edges get the full gap. For example, spanCount 3 and spacing 30 give column 1
            // a left of 30 - 30/3 = 20 and a right of 60/3 = 20. Here spanCount is 1, so every
            // item gets spacing on both sides.
            if (includeEdge) {
                // Multiplying before dividing limits the loss from integer division when spacing
                // is small.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap, while every row gets a bottom gap, so rows
                // are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get no inset and only rows after the first get a
                // top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
