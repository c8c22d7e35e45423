/*
 * Shows the price list as a web page by posting the account code, a token and the phone number
 * from the stored session to a price endpoint and rendering the reply in a WebView with a progress
 * bar. If no phone number is stored, a dialog offers instead to reset the stored password and log
 * out. The nested WebViewClient swaps in a local error page after load errors or when a page title
 * holds 404 or 500. On the first SSL error it posts the request once more to the alternate host,
 * using apiMode and sslRetried.
 */
package com.jalravo.menu_akun;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper2;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

import resources.LayoutIds;
import app.resources2.ResourceIds;

public class akunDaftarHargaProdukNew extends AppCompatActivity {
    WebView webView;
    SQLiteDatabase database;
    DatabaseHelper2 dbHelper;
    private ProgressBar progressBar;
    /**
     * Picks the default host in loadPrices: "2" selects the alternate host and any other value the
     * primary one. loadPrices sets it back to "1" after each post, so only the SSL retry uses the
     * alternate host.
     */
    String apiMode="1";
    /**
     * Set on the first SSL error, so each activity instance retries at most once; any later SSL
     * error shows the local error page.
     */
    private boolean sslRetried = false;
    /**
     * Shown when the session holds no phone number. Both buttons end by finishing the activity,
     * and back or outside touches cannot close the dialog.
     */
    private void showReactivateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Silakan aktifasi ulang untuk mengaktifkan menu Reward");

        // Add the "Batal" button
        builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // Close the dialog
                finish(); // Finish this activity
            }
        });

        // Add the "OK" button: resets the stored password and logs the user out
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionManager sessionManager = new SessionManager(getApplicationContext());
                try {
                    dbHelper = new DatabaseHelper2(akunDaftarHargaProdukNew.this);
                    database = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("password", "1234");
                    String session = "1";
                    // The where clause becomes "1 = 1", which matches every row, so the password
                    // column of all dbuser rows is overwritten with the fixed value.
                    database.update("dbuser", values, session + " = 1", null);
                } catch (Exception e) {
                } finally {
                    if (database != null) database.close();
                    if (dbHelper != null) dbHelper.close();
                }
                // Logout is tried even when the database step failed, and its own errors are
                // swallowed, so the dialog is still dismissed and the activity finished.
                try {
                    sessionManager.logoutUser();
                } catch (Exception e) {
                }
                dialog.dismiss(); // Close the dialog
                finish(); // Finish this activity
            }
        });

        // Make the dialog non-cancelable by touching outside or by back button
        builder.setCancelable(false);

        // Show the dialog
        builder.show();
    }

    /**
     * Chooses the host by apiMode, appends "price/" and posts a UTF-8 URL-encoded form such as
     * utd=X&tkn=Y&nhp=Z. When the system property named by ApiClient2.BASE_URL_PROPERTY is set, it
     * replaces the host in both modes, so apiMode then makes no difference to the address.
     */
    private void loadPrices() {
        UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());
        String utd = sessionHelper.getAcUpper();
        String tkn= sessionHelper.getFb();
        String nhp= sessionHelper.getHp();
        // Only the phone number is checked. A null account code or token makes URLEncoder.encode
        // throw, the catch below only prints it, and nothing is loaded.
        if (nhp == null) {
            showReactivateDialog();
        } else {
            String url;
            if (apiMode.equalsIgnoreCase("2")) {
                url = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://api.alternate-host.example/addons/") + "price/";
            } else {
                url = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://api.primary-host.example/addons/") + "price/";
            }
            try {
                String data = "utd=" + URLEncoder.encode(utd, "UTF-8") + "&tkn=" + URLEncoder.encode(tkn, "UTF-8") + "&nhp=" + URLEncoder.encode(nhp, "UTF-8");

                webView.getSettings().setJavaScriptEnabled(true);
                webView.postUrl(url, data.getBytes());
                webView.setWebViewClient(new MyBrowser());
                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        updateProgress(progress);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            apiMode = "1";
        }
    }


    /**
     * Receives values from 0 to 100, matching setMax in onCreate. At 100 the bar is hidden, and
     * nothing here shows it again.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_daftar_harga);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Daftar Harga");
        progressBar = (ProgressBar) findViewById(ResourceIds.price_progress);
        progressBar.setMax(100);
        webView = (WebView)findViewById( ResourceIds.price_webview );
        loadPrices();
    }


    /**
     * When the WebView has history, back closes the activity instead of going back a page;
     * otherwise the default handling runs.
     */
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if( ( keyCode == KeyEvent.KEYCODE_BACK ) && webView.canGoBack() )
        {
            finish();
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
        public void onPageFinished( WebView view, String url )
        {
            super.onPageFinished( view, url );
            try {
                // Catches server error pages that load without a network error, e.g. a title of
                // "500 Internal Server Error". A null title throws inside the try and is ignored.
                if (view.getTitle().toUpperCase().contains("404")
                        || view.getTitle().toUpperCase().contains("500")) {
                    view.loadUrl("about:blank");
                    view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
                }
            }catch (Exception e){

            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.loadUrl("about:blank");
            view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the failing load. On the first failure the price
            // page is then posted again to the alternate host.
            super.onReceivedSslError(view, handler, error);
            if (sslRetried) {
                view.loadUrl("about:blank");
                view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
                return;
            }
            sslRetried = true;
            // Retry the request on the alternate host
            apiMode="2";
            loadPrices();
        }

        /**
         * Returning true stops the WebView from following links opened from the page, so it stays
         * on the posted price page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return true;
        }
    }
    /**
     * Every menu item, including the up arrow enabled in onCreate, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        onBackPressed();
        return true;
    }
}
