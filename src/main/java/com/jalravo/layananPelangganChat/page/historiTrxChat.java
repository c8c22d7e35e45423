/*
 * Lists transaction history for the topic passed in the intent, loading one page at a time through
 * TransactionHistoryHelper, which replies via this activity's onValue callback. onCreate reads the
 * extras, builds the adapter and list, shows a non-cancellable progress dialog, requests the first
 * page and adds a scroll listener that requests the next page near the end of the list. onValue
 * parses each reply with Gson, appends rows to the transactions list shared with the adapter,
 * advances page, and marks the end when a page comes back empty. The flags isRequesting and
 * endReached hold "ya"/"tidak" strings.
 */
package com.jalravo.layananPelangganChat.page;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.HistoryAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.callback.StringCallback;

import com.google.gson.Gson;
import com.jalravo.menu_historitrx.model.modelHistory;
import com.jalravo.utils.UserSessionHelper;

import app.ui.decor.ItemSpacingDecoration;

import com.jalravo.R;

import transaction.TransactionHistoryHelper;

import java.util.ArrayList;

public class historiTrxChat extends AppCompatActivity implements StringCallback  {

    Context context;
    StringCallback responseListener;
    TransactionHistoryHelper historyController;

    LinearLayout emptyLayout;
    ProgressBar loadingBar;
    ImageView emptyImage;
    TextView emptyTitle, emptyMessage, headerText, totalText;
    GridLayoutManager layoutManager;

    RecyclerView recyclerView;
    public modelHistory history;
    HistoryAdapter historyAdapter;
    /**
     * Raw list handed to HistoryAdapter in initHelpers. onValue appends to it and then notifies
     * the adapter, so the adapter sees the same growing list.
     */
    ArrayList transactions = new ArrayList();

    // use these global variables untuk membatasi scroll
    int page = 1; // page
    String isRequesting = "tidak"; // nilai getter history
    String searchKeyword = ""; // query parameter (ga dipake)
    String endReached = "tidak"; // nilai getter history end of the history & untuk ngecegah setter histori
    boolean endOnComplete = false;
    String pendingMessage = "";
    public String category = "", topic = "", message = "";

    /**
     * readyToLoad and previousTotal gate the scroll listener so that each growth of the list
     * allows at most one further page request.
     */
    private boolean readyToLoad  = true;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int visibleThreshold = 1, previousTotal = 0;

