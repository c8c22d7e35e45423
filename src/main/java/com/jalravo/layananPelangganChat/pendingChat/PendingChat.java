/*
 * Shows the pending complaint chat sessions as a list built from a JSON array of sessions held in
 * pendingChatJson, which starts as the "MyClass" intent extra and is replaced by each successful
 * server fetch. A fetch can start from onResume when the stored refresh flag is "1", from a
 * pull-to-refresh, or from a local broadcast. It stores every message detail in ChatDatabase and
 * then triggers the local rebuild, which turns each session into a Modellayananchatpending with
 * its unread count. loadingState is 0 when idle and 1 while a fetch runs, and all three starting
 * paths check it, so only one fetch runs at a time through them. The activity closes itself
 * whenever the rebuilt list is empty.
 */
package com.jalravo.layananPelangganChat.pendingChat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalravo.utils.ChatMessage;
import com.jalravo.layananPelangganChat.data.Modellayananchatpending;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.PendingChatAdapter;
import app.database.ChatDatabase;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.IdsC;
import app.resources2.ResourceIds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PendingChat extends AppCompatActivity {
    RecyclerView recyclerView;
    PendingChatAdapter adapter;
    TextView titleText;
    TextView messageText;
    RelativeLayout errorLayout;
    ImageView emptyImage;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Shared with the adapter and never reassigned; it is cleared and refilled in place, so
     * notifying the existing adapter is enough after a reload.
     */
    ArrayList chatList = new ArrayList<>();
    ChatDatabase database = new ChatDatabase(this);
    ProgressDialog progressDialog;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Raw JSON array of pending sessions; loadLocalChats parses it, and a successful fetch
     * overwrites it with the server's pendingChat array.
     */
    String pendingChatJson;
    /**
     * 0 means no fetch is running and 1 means one is; every caller of fetchPendingChats checks for
     * 0 and sets 1 first, and handleResponse sets it back to 0 on both success and failure.
     */
    int loadingState = 0;

    /**
     * Lets other components ask for a reload by broadcasting KIRIM_CHAT_REFRSEH_03 through
     * LocalBroadcastManager; it is registered in setupViews and unregistered in onDestroy.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(AppConstants.KIRIM_CHAT_REFRSEH_03)) {
                // A broadcast that arrives while the activity is stopped, or while a fetch is
                // running, is dropped; neither case queues a later reload.
                if (isForeground) {
                    if (loadingState == 0) {
                        loadingState = 1;
                        // A fresh dialog replaces the field, so the dismissProgress at the end of
                        // handleResponse closes this one.
                        progressDialog = new ProgressDialog(PendingChat.this);
                        if (progressDialog != null) {
                            progressDialog.setMessage("Sedang mengambil data");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                        fetchPendingChats();
                        // Only the swipe spinner is stopped here; the fetch itself keeps running
                        // in the background.
                        stopRefreshing();
                    }


                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdsA.activity_pending_chat);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Pending Komplain");
        Intent intent = getIntent();
        // Initial session list; loadLocalChats reads it unless a fetch has already replaced it.
        pendingChatJson = intent.getStringExtra("MyClass");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so that any failure while unregistering is swallowed and the dialog below is
            // still dismissed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            new StringBuilder().append(e).append("!");
        }
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including the Up arrow enabled in onCreate, acts as Back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupViews runs on every resume, so the views, adapter and receiver registration are set
        // up again each time the screen returns to the foreground.
        setupViews();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (progressDialog != null) {
            progressDialog.setMessage("Sedang mengambil data");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        UserSessionHelper userSessionHelper = new UserSessionHelper(this);
        new StringBuilder().append(userSessionHelper.getRefreshPendingChat()).append(" STATUS");
        new StringBuilder().append(loadingState).append(" <---***");
        // The flag is reset to "0" before fetching, so a later resume reads local data only unless
        // the flag is set to "1" again.
        if (userSessionHelper.getRefreshPendingChat().equalsIgnoreCase("1")) {
            SessionManager sessionManager = new SessionManager(this);
            sessionManager.createrefresh_pending_chat("0");
            // If a fetch is already running, no new one starts; the dialog shown above is closed
            // by that running fetch's dismissProgress, which acts on the current field.
            if (loadingState == 0) {
                loadingState = 1;
                fetchPendingChats();
            }
        } else {
            // Without the flag, the list is rebuilt from the JSON already held, with unread counts
            // read again from the database.
            loadLocalChats("onresume");
        }
    }

    /**
     * The request runs off the UI thread in an AsyncTask; handleResponse then runs on the UI
     * thread, where it may touch views.
     */
    private void fetchPendingChats() {
        class FetchPendingChatsTask extends AsyncTask {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return fetchFromServer((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleResponse((String) o);
            }

            protected String fetchFromServer(String... strings) {
                HashMap map = new HashMap<>();
                // The request carries the value from getAcUpper under "a" and the action code
                // under "aksi"; ApiClient2 returns the raw reply text that handleResponse parses.
                map.put("a", new UserSessionHelper(PendingChat.this).getAcUpper());
                map.put("aksi", AppConstants.layanan_pelanggan_v1);
                return new ApiClient2().request(map, PendingChat.this);
            }

            protected void handleResponse(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject jSONObject = new JSONObject(s);
                    // "00" marks success; any other rc shows the error layout but still goes on to
                    // reset loadingState and rebuild the list from the JSON already held.
                    if (jSONObject.getString("rc").equalsIgnoreCase("00")) {
                        JSONArray pendingchatJson = jSONObject.getJSONArray("pendingChat");
                        JSONObject livechatObj = jSONObject.getJSONObject("liveChat");
                        // pendingChatJson is replaced before any database insert, so the rebuild
                        // that follows shows the sessions from this reply.
                        pendingChatJson = pendingchatJson.toString();
                        for (int i = 0; i < pendingchatJson.length(); i++) {
                            JSONObject pendingObj = pendingchatJson.getJSONObject(i);
                            JSONArray detailArray = pendingObj.getJSONArray("detail");

                            for (int j = 0; j < detailArray.length(); j++) {
                                JSONObject detailObj = detailArray.getJSONObject(j);
                                ChatMessage mObj = new Gson().fromJson(detailObj.toString(), ChatMessage.class);
                                // Each message is stored with its raw JSON, sender, "0", category,
                                // a local id of "fcm-" plus the message id, the message id itself,
                                // and "1"; a message with id 42 gets the local id "fcm-42".
                                database.insertChat(
                                        detailObj.toString(),
                                        mObj.getSender(),
                                        "0",
                                        mObj.getKategori(),
                                        "fcm-" + mObj.getMsgid(),
                                        mObj.getMsgid(),
                                        "1"
                                );
                            }
                        }
                        // An empty liveChat object is skipped; a non-empty one must hold a
                        // "detail" array, or the whole reply falls into the catch below.
                        if (livechatObj.length() > 0) {
                            JSONArray detailArray = livechatObj.getJSONArray("detail");
                            for (int i = 0; i < detailArray.length(); i++) {
                                JSONObject detailObj = detailArray.getJSONObject(i);
                                ChatMessage mObj = new Gson().fromJson(detailObj.toString(), ChatMessage.class);
                                database.insertChat(
                                        detailObj.toString(),
                                        mObj.getSender(),
                                        "0",
                                        mObj.getKategori(),
                                        "fcm-" + mObj.getMsgid(),
                                        mObj.getMsgid(),
                                        "1"
                                );

                                // For each message whose isMine is false, the receiver is saved
                                // with setSesiCsTransaksi; when there are several such messages,
                                // the last one processed wins.
                                if (!mObj.isMine()) {
                                    UserSessionHelper u = new UserSessionHelper(PendingChat.this);
                                    u.setSesiCsTransaksi(mObj.getReceiver());
                                }
                            }
                        }

                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                        messageText.setText(getResources().getString(IdsC.load_failed));

                    }
                    loadingState = 0;
                    // Runs for both success and non-"00" replies, so after any parsed reply the
                    // screen reflects pendingChatJson.
                    loadLocalChats("dari online");

                } catch (Exception e) {
                    // A malformed reply or a missing key ends here. loadingState goes back to 0 and
                    // the list is not reloaded, but the dialog is still dismissed below.
                    loadingState = 0;
                    errorLayout.setVisibility(View.VISIBLE);
                    messageText.setText(getResources().getString(IdsC.load_failed));
                    new StringBuilder().append(e).append("!!");
                }
                // Reached on every path, including the exception path.
                dismissProgress();
            }
        }

        new FetchPendingChatsTask().execute(new String[0]);
    }

    /**
     * The argument only labels the caller and is not read.
     */
    private void loadLocalChats(String from) {
        class LoadLocalChatsTask extends AsyncTask {
            ArrayList loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadChats((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showResult((String) o);
            }

            /**
             * Runs in the background; entries parsed before a JSONException stay in loaded, so a
             * missing field in the third session leaves the first two shown.
             */
            protected String loadChats(String... strings) {
                try {
                    ChatDatabase database = new ChatDatabase(PendingChat.this);

                    JSONArray jsonArray = new JSONArray(pendingChatJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject chatObj = jsonArray.getJSONObject(i);
                        String sessiID = chatObj.getString("sessiID");
                        String tipeChat = chatObj.getString("tipeChat");
                        String topik = chatObj.getString("topik");
                        String subTopik = chatObj.getString("subTopik");
                        String detail = chatObj.getString("detail");
                        String max_time = chatObj.getString("max_time");
                        String mining_time = chatObj.getString("mining_time");
                        String sla = chatObj.getString("sla");
                        String sisaWaktu = chatObj.getString("sisa_waktu");
                        // The unread count is looked up under "pendingChat" for each session on
                        // every rebuild, so it follows the database rather than the JSON.
                        int belum_dibaca = database.countUnreadChats("pendingChat", sessiID);
                        Modellayananchatpending modellayananchatpending = new Modellayananchatpending();
                        modellayananchatpending.setSessiID(sessiID);
                        modellayananchatpending.setTipeChat(tipeChat);
                        modellayananchatpending.setTopik(topik);
                        modellayananchatpending.setSubTopik(subTopik);
                        modellayananchatpending.setDetail(detail);
                        modellayananchatpending.setBelum_dibaca(belum_dibaca);
                        modellayananchatpending.setMax_time(max_time);
                        modellayananchatpending.setMining_time(mining_time);
                        modellayananchatpending.setSisa_waktu(sisaWaktu);
                        modellayananchatpending.setSla(sla);
                        loaded.add(modellayananchatpending);
                    }
                } catch (JSONException e) {
                    new StringBuilder().append(e).append("!!");
                }
                // The result travels in the loaded field; the returned string carries no data.
                return "";
            }

            protected void showResult(String s) {
                super.onPostExecute(s);
                // The list is refilled on the UI thread after the background rebuild. The adapter
                // keeps this same list instance.
                chatList.clear();
                chatList.addAll(loaded);
                new StringBuilder().append(chatList.size()).append("size!!");
                // Before setupViews has ever run, adapter is null and the views are built now;
                // otherwise the existing adapter is told that the data changed.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    setupViews();
                }
                // An empty result closes the screen instead of leaving the empty-state layout in
                // place.
                finishIfEmpty();
                dismissProgress();

                ChatDatabase database = new ChatDatabase(getApplicationContext());
                ArrayList newChats = new ArrayList<>();
                newChats.addAll(database.getChatsBySession(""));
            }
        }

        new LoadLocalChatsTask().execute(new String[0]);
    }

    /**
     * Runs again on every resume; it first dismisses any showing dialog and leaves an unshown
     * replacement in progressDialog, so later dismissProgress calls find a dialog.
     */
    public void setupViews() {
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(AppConstants.KIRIM_CHAT_REFRSEH_03));
        recyclerView = (RecyclerView) findViewById(ResourceIds.recycler_view);
        errorLayout = (RelativeLayout) findViewById(ResourceIds.error_layout);
        emptyImage = (ImageView) findViewById(ResourceIds.error_image);
        titleText = (TextView) findViewById(ResourceIds.error_title);
        messageText = (TextView) findViewById(ResourceIds.error_message);
        swipeRefresh = (SwipeRefreshLayout) findViewById(ResourceIds.swipe_refresh);
        // A one-column grid, laid out like a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The cache size follows the list size at setup time; with an empty list it is 0.
        recyclerView.setItemViewCacheSize(chatList.size());
        adapter = new PendingChatAdapter(this, chatList);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The error layout starts hidden but pre-filled with the empty-state texts; the fetch
        // failure paths overwrite only the message.
        errorLayout.setVisibility(View.GONE);
        emptyImage.setImageResource(DrawableRes.img_empty_chat);
        titleText.setText("Oops");
        messageText.setText("Kamu tidak memiliki pending chat komplain");

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch starts 500 ms after the pull; if a fetch is already running, the
                // spinner is left on until stopRefreshing or a later idle pull turns it off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (loadingState == 0) {
                            swipeRefresh.setRefreshing(false);
                            loadingState = 1;
                            fetchPendingChats();
                        }

                    }
                }, 500L);
            }
        });
    }

    /**
     * Null-checked because onDestroy can run before setupViews has ever created a dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called after every rebuild; zero entries finish the activity, while a non-empty list hides
     * the error layout, which also clears a failure message set by handleResponse.
     */
    public void finishIfEmpty() {
        if (chatList.size() <= 0) {
            this.finish();
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until setupViews has found the swipe layout.
     */
    void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    /**
     * Static, so it is shared by every instance of this activity; onStart sets it to true, onStop
     * sets it to false, and only the broadcast receiver reads it.
     */
    static boolean isForeground = false;
}
