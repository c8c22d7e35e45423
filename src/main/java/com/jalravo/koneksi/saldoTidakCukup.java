/*
 * Shows an insufficient balance screen with the amount from the "hasil" extra formatted as Rupiah.
 * It offers two ways out: a top-up that restarts the app at MainActivity, and a deposit guide
 * opened in a separate task. Each button calls ShareHelper.shareTextWithContext with its own
 * label, category and action strings after starting its screen.
 */
package com.jalravo.koneksi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalravo.MainActivity;
import com.jalravo.menu_schedule.infoHelp;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.ShareHelper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import resources.Layouts;
import app.resources2.ResourceIds;

public class saldoTidakCukup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Layouts.actionBarCustom);
        setContentView(Layouts.activitySaldoTidakCukup);
        setTitle("Saldo Tidak Cukup");


        String status = getIntent().getStringExtra("hasil");

        final TextView etNominal = (TextView) findViewById(ResourceIds.textNominal);
        final View btnTopup = (TextView) findViewById(ResourceIds.btnTopUp);
        final View btnInfoSukses = (TextView) findViewById(ResourceIds.btnGuide);

        // The extra is passed to CurrencyFormatter as it is, with no null check and no digit
        // stripping here.
        etNominal.setText(CurrencyFormatter.formatRupiah(status));


        btnTopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(saldoTidakCukup.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity
                // becomes its only activity and Back cannot return to this screen. NO_ANIMATION
                // suppresses the transition.
                int flag = Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION;
                i.addFlags(flag);
                i.putExtra("From", "saldo");
                startActivity(i);

                // finish only schedules the close, so this activity can still serve as the context
                // for the ShareHelper call that follows.
                finish();
                String label = "Klik Top Up";
                String category = "Menu Saldo";
                String action = "Info Saldo Kurang App";

                ShareHelper.shareTextWithContext(label, category, action, saldoTidakCukup.this);
            }
        });
        btnInfoSukses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(saldoTidakCukup.this, infoHelp.class);
                // MULTIPLE_TASK combined with NEW_TASK starts the guide in a fresh task on each
                // tap instead of reusing one. This screen is not finished, so it remains where it
                // was.
                int flag = Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION;
                i.addFlags(flag);
                // Passes "panduanDep" as the kode extra that infoHelp receives.
                i.putExtra("kode", "panduanDep");
                startActivity(i);

                String label = "Klik Panduan";
                String category = "Lihat Panduan Deposit Bank";
                String action = "Info Saldo Kurang App";

                ShareHelper.shareTextWithContext(label, category, action, saldoTidakCukup.this);
            }
        });

        final View viewActionBar = getSupportActionBar().getCustomView();
        ImageView logAktifitas = (ImageView) viewActionBar.findViewById(ResourceIds.btnBack);
        logAktifitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, is handled as Back and reported as consumed.
        onBackPressed();
        return true;
    }

}