    private ProgressDialog progressDialog;
    /**
     * Setting the field to null after dismissing makes repeated calls from onValue and onDestroy
     * harmless.
     */
    private void dismissProgressDialog()
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_histori_trx_chat);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Order matters: initViews uses layoutManager, historyAdapter and progressDialog, which
        // initHelpers creates.
        initHelpers();
        initViews();

        // topic comes from the "topik" extra; string concatenation renders a missing extra as
        // "null".
        setTitle("TRANSAKSI "+ topic);
        loadHistory(searchKeyword, null);

        // infinite scrolling, idenya saat scroll ke bawah, maka load lagi berdasar page
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 items, 8 visible and the first visible at 11, 20 - 8 = 12 <= 11
                // + 1, so the next page is requested, unless endReached is "ya".
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Once the item count grows past previousTotal, the new total is recorded and
                // readyToLoad drops to false, which arms the threshold check below.
                if (readyToLoad) {
                        if (totalItemCount > previousTotal) {
                            readyToLoad = false;
                            previousTotal = totalItemCount;
                        }
                }
                if (!readyToLoad && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    if(endReached.equalsIgnoreCase("tidak")) {
                        loadingBar.setVisibility(View.VISIBLE);
                        loadHistory(searchKeyword, null);
                        // Setting readyToLoad back to true means no further request is made until
                        // the list grows again.
                        readyToLoad = true;
                    }
                }
            }
        });
    }

    /**
     * Requests the current page for topic, passing dt through unchanged. page only advances in
     * onValue on a non-empty result, so a failed reply leaves the same page to be requested next
     * time.
     */
    public void loadHistory (String src, String dt) {
        isRequesting = "ya";
        emptyLayout.setVisibility(View.GONE);
        historyController.retryTransaction(src, page, dt, topic);
    }

    void initHelpers() {
        category = getIntent().getStringExtra("kategori");
        topic = getIntent().getStringExtra("topik");
        message = getIntent().getStringExtra("stringPesan");
        context = getApplicationContext();
        responseListener = this;
        historyController = new TransactionHistoryHelper(context, responseListener);
        historyAdapter = new HistoryAdapter(historiTrxChat.this, transactions, historyController);
        layoutManager = new GridLayoutManager(historiTrxChat.this, 1);

        // add loading
        progressDialog = new ProgressDialog(this);
    }

    /**
     * The first two branches handle ApiClient2's failure strings: mode null, "online" or "online2"
     * shows the Oops or Time Out panel, and any other mode hides the list. The outer catch
     * swallows everything, so the reset lines at the end always run.
     */
    @Override
    public void onValue(String _data2) {
        try {
            if (_data2.equalsIgnoreCase("no internet connections")) {
                UserSessionHelper user = new UserSessionHelper(historiTrxChat.this);
                String mode = user.getOnlineMode();

                if (mode == null) {
                    headerText.setText("Oops");
                    emptyMessage.setText(getResources().getString(R.string.message_no_internet));
                    emptyImage.setImageResource(R.drawable.ic_monyet);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (mode.equalsIgnoreCase("online")) {
                    headerText.setText("Oops");
                    emptyMessage.setText(getResources().getString(R.string.message_no_internet));
                    emptyImage.setImageResource(R.drawable.ic_monyet);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (mode.equalsIgnoreCase("online2")) {
                    headerText.setText("Oops");
                    emptyMessage.setText(getResources().getString(R.string.message_no_internet));
                    emptyImage.setImageResource(R.drawable.ic_monyet);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            } else if (_data2.equalsIgnoreCase("connection time out")) {
                UserSessionHelper user = new UserSessionHelper(historiTrxChat.this);
                String mode = user.getOnlineMode();
                if (mode == null) {
                    headerText.setText("Time Out");
                    emptyImage.setImageResource(R.drawable.ic_monyet);
                    emptyMessage.setText(getResources().getString(R.string.message_time_out));
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (mode.equalsIgnoreCase("online")) {
                    headerText.setText("Time Out");
                    emptyImage.setImageResource(R.drawable.ic_monyet);
                    emptyMessage.setText(getResources().getString(R.string.message_time_out));
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (mode.equalsIgnoreCase("online2")) {
                    headerText.setText("Time Out");
                    emptyImage.setImageResource(R.drawable.ic_monyet);
                    emptyMessage.setText(getResources().getString(R.string.message_time_out));
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                try {
                    Gson gson = new Gson();
                    // A non-empty batch gets its date titles marked before it is appended, then
                    // page moves on. Example: page 1 returning 10 rows makes the next request ask
                    // for page 2.
                    history = gson.fromJson(_data2, modelHistory.class);
                    new StringBuilder().append(history.getData().size()).append("!<-tes");
                    if (history.getData().size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        historyController.markDateTitles(history.getData());
                        page = page + 1;
                        emptyLayout.setVisibility(View.GONE);
                        transactions.addAll(history.getData());
                    } else {
                        // An empty page stops further scroll loads. The not-found message only
                        // appears when nothing was loaded earlier.
                        endReached = "ya";
                        if (transactions.size() <= 0) {
                            headerText.setText("Belum Ada Transaksi");
                            emptyMessage.setText("Transaksi "+topic+" Tidak Ditemukan");
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // On a parse failure page is not advanced: a blank panel is shown if the list
                    // is empty, and a toast otherwise.
                    if (transactions.size() <= 0) {
                        headerText.setText("");
                        emptyMessage.setText("");
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(historiTrxChat.this, "Terjadi kesalahan saat mengambil data. Silakan coba beberapa saat lagi", Toast.LENGTH_SHORT).show();
                    }
                }

                historyAdapter.notifyDataSetChanged();
                // When endOnComplete is set, any reply that reaches this point ends paging.
                if (endOnComplete) endReached = "ya";
            }
        } catch (Exception e) {
            // do nothing
        }
        // Runs after every reply, success or failure, so the loading bar, dialog and isRequesting
        // are always reset.
        loadingBar.setVisibility(View.GONE);
        dismissProgressDialog();
        isRequesting = "tidak";
    }

    void initViews() {
        emptyLayout = findViewById(R.id.main_content);
        emptyImage = findViewById(R.id.error_image);
        headerText = findViewById(R.id.error_title);
        emptyMessage = findViewById(R.id.error_message);

        emptyImage.setImageResource(R.drawable.ic_warehouse);
        emptyLayout.setVisibility(View.GONE);
        loadingBar = findViewById(R.id.loading_bar);
        emptyTitle = findViewById(R.id.histori_transaksi_empty_title);
        recyclerView = findViewById(R.id.histori_transaksi_recycler);
        totalText = findViewById(R.id.historyTotal);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(historiTrxChat.this));

        recyclerView.setItemViewCacheSize(transactions.size());

        recyclerView.setAdapter(historyAdapter);
        recyclerView.setHasFixedSize(true);

        // The dialog is shown during setup and stays up until the first onValue call (or onDestroy) dismisses it,
        // because it cannot be cancelled.
        progressDialog.setMessage("loading");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Every menu item, including the up arrow, acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is going away.
        dismissProgressDialog();
        super.onDestroy();
    }
}
