/*
 * Shows the user's cashback amount and its explanation, both read from the stored session rather
 * than fetched from the network.
 */
package com.jalravo.menu_akun;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import resources.LayoutIds;
import app.resources2.ResourceIds;

public class akunCashback extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activity_akun_cashback);

        // The up arrow is enabled only when an action bar exists.
        if (this.getSupportActionBar() != null) this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Cashback");

        TextView jmlCashback = findViewById(ResourceIds.jml_cashback);
        TextView tvCashback = findViewById(ResourceIds.tv_cashback);

        UserSessionHelper session = new UserSessionHelper(this);
        // The explanation text is set only when the session has one; otherwise the layout's
        // default text remains.
        if (session.getPenjelasanCashback() != null)
            tvCashback.setText(session.getPenjelasanCashback());
        if (session.getCashback() != null){
            // Every non-digit is stripped before formatting; for example "Rp 12.500" becomes
            // "12500". A value with no digits becomes an empty string.
            String cashback = session.getCashback().replaceAll("[^0-9]","");
            jmlCashback.setText(CurrencyFormatter.formatAmountString(cashback));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, goes back.
        onBackPressed();
        return true;
    }
}
