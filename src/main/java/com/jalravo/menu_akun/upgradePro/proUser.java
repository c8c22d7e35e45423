/*
 * Screen that shows the user's current level and loads an upgrade page into a WebView by POSTing
 * the URL-encoded account. The level text is built by replacing the placeholder "[level]" in the
 * layout's text according to the session level code. Tapping the upgrade panel opens the terms
 * screen when the session allows an upgrade, or otherwise shows a dialog. Pull-to-refresh reloads
 * the page and is enabled only while the WebView is scrolled to the top; MyBrowser stops the
 * spinner and swaps in an error page when a load fails or the title reports an HTTP error.
 */
package com.jalravo.menu_akun.upgradePro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.MessageDialog3;
import resources.LayoutRes;
import app.resources2.ResourceIds;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.net.URLEncoder;

public class proUser extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout refreshLayout;
    WebView webView;

    @Override
    public void onRefresh() {
        loadUpgradePage();
    }

    /**
     * Sets the spinner on here; MyBrowser.onPageFinished turns it off. The body is "utd=" plus the
     * encoded account, e.g. account "AB 1" gives "utd=AB+1", since URLEncoder turns a space into
     * '+'.
     */
    private void loadUpgradePage() {

        refreshLayout.setRefreshing(true);
        UserSessionHelper session = new UserSessionHelper(proUser.this);
        try{

            String path = "https://api.topup-service.example/addons/profile/upgrade/";
            String data = "utd="+ URLEncoder.encode(session.getAcUpper(), "UTF-8");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.postUrl(path, data.getBytes());
            webView.setWebViewClient(new MyBrowser());
        }catch (Exception e){
            e.getMessage();
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_pro_user);

        setTitle("Upgrade User Pro");

        final TextView textLevel = (TextView)findViewById(ResourceIds.text_level);
        // Read before any replacement, so it still holds the layout's "[level]" placeholder.
        String level = textLevel.getText().toString();

        final TextView textUpgrade = (TextView)findViewById(ResourceIds.text_upgrade);

        webView = (WebView)findViewById(ResourceIds.web_view);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        refreshLayout = (SwipeRefreshLayout)findViewById(ResourceIds.swipe_refresh);
        refreshLayout.setOnRefreshListener(this);
        // Refresh is allowed only when the WebView is at the top (scrollY 0); otherwise a downward
        // swipe scrolls the page instead of reloading it.
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (webView.getScrollY() == 0)
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);

            }
        });


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final RelativeLayout layUpgrade = (RelativeLayout)findViewById(ResourceIds.layout_upgrade);
        final UserSessionHelper session = new UserSessionHelper(proUser.this);
        // "pm1" gives "User Pro" and "pm2" gives "User Reguler"; any other code gives "User Lama"
        // and also relabels the upgrade button.
        if(session.getKodeLevel().equalsIgnoreCase("pm1")){
            textLevel.setText(level.replace("[level]", "User Pro"));
        }else if(session.getKodeLevel().equalsIgnoreCase("pm2")){
            textLevel.setText(level.replace("[level]", "User Reguler"));
        }else{
            textLevel.setText(level.replace("[level]", "User Lama"));
            textUpgrade.setText("Upgrade User");
        }

        layUpgrade.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // When isUpgradePremium() is true the terms screen opens; otherwise the user only
                // sees a dialog saying the level is already USER PRO.
                if(session.isUpgradePremium()){
                    Intent upgrade = new Intent(proUser.this, aksiUpgradePro.class);
                    startActivity(upgrade);
                }else{
                    Dialog alert = new MessageDialog3(proUser.this, "Level anda sudah USER PRO", "Level User", false);
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alert.show();
                }
            }
        });

        // Posted so the first load runs after onCreate returns and the layout is attached, letting
        // the spinner set in loadUpgradePage appear.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadUpgradePage();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // A title containing "404" or "500", e.g. "404 Not Found", replaces the page with
                // the app's error page. A null title throws inside the try and is ignored.
                if(view.getTitle().toUpperCase().contains("404")||view.getTitle().toUpperCase().contains("500")){
                    view.loadUrl("about:blank");
                    view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
                }
            }catch (Exception e){

            }
            // Always reached, so the spinner stops for normal pages, error titles and the error
            // page itself.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load is replaced with the error page; the spinner stops when that page
            // finishes loading.
            try {
                view.loadUrl("about:blank");
                view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
            }catch (Exception e){

            }
        }
    }
}
