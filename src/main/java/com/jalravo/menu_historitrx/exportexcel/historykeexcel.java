/*
 * Shows the export report in a WebView by posting the parameter map received from ExportDialog to
 * a base URL read from a system property, then saves the resulting spreadsheet to the public
 * Downloads folder. When the page starts a download, the URL is kept in downloadUrl. Once storage
 * permission is settled, a script from ExportBridge.buildDownloadScript is loaded into the page.
 * For blob URLs that script reads the blob as a data URL and passes it back through the JavaScript
 * interface named Android. ExportBridge decodes the base64 payload, writes an .xlsx file named
 * from the action, dates and current Jakarta time, offers to open it in a dialog and posts a
 * notification.
 */
package com.jalravo.menu_historitrx.exportexcel;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jalravo.utils.AppConstants;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.FolderOpenDialog;
import app.network.ApiClient2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import res.LayoutRes;
import app.resources2.DrawableRes;
import app.resources2.ResourceIds;

public class historykeexcel extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    WebView webView;
    LinearLayout loadingLayout;
    TextView loadingText, statusText;
    AnimationDrawable classicAnimation;
    /**
     * Filled from the intent extras tgl_a, tgl_b and aksi in onCreate and handed to a new
     * ExportBridge on every load.
     */
    String startDate = "", endDate = "", action = " ";
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /**
     * Empty until the WebView reports a download; loadPendingUrl turns it into a script, and an
     * empty or non-blob value yields only a console log script.
     */
    String downloadUrl = "";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityHistoryExcel);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Intent i = getIntent();
        startDate = i.getStringExtra("tgl_a");
        endDate = i.getStringExtra("tgl_b");
        action = i.getStringExtra("aksi");


        statusText = (TextView) findViewById(ResourceIds.statusText);
        statusText.setText("sedang memuat data...");
        // action is used without a null check, so the aksi extra has to be present;
        // AppConstants.histori_transaksi_pdf selects the Histori title and any other action gives
        // Mutasi.
        setTitle(action.equalsIgnoreCase(AppConstants.histori_transaksi_pdf) ? "Histori" : "Mutasi");
        refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.swipeRefresh);
        loadingText = (TextView) findViewById(ResourceIds.loadingText);
        progressBar = (ProgressBar) findViewById(ResourceIds.progressBar);

        refreshLayout.setOnRefreshListener(this);
        // Starts disabled; the scroll listener below turns it back on whenever the WebView sits at
        // scroll position zero.
        refreshLayout.setEnabled(false);

        webView = (WebView) findViewById(ResourceIds.webView);

        loadingLayout = (LinearLayout) findViewById(ResourceIds.loadingLayout);
        loadingLayout.setVisibility(View.VISIBLE);
        ImageView loadingImage = ((ImageView) findViewById(ResourceIds.loadingImage));
        loadingImage.setBackgroundResource(DrawableRes.loadingAnimation);

        classicAnimation = (AnimationDrawable) loadingImage.getBackground();
        classicAnimation = (AnimationDrawable) loadingImage.getBackground();
        // The animation is started from a separate thread, and any exception thrown there is
        // ignored.
        Thread thread = new Thread() {
            public void run() {
                try {
                    classicAnimation.start();
                } catch (Exception ie) {
                }
            }
        };
        thread.start();

        // Runs before any report is loaded, so downloadUrl is still empty. With permission already
        // granted, the loaded script only logs that the URL is not a blob. Below Android Q without
        // permission, it asks for permission first.
        loadPendingUrl();



        //mengatur behavior
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after onCreate returns, once the refresh layout handles its posted message,
                // so the first report load waits for the view to be attached.
                loadReport();
            }
        });
        // Replaces the activity itself, registered as listener above, with a listener that also
        // calls loadReport.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReport();
            }
        });

        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (webView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);
            }
        });



    }
    /**
     * Below Android Q, writing to Downloads needs WRITE_EXTERNAL_STORAGE; when it is missing, the
     * request uses code 100 and onRequestPermissionsResult loads the script if the permission is
     * granted. On Q and later, or with the permission already granted, the script is loaded at
     * once.
     */
    private void loadPendingUrl() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {

            // downloadUrl dimuat di onRequestPermissionsResult setelah izin diberikan
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    100
            );
        } else {
            webView.loadUrl(ExportBridge.buildDownloadScript(downloadUrl));
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the screen only when there is none;
        // loadReport clears that history on each load.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        // Call super if not handled
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is treated as back, including the up arrow enabled in onCreate, since no
        // other items are created.
        onBackPressed();
        return true;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100, from loadPendingUrl, is handled; the first result is the single
        // storage permission that was asked for.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {

                webView.loadUrl(ExportBridge.buildDownloadScript(downloadUrl));

            } else {
                Toast.makeText(this, "Izin diperlukan untuk menyimpan file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles load failures by swapping in the local error page and a snackbar whose Tutup action
     * closes the screen, and hides the loading views once a page finishes.
     */
    private class MyBrowser extends WebViewClient {
        boolean hadError = false;

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            loadingLayout
                    .setVisibility(View.GONE);
            loadingText
                    .setVisibility(View.GONE);
            // about:blank is loaded first to clear the failed page before
            // AppConstants.DEFAULT_ERROR_PAGE_PATH is loaded.
            webView.loadUrl("about:blank");
            webView.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);

            final Snackbar snackbar = Snackbar.make(webView, description, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Tutup", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    snackbar.dismiss();
                    finish();
                }
            });
            snackbar.show();

        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures reach the screen, while subresource errors just set
            // hadError; the main-frame path reuses the four-argument overload for the error page
            // and then shows its own snackbar with the platform description.
            hadError = true;
            // Redirect to error page
            if (request.isForMainFrame()) {
                onReceivedError(webView,
                        error.getErrorCode(),
                        "<html><body><br>" +
                                "<div align=\"center\" >" +
                                "Mohon maaf tidak dapat mengakses halaman ini untuk sementara waktu " +
                                "<br><br> " +
                                "Periksa koneksi internet anda dan coba lagi" +
                                "</div>" +
                                "</body>",
                        request.getUrl().toString());


                final Snackbar snackbar = Snackbar.make(webView, error.getDescription(), Snackbar.LENGTH_INDEFINITE);
                new StringBuilder().append((Object) error.getDescription()).append("");
                snackbar.setAction("Tutup", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        snackbar.dismiss();
                        finish();
                    }
                });
                snackbar.show();

            }
        }

        // Setiap mendapat file
        @Override
        public void onLoadResource(WebView webView1, String webResourceRequest) {
            super.onLoadResource(webView1, webResourceRequest);
        }

        //dipanggil saat halaman sudah diload
        public void onPageFinished(WebView view, String url) {

            try {
                loadingLayout
                        .setVisibility(View.GONE);
                loadingText
                        .setVisibility(View.GONE);

                // A page title containing 404 or 500 is treated as a server error page; a null
                // title throws inside the try, the exception is swallowed and the page is left as
                // is.
                String title =view.getTitle();
                if (title.toUpperCase().contains("404") ||title.toUpperCase().contains("500")) {
                    view.loadUrl("about:blank");
                    view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
                }

            } catch (Exception ex) {
                ex.getMessage();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Defers to the default WebViewClient handling, which cancels the load on a
            // certificate error.
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            new StringBuilder().append(url).append("*");
            // Returning the default result lets the WebView load every link itself.
            return super.shouldOverrideUrlLoading(view, url);

        }

    }

    /**
     * Does nothing while refreshLayout is null; otherwise it stops the spinner and clears its
     * drawing cache and animation.
     */
    void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    @Override
    public void onRefresh() {

        loadReport();

    }

    /**
     * Reapplies the WebView settings and a fresh Android bridge on each call, then posts the form.
     * The bridge takes the current date and action fields. The web and chrome clients are set only
     * after postUrl has been issued.
     */
    private void loadReport() {

        // Clearing history keeps back presses from returning to an earlier report load.
        webView.clearHistory();


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setDownloadListener(new android.webkit.DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String serverResponse, String mime, long size) {

                // Only the URL is kept; the injected script fetches the file itself, because a
                // blob URL can be read only from inside the page.
                downloadUrl = url;
                loadPendingUrl();
            }
        });

        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each refresh fetch the report anew instead of reusing a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);



        // Exposes ExportBridge to page scripts as window.Android; the download script calls its
        // getBase64FromBlobData method.
        webView.addJavascriptInterface(
                new ExportBridge(this,getApplicationContext(),startDate,endDate,action),
                "Android"
        );




        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        Intent i = getIntent();

        // The map built by ExportDialog, including its encrypted entry; a HashMap is Serializable,
        // so it survives the intent.
        HashMap<String, String> data = (HashMap<String, String>) i.getSerializableExtra("data");
        new StringBuilder().append(data).append("");
        try {

            // Posts the form-encoded map to the URL held in the ApiClient2.BASE_URL_PROPERTY
            // system property, or to the fixed default when that property is unset.
            webView.postUrl(System.getProperty(ApiClient2.BASE_URL_PROPERTY, "https://rekap.example"), encodeForm(data).getBytes());
            webView.setWebViewClient(new MyBrowser());
            WebChromeClient ch = new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {

                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);

                    loadingText.setText("sedang memuat data...");
                    // At full progress the bar, spinner and loading views are all hidden; earlier
                    // values only update the bar.
                    if (progress == 100) {


                        progressBar.setVisibility(View.GONE);

                        refreshLayout.setRefreshing(false);
                        loadingLayout.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        stopRefreshing();
                    }
                }

            };
            webView.setWebChromeClient(ch);
        } catch (Exception ex) {
            new StringBuilder().append(ex.getMessage()).append("*");
            webView.loadUrl("about:blank");
            webView.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
            loadingLayout
                    .setVisibility(View.GONE);
            loadingText
                    .setVisibility(View.GONE);

        }
    }

    /**
     * Uses the same key=value&... layout as ExportDialog.buildQueryString, without the extra aksi
     * pairs; each key and value is URL-encoded in UTF-8, and a null value throws inside
     * URLEncoder.
     */
    private String encodeForm(HashMap<String, String> data) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean firstParam = true;
        for (HashMap.Entry<String, String> entry : data.entrySet()) {
            if (firstParam) {
                firstParam = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }


    /**
     * A static nested class, so its only link to the activity is the one passed in; it keeps its
     * own fields for the dates and action used in the file name.
     */
    public  static class ExportBridge {

        Activity activity;
        String startDate, endDate, action;
        private Context context;

            public ExportBridge(Activity activity, Context  c, String startDate, String dateNow, String action) {
                this.activity=activity;
                this.context = c;
                this.startDate = startDate;
                // The dateNow parameter is stored as endDate.
                this.endDate = dateNow;
                this.action = action;
            }



            /**
             * Page JavaScript calls this on a WebView background thread, not the UI thread, which
             * is why the dialog below is posted with runOnUiThread.
             */
            @JavascriptInterface
            public void getBase64FromBlobData(String base64Data) throws IOException {

                saveBase64Excel(base64Data);
            }


            private void saveBase64Excel(String base64) throws IOException {


                new StringBuilder().append(base64).append("");
                //membuat file dari data base64
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                cal.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
                String strTime = sdf.format(cal.getTime());
                // A yyyy-MM-dd date becomes yyyyMMdd. Equal start and end dates put a single date
                // in the name, otherwise start - end, followed by _HHmmss in Jakarta time and
                // .xlsx. Stripping twice on a repeat save gives the same value.
                startDate = startDate.replace("-", "");
                endDate = endDate.replace("-", "");
                String fileName = (action.equalsIgnoreCase(AppConstants.histori_transaksi_pdf) ? "Transaksi Tokoku " : "Mutasi Tokoku ") + (startDate.equalsIgnoreCase(endDate) ? startDate : startDate + " - " + endDate) + "_" + strTime + ".xlsx";
                // A file with the same name is overwritten, because the stream below is opened
                // with append set to false.
                File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);


                // The payload is a data URL, and only the part after "base64," is decoded, with
                // flag 0, which is Base64.DEFAULT; a string without that marker throws
                // ArrayIndexOutOfBoundsException.
                byte[] fileAsBytes = Base64.decode(base64.split("base64,")[1], 0);
                FileOutputStream os = new FileOutputStream(f, false);
                try {
                    os.write(fileAsBytes);
                    os.flush();
                } finally {
                    os.close();
                }
                //membuka file setelah berhasil di buat
                if (f.exists()) {

                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    // getUriForFile succeeds only if this authority matches a FileProvider
                    // declared by the app that covers the Downloads path.
                    Uri uri = FileProvider.getUriForFile(activity, "com.jalravo.fileprovider", f);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // Dialogs must be created on the UI thread, so the non-cancellable prompt is
                    // posted there with the view intent for the saved file.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Dialog dialog = new FolderOpenDialog(activity, intent, "File berhasil di simpan dalam folder download");
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    });

                    // The same view intent backs the notification, so tapping it also opens the
                    // saved file.
                    showDownloadNotification(activity, intent, fileName);

                }
            }

            /**
             * For blob URLs, returns a javascript: URL that fetches the blob with XMLHttpRequest,
             * reads it as a data URL and hands that string to Android.getBase64FromBlobData. Any
             * other URL, the empty default included, only logs a message. A null argument throws
             * on startsWith.
             */
            public static String buildDownloadScript(String blobUrl) {
                new StringBuilder().append(blobUrl).append("<---blobUrl");

                if (blobUrl.startsWith("blob")) {


                    return "javascript: var xhr = new XMLHttpRequest();" +
                            "xhr.open('GET', '" + escapeJsString(blobUrl) + "', true);" +
                            "xhr.setRequestHeader('Content-type','application/xlsx');" +
                            "xhr.responseType = 'blob';" +
                            "xhr.onload = function(e) {" +
                            "    if (this.status == 200) {" +
                            "        var blobPdf = this.response;" +
                            "        var reader = new FileReader();" +
                            "        reader.readAsDataURL(blobPdf);" +
                            "        reader.onloadend = function() {" +
                            "            base64data = reader.result;" +
                            "            Android.getBase64FromBlobData(base64data);" +
                            "        }" +
                            "    }" +
                            "};" +
                            "xhr.send();";
                }
                return "javascript: console.log('It is not a Blob URL');";
            }

            private static String escapeJsString(String value) {
                StringBuilder out = new StringBuilder(value.length());
                for (int k = 0; k < value.length(); k++) {
                    char ch = value.charAt(k);
                    if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                            || ch == ':' || ch == '/' || ch == '.' || ch == '-' || ch == '_') {
                        out.append(ch);
                    } else {
                        out.append(String.format("\\u%04x", (int) ch));
                    }
                }
                return out.toString();
            }



            private void showDownloadNotification(Context context, Intent intent, String fileName) {
                // Request code 0 with FLAG_UPDATE_CURRENT means each new save updates the same
                // pending intent with the latest file's intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Buat channel kalau Android Oreo keatas
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(
                            "download_channel",
                            "Download Notifications",
                            NotificationManager.IMPORTANCE_HIGH
                    );
                    // Creating a channel whose id already exists is not an error, so calling this
                    // on every save keeps a single download channel.
                    notificationManager.createNotificationChannel(channel);
                }

                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context, "download_channel")
                                .setContentTitle("File berhasil diunduh")
                                .setContentText(fileName)
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true);

                // The fixed id 1 means each new export notification replaces the one before it.
                notificationManager.notify(1, builder.build());
            }







    }


}
