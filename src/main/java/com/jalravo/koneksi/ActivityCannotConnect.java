/*
 * Shows an error screen whose text comes from the "pesan" intent extra, under a custom action bar
 * whose back icon and the hardware back key both leave the screen.
 */
package com.jalravo.koneksi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.resources2.ResourceIds;
import resources.ResourceLayouts;

public class ActivityCannotConnect extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activity_cannot_connect);
        setTitle("Terjadi kesalahan");


        // The custom layout replaces the standard title bar; setCustomView must run before
        // getCustomView so the back icon lookup finds a view.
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
        // A missing extra passes null, which leaves the text view empty.
        message.setText(getIntent().getStringExtra("pesan"));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                // finish() runs first, and the event is still handed to the superclass afterwards.
                finish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
