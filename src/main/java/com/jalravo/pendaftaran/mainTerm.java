/*
 * Terms and conditions screen: a WebView with JavaScript enabled loads a fixed terms page, and a
 * SwipeRefreshLayout reloads it on pull. The initial load is posted to the refresh layout so it
 * runs after that view is laid out. MyBrowser keeps the view on the terms page, drops its history
 * and stops the refresh spinner when loading ends.
 */
package com.jalravo.pendaftaran;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import resources.Ids;
import resources.Layouts;

public class mainTerm extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener{

    WebView webView;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onRefresh() {
        loadTermsPage();
    }

    /**
     * Each call also installs a new MyBrowser, replacing the previous client.
     */
    private void loadTermsPage() {
        webView.loadUrl("https://app-provider.example/syarat-ketentuan/");
        webView.setWebViewClient(new MyBrowser());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_main_term);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Syarat dan Ketentuan");

        swipeRefresh = (SwipeRefreshLayout) findViewById(Ids.AkunAktifitas);
        swipeRefresh.setOnRefreshListener(this);

        webView = (WebView) findViewById(Ids.webView2);
        webView.getSettings().setJavaScriptEnabled(true);

        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadTermsPage();
            }
        });
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            // Clearing history on every resource load keeps the back stack empty, so back leaves
            // the activity instead of stepping through pages.
            view.clearHistory();
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true consumes every link tap without loading it, so the view stays on the
            // terms page.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the spinner started by a pull gesture; the posted initial load never turns it
            // on.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only Home, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
