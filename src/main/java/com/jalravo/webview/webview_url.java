/*
 * Shows the page named by the "link" intent extra in a WebView wrapped in pull-to-refresh, with
 * the screen titled from the "title" extra. onCreate configures the view and posts the first load,
 * and each refresh repeats that load through loadUrlFromIntent, which installs MyBrowser as the
 * client. MyBrowser hides the spinner when a page finishes, shows a closing Snackbar on errors,
 * and keeps link navigation inside this WebView except for the home deep link. The back key steps
 * back through WebView history before finishing.
 */
package com.jalravo.webview;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jalravo.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import app.resources2.ResourceIds;
import resources.LayoutIds;

public class webview_url extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    WebView webView;

    /**
     * A new MyBrowser client is set on every call. A missing or non-http(s) link only stops the
     * spinner and loads nothing, so the current page stays as it is.
     */
    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        StringBuilder sb = new StringBuilder();
        sb.append(link);
        sb.append("");
        this.webView.setWebViewClient(new MyBrowser());
        if (!URLUtil.isNetworkUrl(link)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        this.webView.loadUrl(link);
    }

    @Override
    public void onRefresh() {
        loadUrlFromIntent();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_webview_url);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String title = getIntent().getStringExtra("title");
        setTitle(title);

        swipeRefreshLayout = findViewById(ResourceIds.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        webView = findViewById(ResourceIds.webview);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Mode 2 is LOAD_NO_CACHE, so every load and refresh goes to the network.
        webView.getSettings().setCacheMode(2);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setScrollBarStyle(0);

        // Posting defers the first load until after onCreate returns, when the view's message
        // queue runs the task.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadUrlFromIntent();
                                    }
                                }

        );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: navigate back inside the WebView, otherwise close the screen
        if (event.getAction() != 0 || keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        // Only a back-key ACTION_DOWN reaches here. Returning true consumes it, so the default
        // back handling does not run as well.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private class MyBrowser extends WebViewClient {
        private MyBrowser() {
        }

        /**
         * Back history is wiped on every resource load, which limits what the back key can step
         * back through.
         */
        public void onLoadResource(WebView view, String url) {
            view.clearHistory();
            super.onLoadResource(view, url);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            swipeRefreshLayout.setRefreshing(false);
        }

        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Before API 23 only the error object's toString is used; from 23 the WebView's own
            // description is shown after an "Error: " prefix.
            String description = error.toString();
            if (Build.VERSION.SDK_INT >= 23) {
                description = "Error: " + error.getDescription();
            }
             // The Snackbar stays until its action is tapped, which dismisses it and closes this
             // screen.
             final Snackbar s = Snackbar.make(view, description, Snackbar.LENGTH_INDEFINITE);
            s.setAction("Tutup", new View.OnClickListener() {
                public void onClick(View view) {
                    s.dismiss();
                    webview_url.this.finish();
                }
            });
             s.show();
        }

        /**
         * Returning true means the WebView never navigates on its own, so other URLs are loaded
         * here by hand to keep them in this view.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Deep link back to the main screen
            if (url.startsWith("com.example.app://home")) {
                Intent intent = new Intent().setClass(webview_url.this, MainActivity.class);
                intent.putExtra("cekservice", false);
                // These flags clear the existing task and start MainActivity as its new root, with
                // cekservice set to false.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                view.loadUrl(url);

            }
            return true;
        }
    }

}
