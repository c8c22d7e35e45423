/*
 * Shows a receipt PDF fetched from the server in a WebView and hands it to the Android print
 * framework. onCreate calls loadPdfUrl, which encrypts the request form and posts it. MyBrowser
 * answers a finished page by calling printWebView, a load error by showing an error page and the
 * status text, and the first SSL error by retrying on the alternate base URL. The fields mode,
 * sslFallbackTried and printDone are shared by the activity and MyBrowser; printDone makes
 * onResume close the screen after the print dialog.
 */
package com.jalravo.printBluetooth;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.AesUtils;
import com.jalravo.utils.UserSessionHelper;

import java.net.URLEncoder;

import app.network.ApiClient2;
import app.resources2.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;

public class PrintGoogle extends androidx.appcompat.app.AppCompatActivity {
    WebView webView;
    TextView statusText;
    boolean printDone = false;

    /**
     * "1" selects the normal base URL and "2" the alternate one; loadPdfUrl sets it back to "1"
     * after every attempt.
     */
    String mode = "1";
    /**
     * Activity-wide, so the SSL retry happens at most once per screen.
     */
    boolean sslFallbackTried = false;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void printWebView(WebView webView){
        PrintManager printManager = (PrintManager)getSystemService(Context.PRINT_SERVICE);
        // The job name is STRUK plus the tgl extra, so the extra A1 gives STRUK A1. Without the
        // extra the app_name string is used, or a fixed fallback if that lookup throws.
        String name = getIntent().getStringExtra("tgl");

        if(name==null){
            name ="SAMPLESTORE";
            try {
                name = getResources().getString(ResourceStrings.app_name);
            } catch (Exception e) {}
        }
        String jobName = "STRUK "+name;
        PrintAttributes printAttrs= null;
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // A4 media at 600 by 600 dpi with no margins is passed as the job's initial
            // attributes.
            printAttrs = new PrintAttributes.Builder().

                    setMediaSize(PrintAttributes.MediaSize.ISO_A4).
                    setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600)).
                    setMinMargins(PrintAttributes.Margins.NO_MARGINS).
                    build();
        }

        PrintDocumentAdapter printAdapter = null;
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            printAdapter = webView.createPrintDocumentAdapter(jobName);
        }else {
            //old API way
            printAdapter = webView.createPrintDocumentAdapter();
        }
        if (printManager != null) {
            printManager.print(jobName, printAdapter,
                    printAttrs);
        } else {
            Toast.makeText(PrintGoogle.this, "Tidak suport pdf file",
                    Toast.LENGTH_SHORT).show();
        }

        // Set even when there is no PrintManager, so the next onResume closes the screen in either
        // case.
        printDone = true;

    }


    public void loadPdfUrl() {


        String jsonFile = getIntent().getStringExtra("jsonFile");
        String activity = getIntent().getStringExtra("activity");



        UserSessionHelper sessionHelper = new UserSessionHelper(getApplicationContext());

        String utd = sessionHelper.getAcUpper();
        // The base URL comes from a system property when one is set; otherwise the default host
        // depends on whether the device runs API 22 or later.
        String url = System.getProperty(ApiClient2.BASE_URL_PROPERTY, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? "https://api.samplestore.example/api2/public/" : "https://api.samplecash.example/api2/public/");
        boolean isSSLException = mode.equalsIgnoreCase("2");
        try {

            // After an SSL error the alternate host is used
            if(isSSLException){
                url = System.getProperty(ApiClient2.BASE_URL_PROPERTY, "https://api.samplecash.example/api2/public/");
            }

            String data=null;
            // The activity extra, lowercased, picks the action. dialogsukses and detailhistory
            // differ in action name and parameter keys, and the token from buildSecureToken is
            // built for the same action name. A missing extra throws here, and the catch below
            // leaves the page unloaded.
            switch (activity.toLowerCase()){
                case "dialogsukses":
                    data="aksi="+ URLEncoder.encode("printPDF","UTF-8")+"&"+ AppConstants.keyApi +"="+ URLEncoder.encode(sessionHelper.buildSecureToken("printPDF"),"UTF-8")+"&utd="+ URLEncoder.encode(utd,"UTF-8")+"&jsonPDF="+URLEncoder.encode(jsonFile,"UTF-8");

                    break;
                case "detailhistory":
                    data="aksi="+ URLEncoder.encode("cetakPDF3","UTF-8")+"&"+ AppConstants.keyApi +"="+ URLEncoder.encode(sessionHelper.buildSecureToken("cetakPDF3"),"UTF-8")+"&a="+ URLEncoder.encode(utd,"UTF-8")+"&json="+URLEncoder.encode(jsonFile,"UTF-8");

                    break;
            }

            // The whole query string is encrypted and sent, URL-encoded again, as the value of a
            // single form field.
            data= "01010110="+ URLEncoder.encode(AesUtils.encrypt(data),"UTF-8");

            webView.getSettings().setJavaScriptEnabled(true);
            webView.postUrl(url,data.getBytes());
            // A new MyBrowser is attached for each attempt, so its loadFailed flag starts out
            // false for every load.
            webView.setWebViewClient(new MyBrowser());
        } catch (Exception e) {
        }
        // Because the mode is reset here, only the retry started from onReceivedSslError uses the
        // alternate host.
        mode = "1";

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activity_print_google);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("PDF FILE");

        webView = findViewById(ResourceIds.print_webview);
        statusText = findViewById(ResourceIds.print_failed_text);

        loadPdfUrl();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen when the WebView has history instead of going back a page; with
        // no history the default handling closes it too.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any menu item, including Up, behaves as Back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the print dialog resumes this activity with printDone set, which closes
        // it.
        if(printDone){
            finish();
        }
    }

    private class MyBrowser extends WebViewClient {
        /**
         * Per client; once set, it stays set for every later page this client finishes.
         */
        private boolean loadFailed = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true blocks every navigation the page starts, such as links or redirects,
            // so only the posted page is shown.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            loadFailed = true;
            // about:blank clears the failed content before the error page from AppConstants loads;
            // onPageFinished then shows the status text.
            view.loadUrl("about:blank");
            view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadFailed) {
                statusText.setVisibility(View.VISIBLE);
                return;
            }
            // WebView printing needs API 19; older devices only see the failure text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // Pages finished after a load error are skipped, so only the receipt is sent
                    // to print.
                    printWebView(view);
                }catch (Exception e){
                    statusText.setVisibility(View.VISIBLE);
                }

            } else {
                statusText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {


            super.onLoadResource(view, url);

        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

                // super cancels the request by default. On the first failure the data is then
                // posted again to the alternate host.
                if (!sslFallbackTried) {
                    sslFallbackTried = true;
                    mode = "2";
                    loadPdfUrl();
                }


        }
    }




}
