/*
 * Shows one guide entry: the title comes from the "jdl" extra and the HTML body from the "isi"
 * extra, which is rendered in a WebView with JavaScript enabled. onCreate binds the progress bar
 * before calling loadContent, and that order matters because the ProgressChromeClient installed
 * there reports page progress to updateProgress, which writes to that bar. The bar fills from 0 to
 * 100 and is then hidden.
 */
package com.jalravo.menu_akun.panduanApp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.resources2.Layouts;
import app.resources2.ResourceIds;

public class detailPanduanApp extends AppCompatActivity {

              /**
               * Assigned only inside loadContent, so it stays null when no "isi" body was passed.
               */
              WebView webView;
              private ProgressBar progressBar;

              /**
               * Progress arrives in the range 0 to 100 from the chrome client. At exactly 100 the
               * bar is hidden, and nothing here makes it visible again.
               */
              public void updateProgress(int progress) {
                            progressBar.setProgress(progress);
                            if (progress == 100) progressBar.setVisibility(View.GONE);
              }

              public void loadContent(String body) {
                            webView = findViewById(ResourceIds.webview_panduan);
                            final String mime = "text/html; charset=utf-8";
                            final String encoding = "base64";
                            webView.setWebChromeClient(new ProgressChromeClient());
                            WebSettings settings = webView.getSettings();
                            settings.setJavaScriptEnabled(true);
                            settings.setBuiltInZoomControls(false);
                            // HTML is handed over base64-encoded so UTF-8 text survives loadData; raw HTML is the fallback
                            try {
                                          // Base64.DEFAULT output may contain line breaks, which
                                          // loadData accepts in "base64" mode. getBytes("UTF-8")
                                          // declares a checked exception, so the catch below loads
                                          // the raw body with a plain "text/html" type instead.
                                          String encoded = android.util.Base64.encodeToString(body.getBytes("UTF-8"), android.util.Base64.DEFAULT);
                                          webView.loadData(encoded, mime, encoding);
                            } catch (Exception e) {
                                          webView.loadData(body, "text/html", "UTF-8");
                            }
              }

              @Override
              protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            setContentView(Layouts.activity_detail_panduan_app);

                            // The back arrow is enabled only when the theme supplies an action
                            // bar. Its tap is handled in onOptionsItemSelected.
                            if (getSupportActionBar() != null) {
                                          if (getSupportActionBar() != null) {
                                                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                          }
                            }

                            progressBar = findViewById(ResourceIds.progress_bar_panduan);
                            // The title is null if the "jdl" extra is absent.
                            setTitle(getIntent().getStringExtra("jdl"));
                            progressBar.setMax(100);

                            String body = getIntent().getStringExtra("isi");
                            // With no body nothing is loaded, and the progress bar keeps whatever
                            // state the layout gives it.
                            if (body != null) {
                                          progressBar.setProgress(0);
                                          try {
                                                        loadContent(body);
                                          } catch (Exception e) {
                                                        // If setting up the WebView throws, the raw body
                                                        // text is shown briefly as a toast instead.
                                                        Toast.makeText(getApplication(), body, Toast.LENGTH_SHORT).show();
                                          }
                            }
              }

              @Override
              public boolean onOptionsItemSelected(MenuItem item) {
                            // Every menu item, not only the home arrow, is treated as back.
                            onBackPressed();
                            return true;
              }

              /**
               * A non-static inner class, so it can call updateProgress on the enclosing activity.
               */
              private class ProgressChromeClient extends WebChromeClient {
                            @Override
                            public void onProgressChanged(WebView view, int progress) {
                                          updateProgress(progress);
                                          super.onProgressChanged(view, progress);
                            }
              }
}
