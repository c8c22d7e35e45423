/*
 * Shows the detail screen for one transaction-history entry, which arrives in the launching Intent
 * as a serialized DataHistory. onCreate registers a local broadcast receiver and inflates the
 * layout. It then runs loadData, bindViews and populateViews in that order, because each step
 * reads what the one before it set. The entry's AksiButton flags decide whether each action
 * (reprocess, favorite, schedule, print) runs or shows a Snackbar instead. The receiver refreshes
 * the displayed selling price when a new total is broadcast, and onDestroy unregisters it.
 */
package com.jalravo.menu_historitrx;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.jalravo.menu_historitrx.model.AksiButton;
import com.jalravo.menu_historitrx.model.DataHistory;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.printBluetooth.MainStruk;
import com.jalravo.produk_menu_grid.data.PindahMenu;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.IndonesianDateUtils;
import com.jalravo.utils.MenuFinder;
import com.jalravo.utils.NumberValidator;
import com.jalravo.utils.ShortcutLauncher;
import com.jalravo.utils.UrlOpener;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.SaveFavoriteDialog;

import transaction.OperatorLookup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ResourceIds;

import org.json.JSONArray;

public class detailHistoryTransaksi extends AppCompatActivity {

    TextView statusText, priceText, namaProdukText, kodeProdukText, dateText, totalText, tujuanText, catatanText, nominalText;
    ImageView favoritIcon, scheduleIcon, printIcon, shareIcon, statusIcon;
    RelativeLayout reprocessLayout, hargaJualLayout, cetakLayout;
    LinearLayout favoritLayout, scheduleLayout,extraContainer, rootLayout;
    DataHistory historyData;
    /**
     * loadData copies these values out of historyData, and populateViews and the click handlers
     * read them, so loadData must run first. formatKey is kodeProduk and tujuan joined by a dot.
     */
    String tanggal, kodeProduk, status, tujuan, kodeTransaksi, kodeTransaksiCopy, cetakStatus, harga, hargaJual, totalHarga, catatan, namaProduk, formatKey,menuName,totalFormatted,infoText,infoLabel;
    public ProgressDialog progressDialog;
    Context appContext;
    OperatorLookup priceCalculator;

    String updatedValue;
    /**
     * updateReceiver resets these to null each time a new total arrives.
     */
    String pendingValue = null,pendingTotal = null;
    JSONArray pendingList = null;
    // =========================
    // RECEIVER UNTUK PEMBARUAN TOTAL HARGA JUAL
    // =========================
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The extras are read under the exact keys "value" and "total". The total is formatted
            // as rupiah into the selling-price field, and the value is kept in updatedValue.
            updatedValue = intent.getStringExtra("value");
            String updatedTotal = intent.getStringExtra("total");

            nominalText.setText(CurrencyFormatter.formatRupiah(updatedTotal));

            pendingList = null;
            pendingValue = null;

