/*
 * Shows one information item, with the jdl extra as the uppercased action bar title and the isi
 * extra rendered as HTML in a WebView.
 */
package com.jalravo.PusatInformasiNew;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalravo.R;

public class DetailInformasiNew extends AppCompatActivity {
    WebView webView;

    public void loadContent(String content) {
        // The body is used as-is inside html tags and passed as a string with a null base URL,
        // encoded as UTF-8.
        String htmlString = "<html>"+content+"</html>";
        webView = (WebView) findViewById(R.id.mWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets tapped links load inside this WebView instead of being
                // handed to another app.
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_web);

        Bundle get_key = getIntent().getExtras();
        String judul = get_key.getString("jdl");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Requires a jdl extra.
        setTitle(judul.toUpperCase());

        Bundle get_key2 = getIntent().getExtras();
        String isi = get_key2.getString("isi");
        if(isi != null) {
            try {
                loadContent(isi);
            } catch (Exception e) {
                // If loading fails, the raw body text is shown in a short toast instead.
                Toast.makeText(getApplication(),
                        isi,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back.
        onBackPressed();
        return true;
    }
}
