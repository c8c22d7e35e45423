package com.jalravo.qris_static;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

import com.jalravo.kirim;

import app.dialog.PinDialog;
import app.res.Ids;
import app.res.Layouts;

/**
 * QRIS balance exchange screen.
 */
public final class TukarSaldoQRIS extends AppCompatActivity {
    private final String qrTemplate = "TUKARQR.[nominal].[pin]";

    /**
     * The action bar may be null, so the up arrow is enabled only when one exists.
     */
    private final void setupToolbar() {
        this.setTitle("Tukar Saldo");
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        this.getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(Layouts.tukarSaldoQris);
        this.setupToolbar();
        TextView nominalTF = (TextView)this.findViewById(Ids.inputNominal);
        // The nominal field starts at "0" rather than empty.
        nominalTF.setText("0");
        Button sendPinButton = (Button)this.findViewById(Ids.btnSendPin);
        // The template filled with the amount and the PIN typed goes to kirim, as the other account commands do.
        sendPinButton.setOnClickListener(v -> new PinDialog(this, pin -> startActivity(new Intent(this, kirim.class).putExtra("formats",
                qrTemplate.replace("[nominal]", nominalTF.getText().toString()).replace("[pin]", pin))), "Tukar Saldo").show());
    }
}
