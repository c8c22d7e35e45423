/*
 * Shows one info message or raw HTML in a WebView and turns taps on links inside it into app
 * navigation. onCreate picks the content from the launching intent, marks the message read and
 * passes the HTML to loadHtmlContent, which installs MyWebViewClient. That client's
 * shouldOverrideUrlLoading sends each tapped URL, by its scheme, to handleDeepLink, to another
 * activity, to the Play Store, to a resolved intent or to a Custom Tab. Most of these routes close
 * this activity, either at once or 1.5 seconds after showWaitingPage replaces the page. sendLog
 * reports pages and links to a logging service when the createLog flag allows it, and always adds
 * the shared pageTitle.
 */
package com.jalravo.head_infoApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.gson.Gson;
import com.jalravo.allServiceIntent.serviceLogPushMessage;
import com.jalravo.head_deposit.KonfirmasiDeposit;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.produk_transferSaldo.transferSaldoUser;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.InfoMessage;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.ShortcutLauncher;
import com.jalravo.utils.UserSessionHelper;

import app.database.InfoAppNewDatabase;

import androidx.appcompat.app.AppCompatActivity;

import java.util.regex.Pattern;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.resources2.ColorIds;
import resources.LayoutIds;
import app.resources2.ResourceIds;

import androidx.core.content.res.ResourcesCompat;

public class detailInfoApp extends AppCompatActivity {
    /**
     * Created in onCreate and used only there, to mark the shown message read and to count the
     * sender's unread messages.
     */
    InfoAppNewDatabase messageStore;
    WebView webView;
    private ProgressBar progressBar;
    Gson gson =new Gson();
    /**
     * Sent as the title extra with every log entry; it stays "0" until a message with a header is
     * shown.
     */
    String pageTitle = "0";
    /**
     * False until onCreate reads the "createLog" extra, which defaults to true when the extra is
     * absent.
     */
    boolean createLog =false;

    /**
     * Starts serviceLogPushMessage with the four given values plus pageTitle as extras, and only
     * when createLog is true; any exception from building or starting the service is swallowed, so
     * logging cannot interrupt navigation.
     */
    private void sendLog(String halaman,String kodeProduk,String voucher ,String link){
        if(!createLog) return;
     try {
         Intent service = new Intent(this, serviceLogPushMessage.class);
         service.putExtra("halaman", halaman);
         service.putExtra("kodeProduk", kodeProduk);
         service.putExtra("voucher", voucher);
         service.putExtra("link", link);
         service.putExtra("title", pageTitle);
         startService(service);
     }catch (Exception ee){

     }
   }

