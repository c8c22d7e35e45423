package com.jalravo.menu_akun;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view, which also keeps the page a screen posts its form to (the plain shadow drops it). */
@Implements(WebView.class)
public class PostedWebView extends ShadowWebView {

    public String postedUrl;
    public byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }
}
