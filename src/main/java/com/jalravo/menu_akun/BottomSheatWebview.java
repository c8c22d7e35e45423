/*
 * Shows a web page inside a bottom sheet and links it to the app. The sheet POSTs the signed-in
 * account to its url. After each page finishes, it fetches the home-notification setting from the
 * server and pushes it into the page through setValue. The page talks back through a JavaScript
 * object named Android, whose calls close the sheet or forward a form map to the server. Link
 * routing turns custom-scheme links into app screens, broadcasts or external activities, and opens
 * other links in a Custom Tab.
 */
package com.jalravo.menu_akun;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalravo.head_deposit.KonfirmasiDeposit;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.produk_transferSaldo.transferSaldoUser;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.ShortcutLauncher;
import com.jalravo.utils.UserSessionHelper;

import app.network.ApiClient2;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;
import androidx.core.content.res.ResourcesCompat;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BottomSheatWebview extends BottomSheetDialogFragment {
    /**
     * Set only through the constructor. It stays null when the system re-creates the sheet with
     * the no-argument constructor, and onViewCreated treats that as a signal to close.
     */
    private String initialUrl;

    public BottomSheatWebview(String url){
        initialUrl = url;
    }

    public BottomSheatWebview(){
        this(null);
    }


    /**
     * The loading overlay is shown from onViewCreated and hidden one second after the setting load
     * completes or after dismissal; the other views form the header.
     */
    LinearLayout loadingLayout, containerLayout;
    ImageView logoImage;
    TextView titleText, subtitleText;
    @Override
    public int getTheme() {
        return StyleIds.bottom_sheet_theme;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.bottom_sheet_webview, container, false);
    }

    /**
     * Resets akunSettingApp.balanceDialogShown to false, then schedules the overlay to hide before
     * the base class finishes the dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        akunSettingApp.balanceDialogShown=false;
        hideLoadingAfterDelay();
        super.onDismiss(dialog);
    }

    /**
     * Posts the hide to a Handler bound to the calling thread's looper, so it must be called from
     * a thread that has one. Both callers, onDismiss and onPostExecute, run on the main thread.
     */
    private void hideLoadingAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingLayout = view.findViewById(ViewIds.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);

        // Initialize views
        containerLayout = view.findViewById(ViewIds.container_layout);
        logoImage = view.findViewById(ViewIds.logo_image);
        subtitleText = view.findViewById(ViewIds.subtitle_text);
        titleText = view.findViewById(ViewIds.title_text);

        titleText.setText(getResources().getString(StringIds.sheet_title));
        logoImage.setImageResource(DrawableRes.logo);

        // A sheet re-created by the system has no url, so it is closed.
        if (initialUrl == null) {
            dismiss();
            return;
        }

        // Find the WebView in the layout
        webView = view.findViewById(ViewIds.web_view);
        // Reached only when a url exists, so setupWebView never posts to a null url.
        setupWebView();

    }

    /**
     * Assigned in onViewCreated and shared by setupWebView, loadSettings and the JavaScript
     * bridge.
     */
    WebView webView;
    private void handleAppLink(String appLinkUrl) {
        new StringBuilder().append(appLinkUrl).append("*");
        UserSessionHelper userSessionHelper = new UserSessionHelper(getContext());

        // Without an account id longer than one character, the session is logged out and nothing
        // is launched or dismissed.
        if (userSessionHelper.getAcUpper() == null || userSessionHelper.getAcUpper().length() <= 1) {
            userSessionHelper.logout();
            return;
        }

        if (appLinkUrl != null) {

            // With no "/" after the scheme, segments has one element and segments[1] throws. The
            // caller in shouldOverrideUrlLoading catches this with a toast and a dismissal.
            String[] segments = appLinkUrl.substring(appLinkUrl.lastIndexOf("://")+3) .split(Pattern.quote("/")); // Menggunakan chop sebanyak 3 karakter (://)
            String segmen1 = segments[0];
            String segmen2 = segments[1];
            String noInfo = segments.length>=3?segments[2]:"";
            String vouPromo = segments.length>=4?segments[3]:"";

            if (segments.length>=5){
                String querys = segments.length>=5?segments[4]:"";
                // The whole query is lowercased before parsing, so override values such as voucher
                // codes reach the launcher in lower case.
                querys = querys.toLowerCase();
                new StringBuilder().append(querys).append("*");
                String[] arrQuery = querys.split(Pattern.quote("|"));
                new StringBuilder().append(arrQuery.length).append("*");
                for (String pairs:arrQuery){
                    new StringBuilder().append(pairs).append("*");
                    if (pairs.startsWith("kode=")) {
                        // Ambil nilai setelah "kode="
                        String[] params = pairs.split("=");
                        // split("=") keeps only the text between the first and second "=". A bare
                        // "kode=" leaves no second element, so params[1] throws.
                        segmen2 = params[1];
                    } else if (pairs.startsWith("voucher=")) {


                        String[] params = pairs.split("=");
                        vouPromo = params[1];
                    } else if (pairs.startsWith("tujuan=")) {

                        String[] params = pairs.split("=");
                        noInfo = params[1];

                    }
                }
                new StringBuilder().append(segmen2).append("*");
            }
            // Only segment one, compared ignoring case, chooses the action; deposit and deposit
            // complaint open activities directly.
            if (segmen1.equalsIgnoreCase("deposit")){
                Intent it = new Intent(getContext(), MainDeposit.class);
                startActivity(it);
            } else if (segmen1.equalsIgnoreCase("komplaindeposit")) {
                Intent it_k= new Intent(getContext(), KonfirmasiDeposit.class);
                it_k.putExtra("topik", "TRANSFER BANK");
                startActivity(it_k);
            } else if (segmen1.equalsIgnoreCase("terjadwal") ) {

                // These five names are not handled here. They are broadcast locally under
                // PINDAH_HALAMAN_FRAGMENT_ACTION with the name as "aksi", for any receiver
                // registered for that action to act on.
                Intent fragmentSelect = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                fragmentSelect.putExtra("aksi",segmen1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(fragmentSelect);
            }else if (segmen1.equalsIgnoreCase("tiket kereta") ) {
                Intent fragmentSelect = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                fragmentSelect.putExtra("aksi",segmen1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(fragmentSelect);
            }else if (segmen1.equalsIgnoreCase("favorit")) {
                Intent fragmentSelect = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                fragmentSelect.putExtra("aksi",segmen1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(fragmentSelect);

            }else if (segmen1.equalsIgnoreCase("histori transaksi")) {
                Intent fragmentSelect = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                fragmentSelect.putExtra("aksi",segmen1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(fragmentSelect);
            }else if (segmen1.equalsIgnoreCase("akun")) {
                Intent fragmentSelect = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                fragmentSelect.putExtra("aksi",segmen1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(fragmentSelect);
            }else if (segmen1.equalsIgnoreCase("transfer saldo")) {
                // Transfer saldo passes the raw segment as both the group and the title extra.
                Intent fragmentSelect = new Intent(getContext(), transferSaldoUser.class);
                fragmentSelect.putExtra("groupMenu",segmen1);
                fragmentSelect.putExtra("judul",segmen1);
                startActivity(fragmentSelect);
            } else {

                new StringBuilder().append(segmen2).append("*");
                // Any other action looks up segment two, after any kode override, as a menu. Only
                // a found menu is launched, and a launcher exception becomes a toast instead of
                // propagating.
                PindahMenu getIcon = new MenuFinder().findMenu(segmen2, getContext());
                if (getIcon!=null) {

                    try {
                        ShortcutLauncher shLn = new ShortcutLauncher();
                        shLn.launchVoucherShortcut(getIcon,segmen2,noInfo,vouPromo,getContext());
                    }catch (Exception eexx){
                        Toast.makeText(getContext(), "Tidak dapat memproses transaksi", Toast.LENGTH_SHORT).show();
                    }

                }else{
                    Toast.makeText(getContext(), "Tidak dapat diproses, format tidak ditemukan", Toast.LENGTH_SHORT).show();
                }

            }
            new StringBuilder().append(segmen1).append("*");
            new StringBuilder().append(segmen2).append("*");
            new StringBuilder().append(noInfo).append("*");
            new StringBuilder().append(vouPromo).append("*");

            if (segments.length>=5) {
                String querys = segments.length>=5?segments[4]:"";
                querys = querys.toLowerCase();
                new StringBuilder().append(querys).append("*");
                String[] arrQuery = querys.split(Pattern.quote("|"));
                new StringBuilder().append(arrQuery.length).append("*");
                for (String pairs : arrQuery) {
                    new StringBuilder().append(pairs).append("*");
                    if (pairs.startsWith("kode=")) {
                        // Ambil nilai setelah "kode="
                        String[] params = pairs.split("=");
                        segmen2 = params[1];
                    } else if (pairs.startsWith("voucher=")) {

                        String[] params = pairs.split("=");
                        vouPromo = params[1];
                    } else if (pairs.startsWith("tujuan=")) {

                        String[] params = pairs.split("=");
                        noInfo = params[1];
                    }
                }
                new StringBuilder().append(segmen2).append("*");
            }
            // Closing is delayed by 1.5 seconds on every action branch, including the ones that
            // only show a toast.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },1500);
        }else{
           dismiss();
        }
    }

    /**
     * Builds the POST body utd=<URL-encoded account id> and loads initialUrl with it, so the page
     * receives the account in the request body rather than the query string. If the account id is
     * null, URLEncoder.encode throws before anything loads. The exception is only printed, and the
     * overlay stays until dismissal.
     */
    private void setupWebView() {
        String utdUser = new UserSessionHelper(getActivity()).getAcUpper();
        try {

            String postData = "utd="+ URLEncoder.encode(utdUser, "UTF-8");
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true); // Ensure local storage is enabled
            // Clearing the cache on every setup makes each opening fetch the page again.
            webView.clearCache(true);
            // Exposes WebAppInterface to page scripts as window.Android; JavaScript must be
            // enabled above for the page to reach it.
            webView.addJavascriptInterface(new WebAppInterface(getContext(), webView), "Android");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            webSettings.setBuiltInZoomControls(false); // disable zoom control

            webView.postUrl(initialUrl,postData.getBytes());
            webView.setWebViewClient(new MyBrowser());

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Sends a form map from the page to the server off the main thread and closes the sheet once a
     * reply is handled. The reply must be JSON with "rc" and "rd". "rd" is shown as a toast
     * whether or not "rc" is "00"; a missing key or a non-JSON reply shows a generic error
     * instead. Either way the sheet is dismissed.
     */
    private void postData(HashMap data,WebView view){
        class PostData extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {
                data.toString();
                return new ApiClient2().request(data,getContext());
            }


            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);
                try {

                    JSONObject jsObj = new JSONObject(data);
                    String serverCode = jsObj.getString("rc");
                    String serverDetail = jsObj.getString("rd");

                    if (!serverCode.equalsIgnoreCase("00")){
                        new StringBuilder().append(data).append("*");
                    }
                    Toast.makeText(getActivity(), serverDetail, Toast.LENGTH_SHORT).show();

                    dismiss();

                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage()).append("*");
                    // The activity can be gone by the time the reply arrives, so the fallback
                    // toast is shown only while attached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                    }
                    dismiss();
                }
            }
        }
        PostData pst = new PostData();
        pst.execute();
    }
    String settingValue;
    /**
     * Fetches the setting_home_notif value for the account and hands it to the page's setValue
     * function. It is started from onPageFinished, so every finished page load issues a fresh
     * request. Whatever the outcome, it schedules the overlay to hide at the end.
     */
    private void loadSettings(){
        class LoadData extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... args) {

                HashMap<String, Object> data = new HashMap<>();
                data.put("a",new UserSessionHelper(getContext()).getAcUpper());
                data.put("perintah","get");
                data.put("aksi","setting_home_notif");
                return new ApiClient2().request(data,getContext());
            }

            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);
                try {

                    JSONObject jsObj = new JSONObject(data);
                    String serverCode = jsObj.getString("rc");
                    // "data" is read before "rc" is checked, so a reply without it goes to the
                    // catch branch and closes the sheet even when rc is "00".
                    settingValue = jsObj.getString("data");
                    if (serverCode.equalsIgnoreCase("00")){
                        // Double quotes are escaped to keep the value inside the string literal; a
                        // value on"x yields setValue("on\"x").
                        final String script = "setValue(\""+ String.valueOf(settingValue).replace("\"","\\\"") +"\")";
                        // Levels above KITKAT use evaluateJavascript posted to the WebView; older
                        // ones fall back to a javascript: url run on the UI thread.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript("javascript:"+script, null);
                                }
                            });
                        }else{
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:"+script);
                                }
                            });
                        }

                    } else {
                        // Any code other than 00 is treated as a failure, with a generic toast and
                        // a dismissal.
                        Toast.makeText(getActivity(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }


                } catch (Exception e) {

                    new StringBuilder().append(e.getMessage()).append("*");
                    dismiss();
                }
                hideLoadingAfterDelay();
            }
        }
        LoadData ld = new LoadData();
        ld.execute();

    }
    /**
     * Routes navigation for the sheet's WebView. The two custom schemes are handled by the app,
     * market and intent links go to other apps, and remaining urls leave the WebView for a Custom
     * Tab.
     */
    private class MyBrowser extends WebViewClient {

        /**
         * Replaces the current content with a short waiting message, so the original page does not
         * stay on screen while a deep link is handled.
         */
        private void loadErrorPage(WebView view){

            if (view!=null) {
                view.loadUrl("about:blank");
                view.loadDataWithBaseURL(null, "<html><body><p><b> Mohon Tunggu....</b></p></body>", "text/html", "UTF-8", null);
                view.invalidate();
            }
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished load triggers a new settings request and, through it, a new overlay
            // hide.
            loadSettings();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Clears the failed page before loading the app's error page path.
            view.loadUrl("about:blank");
            // Muat URL baru di dalam tampilan WebView
            view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
        }

        /**
         * Checks prefixes in order. The two app schemes fall through to the superclass return
         * value after handling, while the market, intent and catch-all branches return their own
         * results.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            new StringBuilder().append(url).append("*");
             if (url.startsWith("com.example.payapp2.kirim://")) {

                 loadErrorPage(view);
                 try {
                     handleAppLink(url);
                 }catch (Exception e){
                     Toast.makeText(getContext(), "Terjadi Kesalahan", Toast.LENGTH_SHORT).show();
                     dismiss();
                 }

            }else if (url.startsWith("com.example.payapp://")) {

                loadErrorPage(view);
                try {

                    Uri uri = Uri.parse(url);
                    // The payapp scheme is handed to whatever activity resolves it. A failure to
                    // start is ignored, and the sheet still closes after 1.5 seconds.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);

                } catch (Exception e) {
                    new StringBuilder().append(e.getMessage()).append("*");

                }
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                },1500);

            }
            else if (url.contains("market://")){
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Uri uri = Uri.parse(url);
                    view.loadUrl("https://play.google.com/store/apps/"
                            + uri.getHost() + "?" + uri.getQuery());
                    return false;
                }

            } else if (url.startsWith("intent://")) {
                try {
                    Context context = view.getContext();
                    Intent intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME );
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        view.stopLoading();

                        PackageManager packageManager = context.getPackageManager();
                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (info != null) {
                            context.startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            openCustomTab(fallbackUrl);
                        }

                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
            }
            else {
                // Any other url, http and https included, leaves the WebView for a Custom Tab.
                openCustomTab(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Does nothing once the fragment is detached, since getContext then returns null.
     */
    private void openCustomTab(String url) {
        if (getContext() != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(true);
            builder.setToolbarColor(  ResourcesCompat.getColor(getResources(), ColorIds.toolbar_color, null));
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(getContext(), Uri.parse(url));
        }
    }

    public class WebAppInterface {
        Context context;
        WebView webView;

        WebAppInterface(Context c,WebView wv) {
            context = c;
            webView = wv;
        }

        @JavascriptInterface
        public void log(String message) {
        }

        /**
         * Lets the page close the sheet.
         */
        @JavascriptInterface
        public void actionfinish() {

            dismiss();
        }

        /**
         * Parses a JSON object from the page into a map; an absent "aksi" key throws. The map is
         * forwarded to postData only when aksi is post, ignoring case. Before sending, "a" is set
         * to the account id and "aksi" is rewritten, so {"aksi":"post","v":"1"} is sent with aksi
         * setting_home_notif, v 1 and a set to the account.
         */
        @JavascriptInterface
        public void actionHandleData(String dataFromJs){
            Gson gson = new Gson();
            HashMap<String,String> data = gson.fromJson(dataFromJs,HashMap.class);
            String action = data.get("aksi").toString();

            data.put("a",new UserSessionHelper(getContext()).getAcUpper());
            data.put("aksi","setting_home_notif");

            if (action.equalsIgnoreCase("post")){
                postData(data,webView);
            }

        }

    }
}
