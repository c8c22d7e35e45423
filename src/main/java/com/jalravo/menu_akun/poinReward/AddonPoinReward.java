/*
 * Opens a full-screen WebView for a URL passed in the intent. If that URL is missing or blank, the
 * activity closes before any view setup. A WebViewClient shows a progress card when each page
 * starts loading and hides it when the page finishes. Tapping the home arrow is routed through the
 * back-press dispatcher. The static Companion carries no members and only serves as a holder
 * instance.
 */
package com.jalravo.menu_akun.poinReward;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

import app.resources2.Layouts;
import app.resources2.ResourceIds;

/**
 * Full-page WebView that shows the page passed in "extra_page_url" under the title "extra_page_title".
 */
public final class AddonPoinReward extends AppCompatActivity {

              /**
               * A single shared instance. The Companion class has nothing besides its
               * constructors.
               */
              public static final Companion Companion = new Companion(null);

              @Override
              protected void onCreate(Bundle savedInstanceState) {
                            super.onCreate(savedInstanceState);
                            setContentView(Layouts.activity_addon_poin_reward);
                            // The action bar is read twice: this first handle enables the up
                            // arrow, and the second sets the title. The title can be null if
                            // "extra_page_title" is missing.
                            ActionBar toolbar = getSupportActionBar();
                            if (toolbar != null) {
                                          toolbar.setDisplayHomeAsUpEnabled(true);
                            }
                            ActionBar actionBar = getSupportActionBar();
                            if (actionBar != null) {
                                          actionBar.setTitle(getIntent().getStringExtra("extra_page_title"));
                            }

                            final WebView webView = findViewById(ResourceIds.webview_addon);
                            final CardView progressCard = findViewById(ResourceIds.cv_progress_addon);
                            String pageUrl = getIntent().getStringExtra("extra_page_url");

                            // Null, empty, or whitespace-only URLs finish the activity. The return
                            // stops the rest of onCreate from wiring a WebView on an activity that
                            // is already closing.
                            if(pageUrl == null || StringsKt.isBlank(pageUrl)) {
                                          finish();
                                          return;
                            }

                            // With a WebViewClient set, links the page follows load inside this
                            // WebView rather than handing off to another app. Each navigation
                            // repeats the show and hide cycle of the card below.
                            webView.setWebViewClient(new WebViewClient() {

                                          @Override
                                          public void onPageFinished(@Nullable WebView view, @Nullable String url) {
                                                        // Hides the card once loading ends, whatever page
                                                        // was loaded.
                                                        progressCard.setVisibility(View.GONE);
                                          }

                                          @Override
                                          public void onPageStarted(@Nullable WebView view, @Nullable String url, @Nullable Bitmap favicon) {
                                                        progressCard.setVisibility(View.VISIBLE);
                                          }
                            });
                            webView.getSettings().setJavaScriptEnabled(true);
                            // The extra is read again. It cannot be null here because of the blank
                            // check above, so the page always loads at this point.
                            String url = getIntent().getStringExtra("extra_page_url");
                            if (url != null) {
                                          webView.loadUrl(url);
                            }
              }

              @Override
              public boolean onOptionsItemSelected(MenuItem item) {
                            final boolean handled;
                            // Routing through the dispatcher lets any registered back callbacks
                            // run before the activity closes. Other items fall through to the
                            // default handling.
                            if (item.getItemId() == android.R.id.home) {
                                          getOnBackPressedDispatcher().onBackPressed();
                                          handled = true;
                            } else {
                                          handled = super.onOptionsItemSelected(item);
                            }
                            return handled;
              }

              public static final class Companion {
                            /**
                             * The marker argument is ignored; this simply delegates to the private
                             * no-argument constructor.
                             */
                            public Companion(DefaultConstructorMarker marker) {
                                          this();
                            }

                            private Companion() {
                            }
              }
}
