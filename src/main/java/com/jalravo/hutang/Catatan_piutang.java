/*
 * Shows a web page of customer debts or selling prices after fetching a key from the server.
 * onCreate deletes the cached "kyt" file, hashes the session value from getFr and, if the hash is
 * non-empty, calls loadData. loadData runs the ApiClient2 request on an IO thread and handles the
 * JSON reply on the main thread. A successful reply writes the key to the "kyt" cache file and
 * posts loadWebPage, which builds the URL from menuTitle, getAcUpper and the key and loads it into
 * the WebView. MyBrowser and the chrome client hide the loading views, swap in the error page on
 * failure, and send the home link back to MainActivity; onDestroy clears disposables and sets
 * destroyed.
 */
package com.jalravo.hutang;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jalravo.MainActivity;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.InfoDialog;
import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.ResourceIds;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class Catatan_piutang extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Disabled in onCreate, and the listener attached at the end of onCreate reloads the page
     * through loadWebPage.
     */
    private SwipeRefreshLayout swipeRefresh;
    WebView webView;
    /**
     * authKey is assigned only from a successful server reply and becomes the last path segment of
     * the page URL, so it stays null until that reply arrives.
     */
    String authKey, userToken;
    UserSessionHelper session;
    TextView statusText;
    TextView loadingText;
    /**
     * Read by the switch in loadWebPage to pick the URL; a title that matches neither case leaves
     * the URL empty.
     */
    String menuTitle;
    String action = " ";
    private ProgressBar progressBar;
    LinearLayout loadingLayout;
    AnimationDrawable loadingAnimation;

    // RxJava
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set to true only after super.onDestroy; MyBrowser reads it to choose between finishing and
     * returning to MainActivity.
     */
    Boolean destroyed = false;

    /**
     * The activity is registered as the refresh listener first, but onCreate later replaces it
     * with an anonymous listener, so this empty body is never reached after creation.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdsA.activity_catatan_piutang);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // menuTitle is only assigned when there is an action bar.
            menuTitle = getIntent().getStringExtra("menu");
            setTitle(menuTitle);
        }
        action = getIntent().getStringExtra("aksi");

        statusText = findViewById(ResourceIds.status_text);
        statusText.setText("sedang memuat data...");
        loadingText = findViewById(ResourceIds.loading_text);
        progressBar = findViewById(ResourceIds.progress_bar);
        swipeRefresh = (SwipeRefreshLayout) findViewById(ResourceIds.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        // While the swipe layout is disabled, the pull gesture cannot fire the refresh listener.
        swipeRefresh.setEnabled(false);

        webView = (WebView) findViewById(ResourceIds.web_view);

        // loading animasi background drawable
        loadingLayout = findViewById(ResourceIds.loading_layout);
        // The loading layout stays visible until page progress reaches 100, a page finishes
        // loading, or an error handler hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        ImageView image = (ImageView) findViewById(ResourceIds.loading_image);
        image.setBackgroundResource(DrawableRes.loading_animation);

        // hapus atau reset authkey
        com.jalravo.utils.CacheFiles.deleteFile(getApplicationContext(), "kyt");

        // hashing
        session = new UserSessionHelper(this);
        // The raw value from getFr is replaced by its hash, and the hash is what goes out as the
        // "t" request parameter.
        userToken = session.getFr();
        userToken = com.jalravo.utils.StringHasher.hash(userToken);

        // An empty hash skips the request entirely, so no key is fetched and the loading layout
        // stays on screen.
        if (!userToken.equals("")) {
            loadData();
        }

        // The cast requires loading_animation to be an animation-list drawable; any other drawable
        // type throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) image.getBackground();
        loadingAnimation = (AnimationDrawable) image.getBackground();
        new Thread() {
            @Override
            public void run() {
                try {
                    loadingAnimation.start();
                } catch (Exception e) {
                }
            }

        }.start();

        // Replaces the activity as the refresh listener, so a refresh reloads the page with the
        // current authKey and does not fetch a new key.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWebPage();
            }
        });

    }

    /**
     * The disposable goes into disposables, so the clear in onDestroy drops a pending response
     * before it can touch the destroyed views.
     */
    private void loadData() {
        Observable apiSingle = createDataObservable();
        DisposableObserver responseObserver = createResponseObserver();
        disposables.add((Disposable) apiSingle
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(responseObserver));
    }

    /**
     * Builds the "a", "t" and "aksi" parameters and makes the blocking request on the subscribing
     * IO thread, then emits the raw reply string once; an exception thrown by request reaches
     * onError through Observable.create.
     */
    private Observable createDataObservable() {
        return Observable.create((ObservableOnSubscribe) emitter -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("a", new UserSessionHelper(Catatan_piutang.this).getAcUpper());
            params.put("t", userToken);
            params.put("aksi", AppConstants.key_catatan_hutang);
            String response = new ApiClient2().request(params, getApplicationContext());
            emitter.onNext(response);
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        });
    }

    private DisposableObserver createResponseObserver() {
        return new DisposableObserver() {
            // Case is ignored in both checks. For example, {"rc":"00","rd":"SUKSES","key":"k1"}
            // stores k1 and loads the page. An empty key shows 701, any other rc or rd shows 702
            // with rd appended, and a missing field or bad JSON shows 703. None of these failure
            // branches hides the loading layout.
            public void handleResponse(String response) {
                String info = response + "!";
                try {
                    JSONObject json = new JSONObject(response);
                    String rc = json.getString("rc");
                    String rd = json.getString("rd");

                    if (rc.equalsIgnoreCase("00") && rd.equalsIgnoreCase("sukses")) {
                        authKey = json.getString("key");
                        if (authKey.length() > 0) {
                            // simpan sesi authkey pada file sesi kyt
                            com.jalravo.utils.CacheFiles.writeFile(Catatan_piutang.this, authKey, "kyt");
                            // Posting puts loadWebPage on the main-thread queue, to run after this
                            // callback has returned.
                            swipeRefresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadWebPage();
                                }
                            });
                        } else {
                            Dialog dialog = new InfoDialog(Catatan_piutang.this, "Gagal otentikasi 701", "Ups");
                            // The feature must be requested before show().
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }
                    } else {
                        Dialog dialog = new InfoDialog(Catatan_piutang.this, "Gagal otentikasi 702 - " + rd, "Ups");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                } catch (Exception e) {
                    String error = e + "!";
                    try {
                        Dialog dialog = new InfoDialog(Catatan_piutang.this, "Gagal otentikasi 703", "Ups");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    } catch (Exception ex) {
                        String error2 = ex + "!123";
                    }
                }
            }

            @Override
            public void onNext(Object item) {
                // The cast depends on createDataObservable emitting only the String returned by
                // request.
                String response = (String) item;
                handleResponse(response);
            }

            // Errors here hide the loading layout and show a dialog.
            @Override
            public void onError(Throwable e) {
                String error = "onError: " + e.getMessage();
                loadingLayout.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
                Dialog dialog = new InfoDialog(Catatan_piutang.this, "Gagal memuat data", "Ups");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * The WebView settings are reapplied on every call, including refreshes. History is cleared
     * first, so back navigation cannot return to a previously loaded page. LOAD_NO_CACHE sends
     * each load to the network.
     */
    private void loadWebPage() {

        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        String domainURL = "";
        // Only two titles map to a URL. For "Catatan Piutang" the base comes from the system
        // property named by ApiClient2.BASE_URL_PROPERTY, or the built-in default if it is unset;
        // with getAcUpper "AB" and key "k1" the result is base + "customerdebtlist/AB/k1".
        switch (menuTitle) {
            case "Tentukan Harga Jual":
                domainURL = "https://prices.vendor.example/listhargajual/" + session.getAcUpper() + "/" + authKey;
                break;
            case "Catatan Piutang":
                domainURL = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://debts.vendor.example/") + "customerdebtlist/" + session.getAcUpper() + "/" + authKey;
                break;
        }

        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Extra headers passed to loadUrl are sent with this one request only, not with later
            // navigations.
            map.put("Cookie", "cookieName=cookieValue;domain=domain.com;path=/;Expires=Thu, 2 Aug 2021 20:47:11 UTC;");
            webView.loadUrl(domainURL, map);
            // Each call installs a new MyBrowser and chrome client, replacing the ones set by any
            // earlier load.
            webView.setWebViewClient(new Catatan_piutang.MyBrowser());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                    loadingText.setText("sedang memuat data...");
                    // At 100 the action bar is hidden, and nothing in this class shows it again;
                    // the progress bar, refresh spinner and loading views are cleared as well.
                    if (progress == 100) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            getSupportActionBar().hide();

                        }
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        loadingLayout.setVisibility(View.INVISIBLE);
                        loadingText.setVisibility(View.INVISIBLE);
                        stopRefreshing();
                    }
                }
            });
        } catch (Exception e) {
            String error = e.getMessage() + "*";
            // Loading about:blank first clears the current page before the error page at
            // DEFAULT_ERROR_PAGE_PATH is shown.
            webView.loadUrl("about:blank");
            webView.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
            loadingLayout.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the view's content with a minimal centred placeholder page; a null view is ignored.
     */
    public void showBlankPage(WebView view) {
        if (view != null) {
            view.loadUrl("about:blank");
            view.loadDataWithBaseURL(null, "<html>\n" +
                    "<head>\n" +
                    "<style>\n" +
                    "div.a {\n" +
                    "  text-align: center;\n" +
                    "}\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<div class=\"a\">\n" +
                    "\t<p><b> ....</b></p>\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>", "text/html", "UTF-8", null);
            view.invalidate();
        }
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String addinfo = view + "!" + url + "!";
            if (url.startsWith("vendorapp://home")) {
                Intent intent = new Intent(Catatan_piutang.this, HanldeDialogCekTrxActivity.class);
                intent.putExtra("respon", "laporans");
                intent.putExtra("aksi", "bagikan");
                Catatan_piutang.this.startActivity(intent);
                // If the activity is already destroyed it just finishes. Otherwise it blanks the
                // page and starts MainActivity with "cekservice" false, and CLEAR_TASK together
                // with NEW_TASK leaves MainActivity as the only activity in its task.
                if (destroyed) {
                    Catatan_piutang.this.finish();
                } else {
                    showBlankPage(view);
                    // balik ke home
                    Intent i = new Intent().setClass(Catatan_piutang.this, MainActivity.class);
                    i.putExtra("cekservice", false);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Catatan_piutang.this.startActivity(i);
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                loadingLayout.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
                if (view.getTitle().toUpperCase().contains("404") || view.getTitle().toUpperCase().contains("500")) {
                    view.loadUrl("about:blank");
                    view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
                }
            } catch (Exception e) {
                String info = e.getMessage() + "!";
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadingLayout.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.INVISIBLE);
            view.loadUrl("about:blank");
            view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
            final Snackbar snackbar = Snackbar.make(view, description, Snackbar.LENGTH_INDEFINITE);
            String info = description + "";
            snackbar.setAction("Tutup", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    finish();
                }
            });
            snackbar.show();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * Used when progress reaches 100 to stop the refresh spinner and clear its animation; it does
     * nothing if the layout was not found.
     */
    void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
