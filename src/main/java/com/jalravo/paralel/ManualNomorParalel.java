/*
 * Shows a three-entry menu for managing parallel phone numbers and routes each tap to its screen.
 * The labels built in onCreate double as the keys that bukaMenu compares, so both places must
 * change together. Adding and removing open TambahNoHp and HapusNoHp. Viewing sends the "list"
 * command through Kirim and records it in local history.
 */
package com.jalravo.paralel;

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
import com.jalravo.database.DatabaseHelper2;
import com.jalravo.koneksi.Kirim;
import com.jalravo.util.AppUtil;

public class ManualNomorParalel extends AppCompatActivity {
    ListView list;

    /**
     * The history row is written before Kirim is started, and the command sent is the fixed word
     * "list" with no PIN.
     */
    private void lihatNomor() {
        Intent kirim = new Intent(getApplicationContext(), Kirim.class);
        kirim.putExtra("formats", "list");
        catatLihat("list");
        startActivity(kirim);
    }

    /**
     * Matching is on the exact label text, so an entry renamed in namaList but not here falls
     * through to the "not built" toast.
     */
    private void bukaMenu(String produk) {
        try {
            Intent menu = null;

            // Each branch either prepares an intent for the shared start call below or handles the
            // item itself.
            if (produk.equals("Tambah Nomor Paralel")) {
                menu = new Intent(getApplicationContext(), TambahNoHp.class);
            } else if (produk.equals("Hapus Nomor Paralel")) {
                menu = new Intent(getApplicationContext(), HapusNoHp.class);
            } else if (produk.equals("Lihat Nomor Paralel")) {
                lihatNomor();
            } else {
                tampilkanToast("Upps Sorry Halaman " + produk + " Belum Dibuat");
            }
            // menu stays null for the other items; the resulting exception is ignored below
            menu.putExtra("x", "jabber");
            startActivity(menu);
        } catch (Exception e) {
        }
    }

    /**
     * Records the command with type "lihat nomor", the current timestamp and empty strings for the
     * other two fields.
     */
    private void catatLihat(String formatKirim) {
        DatabaseHelper2 db = new DatabaseHelper2(getApplicationContext());
        db.getWritableDatabase();
        db.insertTransaction(formatKirim, "", "lihat nomor", AppUtil.getTimestamp(), "");
    }

    private void tampilkanToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produk);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Paralel Nomor HP");

        final String[] namaList = new String[]{"Tambah Nomor Paralel", "Hapus Nomor Paralel", "Lihat Nomor Paralel"};
        // The icon array is index-aligned with namaList, three entries each, and both go to
        // MenuAdapter together.
        Integer[] fotoList = new Integer[]{R.drawable.cek_nomor,
                R.drawable.cek_nomor, R.drawable.cek_nomor};

        MenuAdapter adapter = new MenuAdapter(ManualNomorParalel.this,
                namaList, fotoList);

        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                String menu;
                // pos indexes namaList directly because the adapter was built from that same
                // array.
                menu = namaList[pos];
                bukaMenu(menu);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
