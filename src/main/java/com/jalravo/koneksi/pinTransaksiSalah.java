/*
 * Shows the wrong transaction PIN screen under a custom action bar and offers three ways forward:
 * a help page, the PIN reset screen, or a live chat complaint with a prefilled message. An
 * optional "hasil" extra replaces the info text. All wiring happens once in onCreate, and each
 * listener either starts another activity or calls onBackPressed.
 */
package com.jalravo.koneksi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;
import com.jalravo.menu_akun.akunGantiPin;
import com.jalravo.menu_akun.reset_pin.Reset_pin;
import com.jalravo.menu_schedule.infoHelp;
import com.jalravo.utils.ShareHelper;

import java.util.ArrayList;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import resources.Layouts;
import app.resources2.ResourceIds;

public class pinTransaksiSalah extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom view has to be installed before getCustomView is read below, because the back
        // button and the title are looked up inside it.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(Layouts.actionBarCustom);
        setContentView(Layouts.activityPinTransaksiSalah);

        // This extra is optional: when it is null, the text defined in the layout stays in place
        // (see the check below).
        final String status = getIntent().getStringExtra("hasil");

        final View viewActionBar = getSupportActionBar().getCustomView();
        View logAktifitas = (ImageView) viewActionBar.findViewById(ResourceIds.btnBack);
        TextView title = (TextView) viewActionBar.findViewById(ResourceIds.titleText);
        title.setText("PIN TRANSAKSI SALAH");

        final View btnBeli = (TextView) findViewById(ResourceIds.btnLiveChat);
        final View contactus = (RelativeLayout)findViewById(ResourceIds.layoutContactUs);
        final TextView tx = (TextView) findViewById(ResourceIds.textInfo);
        final TextView btnResetPin = (TextView) findViewById(ResourceIds.btnResetPin);

        // The reset option is shown only while the static akunGantiPin.active flag is true.
        // Otherwise it is GONE rather than INVISIBLE, so it takes no space in the layout.
        btnResetPin.setVisibility( akunGantiPin.active ? View.VISIBLE:View.GONE );

        if (status != null) {
            tx.setText(status);
        }

        contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent testIntent = new Intent(getApplicationContext(), infoHelp.class);
                // Passes "PIN" as the kode extra that infoHelp receives.
                testIntent.putExtra("kode", "PIN");
                startActivity(testIntent);
            }
        });

        btnResetPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(pinTransaksiSalah.this, Reset_pin.class);
                startActivity(intent);
                // Because this screen finishes, Back from the reset screen skips this error page.
                finish();
            }
        });

        btnBeli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ArrayList<String> pesanArray = new ArrayList<>();

                // Holds a single "topic-category" entry built from the same two strings that are
                // also sent as separate extras.
                pesanArray.add("Lupa Pin Transaksi" + "-" + "Bantu reset pin transaksi saya!");

                String pesanString = String.valueOf(pesanArray.size())+"*";
                for(String a: pesanArray){
                    pesanString += a +"*";
                }

                //JIKA MASUK SINI TAMBAHKAN TOPIK
                Intent testIntent = new Intent(pinTransaksiSalah.this, AksiChatKomplain.class);
                testIntent.putExtra("topik", "Lupa Pin Transaksi");
                testIntent.putExtra("kategori", "Bantu reset pin transaksi saya!");
                testIntent.putExtra("kategori", "aplikasi");
                // The list is stored through the Serializable overload of putExtra.
                testIntent.putExtra("pesanArray", pesanArray);
                testIntent.putExtra("live_chat", true);
                startActivity(testIntent);

                // This call runs after the chat activity is started. Unlike the reset path, this
                // screen is not finished and stays under the chat.
                ShareHelper.shareTextWithContext("ResetPIN", "Reset Pin Trx", "Pin Salah", pinTransaksiSalah.this);
            }
        });
        logAktifitas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });






    }

    /**
     * Every menu item, including home/up, is treated as Back and reported as handled by returning
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

}
