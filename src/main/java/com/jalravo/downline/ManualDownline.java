/*
 * Shows a fixed menu of six downline actions with icons, used when the downline list cannot be
 * loaded. A tap looks up the label at the tapped position and dispatches on its exact text,
 * opening the registration, transfer, withdraw, commission or status screen with "x" = "jabber".
 * The balance entry does not open a form; it sends the fixed "ldl" command through Kirim directly.
 */
package com.jalravo.downline;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalravo.MenuAdapter;
import com.jalravo.R;
import com.jalravo.koneksi.Kirim;

public class ManualDownline extends AppCompatActivity {


    ListView listView;


    /**
     * Sends the fixed command "ldl" straight through Kirim instead of opening a form.
     */
    private void ldl() {
        Intent intent = new Intent(getApplicationContext(), Kirim.class);
        intent.putExtra("formats", "ldl");
        startActivity(intent);
    }

    /**
     * Matches on exact label text, so these strings must match the nama array in onCreate.
     */
    private void openMainMenu(String text) {
        try {
            Intent intent = null;
            if (text.equals("Tambah Downline Baru")) {
                intent = new Intent(getApplicationContext(), Agen_baru.class);
            } else if (text.equals("Transfer Deposit Downline")) {
                intent = new Intent(getApplicationContext(), Transfer_Downline.class);
            } else if (text.equals("Tarik Saldo Downline")) {
                intent = new Intent(getApplicationContext(), Tarik_Saldo_Downline.class);
            } else if (text.equals("Lihat Saldo Downline")) {
                // Starts Kirim itself and leaves intent null; the putExtra call below then throws,
                // and the catch ends the method without starting anything else.
                ldl();
            } else if (text.equals("Selisih Harga Downline")) {
                intent = new Intent(getApplicationContext(), Harga_Downline.class);
            } else if (text.equals("Aktif & Nonaktif Downline")) {
                intent = new Intent(getApplicationContext(), Status_Downline.class);
            } else {
                // Unknown labels only get a toast; intent stays null here too, so nothing is
                // launched.
                showToast("Upps Sorry Halaman " + text + " Belum Dibuat");
            }
            // Every screen opened from this menu receives the same "x" extra.
            intent.putExtra("x", "jabber");
            startActivity(intent);
        } catch (Exception ex) {

        }

    }

    private void showToast(String warn) {
        Toast.makeText(getApplicationContext(), warn, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produk);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Downline");
        // Labels shown in the list; they are also the keys that openMainMenu dispatches on.
        final String[] nama = {"Tambah Downline Baru", "Transfer Deposit Downline",
                "Tarik Saldo Downline", "Lihat Saldo Downline",
                "Selisih Harga Downline", "Aktif & Nonaktif Downline"};


        // Icons are matched to labels by index, so both arrays must keep the same six-entry order.
        final Integer[] ICON = {R.drawable.aktif_nonaktif_downline,
                R.drawable.transfer,
                R.drawable.tarik_saldo_downline,
                R.drawable.lihat_saldo_downline,
                R.drawable.ubah_marup_downline,
                R.drawable.aktif_nonaktif_downline};

        MenuAdapter adapter = new MenuAdapter(ManualDownline.this, nama, ICON);
        this.listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position indexes the nama array directly, which relies on the adapter
                // showing the labels in array order.
                String text = nama[position];
                openMainMenu(text);
            }
        });

    }


    /**
     * Any menu item, including the up arrow, goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();
        return true;
    }
}
