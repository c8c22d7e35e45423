/*
 * Handles a deep-link URI by decoding it and splitting the part after "://" into name, title,
 * number and pin, then opens the matching menu shortcut. When MenuFinder finds no menu for the
 * title, SchemeLauncher tries the cached scheme list by name, and a toast reports when neither
 * matches. Every path finishes this activity except the logout taken for a missing account.
 */
package com.jalravo.koneksi;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.ShortcutLauncher;
import com.jalravo.utils.UserSessionHelper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import resources.ResourceLayouts;

public class activityPindahHalaman extends AppCompatActivity {
    private void handleDeepLink(String schemeDeepLink) {
        try {
            // Both sides of the version check give the same charset name.
            String url = URLDecoder.decode(schemeDeepLink, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StandardCharsets.UTF_8.name() : "UTF-8");
            UserSessionHelper session = new UserSessionHelper(this);
            // A missing or one-character account value logs the user out and leaves this screen
            // open.
            if (session.getAcUpper() == null || session.getAcUpper().length() <= 1) {
                session.logout();
                return;
            }
            if (url == null) {
                finish();
                return;
            }
            String t = url.substring(url.lastIndexOf("://") + 3);
            String[] parts = t.split(Pattern.quote("/"));
            String name = parts[0];
            String judul = parts[1];
            String number = "";
            String pin = "";
            // Number and pin are optional and stay empty strings when absent.
            if (parts.length >= 3) {
                number = parts[2];
            }
            if (parts.length >= 4) {
                pin = parts[3];
            }
            MenuFinder finder = new MenuFinder();
            PindahMenu pindah = finder.findMenu(judul, this);
            if (pindah == null) { // tidak ketemu shortcut
                // name is the match key and judul is passed as the operator title; an empty-string
                // result means a scheme was launched, so no toast is shown.
                String queryScheme = new SchemeLauncher().launchSchemeShortcut(name, judul, number, pin, this);
                if (queryScheme == null) {
                    Toast.makeText(this, "Tidak dapat diproses, format tidak ditemukan", Toast.LENGTH_SHORT).show();
                }
                finish();
                return;
            }
            try {
                ShortcutLauncher launcher = new ShortcutLauncher();
                launcher.launchVoucherShortcut(pindah, judul, number, pin, this);
                finish();
            } catch (Exception e) {
                Toast.makeText(this, "Tidak dapat diproses", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the hidden action bar are applied before super.onCreate and
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activity_pindah_halaman);
        Uri intentData = getIntent().getData();
        String schemeDeepLink = intentData.toString();
        Toast.makeText(this, "Membuka Halaman", Toast.LENGTH_SHORT).show();
        try {
            // handleDeepLink catches its own exceptions, so this fallback to kunciAppNew runs only
            // for errors that escape it.
            handleDeepLink(intentData.toString());
        } catch (Exception e) {
            Intent i = new Intent(this, kunciAppNew.class);
            i.putExtra("pindahServer", false);
            startActivity(i);
            finish();
        }
    }
}
