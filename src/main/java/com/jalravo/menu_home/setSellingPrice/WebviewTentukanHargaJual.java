/*
 * Hosts a web page for setting product selling prices and connects it to the backend. onCreate
 * reads intent extras and the session and derives a token, then loadWebPage POSTs them to the page
 * and installs MyBrowser and a JsBridge exposed to scripts as "Android". When a page finishes
 * without an error title, loadProductPrices fetches price data in the background and pushes it
 * into the page's setValue and setAktifitas functions. The page sends edits back through
 * actionHandleData, which saves them via saveProductPrice; a shared loading overlay is shown and
 * hidden around these steps.
 */
package com.jalravo.menu_home.setSellingPrice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jalravo.layananPelangganChat.MainLayananPelanggan;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.StringHasher;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiClient2;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import res.MenuRes;
import app.resources2.ResourceIds;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class WebviewTentukanHargaJual extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeRefresh;
    AnimationDrawable loadingAnimation;
    WebView webView;
    /**
     * Hash set in onCreate; it must exist before loadWebPage runs, because encoding a null value
     * throws and the catch there leaves the page unloaded.
     */
    String token;
    /**
     * Category and product code come from intent extras and may be null; loadWebPage turns null
     * into "-" before encoding.
     */
    String category;
    String productCode;
    UserSessionHelper session;
    /**
     * Overlay toggled by showLoading and hideLoading on the UI thread; callers on other threads
     * post or use runOnUiThread first.
     */
    LinearLayout loadingLayout;
    boolean dataLoaded = false;
    String action = " ";
    TextView statusText;
    Boolean isDestroyed = false;

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a form-encoded body and POSTs it to the page under the base URL taken from a system
     * property, or a built-in default when the property is absent. JavaScript and DOM storage are
     * enabled because the page talks to the app through the Android bridge. Any exception, such as
     * a null session value reaching encode, is printed and the page is not loaded. Reload and
     * refresh call this again, registering the bridge again each time.
     */
    private void loadWebPage() {
        if(this.category == null){
            this.category = "-";
        }
        if(this.productCode == null){
            this.productCode = "-";
        }
        String extToken = session.getAcUpper();
        try {
            StringBuilder queryBuilder = new StringBuilder();

            // Each value is percent-encoded, so a category like "a&b" is sent as "a%26b" and
            // cannot split the field list.
            queryBuilder.append("utd=").append(URLEncoder.encode(extToken, "UTF-8"));
            queryBuilder.append("&token=").append(URLEncoder.encode(token, "UTF-8"));
            queryBuilder.append("&kategori=").append(URLEncoder.encode(category, "UTF-8"));
            queryBuilder.append("&kodeProduk=").append(URLEncoder.encode(productCode, "UTF-8"));
            queryBuilder.append("&v=").append(URLEncoder.encode("4.9.5", "UTF-8"));
            // vapp carries the device's Android API level, for example 34.
            queryBuilder.append("&vapp=").append(URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT), "UTF-8"));

            String postData = queryBuilder.toString();
            String pageUrl = System.getProperty(ApiClient2.BASE_URL_PROPERTY, "https://portal.example/") + "apps/webview/indexwebview.php";

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            StringBuilder logMessage = new StringBuilder();
            logMessage.append("URL= ").append(pageUrl).append("POST DATA = ").append(postData);

            //Mengatur JavaScript interface
            webView.addJavascriptInterface(new  JsBridge(this, webView), "Android");

            // Kontrol zoom untuk WebView
            webSettings.setBuiltInZoomControls(false);

            // Memuat URL dengan POST data
            webView.postUrl(pageUrl, postData.getBytes());

            // MyBrowser handles page completion and errors; its onPageFinished starts
            // loadProductPrices.
            WebViewClient webViewClient = new MyBrowser();
            webView.setWebViewClient(webViewClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the page's edited fields to the backend on a background thread. It toasts "sukses"
     * when the reply's rc is "00" and "gagal" otherwise, including when the reply is not JSON or
     * lacks rc. The overlay is shown before the request and hidden after the reply in every case.
     */
    private void saveProductPrice(HashMap data, WebView v) {
        class SavePriceTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                ApiClient2 app_ApiClient = new ApiClient2();
                data.toString();
                return app_ApiClient.request(data, WebviewTentukanHargaJual.this);
            }

            @Override
            protected void onPostExecute(String ress) {
                super.onPostExecute(ress);
                try {
                    JSONObject jSONObject = new JSONObject(ress);
                    String rc = jSONObject.getString("rc");
                    String pesan = "gagal";
                    if(rc.equalsIgnoreCase("00")){
                        pesan = "sukses";
                    }else{
                        new StringBuilder().append(ress).append("*");
                    }

                    Toast.makeText(WebviewTentukanHargaJual.this, pesan, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage()).append("*");
                    Toast.makeText(WebviewTentukanHargaJual.this, "gagal", Toast.LENGTH_SHORT).show();
                }




                WebviewTentukanHargaJual.this.hideLoading();

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the thread that called execute, here the JavaScript bridge
                // thread, so the overlay change is posted to the UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        WebviewTentukanHargaJual.this.showLoading();
                    }
                });
            }
        }
        new SavePriceTask().execute(new String[0]);
    }

    /**
     * Requests price data with the session value under key "a" plus fixed command fields. It hands
     * the reply's data string, and the optional log.data string, to the page's JavaScript. A
     * missing log object leaves the activity text empty instead of failing. A parse failure or any
     * rc other than "00" shows an error toast, and the overlay is hidden either way.
     */
    private void loadProductPrices() {
        class LoadPriceTask extends AsyncTask<String, Void, String> {
            LoadPriceTask() {
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap data = new HashMap();
                String str = "a";

                data.put(str, new UserSessionHelper(WebviewTentukanHargaJual.this).getAcUpper());
                data.put("perintah", "get_produk");
                data.put("aksi", "harga_produk");
                return new ApiClient2().request(data, WebviewTentukanHargaJual.this);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String str_data) {
                super.onPostExecute(str_data);
                try {
                    JSONObject jSONObject       =new JSONObject(str_data);


                    String rc       =jSONObject.getString("rc");
                    String data     =jSONObject.getString("data");
                    String aktifitas        ="";

                    try {
                        JSONObject jSONObjectlog       =jSONObject.getJSONObject("log");
                         aktifitas        =jSONObjectlog.getString("data");
                    }catch (Exception de){
                        aktifitas        ="";
                    }




                    if(rc.equalsIgnoreCase("00")){
                        // JSONObject.quote makes each value a JavaScript string literal, so data
                        // {"a":1} becomes the script setValue("{\"a\":1}") and the page receives
                        // one string argument.
                        data    =JSONObject.quote(String.valueOf(data));
                        aktifitas    =JSONObject.quote(String.valueOf(aktifitas));

                  final String  script_tampil_data = "setValue(" +  data+ ")";

                        final String  script_aktifitas = "setAktifitas(" + aktifitas + ")";




                        // evaluateJavascript needs API 19 or later, but this test sends API 19
                        // itself to the loadUrl path, which also runs the script through the
                        // javascript: scheme; both paths run on the UI thread via post.
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                            WebviewTentukanHargaJual.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    WebviewTentukanHargaJual.this.webView.evaluateJavascript("javascript:" + script_tampil_data, (ValueCallback) null);
                                    WebviewTentukanHargaJual.this.webView.evaluateJavascript("javascript:" + script_aktifitas, (ValueCallback) null);
                                }
                            });
                        } else {
                            WebviewTentukanHargaJual.this.webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    WebviewTentukanHargaJual.this.webView.loadUrl("javascript:" + script_tampil_data);
                                    WebviewTentukanHargaJual.this.webView.loadUrl("javascript:" + script_aktifitas);
                                }
                            });
                        }





                    }else{
                        Toast.makeText(WebviewTentukanHargaJual.this,"Terjadi kesalahan", Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage()).append("*");
                    Toast.makeText(WebviewTentukanHargaJual.this,"Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }

                WebviewTentukanHargaJual.this.hideLoading();
            }


        }

        new LoadPriceTask().execute(new String[0]);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Order matters: the session and extras are read first, the overlay views are found before
     * showLoading, and the token is computed before loadWebPage uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdsA.activity_webview_selling_price);
        Intent intentthis           = getIntent();

        UserSessionHelper session    = new UserSessionHelper(this);
        this.session                = session;
        this.action                 = intentthis.getStringExtra("aksi");
        String title                =intentthis.getStringExtra("menu");
        this.category               =intentthis.getStringExtra("kategori");
        this.productCode            =intentthis.getStringExtra("kodeProduk");


        // Setup toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(title);
        }

        statusText   = findViewById(ResourceIds.loading_text);
        statusText.setText("sedang memuat data...");
        swipeRefresh = findViewById(ResourceIds.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        // With the gesture disabled, no swipe reaches a refresh listener; the listener set at the
        // end of onCreate replaces this one and reloads the page.
        swipeRefresh.setEnabled(false);

        webView = (WebView) findViewById(ResourceIds.webview);

        this.loadingLayout = (LinearLayout) findViewById(ResourceIds.loading_layout);
        showLoading();
        ImageView loadingImage = (ImageView) findViewById(ResourceIds.loading_image);
        loadingImage.setBackgroundResource(DrawableRes.loading_animation);


        // Hash of the lowercased session value joined to a fixed suffix; it is sent as the token
        // field of the POST body.
        this.token = StringHasher.hash(this.session.getAcUpper().toLowerCase()+"YOUR_TOKEN_SALT");
        loadWebPage();

  this.loadingAnimation   = (AnimationDrawable) loadingImage.getBackground();
         loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        Thread anim = new  Thread() {
            @Override
            public void run() {
                try {
                    loadingAnimation.start();
                } catch (Exception et) {
                }
            }

        };
        anim.start();



        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                WebviewTentukanHargaJual.this.loadWebPage();
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_webview, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.isDestroyed  = true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ResourceIds.action_customer_service) {
            startActivity(new Intent(this, MainLayananPelanggan.class));
        } else if (itemId == ResourceIds.action_reload) {
            loadWebPage();
        } else {
            onBackPressed();
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class MyBrowser extends  WebViewClient {

        boolean eror_show =false;
        private MyBrowser() {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                if (!view.getTitle().toUpperCase().contains("404")  && !view.getTitle().toUpperCase().contains("500")) {
                    WebviewTentukanHargaJual.this.loadProductPrices();
                }else{

                    view.loadUrl("about:blank");
                    view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);

                }
            } catch (Exception ff) {
               ff.getMessage();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            WebviewTentukanHargaJual.this.loadingLayout.setVisibility(View.GONE);
            view.loadUrl("about:blank");
            view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
            new StringBuilder().append(description).append("");
            final com.google.android.material.snackbar.Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(view, description, Snackbar.LENGTH_INDEFINITE);

            snackbar.setAction("Tutup", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    WebviewTentukanHargaJual.this.finish();
                }
            });
            snackbar.show();

        }
        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            try {
                new StringBuilder().append(error).append("!");
            } catch (Exception ioEx) {
               ioEx.getMessage();
            }
            handler.cancel();
            WebviewTentukanHargaJual.this.hideLoading();

        }




    }
    /**
     * Exposed to page scripts as Android; its annotated methods are called on a WebView background
     * thread rather than the UI thread, so UI work is handed over.
     */
    public class JsBridge {
        Context context;
        WebView webView;
        JsBridge(Context context, WebView webView) {
            this.context = context;
            this.webView = webView;
        }

        @JavascriptInterface
        public void loading(boolean isshow) {

            String pp = isshow+"*";
            WebviewTentukanHargaJual.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isshow) {
                        WebviewTentukanHargaJual.this.showLoading();
                    } else {
                        WebviewTentukanHargaJual.this.loadingLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void log(String message) {

            if(message.length()>100){

                int int_jumlah = message.length()/1000;
                int i=0;
                while (i<=int_jumlah){
                    int start = i*1000;
                    int end = (i+1)*1000;

                    if(end>message.length()){
                        end = message.length();
                    }

                    String array_log = message.substring(start, end);

                    i++;

                }


            }

        }
        /**
         * Parses the page's JSON into a map and overwrites a and aksi with the session value and
         * harga_produk. It saves only when perintah equals update ignoring case, as in
         * {"perintah":"UPDATE","harga":"5000"}; other commands are dropped. A missing perintah
         * throws on toString.
         */
        @JavascriptInterface
        public void actionHandleData(String str_tampil) {

            HashMap<String, String> map  = new Gson().fromJson(str_tampil, HashMap.class);
            String perintahWebview	= map.get("perintah").toString();

            map.put("a", WebviewTentukanHargaJual.this.session.getAcUpper());
            map.put("perintah", perintahWebview);
            map.put("aksi", "harga_produk");

            if(perintahWebview.equalsIgnoreCase("update")){

                WebviewTentukanHargaJual.this.saveProductPrice(map,webView);

            }

        }
        @JavascriptInterface
        public void actionfinish() {
            WebviewTentukanHargaJual.this.finish();
        }

    }


}