    /**
     * Opens url in a Custom Tab whose toolbar uses the toolbarColor resource and shows the page
     * title; the only caller finishes this activity right after.
     */
    private void openCustomTab(String url){
        // Menentukan warna toolbar custom tab
        int colorInt = ResourcesCompat.getColor(getResources(),ColorIds.toolbarColor,null);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder().setShowTitle(true);
        builder.setToolbarColor(colorInt);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }
    private void handleDeepLink(String url){
      UserSessionHelper sesi = new UserSessionHelper(this);
      if(sesi.getAcUpper() != null && sesi.getAcUpper().length()> 1) {
          if (url != null) {
              // Everything after the last "://" is split on '/'. At least two segments are
              // required because scheme[1] is read unconditionally; a shorter path throws, and the
              // caller turns that into a toast and finish.
              int start = url.lastIndexOf("://")+3;
              String tempUrl = url.substring(start);
              String[] scheme = tempUrl.split(Pattern.quote("/"));
              String halaman = scheme[0];
              String kodeProduk = scheme[1];
              String tujuan = "";
              String voucher = "";

              if (scheme.length >= 3) {
                  tujuan = scheme[2];
              }
              if (scheme.length >= 4) {
                  voucher = scheme[3];
              }
              // The fifth segment holds '|'-separated key=value pairs that override the positional
              // values, and it is lowercased first, values included. Example:
              // .../pulsa/X5/0812/-/kode=Y7|tujuan=0813 gives kodeProduk "y7", tujuan "0813" and
              // voucher "-".
              if (scheme.length >= 5) {
                  //get extra parameter
                  tempUrl = scheme[4].toLowerCase();
                  String[] extraScheme = tempUrl.split(Pattern.quote("|"));
                  for (String extraSchemeElement : extraScheme) {
                      if(extraSchemeElement.startsWith("kode=")){
                          kodeProduk = extraSchemeElement.split("=")[1];
                      }else if(extraSchemeElement.startsWith("voucher=")){
                          voucher = extraSchemeElement.split("=")[1];
                      }else if(extraSchemeElement.startsWith("tujuan=")){
                          tujuan  = extraSchemeElement.split("=")[1];
                      }
                  }
              }

              // Logged before dispatch, with link "-" because the target comes from the path.
              sendLog(halaman, kodeProduk, voucher, "-");

              // halaman is compared ignoring case. The five fragment-switch names are sent back
              // unchanged as the aksi extra of a local broadcast, while deposit, komplaindeposit
              // and transfer saldo open their own activities.
              if (halaman.equalsIgnoreCase("deposit")) {
                  Intent a = new Intent(this, MainDeposit.class);
                  startActivity(a);
              } else if (halaman.equalsIgnoreCase("komplaindeposit")) {
                  Intent a = new Intent(this, KonfirmasiDeposit.class);
                  a.putExtra("topik", "TRANSFER BANK");
                  startActivity(a);
              } else if (halaman.equalsIgnoreCase("terjadwal")) {
                  Intent backintent = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                  backintent.putExtra("aksi", halaman);
                  LocalBroadcastManager.getInstance(this).sendBroadcast(backintent);
              } else if (halaman.equalsIgnoreCase("tiket kereta")) {
                  Intent backintent = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                  backintent.putExtra("aksi", halaman);
                  LocalBroadcastManager.getInstance(this).sendBroadcast(backintent);
              } else if (halaman.equalsIgnoreCase("favorit")) {
                  Intent backintent = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                  backintent.putExtra("aksi", halaman);
                  LocalBroadcastManager.getInstance(this).sendBroadcast(backintent);
              } else if (halaman.equalsIgnoreCase("histori transaksi")) {
                  Intent backintent = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                  backintent.putExtra("aksi", halaman);
                  LocalBroadcastManager.getInstance(this).sendBroadcast(backintent);
              } else if (halaman.equalsIgnoreCase("akun")) {
                  Intent backintent = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
                  backintent.putExtra("aksi", halaman);
                  LocalBroadcastManager.getInstance(this).sendBroadcast(backintent);
              } else if (halaman.equalsIgnoreCase("transfer saldo")) {
                  Intent a = new Intent(this, transferSaldoUser.class);
                  a.putExtra("groupMenu", halaman);
                  a.putExtra("judul", halaman);
                  startActivity(a);

              } else {
                  // Any other halaman falls back to a menu lookup by kodeProduk. A miss or a
                  // launch failure only shows a toast, and the screen still closes below.
                  MenuFinder mf = new MenuFinder();
                  PindahMenu targetMenu = mf.findMenu(kodeProduk,this);
                  if (targetMenu != null) {
                      try {
                          ShortcutLauncher shortcutLauncher = new ShortcutLauncher();
                          shortcutLauncher.launchVoucherShortcut(targetMenu, kodeProduk,tujuan, voucher, this);
                      } catch (Exception ee) {
                          Toast.makeText(this, "Tidak dapat memproses transaksi", Toast.LENGTH_SHORT).show();
                      }
                  } else {
                      Toast.makeText(this, "Tidak dapat diproses, format tidak ditemukan", Toast.LENGTH_SHORT).show();
                  }

              }
              // Every routed link closes this screen 1.5 seconds later, and the waiting page stays
              // visible until then.
              Handler handler = new Handler();
              handler.postDelayed(new Runnable() {
                  public void run() {
                      finish();
                  }
              }, 1500);//time in milisecond
          } else {
              // A null url closes the screen without routing or logging.
              finish();
          }
      }else{
          // An empty or one-character getAcUpper value logs the session out instead of routing,
          // and this screen is left open.
          sesi.logout();
      }

    }
    /**
     * Replaces whatever the WebView shows with a static "Mohon Tunggu" page. about:blank is loaded
     * first, then the markup is loaded with a null base URL, and the view is invalidated so it
     * redraws.
     */
    public void showWaitingPage(WebView webView) {
        if(webView != null){
            String template = "<html><body><p><b> Mohon Tunggu....</b></p></body>";
            webView.loadUrl("about:blank");
            webView.loadDataWithBaseURL(null, template, "text/html", "UTF-8", null);
            webView.invalidate();
        }
    }
    /**
     * Content comes from one of two extras. "isi" is a JSON InfoMessage that is marked read, sets
     * the title, and is either opened as an external link or rendered from its body. Otherwise
     * "html" is rendered as is. If neither yields content, or the outer try catches an exception,
     * the WebView is never loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.detailInfoApp);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        messageStore = new InfoAppNewDatabase(this);

        progressBar = findViewById(ResourceIds.progressBar);
        setTitle("Info Exampleapp");
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Logging stays on unless the launching intent passes an explicit false, which turns
        // sendLog into a no-op.
        createLog = getIntent().getBooleanExtra("createLog",true);
        try {
             String htmlContent;
            String message = getIntent().getStringExtra("isi");
            if(message != null) {
                 InfoMessage m = gson.fromJson(message,InfoMessage.class);
                 // "_id" selects the stored row directly; without it the message is matched by its
                 // msgid. A failure while marking it read does not stop the display.
                 String idx = getIntent().getStringExtra("_id");
                try {
                     if(idx != null){
                         // tandai pesan read
                         messageStore.markReadById(idx);
                     }else {
                         messageStore.markReadByIdMessage(m.msgid);
                     }
               }catch (Exception ee){}
                setTitle(m.header);
                pageTitle = m.header;
                 progressBar.setMax(100);
                 // A CHAT_NEW_ACTION broadcast carrying the count of 0 and the sender is sent only
                 // when this sender has no unread messages left.
                 int totalUnreadSender = messageStore.countUnreadBySender(m.sender);
                 if(totalUnreadSender == 0){
                     Intent pesanBaru = new Intent(AppConstants.CHAT_NEW_ACTION);
                     pesanBaru.putExtra("totalMessage", totalUnreadSender);
                     pesanBaru.putExtra("sender",m.sender);
                     LocalBroadcastManager.getInstance(this).sendBroadcast(pesanBaru);
                 }
                 // bukaLink messages open linkUrl in whatever app handles ACTION_VIEW and then
                 // close this screen. If that throws, the body is shown instead. If rendering the
                 // body also throws, the error text is assigned and rendered by the final
                 // loadHtmlContent call.
                 if(m.bukaLink) {
                     try {
                         String linkUrl = m.linkUrl;
                         Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                         startActivity(browserIntent);
                         finish();
                         return;
                     }catch (Exception ee){
                         // tampilkan isi pesan bila link tidak dapat dibuka
                         htmlContent= m.body;
                         // A link message that cannot be opened and has no body leaves the screen
                         // empty.
                         if(htmlContent == null) {
                             return;
                         }
                         progressBar.setProgress(0);
                         try {
                             loadHtmlContent(htmlContent);
                             return;
                         } catch (Exception e) {
                             htmlContent = "Terjadi kesalahan saat menampilkan data";
                         }
                     }
                 }else{
                     htmlContent = m.body;
                     if (htmlContent != null) {
                         progressBar.setProgress(0);
                     } else {
                         return;
                     }
                 }

            }else {
                // Without "isi", raw HTML from the "html" extra is shown; a null value leaves the
                // screen empty.
                htmlContent = getIntent().getStringExtra("html");
                if (htmlContent != null) {
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                } else {
                    return;
                }
            }
            loadHtmlContent(htmlContent);
        } catch (Exception ee) {

        }
    }
    /**
     * Fed by the WebChromeClient's progress callback. The bar is hidden once progress reaches 100
     * and nothing shows it again, so later loads in the same WebView show no progress.
     */
    public void updateProgress(int p){
        try {
            progressBar.setProgress(p);
            if (p == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }catch (Exception s){

        }
    }

    /**
     * onPageFinished and onReceivedError only delegate to WebViewClient; all routing happens in
     * shouldOverrideUrlLoading.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("com.jalravo2.kirim://")) {
                showWaitingPage(view);
                try {
                    handleDeepLink(url);
                } catch (Exception ee) {
                    Toast.makeText(detailInfoApp.this, "Terjadi Kesalahan", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return true;
            } else if (url.startsWith("com.jalravo://")) {
                showWaitingPage(view);
                boolean isKategoriChat = getIntent().getBooleanExtra("isKategoriChat",false);
                if(isKategoriChat ){
                    Intent a = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    a.putExtra("pesanArray",getIntent().getStringArrayListExtra("pesanArray"));
                    a.putExtra("kategori",getIntent().getStringExtra("kategori"));
                    a.putExtra("topik",getIntent().getStringExtra("topik"));
                    a.putExtra("stringPesan",getIntent().getStringExtra("stringPesan"));
                    a.putExtra("live_chat",true);
                    startActivity(a);

                }else {
                    try {
                        String halaman = "";
                        String judul = "";
                        String groupMenu = "";
                        String opr = "";
                        String schemePrefix = "";
                        String[] scheme;

                        // Same path split as handleDeepLink: at least two segments are needed,
                        // otherwise the catch below forwards the raw URL.
                        int start = url.lastIndexOf("://") + 3;
                        schemePrefix = url.substring(0, start);
                        String path = url.substring(start);
                        scheme = path.split(Pattern.quote("/"));
                        halaman = scheme[0];
                        opr = scheme[1];
                        String cs = scheme.length > 2 ? scheme[2] : null;
                        Uri u;
                        if (halaman.equalsIgnoreCase("ratecs")) {
                            if (cs != null) {
                                u = Uri.parse(schemePrefix + halaman + "?id=" + opr + "&cs=" + cs);
                            }else{
                                u = Uri.parse(schemePrefix + halaman + "?id=" + opr );
                            }
                            Intent a = new Intent(Intent.ACTION_VIEW, u);
                            startActivity(a);
                        } else {
                            // Any other page keeps the original URI. groupmenu, judul and operator
                            // are read from its query string, replacing the opr taken from the
                            // path, and each is null when absent; judul is sent both as judul and
                            // as aksi.
                            u = Uri.parse(url);
                            if (u != null) {
                                groupMenu = u.getQueryParameter("groupmenu");
                                judul = u.getQueryParameter("judul");
                                opr = u.getQueryParameter("operator");
                                Intent i = new Intent(Intent.ACTION_VIEW, u);
                                i.putExtra("groupMenu", groupMenu);
                                i.putExtra("operator", opr);
                                i.putExtra("judul", judul);
                                i.putExtra("aksi", judul);
                                i.putExtra("isScheme", true);
                                i.putExtra("live_chat",true);
                                startActivity(i);
                            }
                        }
                    } catch (Exception ee) {
                        // If parsing or launching fails, the unmodified URL is tried once more as
                        // a plain ACTION_VIEW, and a second failure is ignored.
                        try {
                            // in case died
                            Uri u = Uri.parse(url);
                            Intent a = new Intent(Intent.ACTION_VIEW, u);
                            startActivity(a);
                        } catch (Exception e) {
                        }

                    }
                }
                // Whatever the outcome, this screen closes 1.5 seconds after the waiting page
                // appeared.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                      finish();
                    }
                }, 1500);//time in milisecond
                return true;

            } else {
                if (url.contains("market://")) {
                    sendLog("Link", "-", "-", url);
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        return true;
                    } catch (Exception e) {
                        Uri u = Uri.parse(url);
                        view.loadUrl("https://play.google.com/store/apps/" + u.getHost() + "?" + u.getQuery());
                        return true;
                    }
                } else {
                    // Handle the "intent:" scheme
                    if (url.startsWith("intent://")) {
                        // The parsed intent gets the BROWSABLE category with its component and
                        // selector cleared, so only activities that declare that category can
                        // match. It is started only if the package manager resolves a default
                        // handler; otherwise its browser_fallback_url extra is loaded in the
                        // WebView.
                        sendLog("Link", "-", "-", url);
                        try {
                            Context context = view.getContext();
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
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
                                    view.loadUrl(fallbackUrl);
                                }
                                return true;
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Every remaining URL, http and https included, leaves the WebView for a
                        // Custom Tab, and this screen closes.
                        sendLog("Link", "-", "-", url);
                        openCustomTab(url);
                        finish();
                        return true;
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
    /**
     * On every call this attaches a new MyWebViewClient and a WebChromeClient that forwards
     * progress to updateProgress, then enables JavaScript. The HTML is loaded as base64 data so
     * characters such as '#' or '%' in the markup are not read as URL syntax, and if the UTF-8
     * conversion throws, the raw string is loaded instead. Each call ends with a log entry of
     * dashes.
     */
    public void loadHtmlContent(String htmlContent) {
        // Menemukan WebView dalam layout Anda
        webView = findViewById(ResourceIds.webView);
        // Menyiapkan WebViewClient
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                updateProgress(newProgress);
            }
        });

        // Menyiapkan pengaturan WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Menyembunyikan kontrol zoom
        webSettings.setBuiltInZoomControls(false);
        // Memuat konten HTML
        String base64 = null;
        try {
            base64 = Base64.encodeToString(htmlContent.getBytes("UTF-8"),Base64.DEFAULT);
            // Memuat konten HTML yang sudah dikonversi ke Base64
            webView.loadData(base64, "text/html; charset=utf-8", "base64");
        } catch (Exception e) {
            // Menangani kesalahan jika terjadi
            webView.loadData(htmlContent, "text/html", "UTF-8");
        }
        sendLog("-", "-", "-", "-");
    }

    /**
     * Any menu item, the home/up arrow included, acts as Back and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
