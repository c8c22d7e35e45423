/*
 * Shows a terms-and-conditions web page while a progress dialog covers the wait. onCreate opens
 * the dialog, starts loading a fixed page, and installs a client whose onPageFinished dismisses
 * it. onDestroy dismisses the dialog again in case the page never finished loading.
 */
package com.jalravo.term_condition;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalravo.R;

public class MainTerm extends AppCompatActivity {
    ProgressDialog progressDialog;
    WebView webView;

    class MyWebViewClient extends WebViewClient {
        MyWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if ("http://apps.vendor.example/term".equals(Uri.parse(url).getHost())) {
            }
            // Whatever the host check finds, returning false lets the WebView load every clicked
            // link itself.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.web_term);
        final ProgressDialog show = ProgressDialog.show(this, "", "Loading!", true);
        this.progressDialog = show;
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.loadUrl("http://apps.vendor.example/term_and_condition.html");
        // The client is attached after loadUrl has started. onPageFinished closes over the local
        // dialog reference, which is the same object stored in progressDialog.
        this.webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                show.dismiss();
            }
        });
        this.webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from dismissing is swallowed so teardown always reaches the end.
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
