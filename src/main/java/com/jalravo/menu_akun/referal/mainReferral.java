/*
 * Shows the signed-in user's referral code from the session and offers two actions on it. One
 * copies the code to the clipboard and shows a centred confirmation toast. The other builds a
 * download link from the code and shares it through the system share chooser. Any menu item,
 * including the action bar's back arrow, returns to the previous screen.
 */
package com.jalravo.menu_akun.referal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.R;

public class mainReferral extends AppCompatActivity {

    private void shareReferral(String refc) {
        // The code is inserted as-is as a path segment between a fixed prefix and a trailing
        // slash, with no encoding.
        String linkCode = "https://downloads.example/GetApp/" + refc + "/";
        Intent kirim = new Intent(Intent.ACTION_SEND);
        kirim.setType("text/plain");
        kirim.putExtra(Intent.EXTRA_TEXT, "Mau isi pulsa, paket data, bayar tagihan telepon dan ppob ? Tinggal klik untuk ponsel cerdas Anda. Unduh sekarang dari "+ linkCode);
        startActivity(Intent.createChooser(kirim, "Bagikan Referral"));
    }

    public void copyReferralCode(TextView codeReff) {
        // Reads the text currently displayed rather than the session value, so the copied text
        // matches what the user sees.
        String code = codeReff.getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", code);
        clipboard.setPrimaryClip(clip);
        Toast toast = Toast.makeText(mainReferral.this, "disalin", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Referral Member");
        setContentView(R.layout.activity_main__ref);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView referralCode = findViewById(R.id.tv_referral_code);
        TextView tvCopy = findViewById(R.id.text_copy);
        RelativeLayout rlBagikan = findViewById(R.id.rl_bagikan);
        TextView tvReferralInfo = findViewById(R.id.tv_info_front);
        TextView tvDescInfoFront = findViewById(R.id.tv_desc_info_front);
        TextView tvTxtCopy = findViewById(R.id.tv_referral_code);

        UserSessionHelper session = new UserSessionHelper(this);
        // This one TextView is the source for both the copy and the share actions below.
        referralCode.setText(session.getReferal());

        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyReferralCode(referralCode);
            }
        });

        rlBagikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareReferral(referralCode.getText().toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item is treated as back navigation and marked handled by returning true.
        mainReferral.this.onBackPressed();
        return true;
    }
}
