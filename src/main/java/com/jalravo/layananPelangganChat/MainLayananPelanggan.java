/*
 * Shows a customer service menu that fetches the user's pending complaints and live chat from a
 * server each time the screen resumes or is swiped down. The request runs on an IO thread and the
 * reply is handled on the main thread. A reply with rc "00" clears the local chat database,
 * re-inserts every message detail from both sections and keeps the raw pending array in the chat
 * model. It then updates the pending badge and the chat button label. The pendingCount field is
 * shared between the reply handler and the pending-chat click handler, which uses it to choose
 * between opening the pending list and showing a dialog. A static visible flag, set in onStart and
 * cleared in onStop, lets the broadcast receiver refresh only while this screen is visible.
 */
package com.jalravo.layananPelangganChat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalravo.utils.ChatMessage;
import com.jalravo.layananPelangganChat.data.Modellayananchat;
import com.jalravo.layananPelangganChat.feedback.Webviewfeedback;
import com.jalravo.layananPelangganChat.liveChat.MainKategoriChatKomplain;
import com.jalravo.layananPelangganChat.pendingChat.PendingChat;
import com.jalravo.menu_akun.akunHubungiKami;
import com.jalravo.menu_akun.akunPanduanApp;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UrlOpener;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.ChatDatabase;

import app.dialog.InfoDialog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.network.ApiClient2;

import io.reactivex.observers.DisposableObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.resources2.DrawableRes;
import resources.LayoutRes;
import app.resources2.ResourceIds;
import resources.StringRes;

import io.reactivex.schedulers.Schedulers;


/**
 * Implements the swipe listener so that a pull gesture and onResume both go through onRefresh and
 * the same refreshData path.
 */
