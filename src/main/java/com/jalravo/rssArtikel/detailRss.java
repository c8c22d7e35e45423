/*
 * Shows an article in a WebView. The title and the "url" extra come from the starting intent. The
 * "url" string is handed to loadHtml, which loads it as HTML content rather than navigating to it.
 * A progress bar follows each load and is hidden at 100 percent.
 */
package com.jalravo.rssArtikel;

import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.res.Ids;
import app.res.Layouts;

public class detailRss extends AppCompatActivity {

    WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.detailRss);
        progressBar = findViewById(Ids.progressBar);
        webView = findViewById(Ids.webView);
        String title = getIntent().getStringExtra("title");
        setTitle(title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String url = getIntent().getStringExtra("url");

        loadHtml(url);
    }

    /**
     * Every menu item, including the up arrow, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Progress updates come from the WebChromeClient. Reaching 100 hides the bar, and any
     * exception here is ignored.
     */
    public void updateProgress(int newProgress) {
        try {
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {}
    }

    /**
     * When a link is followed, the bar is reset to 0 and shown again. The default WebViewClient
     * result lets the WebView load the link itself.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
    public void loadHtml(String html) {
        // Both clients are set before loadData so that the first load already reports progress.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        try {
            // Base64 keeps characters such as '#' and '%' in the markup from being read as URL
            // syntax by loadData. If encoding throws, the raw string is loaded without base64
            // instead.
            String encodedHtml = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
            webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
        } catch(Exception e) {
            webView.loadData(html, "text/html","UTF-8");
        }
    }
}
