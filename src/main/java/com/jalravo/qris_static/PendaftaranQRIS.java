package com.jalravo.qris_static;

import android.os.Bundle;
import android.widget.Button;

import app.base.BaseActivity;

import app.res.Ids;
import app.res.Layouts;

/**
 * QRIS registration screen.
 */
public final class PendaftaranQRIS extends BaseActivity {
    @Override
    public boolean onToolbarNavigateUp() {
        // Up navigation goes through the back-press dispatcher's c(); returning true marks it
        // handled.
        getOnBackPressedDispatcher().c();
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
