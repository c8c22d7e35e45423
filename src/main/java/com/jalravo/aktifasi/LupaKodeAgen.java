/*
 * Activity showing the main_aktifasi layout that answers the hardware Back key by bringing up the
 * home screen, while any options-menu item uses the default back handling.
 */
package com.jalravo.aktifasi;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.jalravo.R;

public class LupaKodeAgen extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_aktifasi);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = false;
        // Back skips super, so this activity is not closed by it; the home intent with NEW_TASK
        // brings the launcher forward instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {
            rv = super.onKeyDown(keyCode, event);
        }
        return rv;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
