/*
 * A WebView client that keeps every link inside the same WebView and drives an optional loading
 * panel. The panel is shown when a link is followed and hidden when a page finishes or an error
 * arrives. On an error it also shows an indefinite snackbar with a close action. It clears the
 * WebView's back history on every resource load.
 */
package com.jalravo.menu_akun;

import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * The loading panel may be null; every use checks it, so the client also works without a panel.
 */
public final class WebviewHapusAkunBrowser extends WebViewClient {
    @Nullable
    private final LinearLayout loading;

    public WebviewHapusAkunBrowser(@Nullable LinearLayout linearLayout) {
        this.loading = linearLayout;
    }

    @Nullable
    public final LinearLayout getLoading() {
        return this.loading;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(@NotNull WebView view, @NotNull String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // The link loads in this same WebView and returning true stops the system from opening
        // another app for it.
        view.loadUrl(url);
        LinearLayout linearLayout = this.loading;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(@NotNull WebView view, @NotNull WebResourceRequest request, @NotNull WebResourceError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(error, "error");
        // The panel is hidden so a failed load does not leave the progress indicator spinning.
        super.onReceivedError(view, request, error);
        LinearLayout linearLayout = this.loading;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
        // On API 23 (M) and up the message is "Error: " plus the error description; below that,
        // the error object's toString is shown.
        String errordesc = error.toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            errordesc = "Error: " + error.getDescription();
        }
        // The snackbar stays until the user taps "Tutup".
        Snackbar snackbar = Snackbar.make(view, errordesc, Snackbar.LENGTH_INDEFINITE);
        Intrinsics.checkNotNullExpressionValue(snackbar, "make(view, errordesc, Snackbar.LENGTH_INDEFINITE)");
        snackbar.setAction("Tutup", v -> snackbar.dismiss());
        snackbar.show();
    }

    @Override // android.webkit.WebViewClient
    public void onLoadResource(@NotNull WebView view, @NotNull String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // Runs for each resource, so back navigation within the WebView never finds an earlier
        // page.
        view.clearHistory();
        super.onLoadResource(view, url);
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(@NotNull WebView view, @NotNull String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        super.onPageFinished(view, url);
        // Hides the loading panel once the page has finished loading.
        LinearLayout linearLayout = this.loading;
        if (linearLayout != null) {
            linearLayout.setVisibility(View.GONE);
        }
    }
}
