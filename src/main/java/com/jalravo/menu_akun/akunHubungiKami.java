/*
 * Shows the contact page markup in a WebView, preferring a cached server response and refreshing
 * that cache in the background. onCreate renders the "hubungikami" cache file through loadContent
 * when it exists, and starts ContactFetchTask either way. onPostExecute caches any reply whose
 * "data" array has items. It renders that reply only if contentLoaded is still false, so the
 * cached page is not swapped out and the updated copy shows on the next open. ProgressChromeClient
 * passes WebView load progress to updateProgress.
 */
package com.jalravo.menu_akun;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiClient2;
import resources.LayoutIds;
import app.resources2.ResourceIds;

import androidx.appcompat.app.AppCompatActivity;

public class akunHubungiKami extends AppCompatActivity {

    WebView webView;

    /**
     * Attached in loadContent, so the bar tracks only a page rendered from a response.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            updateProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    private ProgressBar progressBar;

    public void updateProgress(int newProgress) {
        progressBar.setProgress(newProgress);

        // With the maximum set to 100 in onCreate, this value marks a finished load and the bar is
        // removed from the layout.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Guards against rendering twice: once the cache has been shown, the fetched reply only
     * updates the cache file.
     */
    boolean contentLoaded = false;
    public void loadContent(String response){
        try {
            JSONObject json = new JSONObject(response);

            // The first element's "isi" string holds the markup. Non-JSON input or a missing key
            // jumps to the Toast in the outer catch.
            JSONArray data = json.getJSONArray("data");
            if( data.length() <= 0){
                return;
            }
            JSONObject firstItem = data.getJSONObject(0);
            String html = firstItem.getString("isi");

            contentLoaded = true;
            webView = (WebView) findViewById(ResourceIds.webView);
            webView.setWebChromeClient(new ProgressChromeClient());

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);

            try{
                // Base64 encoding stops characters such as '#' or '%' in the markup from being
                // treated as data-URL syntax by loadData.
                String encodedHtml = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
                webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
            }catch (Exception ex){
                // Fall back to loading the raw response as plain HTML
                webView.loadData(response, "text/html",  "UTF-8");
            }
        }catch (Exception ex){
            Toast.makeText(this, "Gagal memuat data", Toast.LENGTH_SHORT).show();
        }
    }
    private class ContactFetchTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setProgress(0);
        }

        /**
         * The Object[] overload below forwards here. An empty session value becomes "baru", so the
         * request still carries a non-empty "a". A value made only of spaces does not match the
         * empty check and is sent as an empty string after trim.
         */
        protected String doInBackground(String... param) {

            UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());
            String merchant = sessionHelper.getAcUpper();
            if( merchant.equalsIgnoreCase(""))
                merchant = "baru";
            HashMap<String, String> params = new HashMap<>();
            params.put("a", merchant.trim());
            params.put("aksi", AppConstants.hubungikami);
            return new ApiClient2().request(params,getApplicationContext());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The array comes from execute(new String[0]) and is a String[] at runtime, so this
            // cast holds.
            return doInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);
            String response = (String)o;
            try {

                JSONObject json = new JSONObject(response);

                JSONArray data = json.getJSONArray("data");
                // An empty reply leaves the stored copy untouched, so the last good contact page
                // stays cached.
                if( data.length() > 0){
                    CacheFiles.writeFile(getApplicationContext(),response,"hubungikami");
                }
            }catch (Exception ex){

            }
            if( !contentLoaded){
                loadContent(response);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityContactUs);
        progressBar = (ProgressBar) findViewById(ResourceIds.progressBar);
        progressBar.setMax(100);

        if( getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Hubungi Kami");

        // Show cached content first, then refresh it from the server
        String cachedResponse = CacheFiles.readFile(this,"hubungikami");
        if( cachedResponse == null){
            new ContactFetchTask().execute(new String[0]);
        }else{
            loadContent(cachedResponse);
            new ContactFetchTask().execute(new String[0]);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