            pendingTotal = null;
        }
    };

    AksiButton aksiButton;

    /**
     * Every action flag starts true. An action stays available if the entry has no AksiButton, or
     * if reading it throws before that flag is assigned. The click handlers check these same
     * flags.
     */
    boolean prosesUlangEnabled = true,bagikanEnabled = true,cetakEnabled = true,simpanPdfEnabled = true,terjadwalEnabled = true,buktiBayarEnabled = true,favoritEnabled = true,hiddenEditHargaJual = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is registered before the layout exists and is matched by the unregister call in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updateReceiver,
                new IntentFilter(AppConstants.UPDATE_LIST_HISTORI_TRX_ACTION)
        );

        setContentView(LayoutIds.activity_detail_history);
        // Order matters here: loadData fills the fields, bindViews needs setContentView to have
        // run, and populateViews needs both.
        loadData();
        bindViews();
        populateViews();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        this.setTitle("Detail Transaksi");

        reprocessLayout.setOnClickListener(this::onReprocessClick);
        favoritLayout.setOnClickListener(this::onFavoritClick);
        scheduleLayout.setOnClickListener(this::onScheduleClick);
        // The flags are overwritten only when the entry carries an AksiButton. Without one,
        // hiddenEditHargaJual is never applied and the selling-price row keeps its default
        // clickability.
        if(aksiButton != null) {
            // One try covers all the getters. An exception part-way through leaves the remaining
            // flags at true and skips the styling that follows.
            try {
                prosesUlangEnabled = historyData.getAksiButton().getIsProsesUlang();
                bagikanEnabled = historyData.getAksiButton().getIsBagikan();
                cetakEnabled = historyData.getAksiButton().getIsCetak();
                simpanPdfEnabled = historyData.getAksiButton().getIsSimpanPDF();
                terjadwalEnabled = historyData.getAksiButton().getIsSimpanTerjadwal();
                buktiBayarEnabled = historyData.getAksiButton().getIsLihatBuktiBayar();
                favoritEnabled = historyData.getAksiButton().getIsSimpanFavorit();
                // This flag has its own try, so a failure reading it does not stop the action
                // styling below.
                try {
                    hiddenEditHargaJual = historyData.getAksiButton().getHiddenEditHargaJual();
                    if (hiddenEditHargaJual) {
                        hargaJualLayout.setClickable(false);
                    }
                }catch (Exception e){
                    // diabaikan
                }
                // A disabled action is only tinted, and only on API 21 and up. Its listener stays
                // attached, and the handler shows the Snackbar instead.
                if(prosesUlangEnabled){
                    reprocessLayout.setEnabled(true);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
                        reprocessLayout.setBackgroundTintList(getResources().getColorStateList(ColorIds.disabled_background));
                    }
                }

                if(terjadwalEnabled){
                    scheduleLayout.setEnabled(true);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
                        scheduleIcon.setColorFilter(getResources().getColor(ColorIds.disabled_icon));
                    }
                }

                if(cetakEnabled){
                    cetakLayout.setEnabled(true);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
                        printIcon.setBackgroundTintList(getResources().getColorStateList(ColorIds.disabled_print_tint));
                    }
                }

                if(favoritEnabled){
                    favoritLayout.setEnabled(true);
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop
                        favoritIcon.setColorFilter(getResources().getColor(ColorIds.disabled_icon));
                    }
                }
            } catch (Exception e) {
                // diabaikan
            }
        }
        // The print listener is attached after the flag block; onPrintClick itself checks
        // cetakEnabled.
        cetakLayout.setOnClickListener(this::onPrintClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissProgress also releases the ProgressDialog that bindViews created.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        dismissProgress();
    }

    /**
     * This needs menuName to be non-null. It looks up a PindahMenu for the product code and
     * launches it with the product code and destination. A successful launch returns early. If the
     * launcher throws, control falls through to the generic failure toast. If no menu is found,
     * the "format tidak ditemukan" toast is shown.
     */
    private void reprocessTransaction(String productCode, String destination) {
        if (menuName != null) {
            MenuFinder finder = new MenuFinder();
            PindahMenu foundMenu = finder.findMenu(productCode, this);
            if (foundMenu != null) {
                try {
                    ShortcutLauncher launcher = new ShortcutLauncher();
                    launcher.launchShortcut(foundMenu, productCode, destination, this);
                    return;
                } catch (Exception e) {
                    // fallback below
                }
                Toast.makeText(this, "Tidak dapat memproses transaksi", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Tidak dapat diproses, format tidak ditemukan", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Produk tidak dapat diproses ulang", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reference is nulled after dismissing, so a second call does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void onReprocessClick(View v) {
        if(prosesUlangEnabled){
            reprocessTransaction(kodeProduk, tujuan);
        }else{
            showUnavailable("Proses Ulang");
        }
    }

    private void onFavoritClick(View v) {
        if(favoritEnabled){
            showFavoritDialog(formatKey, kodeProduk, tujuan);
        }else{
            showUnavailable("Simpan Favorit");
        }
    }

    /**
     * Builds the name shown on the schedule screen, and product code "kirim" is refused outright.
     * For menu "pulsa" the name is the operator found for tujuan plus " Rp " plus namaProduk, so
     * operator X and namaProduk "10000" give "X Rp 10000". Other menus use namaProduk as is. A
     * purely numeric name is replaced by menuName. A null name or "menu lain" ends in the error
     * toast.
     */
    private void onScheduleClick(View v) {
        if(terjadwalEnabled){
            String displayName;
            if (kodeProduk.equalsIgnoreCase("kirim")) {
                displayName = "Tidak dapat disimpan";
            } else {
                String menuType = historyData.getNamaMenu();
                if (menuType != null && menuType.equalsIgnoreCase("pulsa")) {
                    displayName = priceCalculator.getOperatorName(tujuan) + " Rp " + namaProduk;
                } else {
                    displayName = namaProduk;
                }
                if (NumberValidator.isNumeric(displayName)) displayName = menuName;
                if (displayName != null && !displayName.equalsIgnoreCase("menu lain")) {
                    // The schedule format is formatKey with ".[pin]" appended, so product "ABC"
                    // and destination "123" give "ABC.123.[pin]".
                    openSchedule(formatKey + ".[pin]", displayName);
                    return;
                }
                displayName = "Terjadi kesalahan";
            }
            Toast.makeText(this, displayName, Toast.LENGTH_SHORT).show();
        }else{
            showUnavailable("Terjadwal");
        }
    }

    private void onPrintClick(View v) {
        if(cetakEnabled){
            // MainStruk receives these values under the short keys "kd", "tjn", "ctk", "sts" and
            // "kd_p", plus the AksiButton under "aksiButton", so the receiving screen must read
            // the same keys.
            Intent printIntent = new Intent(this, MainStruk.class);
            printIntent.putExtra("kd", kodeTransaksi);
            printIntent.putExtra("tjn", tujuan);
            printIntent.putExtra("ctk", cetakStatus);
            printIntent.putExtra("sts", status);
            printIntent.putExtra("aksiButton", aksiButton);
            printIntent.putExtra("kd_p", kodeProduk);
            startActivity(printIntent);
        }else{
            showUnavailable("Cetak");
        }
    }

    /**
     * All four action handlers call this when their flag is false. The message is the action name
     * followed by a fixed suffix, and the "Tutup" action closes the Snackbar.
     */
    public void showUnavailable(String menuName) {
        Snackbar snackbar = Snackbar.make(rootLayout, menuName + " tidak bisa digunakan untuk transaksi ini", Snackbar.LENGTH_LONG);
        snackbar.setAction("Tutup", v -> dismissSnackbar(snackbar, v));
        snackbar.show();
    }

    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    private void showFavoritDialog(String formatKey, String kodeProduk, String tujuan) {
        SaveFavoriteDialog favoriteDialog = new SaveFavoriteDialog(this, null, formatKey, kodeProduk, menuName, tujuan, "");
        // The title bar is removed before the dialog is shown.
        favoriteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        favoriteDialog.show();
    }

    private void openSchedule(String format, String displayName) {
        Intent scheduleIntent = new Intent(this, aksiShedule.class);
        scheduleIntent.putExtra("format", format);
        scheduleIntent.putExtra("namaProduk", displayName);
        startActivity(scheduleIntent);
    }
    /**
     * Fills every field from the values loadData copied, colours the status, then appends one view
     * per extra entry of the history item to extraContainer.
     */
    void populateViews() {
        if (!cetakStatus.equalsIgnoreCase("on")) {
            nominalText.setText("Rp 0");
        }

        // The checks run in this order on the lower-cased status, so a status containing both
        // "gagal" and "sukses" shows as failed. "diproses" and any unmatched status share the
        // success colour with the pending icon.
        if (status.toLowerCase().contains("gagal") || status.toLowerCase().contains("gangguan")) {
            statusText.setTextColor(getResources().getColor(ColorIds.status_failed));
            statusIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_status_failed));
        } else if (status.toLowerCase().contains("sukses")) {
            statusText.setTextColor(getResources().getColor(ColorIds.status_success));
            statusIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_status_success));
        } else if (status.toLowerCase().contains("diproses")) {
            statusText.setTextColor(getResources().getColor(ColorIds.status_success));
            statusIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_status_pending));
        } else {
            statusText.setTextColor(getResources().getColor(ColorIds.status_success));
            statusIcon.setImageDrawable(getResources().getDrawable(DrawableRes.ic_status_pending));
        }
        totalText.setText(totalFormatted);
        kodeProdukText.setText(kodeProduk);
        tujuanText.setText(tujuan);
        statusText.setText(status);
        priceText.setText(CurrencyFormatter.formatRupiah(harga));
        namaProdukText.setText(namaProduk);
        dateText.setText(IndonesianDateUtils.expandMonthName(tanggal));
        catatanText.setText(catatan);
        // loadData sets catatan to an empty string, so the note shows "-".
        if (catatan.equalsIgnoreCase("")) {
            catatanText.setText("-");
        }
        // Because this is set last, it replaces any earlier text in nominalText. A null hargaJual
        // leaves the field blank.
        nominalText.setText(hargaJual != null ? CurrencyFormatter.formatRupiah(hargaJual) : "");

        // Any exception while building rows stops the loop. Rows already added stay on screen, and
        // the fields set above are unaffected.
        try {

            // The JSONArray is used only for its length. Each row's type, title and value are read
            // from the list itself.
            JSONArray items = new JSONArray(historyData.getListTambahan());

            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Rows are inflated without a parent, so their root layout parameters from XML are not
            // applied and the container's defaults are used instead.
            for (int i = 0; i < items.length(); i++) {
                String tipe = historyData.getListTambahan().get(i).getTipe();
                String title = historyData.getListTambahan().get(i).getTitle();
                String nilai = historyData.getListTambahan().get(i).getValue();
                historyData.getListTambahan().get(i).getValue();

                View row;

                if (tipe.equalsIgnoreCase("button")) {
                    row = inflater.inflate(LayoutIds.item_tambahan_button, null);
                    Button btn = row.findViewById(ResourceIds.button_action);
                    btn.setText(title);

                    extraContainer.addView(row);

                } else if (tipe.equalsIgnoreCase("button_link")) {
                    row = inflater.inflate(LayoutIds.item_tambahan_button, null);
                    Button btn = row.findViewById(ResourceIds.button_action);
                    btn.setText(title);

                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (nilai.startsWith("http://") || nilai.startsWith("https://")) {
                                UrlOpener.openUrl(nilai,detailHistoryTransaksi.this);
                            }
                        }
                    });
                    extraContainer.addView(row);
                } else {
                    row = inflater.inflate(LayoutIds.item_tambahan_text, null);
                    TextView textTitle = row.findViewById(ResourceIds.text_title);
                    TextView textValue = row.findViewById(ResourceIds.text_value);
                    textTitle.setText(title);
                    textValue.setText(nilai);
                    extraContainer.addView(row);
                }
            }

        } catch (Exception e) {
            // diabaikan
        }

    }

    /**
     * This requires the "DataHistory" serializable extra and copies its fields out. cetakStatus is
     * fixed to "on" and catatan to an empty string. The price calculator is created first because
     * difference() below needs it.
     */
    void loadData() {
        appContext = getApplicationContext();
        initPriceCalculator(appContext);
        historyData = (DataHistory) getIntent().getSerializableExtra("DataHistory");
        aksiButton = historyData.getAksiButton();
        kodeTransaksiCopy = historyData.getKodeTransaksi();
        kodeTransaksi = historyData.getKodeTransaksi();
        tujuan = historyData.getTujuan();
        status = historyData.getStatus();
        cetakStatus = "on";
        harga = historyData.getHarga();
        namaProduk = historyData.getNamaProduk();
        tanggal = historyData.getTgl();
        kodeProduk = historyData.getKodeProduk();
        catatan = "";
        hargaJual = historyData.getHargaJual();
        menuName = historyData.getNamaMenu();
        // Menus "ppob" and "transfer_saldo" label the editable amount as a bank admin fee; any
        // other menu labels it as the product's selling price.
        if(menuName.equalsIgnoreCase("ppob") || menuName.equalsIgnoreCase("transfer_saldo")){
            infoText = "Mengubah admin bank akan mempengaruhi total bayar yang tertera pada struk saat di cetak";
            infoLabel = "Admin bank";
        }else{
            infoText = "Harga jual produk "+namaProduk;
            infoLabel = "Harga Jual";
        }
        // The difference of harga and hargaJual is turned into a string, formatted as rupiah, and
        // shown by populateViews as the total.
        totalHarga = ""+priceCalculator.difference(harga, hargaJual);
        totalFormatted = CurrencyFormatter.formatRupiah(totalHarga);
        formatKey = kodeProduk + "." + tujuan;
    }

    void bindViews() {
        cetakLayout = findViewById(ResourceIds.layout_cetak);
        rootLayout = findViewById(ResourceIds.root_layout);
        tujuanText = findViewById(ResourceIds.text_tujuan);
        extraContainer = findViewById(ResourceIds.container_tambahan);
        kodeProdukText = findViewById(ResourceIds.text_kode_produk);
        statusText = findViewById(ResourceIds.text_status);
        priceText = findViewById(ResourceIds.text_harga);
        nominalText = findViewById(ResourceIds.text_harga_jual);
        totalText = findViewById(ResourceIds.text_total);
        namaProdukText = findViewById(ResourceIds.text_nama_produk);
        dateText = findViewById(ResourceIds.text_tanggal);
        catatanText = findViewById(ResourceIds.text_catatan);

        scheduleLayout = findViewById(ResourceIds.layout_terjadwal);
        // This is bound before populateViews inflates extra rows that reuse this id, so it
        // resolves to the layout's own view.
        reprocessLayout = findViewById(ResourceIds.button_action);
        favoritLayout = findViewById(ResourceIds.layout_favorit);

        statusIcon = findViewById(ResourceIds.icon_status);
        favoritIcon = findViewById(ResourceIds.icon_favorit);
        scheduleIcon = findViewById(ResourceIds.icon_terjadwal);
        printIcon = findViewById(ResourceIds.icon_cetak);
        shareIcon = findViewById(ResourceIds.icon_bagikan);
        hargaJualLayout = findViewById(ResourceIds.layout_harga_jual);

        // The dialog is created but not shown here; onDestroy dismisses it through
        // dismissProgress.
        progressDialog = new ProgressDialog(this);
    }

    void initPriceCalculator(Context context) {
        priceCalculator = new OperatorLookup(context);
    }

    /**
     * Every menu item, including the Up arrow enabled in onCreate, acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
