/*
 * Shows a payment page in a WebView by POSTing the intent's "data" map, form-encoded, to a payment
 * URL. It also records a local ticket for the payment on every load. The first qualifying page
 * finish of a load does two things: it saves a local top-up transaction and sends a ticket request
 * to the server, storing the tickets that come back. A first SSL error switches urlId to the
 * fallback host and reloads once, and a swipe reloads the page. canExit gates leaving through the
 * back key; it becomes true after the ticket response or when the activity is started with
 * "fromList".
 */
package com.jalravo.head_deposit.va_alfamart;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.database.DatabaseHelper;
import app.database.DatabaseHelper2;
import app.database.TicketDatabase;
import app.network.ApiClient2;
import app.resources2.IdsA;
import app.resources2.IdsB;
import app.resources2.ResourceIds;

import com.jalravo.menu_schedule.infoHelp;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlfamartDoku extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    WebView webView;
    SQLiteDatabase sqliteDb;
    DatabaseHelper2 databaseHelper2;
    /**
     * Becomes true once the ticket request's response has been handled, or at start when the
     * intent has fromList set.
     */
    boolean canExit = false;
    String metode = "alfamart";
    /**
     * "2" makes the next loadPaymentPage use the fallback host; loadPaymentPage resets it to "1"
     * after each load.
     */
    String urlId = "1";
    /**
     * Stays true once set, so the fallback retry happens at most once per activity instance.
     */
    boolean sslFallbackTried = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    private void showReactivateDialog() {
        // Non-cancelable dialog: BATAL only closes the screen. OK resets the stored login, then
        // closes the screen.
        AlertDialog.Builder alertd = new AlertDialog.Builder(this);
        alertd.setMessage("Silakan aktifasi ulang terlebih dahulu");
        alertd.setNegativeButton("BATAL",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertd.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                SessionManager sessionManager = new SessionManager(getApplicationContext());
                try {
                    databaseHelper2 = new DatabaseHelper2(AlfamartDoku.this);
                    sqliteDb = databaseHelper2
                            .getWritableDatabase();
                    // This where clause matches every row, so the password column of all dbuser
                    // rows is overwritten.
                    String dbq = "1" + " = 1";
                    ContentValues values = new ContentValues();
                    values.put("password", "1234");
                    sqliteDb.update("dbuser", values, dbq, null);
                    databaseHelper2.close();

                } catch (Exception e) {

                }

                // Each reset step has its own try, so a failure in one does not stop the logout or
                // the new empty session.
                try {
                    sessionManager.logoutUser();
                } catch (Exception ignored) { // ignored
                }
                try {

                    sessionManager.createLoginSession(null, null);

                } catch (Exception e) { // ignored

                }

                dialog.dismiss();
                finish();

            }

        });

        alertd.setCancelable(false);

        AlertDialog alert = alertd.create();
        alert.show();
    }

    private String buildTransactionKey(HashMap params) {
        // Joins amount and merchant transaction id with "|". For example, AMOUNT "50000" and
        // TRANSIDMERCHANT "T1" give "50000|T1"; a missing key yields the text "null" in its place.
        return (String) params.get("AMOUNT") + "|" + (String) params.get("TRANSIDMERCHANT");
    }

    private String encodeParams(HashMap postDataParams)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) postDataParams
                .entrySet())) {
            if (first) {
                first = false;

            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();


    }

    private void saveTopUpRequest(String transactionKey) {
        // Records the top-up as a local transaction from a key built by buildTransactionKey.
        final DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
        helper.getWritableDatabase();

        String sekarang = DateUtils.formatDateSpaced();

        try {
            // The key must contain both tokens. If it does not, nextToken throws
            // NoSuchElementException, the catch swallows it, and nothing is inserted.
            final StringTokenizer stringTokenizer = new StringTokenizer(transactionKey, "|");

            final String nominal = stringTokenizer.nextToken();
            String timeString = stringTokenizer.nextToken();
            String keterangan = "Top Up Saldo";

            // Stored with the metode field as the method and the first token as the amount in both
            // the amount column and the description.
            helper.insertTransaction("Alfamart", nominal, "", keterangan, sekarang, "", "Requset top up saldo Rp. " + nominal + " via Alfamart", metode, "!favorit, !proses");

        } catch (Exception e) {

        }

        // Runs after the catch, so the helper is closed whether or not the insert succeeded.
        helper.close();
    }

    private void sendTicketRequest(String kategori, String pesanVal, String marchant, String sessionId) {
        // Sends a ticket to the server off the main thread, then stores the tickets the server
        // returns.
        class TicketSendTask extends AsyncTask {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String requestTicket(String... params) {


                String ac = new UserSessionHelper(getApplicationContext()).getAcUpper();

                HashMap hasilRequest = new HashMap();
                // params[0..2] must follow the order kategori, pesan, marchant used in the execute
                // call at the end of sendTicketRequest.
                hasilRequest.put("kategori", params[0]);
                hasilRequest.put("pesan", params[1]);
                hasilRequest.put("marchant", params[2]);
                hasilRequest.put("a", ac.trim());
                hasilRequest.put("aksi", AppConstants.add_tiket);

                return new ApiClient2().request(hasilRequest, getApplicationContext());
            }

            protected void handleResponse(String result) {
                super.onPostExecute(result);
                try {


                    JSONObject jsonResponse = new JSONObject(result);

                    JSONArray arrayHasil = jsonResponse.getJSONArray("data");


                    TicketDatabase ticketDatabase = new TicketDatabase(AlfamartDoku.this);
                    ticketDatabase.getWritableDatabase();

                    for (int i = 0; i < arrayHasil.length(); i++) {

                        JSONObject laporan = arrayHasil.getJSONObject(i);


                        String sisaWaktu = laporan.getString("sisaWaktu");
                        String idMarchant = laporan.getString("idMarchant");
                        String kategori = laporan.getString("kategori");
                        String pesan = laporan.getString("pesan");
                        String tanggalAkhir = laporan.getString("tanggalAkhir");
                        String nominal = laporan.getString("nominal");

                        // Rows store the server's values with "0" and the sessionId captured from
                        // the enclosing method.
                        ticketDatabase.insertTicket(pesan, nominal, "0", kategori, tanggalAkhir, idMarchant, sessionId);
                    }
                } catch (Exception ignored) {

                }

                // Set after the catch, so a failed or unparseable response still allows exit.
                canExit = true;
            }

            @Override
            protected void onPostExecute(Object result) {

                handleResponse((String) result);
            }

            @Override
            protected Object doInBackground(Object[] params) {

                return requestTicket((String[]) params);
            }
        }


        new TicketSendTask().execute(new String[]{kategori, pesanVal, marchant});
    }

    private void loadPaymentPage() {
        UserSessionHelper sessionHelper = new UserSessionHelper(AlfamartDoku.this);
        String url = sessionHelper.getUrl();

        // Without a stored getHp value, nothing loads and the reactivation dialog is shown
        // instead.
        if (sessionHelper.getHp() == null) {
            showReactivateDialog();
        } else {
            swipeRefreshLayout.setRefreshing(true);
            webView.clearCache(true);
            webView.clearHistory();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.4.4; 11b6a1888ea2ab5dedabf5aea8f8af12168e7886; Nexus 5 Build/KTU84P) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
            String paymentUrl;

            // When the BASE_URL_PROPERTY system property is set, every branch uses it; only the
            // default host differs, by API level 22 and up versus below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                paymentUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://api.primary-host.example/addons/") + "payment/doku/";
            } else {
                paymentUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://api.fallback-host.example/addons/") + "payment/doku/";
            }

            // after an SSL error the fallback host is always used
            if (urlId.equalsIgnoreCase("2")) {
                paymentUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://api.fallback-host.example/addons/") + "payment/doku/";
            }


            // The intent must carry a "data" map; without it url_data is null and the toString
            // call below throws outside the try.
            final HashMap url_data = (HashMap) getIntent().getSerializableExtra("data");

            String lss = paymentUrl + "*";
            String mg = url_data.toString() + "*";

            try {

                String data = encodeParams(url_data);
                // An encoding failure is caught below, so the page is not posted, but the local
                // ticket insert that follows still runs.
                webView.postUrl(paymentUrl, data.getBytes());

                // A new MyBrowser is installed on every load, so isErrorPresent and hasSaved start
                // false again after each refresh.
                webView.setWebViewClient(new MyBrowser());

                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        String fh = progress + "*";

                    }
                });
            } catch (Exception ex) {
                String fhkz = ex.getMessage() + "*";
            }


            String nominal = (String) url_data.get("AMOUNT");
            String transIdMerchant = (String) url_data.get("TRANSIDMERCHANT");
            String sessionId = (String) url_data.get("SESSIONID");


            TicketDatabase ticketDatabase = new TicketDatabase(AlfamartDoku.this);
            ticketDatabase.getWritableDatabase();

            // Inserts a local ticket on every load, with the amount as both first and second
            // values and an end time six hours ahead.
            ticketDatabase.insertTicket(nominal, nominal, "0", "alfamart", DateUtils.formatDateTimePlusHours(6), transIdMerchant, sessionId);

            // Example: an SSL error sets urlId to "2", and this load uses the fallback host and
            // resets urlId to "1". A later SSL error does nothing because sslFallbackTried is
            // already true.
            urlId = "1";
        }

    }

    @Override
    public void onRefresh() {
        // A swipe reloads the page; swiping stops working after onPageFinished disables the layout
        // on a successful finish.
        loadPaymentPage();

    }

    private class MyBrowser extends WebViewClient {
        boolean isErrorPresent = false;
        boolean hasSaved = false;

        @Override
        public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);


            // Clears the current page, then shows the error page; the description argument is only
            // passed to super.
            view.loadUrl("about:blank");
            view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Set for any failed resource, including subresources, which later keeps
            // onPageFinished from saving; only main-frame failures switch to the error page.
            isErrorPresent = true;

            if (request.isForMainFrame()) {
                this.onReceivedError(view, error.getErrorCode(),
                        "<html><body><br><div align=\"center\" >Mohon maaf tidak dapat mengakses halaman ini untuk sementara waktu <br><br> Periksa koneksi internet anda dan coba lagi</div></body>",
                        request.getUrl().toString());
            }

        }

        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String urL) {


            super.onPageFinished(view, urL);

            try {
                // A title containing "404" or "500", in any letter case, switches to the error
                // page. For example, "Error 500" matches.
                if (!(view.getTitle().toUpperCase().contains("404") || view.getTitle().toUpperCase().contains("500"))) {

                    // The save path is skipped only when the view has a handler and the title
                    // equals the payment page title, ignoring case.
                    if (view.getHandler() == null || !view.getTitle().toString().equalsIgnoreCase("Alfa Payment")) {


                        if (!isErrorPresent) {

                            swipeRefreshLayout.setEnabled(false);
                            final HashMap url_data = (HashMap) getIntent().getSerializableExtra("data");
                            // hasSaved limits the transaction save and ticket request to the first
                            // qualifying finish of this client instance.
                            if (hasSaved) {

                            } else {
                                hasSaved = true;
                                saveTopUpRequest(buildTransactionKey(url_data));

                                String nominal = (String) url_data.get("AMOUNT");
                                String transIdMerchant = (String) url_data.get("TRANSIDMERCHANT");
                                String sessionId = (String) url_data.get("SESSIONID");

                                sendTicketRequest("alfamart", nominal, transIdMerchant, sessionId);
                            }

                        } else {
                            // Error path: stop the refresh indicator so the user can swipe to
                            // retry.
                            swipeRefreshLayout.setRefreshing(false);

                        }


                    }

                } else {
                    view.loadUrl("about:blank");
                    view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
                }
            } catch (Exception e) {
                // Any exception here, for example from a null title, is swallowed and the page is
                // left as loaded.
                final String as = e.getMessage();
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            // The default WebViewClient cancels the load; on the first SSL error, the page is then
            // retried once against the fallback host.
            super.onReceivedSslError(view, handler, error);

            String er = error + "!";

            if (!sslFallbackTried) {
                sslFallbackTried = true;
                urlId = "2";
                loadPaymentPage();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String url_ = url + "*";
            // The default returns false, so navigations stay inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    @Override
    public void onBackPressed() {


        // super.onBackPressed runs in both cases after this check.
        if (canExit) {
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdsA.activity_alfamart_doku);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Top Up Saldo");

        swipeRefreshLayout = findViewById(ResourceIds.swipe_refresh);
        // Swipes route to onRefresh, which reloads the payment page.
        swipeRefreshLayout.setOnRefreshListener(this);

        webView = findViewById(ResourceIds.web_view);


        // The first load is posted to the refresh layout so that it runs after the layout is
        // attached and setRefreshing can show the indicator.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadPaymentPage();

            }
        });

        boolean fromList = getIntent().getBooleanExtra("fromList", false);

        // When launched from a list, the screen can be left at once without waiting for the ticket
        // response.
        if (fromList) {
            canExit = true;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(IdsB.menu_help, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the WebView has history, Back is consumed: it closes the screen only when canExit
        // is set and never navigates back in the page. Otherwise the key goes to onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

            if (canExit) {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == ResourceIds.action_help) {
            Intent h = new Intent(getApplicationContext(),
                    infoHelp.class);
            h.putExtra("kode", "alfamart");
            startActivity(h);
            ShareHelper.shareTextWithContext("Klik Panduan",
                    "Lihat Panduan Deposit Alfamart",
                    "Deposit Alfamart App", this);
        } else {

            onBackPressed();
        }


        // Returns true for every item, so no selection reaches the default handling.
        return true;
    }
}
