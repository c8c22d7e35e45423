/*
 * Failed-transaction screen that offers recovery actions, chosen by the current connection mode
 * and by phrases in the "pesan" extra. Button visibility is first set from the session's online
 * mode and then overridden by the phrase checks, which run in order, so a later matching phrase
 * wins. The mode buttons save a new mode and reopen kunciAppNew through openKunciApp; the other
 * buttons retry, open the contact screen or log out. The "bantuan" extra, which some phrases also
 * raise, decides whether the contact button shows.
 */
package com.jalravo.koneksi;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.menu_akun.akunHubungiKami;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import app.resources2.ResourceIds;
import resources.ResourceLayouts;

public class MessageReceivedActivityError extends AppCompatActivity {

    /**
     * Cancels the connection-error notification, starts kunciAppNew with "pindahServer" false and
     * closes this screen; every mode button and the retry button end here.
     */
    public void openKunciApp() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(AppConstants.NOTIFICATION_KONEKSI_SERVER_ERROR);
        Intent intent = new Intent(getApplicationContext(), kunciAppNew.class);
        intent.putExtra("pindahServer",false);
        startActivity(intent);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareHelper.shareTextWithContext("Halaman Activity Gagal", "Activity Gagal", "Activity Gagal",this);
        setContentView(ResourceLayouts.activity_message_error);
        setTitle("Transaksi Gagal");

        final UserSessionHelper session = new UserSessionHelper(this);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(ResourceLayouts.action_bar_custom);
        ImageView imgClose = getSupportActionBar().getCustomView().findViewById(ResourceIds.back_button);
        imgClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView message = findViewById(ResourceIds.message_text);
        final Button btnsms = (Button) findViewById(ResourceIds.sms_button);
        final Button btnOnline = (Button) findViewById(ResourceIds.online_button);
        final Button btnOnline2 = (Button) findViewById(ResourceIds.online2_button);
        Button btnUlang = (Button) findViewById(ResourceIds.retry_button);
        Button btnHubungi = (Button) findViewById(ResourceIds.contact_button);
        Button btnLogout = (Button) findViewById(ResourceIds.logout_button);
        ImageView img_logo = (ImageView) findViewById(ResourceIds.logo_image);
        boolean bantuan = getIntent().getBooleanExtra("bantuan", false);
        // getOnlineMode must be non-null here. A mode other than the three named keeps the layout
        // defaults, and in "sms" mode the retry and SMS buttons are hidden while the online
        // buttons keep their layout state.
        if (session.getOnlineMode().equalsIgnoreCase("online")) {
            btnOnline.setVisibility(View.GONE);
            btnOnline2.setVisibility(View.VISIBLE);
            btnUlang.setVisibility(View.VISIBLE);
        } else if (session.getOnlineMode().equalsIgnoreCase("sms")) {
            btnUlang.setVisibility(View.GONE);
            btnsms.setVisibility(View.GONE);
        } else if (session.getOnlineMode().equalsIgnoreCase("online2")) {
            btnOnline.setVisibility(View.VISIBLE);
            btnOnline2.setVisibility(View.GONE);
            btnUlang.setVisibility(View.GONE);
        }
        // Each mode button builds a fresh helper on the application context to save the chosen
        // mode before reopening.
        btnsms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSessionHelper session2 = new UserSessionHelper(getApplicationContext());
                session2.setSessionMode("sms");
                openKunciApp();

            }
        });

        btnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSessionHelper session2 = new UserSessionHelper(getApplicationContext());
                session2.setSessionMode("online");
                openKunciApp();

            }
        });

        btnOnline2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserSessionHelper session2 = new UserSessionHelper(getApplicationContext());
                session2.setSessionMode("online2");
                openKunciApp();
            }
        });

        // pesan must be non-null, because the phrase checks below call toLowerCase on it.
        final String pesan = getIntent().getStringExtra("pesan");
        message.setText(pesan);
        // Checks compare against the lowercased message. Example: a message containing both
        // "mengunakan mode online" and "aktifasi ulang" ends with the online button hidden,
        // because the second check runs later and sets it GONE.
        if (pesan.toLowerCase().contains("mengunakan mode online")) {
            btnOnline.setVisibility(View.VISIBLE);
            btnsms.setVisibility(View.GONE);
            btnUlang.setVisibility(View.GONE);
            bantuan = true;
        };
        if (pesan.toLowerCase().contains("aktifasi ulang")) {
            btnUlang.setVisibility(View.GONE);
            btnOnline.setVisibility(View.GONE);
            btnsms.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
            img_logo.setVisibility(View.VISIBLE);
            bantuan = true;
        };
        if (pesan.toLowerCase().contains("silakan gunakan mode sms")) {
            btnOnline.setVisibility(View.GONE);
            btnUlang.setVisibility(View.GONE);
            btnsms.setVisibility(View.VISIBLE);
            img_logo.setVisibility(View.VISIBLE);
            bantuan = true;
        }
        // This check only shows views, never hides any, and leaves bantuan unchanged.
        if (pesan.toLowerCase().contains("reconnecting")) {
            img_logo.setVisibility(View.VISIBLE);
            btnsms.setVisibility(View.VISIBLE);
            btnUlang.setVisibility(View.VISIBLE);

        }
        // bantuan starts from the intent extra and becomes true if any of the first three phrases
        // matched.
        if (bantuan) {
            btnHubungi.setVisibility(View.VISIBLE);
        } else {
            btnHubungi.setVisibility(View.GONE);
        }
        // Retry keeps the saved mode and only reopens kunciAppNew.
        btnUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openKunciApp();
            }
        });
        btnHubungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MessageReceivedActivityError.this, akunHubungiKami.class);
                startActivity(i);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the cached menu file, ends the session and closes the screen, in that
                // order.
                CacheFiles.deleteFile(MessageReceivedActivityError.this, AppConstants.menuApp);
                session.logout();
                finish();
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
