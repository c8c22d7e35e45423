/*
 * Shows the feedback page in a WebView: onCreate builds a form-encoded body and posts it to
 * AppConstants.URL_webview, and falls back to a plain GET of the same URL when building that body
 * fails.
 */
package com.jalravo.layananPelangganChat.feedback;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.R;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import java.net.URLEncoder;

/**
 * Feedback page of the customer service, opened from MainLayananPelanggan. The page is the app's
 * web view page, posted the account code (utd) and the SDK version (vapp) like the other web views.
 */
public class Webviewfeedback extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_feedback);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Feedback");

        webView = findViewById(R.id.webViewFeedback);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        try {
            // Each value is URL-encoded so that a character such as & or = cannot split the body;
            // SDK 30, for example, gives vapp=30.
            String postData = "utd=" + URLEncoder.encode(new UserSessionHelper(this).getAcUpper(), "UTF-8")
                    + "&aksi=feedback"
                    + "&vapp=" + URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT), "UTF-8");
            webView.postUrl(AppConstants.URL_webview, postData.getBytes("UTF-8"));
        } catch (Exception e) {
            // Any exception, including one from the session read, ends in a GET that carries no
            // account code and no aksi.
            webView.loadUrl(AppConstants.URL_webview);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only Up, acts as Back and is reported as handled.
        onBackPressed();
        return true;
    }
}
