/*
 * Shows a dialog that lets the user rename one saved favourite, and the activity closes whichever
 * button is pressed. The row id, current title and stored format arrive as the intent extras edit,
 * judul and isi, and the title pre-fills the text field. On OK the new title is written to the
 * judul column of the tblfavorits row with that _id. When that write throws nothing, the edit-sync
 * service is started. The activity has no layout of its own and lives only while the dialog is
 * open.
 */
package com.jalravo.Favorit;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalravo.R;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.f.Service_sync_favorit_edit;

public class Aksi_Edit extends Activity {

    DatabaseHelper dbHelper;
    SQLiteDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null here. All three extras are read once and captured by the
        // dialog listeners below.
        final String id = getIntent().getExtras().getString("edit");
        final String judul = getIntent().getExtras().getString("judul");
        final String isi = getIntent().getExtras().getString("isi");

        final android.app.AlertDialog.Builder dlg;
        // Before Lollipop the builder uses the default theme; from Lollipop on it applies the
        // app's AppCompat alert style.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            dlg = new android.app.AlertDialog.Builder(this);
        } else {
            dlg = new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }
        final View v = getLayoutInflater().inflate(R.layout.dialog_pin, null);
        dlg.setView(v);
        final EditText edit1 = (EditText) v.findViewById(R.id.edit1);
        edit1.setText(judul);
        // Moves the cursor to the end of the pre-filled title so typing appends to it.
        edit1.setSelection(edit1.getText().length());
        dlg.setTitle("EDIT");
        dlg.setMessage("Silahkan masukkan judul baru untuk mengubah judul transaksi favorit");

        dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String judulBaru = edit1.getText().toString();
                // Only an exactly empty field falls back to Tanpa Judul; a title made of spaces is
                // saved as typed.
                if (judulBaru.equals("")) {
                    judulBaru = "Tanpa Judul";
                }
                // The text kode agen matches what Aksi_Favorite writes into deposit formats. Both
                // branches then run the same update, sync start and close steps.
                if (isi.toLowerCase().contains("kode agen")) {
                    boolean sukses = false;
                    try {
                        dbHelper = new DatabaseHelper(Aksi_Edit.this);
                        db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("judul", judulBaru);
                        // The returned row count is not read, so sukses becomes true whenever
                        // update throws nothing, even if no row has this _id.
                        db.update("tblfavorits", values, "_id = ?", new String[]{String.valueOf(id)});
                        Toast.makeText(Aksi_Edit.this, "Berhasil", Toast.LENGTH_SHORT).show();
                        sukses = true;
                    } catch (Exception e) {
                        Toast.makeText(Aksi_Edit.this, "gagal", Toast.LENGTH_SHORT).show();
                    }
                    // The sync service is started only after the local write; a failure to start
                    // it is ignored without a message.
                    if (sukses) {
                        try {
                            Intent sync = new Intent(Aksi_Edit.this, Service_sync_favorit_edit.class);
                            startService(sync);
                        } catch (Exception e) {
                        }
                    }
                    dialogInterface.dismiss();
                    finish();
                } else {
                    boolean sukses = false;
                    try {
                        dbHelper = new DatabaseHelper(Aksi_Edit.this);
                        db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("judul", judulBaru);
                        db.update("tblfavorits", values, "_id = ?", new String[]{String.valueOf(id)});
                        Toast.makeText(Aksi_Edit.this, "Berhasil", Toast.LENGTH_SHORT).show();
                        sukses = true;
                    } catch (Exception e) {
                        Toast.makeText(Aksi_Edit.this, "gagal", Toast.LENGTH_SHORT).show();
                    }
                    if (sukses) {
                        try {
                            Intent sync = new Intent(Aksi_Edit.this, Service_sync_favorit_edit.class);
                            startService(sync);
                        } catch (Exception e) {
                        }
                    }
                    dialogInterface.dismiss();
                    finish();
                }
            }
        });
        dlg.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(Aksi_Edit.this, "Batal", Toast.LENGTH_SHORT).show();
                dialogInterface.dismiss();
                finish();
            }
        });
        // With cancel disabled, back presses and outside taps do nothing, so the dialog closes
        // only through OK or Batal.
        dlg.setCancelable(false);
        dlg.show();

    }
}
