/*
 * Takes one typed line, trims it, and if anything is left passes it as the "simpan" extra to
 * Aksi_Favorite. An empty entry stays on this screen and only shows a toast.
 */
package com.jalravo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.Favorit.Aksi_Favorite;

/**
 * Adds a transaction favourite (the "TRANSAKSI" tab's button of Favorit.MainActivity): the typed
 * transaction format goes to Aksi_Favorite as "simpan", which asks for its title and stores it.
 */
public class TransaksiFavorit extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaksi_favorit);
        setTitle("Tambah Favorit");
        final EditText formatInput = (EditText) findViewById(R.id.format);
        Button saveButton = (Button) findViewById(R.id.simpan);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String format = formatInput.getText().toString().trim();
                // Trimming first means input made only of spaces counts as empty and gets the
                // toast.
                if (format.length() > 0) {
                    Intent intent = new Intent(getApplicationContext(), Aksi_Favorite.class);
                    intent.putExtra("simpan", format);
                    startActivity(intent);
                    // Finishing right after startActivity removes this form from the back stack,
                    // so leaving Aksi_Favorite does not return to it.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Format transaksi kosong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