public final class MainLayananPelanggan extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SessionManager sessionManager;
    private ChatDatabase chatDb;
    private RelativeLayout changeNameLayout;
    private RelativeLayout refundLayout;
    private RelativeLayout guideLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout liveChatLayout;
    private RelativeLayout pendingLayout;
    private TextView titleText;
    private TextView infoText;
    private TextView pendingCountText;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout pendingBadgeLayout;
    private TextView chatButtonText;
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorTitleText;
    private TextView errorMessageText;
    /**
     * Created in onCreate before the click handlers are built; both those handlers and the
     * background request read the upper-case account value through getSession(), so it must be set
     * before either runs.
     */
    public UserSessionHelper session;

    public final UserSessionHelper getSession() { return session; }

    public final void setSession(UserSessionHelper session) { this.session = session; }
    /**
     * Holds the pending array and live chat object from the last successful reply; the pending
     * click handler reads the pending array from here when it opens the pending list.
     */
    private Modellayananchat chatModel = new Modellayananchat();
    private Gson gson = new Gson();
    // 123456789: data not loaded yet, 99999999: loading failed
    private int pendingCount = 123456789;

    /**
     * Collects each request subscription so that onDestroy can dispose them all and stop replies
     * from reaching views after the screen is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private ProgressDialog progressDialog;
    private TextView systemStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        chatDb = new ChatDatabase(this);
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Layanan Pelanggan");
        setContentView(LayoutRes.customerService);

        // The same receiver is registered for two actions, and the single unregisterReceiver call
        // in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.KIRIM_CHAT_REFRSEH_03));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.KIRIM_CHATTRANSAKSI_ACTION));
        session = new UserSessionHelper(this);

        progressDialog = new ProgressDialog(this);

        refundLayout = findViewById(ResourceIds.refund);
        changeNameLayout = findViewById(ResourceIds.changeName);
        guideLayout = findViewById(ResourceIds.guide);
        titleText = findViewById(ResourceIds.title);
        systemStatusText = (TextView) findViewById(ResourceIds.systemStatus);
        if (systemStatusText != null) {
            systemStatusText.setText("All system it's very good | " + DateUtils.formatDateSpaced());
        }
        infoText = findViewById(ResourceIds.info);
        feedbackLayout = findViewById(ResourceIds.feedback);
        liveChatLayout = findViewById(ResourceIds.liveChat);
        pendingLayout = findViewById(ResourceIds.pendingChat);
        pendingCountText = findViewById(ResourceIds.pendingCount);
        swipeRefresh = findViewById(ResourceIds.swipeRefresh);
        pendingBadgeLayout = findViewById(ResourceIds.pendingBadge);
        chatButtonText = findViewById(ResourceIds.chatButtonText);
        errorLayout = findViewById(ResourceIds.errorLayout);
        // The error panel starts hidden and is shown only when a reply fails or cannot be parsed.
        if (errorLayout != null) errorLayout.setVisibility(View.GONE);
        errorImage = findViewById(ResourceIds.errorImage);
        errorTitleText = findViewById(ResourceIds.errorTitle);
        errorMessageText = findViewById(ResourceIds.errorMessage);
        if (errorImage != null) errorImage.setImageResource(DrawableRes.errorIllustration);
        if (errorTitleText != null) errorTitleText.setText("Oops");
        if (errorMessageText != null) errorMessageText.setText(getResources().getString(StringRes.errorDescription));

        if (errorImage != null) errorImage.setImageResource(DrawableRes.errorIllustration);

        if (swipeRefresh != null) swipeRefresh.setOnRefreshListener(this);

        RelativeLayout hubungiKamiLayout = findViewById(ResourceIds.contactUs);

        // Read once here and captured by the click lambdas below, so the two opened URLs use this
        // value even if the session changes later.
        String user = getSession().getAcUpper();

        if (changeNameLayout != null) changeNameLayout.setOnClickListener(v -> {
            String keterangan = "Klik Ubah Nama";
            ShareHelper.shareTextWithContext(keterangan, "Masuk Ubah Nama", "layanan chat", this);
            UrlOpener.openUrl("https://apps.vendor.example/webview/redirect.php?halaman=perubahan nomor hp terdaftar&a=" + user, this);
        });
        if (refundLayout != null) refundLayout.setOnClickListener(v -> {

            String keterangan = "Klik Refund";
            ShareHelper.shareTextWithContext(keterangan, "Masuk Refund", "layanan chat", this);

            UrlOpener.openUrl("https://apps.vendor.example/webview/redirect.php?halaman=refund dana karena salah transfer&a=" + user, this);
        });
        if (feedbackLayout != null) feedbackLayout.setOnClickListener(v -> {
            String keterangan = "Klik Feedback";
            ShareHelper.shareTextWithContext(keterangan, "Masuk Feedback", "layanan chat", this);
            startActivity(new Intent(this, Webviewfeedback.class));
        });
        hubungiKamiLayout.setOnClickListener(v -> {
            String keterangan = "Klik Hubungi Kami";
            ShareHelper.shareTextWithContext(keterangan, "Lihat Hubungi Kami", "layanan chat", this);
            startActivity(new Intent(this, akunHubungiKami.class));
            // Finishing here means that pressing back on the contact screen does not return to
            // this menu.
            finish();
        });
        if (pendingLayout != null) pendingLayout.setOnClickListener(v -> {
            ShareHelper.shareTextWithContext("Klik chat", "Pending Chat", "layanan chat", this);
            Dialog dialog;
            // Both failure markers are positive numbers, so they are checked before the
            // pendingCount > 0 branch; otherwise a screen that has not loaded yet, or has failed
            // to load, would try to open the pending list.
            if (pendingCount == 123456789) {
                dialog = new InfoDialog(this, "Tunggu mengambil data", "Laporan");
                // The feature has to be requested before show().
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            } else if (pendingCount == 99999999) {
                dialog = new InfoDialog(this, "Gagal mengambil data", "Laporan");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            } else if (pendingCount > 0) {
                Intent intent = new Intent(this, PendingChat.class);
                // The whole pending array is passed as a JSON string under the "MyClass" extra.
                intent.putExtra("MyClass", "" + chatModel.getJs_pendingChat().toString());
                startActivity(intent);
            } else {
                // Reached when the last successful reply had an empty pendingChat array.
                dialog = new InfoDialog(this, "Tidak ada pending komplain", "Laporan");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
        });
        if (liveChatLayout != null) liveChatLayout.setOnClickListener(v -> {
            ShareHelper.shareTextWithContext("Klik chat", "Live Chat", "layanan chat", this);
            // klik masuk live chat
            startActivity(new Intent(this, MainKategoriChatKomplain.class));
        });
        if (guideLayout != null) guideLayout.setOnClickListener(v -> {
            ShareHelper.shareTextWithContext("Klik Panduan", "Lihat Panduan Aplikasi", "layanan chat", this);
            startActivity(new Intent(this, akunPanduanApp.class));
        });
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before disposal so that it does not stay attached to a
        // destroyed window.
        super.onDestroy();
        dismissProgress();
        try {
            disposables.dispose();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        } catch (Exception e) {
            new StringBuilder().append(e).append("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, acts as back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the data is reloaded
        // after returning from any screen opened here.
        onRefresh();
    }

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // A refresh broadcast reloads data only while the screen is between onStart and
                // onStop; at other times it is ignored, and onResume reloads anyway.
                if (AppConstants.KIRIM_CHAT_REFRSEH_03.equalsIgnoreCase(intent.getAction())) {
                    if (Companion.isAppActive()) {
                        refreshData();
                    }
                }
                if (AppConstants.KIRIM_CHATTRANSAKSI_ACTION.equalsIgnoreCase(intent.getAction())) {
                    if (intent.getStringExtra("msg") != null) {
                        String str = intent.getStringExtra("msg");
                        new StringBuilder().append(str).append("");
                        if (str != null) {
                            if (!"kirimLagiLangsungChat".equalsIgnoreCase(str) && !"not-autorized".equalsIgnoreCase(str)) {
                                "gagalcoyChat".equalsIgnoreCase(str);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Static accessor that the receiver uses to read the visible flag.
     */
    public static final class Companion {
        private Companion() {
        }

        public final boolean isAppActive() {
            return MainLayananPelanggan.isVisible();
        }
    }

    public static final Companion Companion = new Companion();
    /**
     * Static, so it is shared by every instance; when two instances overlap, whichever ran onStart
     * or onStop last sets the value.
     */
    private static boolean visible = false;

    public static final boolean isVisible() {
        return visible;
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }

    private final Observable createChatObservable() {
        // Nothing runs until subscription; emitChatRequest then runs on the IO scheduler chosen in
        // loadChatData.
        Observable source = Observable.create((emitter) -> emitChatRequest(this, emitter));
        return source;
    }

    /**
     * Runs on a background thread, so hiding the error panel is posted to the UI thread. The
     * request call returns the reply string directly. That string is emitted once, and the stream
     * completes only if the subscriber has not been disposed meanwhile.
     */
    private static void emitChatRequest(MainLayananPelanggan activity, ObservableEmitter e) {
        activity.runOnUiThread(() -> {
            if (activity.errorLayout != null)
                activity.errorLayout.setVisibility(View.GONE);
        });

        final HashMap<String, String> params = new HashMap<>();
        String user = activity.getSession().getAcUpper();
        // The server gets the account value under "a" and the action name under "aksi".
        params.put("a", user);

        String layanan_pelanggan_v1 = AppConstants.layanan_pelanggan_v1;
        params.put("aksi", layanan_pelanggan_v1);

        ApiClient2 apiClient = new ApiClient2();
        String response = apiClient.request(params, activity.getApplicationContext());
        e.onNext(response);
        if (!e.isDisposed()) {
            e.onComplete();
        }
    }

    private final DisposableObserver createChatObserver() {
        // onNext casts each emitted value to String and passes it to handleResponse; only one
        // value is emitted per request.
        return new DisposableObserver() {
            public void handleResponse(String s) {
                try {
                    JSONObject jSONObject = new JSONObject(s);
                    String rc = jSONObject.getString("rc");
                    // Any code other than "00", compared without regard to case, sets the failure
                    // marker and shows the error panel, and the stored chats are left untouched.
                    if (!"00".equalsIgnoreCase(rc)) {
                        pendingCount = 99999999;
                        if (errorLayout != null) errorLayout.setVisibility(View.VISIBLE);
                        errorMessageText.setText(getResources().getString(StringRes.requestFailed));
                    } else {
                        // Clearing before inserting makes each successful refresh replace the
                        // stored chats rather than add duplicates of them.
                        if (chatDb != null) chatDb.clearChats();
                        JSONArray pendingChat = jSONObject.getJSONArray("pendingChat");
                        JSONObject liveChatModel = jSONObject.getJSONObject("liveChat");
                        pendingCount = pendingChat.length();
                        if (pendingCount <= 0) {
                            // The badge is hidden for an empty pending array, since updateChatUi
                            // leaves the count text unchanged in that case.
                            pendingBadgeLayout.setVisibility(View.GONE);
                        } else {
                            pendingBadgeLayout.setVisibility(View.VISIBLE);
                        }

                        // SAVE DATA
                        chatModel.setJs_pendingChat(pendingChat);
                        chatModel.setLiveChat(liveChatModel);
                        int l = pendingChat.length();
                        int i = 0;
                        // Each pending item must hold a "detail" array, and every entry in it is
                        // stored with its raw JSON, sender, category and message id, plus a second
                        // id formed by prefixing the message id with "fcm-". For example, two
                        // items with 3 and 1 details insert 4 rows. A missing "detail" key throws
                        // and lands in the catch below.
                        while (i < l) {
                            JSONObject firstObject = pendingChat.getJSONObject(i);
                            JSONArray detailArray = firstObject.getJSONArray("detail");
                            int k = detailArray.length();
                            int j = 0;
                            while (j < k) {
                                JSONObject jsObject = detailArray.getJSONObject(j);
                                Object fromJson = gson.fromJson(jsObject.toString(), ChatMessage.class);
                                ChatMessage chat = (ChatMessage) fromJson;
                                if (chatDb != null)
                                    chatDb.insertChat(jsObject.toString(), chat.getSender(), "1", chat.getKategori(), "fcm-" + chat.getMsgid(), chat.getMsgid(), "1");

                                j = j + 1;
                            }
                            i = i + 1;
                        }

                        // An empty liveChat object skips this block; a non-empty one must contain
                        // a "detail" array, or the reply is treated as failed.
                        if (liveChatModel.length() > 0) {
                            // data live chat
                            JSONArray array = liveChatModel.getJSONArray("detail");
                            int count = array.length();
                            int index = 0;
                            while (index < count) {
                                JSONObject detailObject = array.getJSONObject(index);
                                ChatMessage parsed = gson.fromJson(detailObject.toString(), ChatMessage.class);
                                ChatMessage chat = parsed;
                                if (chatDb != null)
                                    chatDb.insertChat(detailObject.toString(), chat.getSender(), "1", chat.getKategori(), "fcm-" + chat.getMsgid(), chat.getMsgid(), "1");

                                // The receiver of each message not sent by this user is written to
                                // the session, so with several such messages the value from the
                                // last one in array order remains.
                                if (!chat.isMine()) {
                                    UserSessionHelper userSession = new UserSessionHelper(MainLayananPelanggan.this);
                                    userSession.setSesiCsTransaksi(chat.getReceiver());
                                }

                                ++index;
                            }
                        }

                        // Called after the inserts because it counts the live chats read back from
                        // the database to choose the button label.
                        updateChatUi(pendingChat, liveChatModel);
                        if (errorLayout != null) errorLayout.setVisibility(View.GONE);
                        SessionManager sessionManager = getSessionManager();
                        // Stores "0" through the session manager, and only after a successful
                        // reply.
                        if(sessionManager != null) sessionManager.createrefresh_pending_chat("0");
                    }
                } catch (Exception e) {
                    pendingCount = 99999999;
                    if (errorLayout != null) errorLayout.setVisibility(View.VISIBLE);
                    errorMessageText.setText(getResources().getString(StringRes.requestFailed));
                }
                // Dismissed here as well as in onComplete and onError, so the dialog closes
                // whichever callback comes first.
                dismissProgress();
            }

            @Override
            public void onComplete() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("onError: ").append(e.getMessage());
                dismissProgress();
            }

            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }
        };
    }

    private final void loadChatData() {
        Observable observable = createChatObservable();
        DisposableObserver observer = createChatObserver();
        // Views are touched only on the main thread, where the observer is moved. Adding the
        // subscription lets onDestroy cancel delivery.
        disposables.add((DisposableObserver) observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
    }

    /**
     * Shows a non-cancelable progress dialog and asks for a reconnect before starting the
     * asynchronous load. The swipe spinner is stopped at once, without waiting for the reply; the
     * progress dialog stays open until one of the observer callbacks dismisses it.
     */
    public final void refreshData() {
        if (progressDialog != null) {
            if (progressDialog != null) progressDialog.setMessage("Sedang mengambil data");
            if (progressDialog != null) progressDialog.setCancelable(false);
            if (progressDialog != null) progressDialog.show();
        }
        reconnect();
        loadChatData();
        stopRefreshing();
    }

    /**
     * The count label shows the array length, and any length above 90 becomes "99+": 90 shows "90"
     * and 95 shows "99+". An empty array leaves the label unchanged. The button reads "Lanjutkan
     * Percakapan" when the database holds at least one live chat, and "Mulai Percakapan"
     * otherwise, including when the database or its list is null.
     */
    public final void updateChatUi(JSONArray pendingChatJsArray, JSONObject liveChatModel) {
        if (pendingChatJsArray.length() > 0) {
            if (pendingCountText != null) pendingCountText.setText("" + pendingChatJsArray.length());
            if (pendingChatJsArray.length() > 90)
                if (pendingCountText != null) pendingCountText.setText("99+");
        }

        List liveChats;
        int countLiveChat = chatDb != null && (liveChats = chatDb.getLiveChats()) != null ? liveChats.size() : 0;

        if (countLiveChat > 0) {
            if (chatButtonText != null) chatButtonText.setText("Lanjutkan Percakapan");
        } else {
            if (chatButtonText != null) chatButtonText.setText("Mulai Percakapan");
        }
    }

    /**
     * Called right after the load starts, so the pull indicator never waits for the network reply.
     */
    public final void stopRefreshing() {
        if (swipeRefresh != null) {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    private final void restartConnection() {
        NetworkChecker checker = new NetworkChecker(this);
        // The restart broadcast is sent only when the checker reports a connection; otherwise
        // nothing happens.
        if (checker.isConnected()) {
            Intent intent = new Intent(AppConstants.RESTART_CONNECTION_APP);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    public final void reconnect() {
        restartConnection();
    }

    public final void dismissProgress() {
        if (progressDialog != null && progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    /**
     * The single entry point for both the swipe gesture and onResume.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Writes the same field that the pending click handler checks, so the failure markers and real
     * counts share this one value.
     */
    public final void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public final RelativeLayout getErrorLayout() {
        return errorLayout;
    }

    public final TextView getErrorMessageText() {
        return errorMessageText;
    }

    public final Gson getGson() {
        return gson;
    }

    public final RelativeLayout getPendingBadgeLayout() {
        return pendingBadgeLayout;
    }

    public final int getPendingCount() {
        return pendingCount;
    }

    public final ChatDatabase getChatDb() {
        return chatDb;
    }

    public final Modellayananchat getChatModel() {
        return chatModel;
    }

    public final SessionManager getSessionManager() {
        return sessionManager;
    }
}
