/*
 * Shows the QRIS registration layout, and routes up navigation through the back-press dispatcher.
 */
package com.jalravo.qris_static;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.res.Ids;
import app.res.Layouts;

public final class PendaftaranQRIS extends AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the back-press dispatcher; returning true marks it handled.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(Layouts.pendaftaranQris);
        Button btnSuspend = (Button)this.findViewById(Ids.btnSuspend);
        Button btnResume = (Button)this.findViewById(Ids.btnResume);
    }
}
