/*
 * Shows a reward page in a WebView by POSTing the session's ac, fb and hp values to a reward
 * endpoint, and pull-to-refresh repeats the same load. loadReward runs once from onCreate and
 * again from onRefresh; it turns the refresh spinner on, and MyBrowser turns it off when the page
 * finishes. When the session has no hp value, a dialog appears instead. It lets the user either
 * leave, or reset the stored login data, clear the session, stop NotifyService and close the
 * screen.
 */
package com.jalravo.Reward;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalravo.R;
import app.database.DatabaseHelper2;
import app.network.ApiClient2;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.SessionStore;
import com.jalravo.koneksi.NotifyService;

import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class RewardActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    WebView webView;
    /**
     * Set by loadReward and used later by the dialog's OK handler, so the dialog relies on
     * loadReward having run first.
     */
    SessionStore session;
    SQLiteDatabase database;
    /**
     * Created and opened only inside the reset handler, and closed there again.
     */
    DatabaseHelper2 dbHelper;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Posts the reward request, or shows the reactivation dialog when no hp is stored; ac and fb
     * are not checked for null.
     */
    private void loadReward() {
        session = new SessionStore(getApplicationContext());
        HashMap<String, String> userDetails = session.getUserDetails();
        String hp = userDetails.get("hp");
        String ac = userDetails.get("ac");
        String fb = userDetails.get("fb");
        if (hp == null){
            showReactivateDialog();
        } else {
            // Turned off again in MyBrowser.onPageFinished; on the dialog path the spinner is
            // never switched on.
            swipeRefresh.setRefreshing(true);
            webView.setWebViewClient(new MyBrowser());

            DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
            String server = deviceIdProvider.getServerCode();
            // The hard-coded hosts are used only when the base-URL system property is unset; if it
            // is set, every branch yields that property plus reward/.
            String url = System.getProperty(ApiClient2.BASE_URL_PROPERTY, "http://api.server-one.example:91/") + "reward/";
            try {
                // server code "1" keeps the default host
                if (!server.equalsIgnoreCase("1") && (server != null)) {
                    // Example: with the property unset and server code 2, the URL becomes the
                    // second default host followed by reward/.
                    url = System.getProperty(ApiClient2.BASE_URL_PROPERTY, "http://api.server-two.example:91/") + "reward/";
                }else{
                    url = System.getProperty(ApiClient2.BASE_URL_PROPERTY, "http://api.server-one.example:91/") + "reward/";
                }
            } catch (Exception e) {}

            // Values are joined without URL-encoding, and a null ac or fb turns into the text null
            // through string concatenation.
            String postData = "utd="+ac+"&tkn="+fb+"&nhp="+hp;
            // Every occurrence of apis in the URL becomes reward, and the body goes out as UTF-8
            // bytes in a POST.
            webView.postUrl(url.replace("apis","reward"), EncodingUtils.getBytes(postData, "UTF-8"));
        }
    }

    /**
     * Keeps the reward page in place: it blocks navigation to other URLs, wipes back history as
     * resources load, and stops the spinner when loading ends.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView loads no link the page tries to follow.
            return true;
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            // Clearing on each resource load keeps back history from building up while the page
            // loads.
            view.clearHistory();
            super.onLoadResource(view, url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            swipeRefresh.setRefreshing(false);
        }
    }

    private void showReactivateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Silahkan aktifasi ulang untuk mengaktifkan menu Reward");
        builder.setNegativeButton("BATAL",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        // Reset path: the database update and the session cleanup sit in separate try blocks, so a
        // failure in one still lets the dialog close and the activity finish.
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dbHelper = new DatabaseHelper2(RewardActivity.this);
                    database = dbHelper.getWritableDatabase();
                    // reset the stored password on all rows
                    ContentValues values = new ContentValues();
                    values.put("password", "1234");
                    // The where clause is the text 1 = 1, which is true for each row, so no
                    // selection arguments are needed.
                    database.update("dbuser", values, 1 + " = 1", null);
                } catch (Exception e) {
                    Log.w("RewardActivity", "dbuser update failed", e);
                } finally {
                    // Closes the helper even when the update threw.
                    if (dbHelper != null) dbHelper.close();
                }
                try {
                    session.clear();
                } catch (Exception e) {}
                try {
                    session.setLogin(null, null);
                    stopService(new Intent(getApplicationContext(), NotifyService.class));
                } catch (Exception e) {}
                dialog.dismiss();
                finish();
            }
        });
        // With cancel disabled, the user has to pick one of the two buttons.
        builder.setCancelable(false);
         builder.show();
    }

    @Override
    public void onRefresh() {
        loadReward();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Reward");

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);



        // Posting defers the first load until the view's message queue runs it, after onCreate has
        // returned.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                loadReward();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity here only when the WebView reports history; otherwise the
        // default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, acts as back.
        onBackPressed();
        return true;
    }
}
