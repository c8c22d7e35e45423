/*
 * Saves the transaction format from the intent extra simpan as a new favourite, after checking
 * that no live copy already exists. A format containing td.jumlah in any letter case is lowercased
 * and that placeholder is replaced by Kode Agen; other formats are used unchanged. The check
 * searches tblfavorits for that format among rows whose udpateStatus is not del. A match shows a
 * dialog that only offers Tutup and names the existing title. Otherwise a title dialog inserts the
 * row with udpateStatus on and starts the favourite sync service, and each button ends the
 * activity.
 */
package com.jalravo.Favorit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalravo.R;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.f.Service_sync_favorit;
import com.jalravo.device.DeviceIdProvider;

public class Aksi_Favorite extends Activity {
    DatabaseHelper dbHelper;
    SQLiteDatabase writableDb;
    SQLiteDatabase database;
    Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() must be non-null and simpan must be present, since isi is lowercased
        // immediately.
        String isi = getIntent().getExtras().getString("simpan");
        final String format;

        // Deposit formats are stored with the amount placeholder replaced by "Kode Agen"
        if(!isi.toLowerCase().contains("td.jumlah")) {
            format = getIntent().getExtras().getString("simpan");
        }else{
            // The whole string is lowercased before the swap, so ISI TD.JUMLAH X becomes isi Kode
            // Agen x.
            format = isi.toLowerCase().replace("td.jumlah", "Kode Agen");
        }

        // through the helper, which makes the table on a device that has no favourite yet
        database = new DatabaseHelper(this).getWritableDatabase();
        // The format is bound as a parameter, so quotes in it need no escaping. Rows marked del
        // count as absent, so a deleted favourite can be saved again.
        cursor = database.rawQuery("SELECT * FROM tblfavorits WHERE format = ? AND udpateStatus !=?", new String[]{format,"del"});
        System.out.println("COUNT : " + cursor.getCount());

        // Any matching row blocks the save, but only the first row's title is shown.
        if (cursor.getCount() > 0) {
            String judul = null;
            if (cursor.moveToFirst()) {
                // Column index 1 of the SELECT * row is shown as the existing title; judul stays
                // null if moveToFirst fails.
                judul = cursor.getString(1);
            }
            // The cursor is closed in both branches before any dialog appears, so it is not held
            // open while the user decides.
            cursor.close();
            android.app.AlertDialog.Builder dlg;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                dlg = new android.app.AlertDialog.Builder(this);
            } else {
                dlg = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            }
            dlg.setTitle("Gagal");
            dlg.setMessage("Nomor Dengan Nominal Tersebut Telah Tersimpan Sebagai Favorit Dengan Nama : " + judul);
            dlg.setNegativeButton("Tutup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            dlg.setCancelable(false);
            dlg.show();
        } else {
            cursor.close();
            android.app.AlertDialog.Builder dlg;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                dlg = new android.app.AlertDialog.Builder(this);
            } else {
                dlg = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            }
            final View v = getLayoutInflater().inflate(R.layout.dialog_pin, null);
            dlg.setView(v);
            final EditText edit1 = (EditText) v.findViewById(R.id.edit1);
            dlg.setMessage("Masukkan judul sebagai penanda Transaksi Favorit anda.");
            dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String judul = edit1.getText().toString();
                    // Only an exactly empty field falls back to Tanpa Judul; spaces are kept as
                    // typed.
                    if (judul.equals("")) {
                        judul = "Tanpa Judul";
                    }
                    // The branch uses the original extra, not format, and repeats the same rewrite so
                    // the stored format matches the duplicate check.
                    if (isi.toLowerCase().contains("td.jumlah")) {
                        try {
                            dbHelper = new DatabaseHelper(Aksi_Favorite.this);
                            writableDb = dbHelper.getWritableDatabase();
                            // Deposit rows get kategori deposit and no agen value. The constructor
                            // argument only sizes the map; four values are put.
                            ContentValues values = new ContentValues(3);
                            values.put("format", isi.toLowerCase().replace("td.jumlah", "Kode Agen"));
                            values.put("judul", judul);
                            values.put("kategori", "deposit");
                            values.put("udpateStatus", "on");
                            // Berhasil and the sync start follow whenever insert throws nothing;
                            // the row id it returns is not read.
                            writableDb.insert("tblfavorits", null, values);
                            Toast.makeText(Aksi_Favorite.this, "Berhasil", Toast.LENGTH_SHORT).show();
                            try {
                                Intent sync = new Intent(Aksi_Favorite.this, Service_sync_favorit.class);
                                startService(sync);
                                Log.e("SERVICE", "Service_sync_favorit_get");
                            } catch (Exception e) {
                                Log.e("SERVICE", "Service_sync_favorit_get gagal");
                            }
                        } catch (Exception e) {
                            Toast.makeText(Aksi_Favorite.this, "gagal", Toast.LENGTH_SHORT).show();
                        }

                        // The dialog closes and the activity ends whether or not the insert
                        // succeeded.
                        dialogInterface.dismiss();
                        finish();
                    } else {
                        try {
                            dbHelper = new DatabaseHelper(Aksi_Favorite.this);
                            writableDb = dbHelper.getWritableDatabase();
                            ContentValues values = new ContentValues(4);
                            // Non-deposit rows keep the format exactly as received, not
                            // lowercased, which is the same value the duplicate check searched
                            // for.
                            values.put("format", isi);
                            values.put("judul", judul);
                            values.put("kategori", "non");
                            values.put("udpateStatus", "on");
                            // Only non-deposit rows record the device id, taken from
                            // DeviceIdProvider, in the agen column.
                            values.put("agen", new DeviceIdProvider(getApplicationContext()).getDeviceId());
                            writableDb.insert("tblfavorits", null, values);
                            Toast.makeText(Aksi_Favorite.this, "Berhasil", Toast.LENGTH_SHORT).show();
                            try {
                                Intent sync = new Intent(Aksi_Favorite.this, Service_sync_favorit.class);
                                startService(sync);
                                Log.e("SERVICE", "Service_sync_favorit_get");
                            } catch (Exception e) {
                                Log.e("SERVICE", "Service_sync_favorit_get gagal");
                            }
                        } catch (Exception e) {
                            Toast.makeText(Aksi_Favorite.this, "gagal", Toast.LENGTH_SHORT).show();
                        }

                        dialogInterface.dismiss();
                        finish();
                    }
                }
            });
            dlg.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Toast.makeText(Aksi_Favorite.this, "Batal",
                            Toast.LENGTH_SHORT).show();
                    dialogInterface.dismiss();
                    finish();
                }
            });
            // With cancel disabled, the title dialog closes only through OK or Batal, and both end
            // the activity.
            dlg.setCancelable(false);
            dlg.show();
        }

    }
}
