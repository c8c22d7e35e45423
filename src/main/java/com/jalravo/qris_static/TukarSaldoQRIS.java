package com.jalravo.qris_static;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.base.BaseActivity;

import app.base.ToolbarController;

import app.res.Ids;
import app.res.Layouts;

/**
 * QRIS balance exchange screen.
 */
public final class TukarSaldoQRIS extends BaseActivity {
    private final String qrTemplate = "TUKARQR.[nominal].[pin]";

    /**
     * The toolbar controller may be null, so the up arrow is enabled only when one exists.
     */
    private final void setupToolbar() {
        this.setTitle((CharSequence)"Tukar Saldo");
        ToolbarController actionBar = this.getToolbarController();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUp(true);
        }

    }

    @Override
    public boolean onToolbarNavigateUp() {
        this.getOnBackPressedDispatcher().c();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(Layouts.tukarSaldoQris);
        this.setupToolbar();
        TextView nominalTF = (TextView)this.findViewById(Ids.inputNominal);
        // The nominal field starts at "0" rather than empty.
        nominalTF.setText((CharSequence)"0");
        Button sendPinButton = (Button)this.findViewById(Ids.btnSendPin);
    }
}
