/*
 * Shows a fixed help page in a WebView inside a swipe-to-refresh layout. Each refresh reloads the
 * page, and the spinner stops when loading finishes. The back key and action-bar items both ask
 * for confirmation before the activity closes.
 */
package com.jalravo.pendaftaran;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.resources2.IdsA;
import app.resources2.ResourceIds;

public class bantuan_login extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    WebView webView;
    private SwipeRefreshLayout refreshLayout;


    private void showExitConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Anda yakin ingin menutup halaman ini ?")

                .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        finish();
                    }
                });
        builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from following link
     * navigations, so only the page loaded by loadHelpPage appears. History is cleared on every
     * resource load, so the WebView has nothing to go back to.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            view.clearHistory();
            super.onLoadResource(view, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            refreshLayout.setRefreshing(false);

        }

    }

    private void loadHelpPage() {

        // The spinner is turned on before loading starts; onPageFinished turns it off.
        refreshLayout.setRefreshing(true);
        webView.loadUrl("https://www.talk.example");
        webView.setWebViewClient(new MyBrowser());
    }

    @Override
    public void onRefresh() {
        loadHelpPage();
    }

    /**
     * Calls onBackPressed directly, which does not pass through onKeyDown, so no confirmation is
     * shown here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        onBackPressed();
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(IdsA.activity_bantuan_login);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Bantuan Login");

        refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        webView = (WebView) findViewById(ResourceIds.web_view);
        // JavaScript is enabled for the loaded help page.
        webView.getSettings().setJavaScriptEnabled(true);

        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // be shown.
        refreshLayout.post(new Runnable() {
                               @Override
                               public void run() {
                                   loadHelpPage();
                               }
                           }
        );
    }

    /**
     * Asks for confirmation before closing the page on the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only through the dialog's
        // confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the Up button, goes through the same confirmation.
        showExitConfirm();
        return super.onOptionsItemSelected(item);
    }
}
