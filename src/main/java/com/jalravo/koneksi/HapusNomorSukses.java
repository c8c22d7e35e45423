/*
 * Result screen that shows the "laporan" extra as its message and the "title" extra as its title.
 * A logout button clears the cached menu file and the user session and then closes the screen. The
 * action bar icon and the hardware back key only close it.
 */
package com.jalravo.koneksi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;

import app.resources2.ResourceIds;
import resources.ResourceLayouts;

public class HapusNomorSukses extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activity_hapus_nomor_sukses);
        setTitle(getIntent().getStringExtra("title"));

        // Declared final so that the logout listener below can use it.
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

        final Button btnLogout = (Button) findViewById(ResourceIds.logout_button);
        TextView message = findViewById(ResourceIds.message_text);
        // A missing extra leaves the message view empty.
        final String pesan = getIntent().getStringExtra("laporan");
        message.setText(pesan);

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the file stored under AppConstants.menuApp, then ends the session, then
                // finishes this screen, in that order.
                CacheFiles.deleteFile(HapusNomorSukses.this, AppConstants.menuApp);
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
