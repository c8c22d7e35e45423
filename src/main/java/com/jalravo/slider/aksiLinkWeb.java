package com.jalravo.slider;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalravo.head_deposit.KonfirmasiDeposit;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.produk_transferSaldo.transferSaldoUser;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.ShortcutLauncher;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;
import java.util.regex.Pattern;

import app.resources2.ColorIds;
import app.resources2.ResourceIds;
import app.resources2.LayoutIds;

import androidx.core.content.res.ResourcesCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implementing OnRefreshListener lets onCreate register this activity with the SwipeRefreshLayout,
 * so a pull gesture calls onRefresh.
 */
public class aksiLinkWeb extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    WebView webView;
    /**
     * Holds the scroll listener that onCreate registers on the refresh layout's view tree.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;


    /**
     * Used for every tapped URL that matches none of the app or market schemes; the tab shows the
     * page title, and its toolbar uses the app's toolbar colour.
     */
    private void openCustomTab(String url) {
        CustomTabsIntent.Builder tabsIntent = new CustomTabsIntent.Builder().setShowTitle(true);
        tabsIntent.setToolbarColor(ResourcesCompat.getColor(getResources(), ColorIds.colorToolbar, null));
        CustomTabsIntent ctIntent = tabsIntent.build();
        ctIntent.launchUrl(this, Uri.parse(url));
    }

    // Handles links of the form scheme://aksi/kode/tujuan/voucher/key=value|key=value
    private void handleLink(String uri){

        UserSessionHelper helper = new UserSessionHelper(this);

        // The account code is checked before the link is parsed; a null or one-character code logs
        // out and returns without finishing this activity.
        String ac = helper.getAcUpper();

        if(ac== null || ac.length()<=1){
            helper.logout();
            return;
        }


        Intent pindahHalaman;

        if(uri==null){
            finish();
            return;
        }

        String stripedUri = uri.substring(uri.lastIndexOf("://") + 3);
        String[] splits = stripedUri.split(Pattern.quote("/"));
        String aksi = splits[0];
        String kode = splits[1];
        String tujuan = splits.length>=3? splits[2]:"";
        String voucher = splits.length>=4? splits[3]:"";
        // The fifth segment is lowercased, values included, and split on "|". Its kode, voucher
        // and tujuan keys override the positional values. For example "KODE=AB|tujuan=x" sets kode
        // to "ab" and tujuan to "x". A key with no value, such as "kode=", splits to one element,
        // so index 1 throws into the caller's catch.
        if(splits.length>=5){
            String extras = splits[4];
            extras = extras.toLowerCase();
            String[] extra_splits = extras.split(Pattern.quote("|"));
            for (String s : extra_splits) {

                if(s.startsWith("kode=")){

                    kode = s.split("=")[1];
                }else if(s.startsWith("voucher=")){
                    voucher = s.split("=")[1];
                }else if(s.startsWith("tujuan=")){
                    tujuan = s.split("=")[1];
                }
            }
        }

        // Each action name is compared without regard to case; the first match wins, and any
        // unmatched name falls through to the menu lookup.
        if(aksi.equalsIgnoreCase("deposit")){

            pindahHalaman = new Intent(this, MainDeposit.class);


            startActivity(pindahHalaman);

        }else if(aksi.equalsIgnoreCase("komplaindeposit")) {

            pindahHalaman = new Intent(this, KonfirmasiDeposit.class);
            // The deposit confirmation screen is opened with its topic preset to bank transfer.
            pindahHalaman.putExtra("topik", "TRANSFER BANK");

            startActivity(pindahHalaman);



        }else if(aksi.equalsIgnoreCase("terjadwal")){

            // This branch and the next four do not start an activity. They broadcast the action
            // name locally under PINDAH_HALAMAN_FRAGMENT_ACTION, and only receivers registered for
            // that action in this process get it.
            pindahHalaman = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
            pindahHalaman.putExtra("aksi", aksi);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pindahHalaman);



        }else if(aksi.equalsIgnoreCase("tiket kereta")){

            pindahHalaman = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
            pindahHalaman.putExtra("aksi", aksi);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pindahHalaman);



        }else if(aksi.equalsIgnoreCase("favorit")){

            pindahHalaman = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
            pindahHalaman.putExtra("aksi", aksi);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pindahHalaman);

        }else if(aksi.equalsIgnoreCase("histori transaksi")){

            pindahHalaman = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
            pindahHalaman.putExtra("aksi", aksi);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pindahHalaman);

        } else if(aksi.equalsIgnoreCase("akun")){


            pindahHalaman = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
            pindahHalaman.putExtra("aksi", aksi);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pindahHalaman);

        }else if(aksi.equalsIgnoreCase("transfer saldo")){

            pindahHalaman = new Intent(this, transferSaldoUser.class);
            // The action name serves as both the menu group and the screen title.
            pindahHalaman.putExtra("groupMenu", aksi);
            pindahHalaman.putExtra("judul", aksi);

            startActivity(pindahHalaman);

        }else{

            MenuFinder menuFinder = new MenuFinder();


            // Any other action looks up a menu entry by kode. A found entry is launched as a
            // voucher shortcut with tujuan and voucher; a failed launch or a missing entry shows a
            // toast instead.
            PindahMenu menu = menuFinder.findMenu(kode, this);

            if(menu !=null ) {
                try{

                    new ShortcutLauncher().launchVoucherShortcut(menu, kode, tujuan, voucher, this);


                }catch (Exception e){

                    e.getMessage();

                    Toast.makeText(this, "Tidak dapat memproses transaksi", Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(this, "Tidak dapat diproses, format tidak ditemukan", Toast.LENGTH_SHORT).show();
            }
        }

        // Every branch that gets past the early returns closes this activity 1500 ms later. The
        // handler is created on the thread that handles the link, which is the UI thread when
        // called from shouldOverrideUrlLoading.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
    /**
     * The WebView settings and clients are reapplied on every call, so a refresh reconfigures them
     * before reloading. The page is then requested with a form POST of the account code, not with
     * a GET.
     */
    private void loadPage(){

        Intent i = getIntent();
        String url = i.getStringExtra("url");

        UserSessionHelper helper =new UserSessionHelper(getApplicationContext());
        String ac = helper.getAcUpper();

        // The spinner stays on until onPageFinished, the missing-data return below, or the catch
        // block turns it off.
        refreshLayout.setRefreshing(true);

        StringBuilder postData = new StringBuilder();
        try {
            final WebSettings settings = webView.getSettings();
            settings.setDomStorageEnabled(true);

            // From KitKat onwards, cached content is used whenever present, even if stale, and the
            // network only on a cache miss; older versions skip the cache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }



            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(new MyBrowser());
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    updateProgress(newProgress);
                }
            });
            // The settings above are applied even when nothing is loaded. A missing url extra or
            // account code stops the spinner and leaves the WebView empty.
            if (ac == null || url == null) {
                refreshLayout.setRefreshing(false);
                return;
            }
            // The body is a single form field. For example the account code "AB 1" is sent as
            // "utd=AB+1", because URLEncoder turns the space into a plus sign.
            postData.append("utd=" + URLEncoder.encode(ac, "UTF-8"));
            webView.postUrl(url, postData.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            refreshLayout.setRefreshing(false);
        }



    }
    /**
     * Called by the WebChromeClient with 0–100 progress values. The bar is hidden only at 100 and
     * shown again for any lower value, so a new load makes it reappear. Any exception is
     * swallowed.
     */
    public void updateProgress(int progress) {
        try {
            progressBar.setProgress(progress);
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onRefresh() {
        loadPage();
    }


    private class MyBrowser extends WebViewClient {
        /**
         * Replaces the current page with a short waiting message while an app link is handled, so
         * the tapped page is not shown; invalidate requests a redraw.
         */
        private void loadErrorPage(WebView web) {
            if (web != null) {
                web.loadUrl("about:blank");
                web.loadDataWithBaseURL(null, "<html><body><p><b> Mohon tunggu atau klik tombol kembali</b></p></body>", "text/html", "UTF-8", null);
                web.invalidate();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Ends the refresh spinner that loadPage started.
            refreshLayout.setRefreshing(false);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);



        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("com.jalravo2.kirim://")){

                loadErrorPage(view);

                try{
                    // A failure while parsing or dispatching the link shows a toast and finishes
                    // at once, without the 1500 ms delay.
                    handleLink(url);
                }catch (Exception e){
                    Toast.makeText(aksiLinkWeb.this, "Terjadi Kesalahan", Toast.LENGTH_SHORT).show();
                    finish();
                }


            }else if(url.startsWith("com.jalravo://")){

                loadErrorPage(view);

                try {

                    // Hands the link to whichever app handles it through ACTION_VIEW; if none
                    // does, the exception is ignored.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                } catch (Exception e) {
                    // ignored, the activity is closed below either way
                }

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);


            } else if (url.contains("market://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Uri uri = Uri.parse(url);
                    view.loadUrl("https://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                    return true;
                }
            } else {
                // Any other link opens outside this activity, which then finishes immediately.
                openCustomTab(url);
                finish();
            }

            return true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLinkWeb);
        // The standard title is replaced by a custom view whose title comes from the "judul"
        // extra.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setCustomView(LayoutIds.actionBarTitle);
        View toolbar =  getSupportActionBar().getCustomView();

        ImageView btnClose = (ImageView) toolbar.findViewById(ResourceIds.btnBack);
        TextView tv = (TextView) toolbar.findViewById(ResourceIds.tvTitle);
        tv.setText(getIntent().getStringExtra("judul"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through onBackPressed rather than the WebView's history.
                onBackPressed();
            }
        });



        progressBar =  findViewById(ResourceIds.progressBar);
        // The 0–100 range matches the progress values passed to updateProgress.
        progressBar.setMax(100);
        progressBar.setProgress(0);


        refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);

        webView = (WebView) findViewById(ResourceIds.webView);



        // Posting delays the first load until the layout has been attached and laid out, so the
        // refresh indicator set in loadPage has a view to draw on.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadPage();
            }
        });


        // Pull-to-refresh is only allowed while the page is scrolled to the top
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (webView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through the WebView's history and only finishes when no earlier
        // page is left. In both cases it returns true, so the event is consumed.
        if((event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode== KeyEvent.KEYCODE_BACK)){



            if(webView.canGoBack()){

                webView.goBack();

            }else{
                finish();
            }

            return(true);
        }else{
            return(super.onKeyDown(keyCode, event));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the home button, is treated as a back press.
        onBackPressed();

        return true;
    }
}
