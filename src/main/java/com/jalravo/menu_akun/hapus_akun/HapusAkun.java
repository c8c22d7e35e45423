package com.jalravo.menu_akun.hapus_akun;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.menu_akun.WebviewHapusAkunBrowser;

/**
 * Account deletion, opened from the "hapus akun" row of the account tab. The request is made on
 * the portal's account-deletion page, kept inside this WebView by WebviewHapusAkunBrowser.
 */
public class HapusAkun extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hapus_akun);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Hapus Akun");

        LinearLayout loading = (LinearLayout) findViewById(R.id.loadingHapusAkun);
        WebView webView = (WebView) findViewById(R.id.webViewHapusAkun);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebviewHapusAkunBrowser(loading));
        // the account-deletion page, on the same portal as the tab's terms and privacy pages
        webView.loadUrl(System.getProperty(ApiClient2.BASE_URL_PROPERTY, "https://portal.example/") + "hapus-akun/");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
