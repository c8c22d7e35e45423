/*
 * Shows the server's info page in a WebView. loadPage builds a form body from the action name, a
 * secure token, the kode intent extra and the app version. It encrypts the body with AesUtils and
 * posts it as one field to the API base URL, taken from a system property with a built-in default.
 * A swipe refresh repeats the same load, the chrome client feeds page progress to the progress
 * bar, and a load error swaps in a bundled error page.
 */
package com.jalravo.menu_schedule;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import resources.LayoutIds;
import app.resources2.ResourceIds;
import app.network.ApiClient2;

import com.jalravo.utils.AesUtils;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

public class infoHelp extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_info_help);
        // The up arrow goes through onOptionsItemSelected.
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Info");

        refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.info_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        progressBar = (ProgressBar) findViewById(ResourceIds.info_progress_bar);

        webView = findViewById(ResourceIds.info_web_view);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript

        progressBar.setMax(100);
        // Posting defers the first load until the refresh layout has been laid out, so its spinner
        // can show.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadPage();
            }
        });
    }
    private void loadPage() {
        refreshLayout.setRefreshing(true);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());
        try {
            // Each value is URL-encoded before joining. A missing kode extra makes encode throw,
            // which the empty catch swallows, so nothing is posted and the spinner is simply
            // stopped.
            String content = "aksi=" + URLEncoder.encode(AppConstants.infoApp, "UTF-8") + "&" + AppConstants.keyApi + "=" +
                    URLEncoder.encode(sessionHelper.buildSecureToken(AppConstants.infoApp), "UTF-8") + "&like=" +
                    URLEncoder.encode(getIntent().getStringExtra("kode"), "UTF-8") + "&v=" +
                    URLEncoder.encode("4.9.5", "UTF-8");
            // The encrypted form is URL-encoded again and sent under the fixed field name, so the
            // server sees a single parameter.
            String postData = "01010110=" + URLEncoder.encode(AesUtils.encrypt(content), "UTF-8");
            // The body is URL-encoded text, so getBytes with the default charset yields plain
            // ASCII bytes.
            webView.postUrl(System.getProperty(ApiClient2.BASE_URL_PROPERTY, "https://api.shop.example/api2/public/"), postData.getBytes() );
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webView.setWebViewClient(new MyWebViewClient());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    updateProgress(newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error replaces the page with the bundled error.html asset.
                    view.loadUrl("file:///android_asset/error.html");
                }
            });

        } catch (Exception ignored) {}
        // The spinner stops as soon as the load starts; from then on the progress bar, not the
        // spinner, tracks the page until it finishes.
        refreshLayout.setRefreshing(false);
    }
    // progress indicator
    public void updateProgress(int progress) {
        try {
            // The bar hides once progress reaches 100, and exceptions here are ignored.
            progressBar.setProgress(progress);
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception ignored) { }
    }
    @Override
    public void onRefresh() {
        loadPage();
    }

    /**
     * When installed, it replaces a failed page with an inline apology asking the user to check
     * the connection, and it stops every link in the page from navigating.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
             String content = "Mohon maaf tidak dapat mengakses halaman ini untuk sementara waktu <br><br> Periksa koneksi internet anda dan coba lagi";
             view.loadUrl("about:blank");
             String html = "<html><body><div align=\"center\" >"+content+"</div></body>";
             // With a null base URL, the inline page loads as about:blank.
             view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
             view.invalidate();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels every navigation the page starts, so the WebView stays on the
            // loaded content.
            return true;
        }
    }

    // back key closes the screen when the web view has history
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            finish();
            return true;
        }
        // Otherwise the default key handling runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as the back key.
        onBackPressed();
        return true;
    }
}
