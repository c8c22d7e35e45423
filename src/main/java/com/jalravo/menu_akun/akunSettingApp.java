package com.jalravo.menu_akun;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.R;
import com.jalravo.menu_akun.nomorTerdaftar.mainNomorTerdaftar;
import com.jalravo.menu_akun.referal.mainReferral;
import com.jalravo.utils.UserSessionHelper;

import app.network.ApiClient2;

/**
 * Account settings, opened from the settings row and from the profile picture, name and id of the
 * account tab. Shows the account name and id and leads to the profile (receipt note), PIN change,
 * registered-number and referral screens of this package, opens the balance-limit sheet, and switches the
 * fingerprint for unlocking the app and for confirming transactions.
 */
public class akunSettingApp extends AppCompatActivity implements View.OnClickListener {

    /**
     * True while the balance sheet (BottomSheatWebview) is showing, so it is not opened twice;
     * the sheet clears it when it is dismissed.
     */
    public static boolean balanceDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Pengaturan");

        UserSessionHelper session = new UserSessionHelper(this);
        TextView nameText = (TextView) findViewById(R.id.settingNama);
        TextView idText = (TextView) findViewById(R.id.settingIdReseller);
        nameText.setText(session.getNama());
        idText.setText(session.getAcUpper());

        RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.settingProfile);
        RelativeLayout pinLayout = (RelativeLayout) findViewById(R.id.settingGantiPin);
        RelativeLayout nomorLayout = (RelativeLayout) findViewById(R.id.settingNomorTerdaftar);
        RelativeLayout referralLayout = (RelativeLayout) findViewById(R.id.settingReferral);
        RelativeLayout balanceLayout = (RelativeLayout) findViewById(R.id.settingBatasSaldo);
        balanceLayout.setOnClickListener(this);
        profileLayout.setOnClickListener(this);
        pinLayout.setOnClickListener(this);
        nomorLayout.setOnClickListener(this);
        referralLayout.setOnClickListener(this);

        // Fingerprint: unlocking the app (read by kunciAppNew) and confirming a transaction (kirim, ValidasiTransaksi).
        CompoundButton kunciSwitch = (CompoundButton) findViewById(R.id.settingKunciSidikJari);
        CompoundButton transaksiSwitch = (CompoundButton) findViewById(R.id.settingTransaksiSidikJari);
        kunciSwitch.setChecked(session.isKunciSidikJari());
        transaksiSwitch.setChecked(session.isTransaksiSidikJari());
        kunciSwitch.setOnCheckedChangeListener((button, checked) -> session.saveKunciSidikJari(checked));
        transaksiSwitch.setOnCheckedChangeListener((button, checked) -> session.saveTransaksiSidikJari(checked));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = null;
        if (id == R.id.settingProfile) {
            intent = new Intent(this, editProfile.class);
        } else if (id == R.id.settingGantiPin) {
            intent = new Intent(this, akunGantiPin.class);
        } else if (id == R.id.settingNomorTerdaftar) {
            intent = new Intent(this, mainNomorTerdaftar.class);
        } else if (id == R.id.settingReferral) {
            intent = new Intent(this, mainReferral.class);
        } else if (id == R.id.settingBatasSaldo && !balanceDialogShown) {
            balanceDialogShown = true;
            new BottomSheatWebview(System.getProperty(ApiClient2.BASE_URL_PROPERTY, "https://webapp.example/apps/webview/")
                    + "setting-limit-saldo.html").show(getSupportFragmentManager(), "BottomSheatWebview");
        }
        if (intent != null) startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
