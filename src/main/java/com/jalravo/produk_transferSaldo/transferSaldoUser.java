/*
 * Runs a balance-transfer purchase screen: it fetches a product catalog from the server, caches it
 * per menu title, and narrows it to one operator's products by matching the first four characters
 * of the typed phone number. Selecting a product in the spinner copies its codes and amount into
 * fields. The submit and check buttons later read those fields to build a dot-separated
 * transaction message, start the kirim activity, and log the transaction in the local database. A
 * voucher check can run through a remote call and sets the static voucherApplied flag, which the
 * next startTransaction clears. A custom amount comes back as a local broadcast registered in
 * onCreate and unregistered in onDestroy; it rewrites the selected spinner item in place.
 */
package com.jalravo.produk_transferSaldo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.kirim;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.InfoDialog;
import app.dialog.NominalInputDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.permission.PermissionRationaleDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;
import app.resources2.ResourceIds;

import app.history2.HistoryAdapter;
import app.network.ApiClient2;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.order.LocalStore;
import app.order.OrderHolder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import suggestion.SuggestionAdapter;

/**
 * The activity is its own spinner selection listener; onCreate attaches it to the product spinner,
 * so every selection runs onItemSelected below.
 */
public class transferSaldoUser extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    Spinner productSpinner;
    Button submitButton;
    UserSessionHelper session;
    String keterangan;
    MessageTemplate messageTemplate;
    private LocalStore localStore;

    private OrderHolder orderHolder;
    /**
     * status first holds the shortcut "operator" extra and is later overwritten by each selected
     * product's status; cachedJson is the catalog text that buildProductList parses; formatTrx is
     * the server's message format that decides whether the order template replaces the default
     * message.
     */
    String status, menuTitle = null, cachedJson, pageTitle = null, formatTrx;
    HistoryAdapter adapter;
    EditText phoneField, pinField;
    /**
     * kodeTrx, nominal, harga and kodeProduk are written only in onItemSelected and the
     * custom-amount receiver; the submit button sends kodeTrx, while the check button sends
     * kodeProduk, which holds the product's kodeCek.
     */
    String kodeTrx, nominal, harga, kodeProduk, kodeCek;
    /**
     * Holds the products currently shown in the spinner; onItemSelected compares its size with the
     * selected position to detect the last item, which is the custom-amount entry.
     */
    ArrayList productList = new ArrayList();
   private RelativeLayout voucherLayout;
   private ImageView voucherIcon;
    // string for shortcut dialog
    boolean isShortcut;
    String targetNumber, productCode;
    /**
     * Added to a custom amount in the receiver to form the displayed price; with fee 0, an amount
     * of 25000 is shown as formatRupiah("25000").
     */
    int fee;

    CardView suggestionCard;

    ArrayList suggestions = new ArrayList();
    DatabaseHelper databaseHelper;
    /**
     * When true, the phone watcher filters suggestions; a suggestion click sets it false so the
     * setText it triggers does not reopen the list, and the watcher resets it to true afterwards.
     */
    boolean skipFilter = true;
    /**
     * Static, so it is shared across instances of this screen; a successful promo check sets it,
     * the submit button then appends "#" plus the voucher code, and startTransaction clears it.
     */
    static boolean voucherApplied;
    private ImageView contactButton;
    ListView suggestionList;
    String groupMenu = null;

    /**
     * Bound to the phone field at the end of onCreate; its checked state and static debt cache
     * decide the hutang_status extra sent with a transaction.
     */
    DebtPaymentView hutang_view = new DebtPaymentView();
    TextView voucherCodeView, voucherMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // Registered before the layout exists; the receiver touches productSpinner and adapter,
       // which are set only once showProducts has run, and any failure inside it is swallowed.
       LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(AppConstants.TRANSFER_SALDO_CUSTOM_NOMINAL));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        session = new UserSessionHelper(getApplicationContext());
        databaseHelper = new DatabaseHelper(getApplicationContext());
        // The "judul" extra does three jobs: it is the screen title, the cache file key, and the
        // source of the API action in loadMenuData.
        pageTitle = getIntent().getStringExtra("judul");
        setTitle(pageTitle);
        setContentView(LayoutIds.activity_transfer_saldo);
        submitButton = (Button) findViewById(ResourceIds.btn_submit);
       Button checkButton = (Button) findViewById(ResourceIds.btn_check);
        pinField = (EditText) findViewById(ResourceIds.input_pin);
        phoneField = (EditText) findViewById(ResourceIds.input_phone);
        productSpinner = (Spinner) findViewById(ResourceIds.spinner_product);
        productSpinner.setOnItemSelectedListener(this);
        voucherLayout = (RelativeLayout) findViewById(ResourceIds.layout_voucher_status);
        voucherIcon = (ImageView) findViewById(ResourceIds.icon_voucher);

        menuTitle = getIntent().getStringExtra("judul");
        //cek cache
        cachedJson = CacheFiles.readFile(transferSaldoUser.this, menuTitle);
       // With a cached catalog the list is parsed immediately and the server is asked again only
       // once the cooldown check passes; with no cache the catalog is always fetched.
       if (CacheFiles.readFile(transferSaldoUser.this, menuTitle) != null) {
            cachedJson = CacheFiles.readFile(transferSaldoUser.this, menuTitle);
            productList = buildProductList(cachedJson);
            if (CooldownChecker.isCooldownElapsed(getApplicationContext(), menuTitle, 10)) {
                loadMenuData();
            }
        } else {
            loadMenuData();
        }

        // localStore and orderHolder are used by both button listeners, so they must exist before
        // any click can happen; creating them here in onCreate guarantees that.
        initStores();

        menuTitle = getIntent().getStringExtra("judul");
        // The extra key is read as spelled here, so a caller must use exactly the same key for
        // shortcut mode to turn on.
        isShortcut = getIntent().getBooleanExtra("isSrotcut", false);
        new StringBuilder().append(isShortcut).append("*");

        if (isShortcut) {
            status = getIntent().getStringExtra("operator");
            targetNumber = getIntent().getStringExtra("tujuan");
            productCode = getIntent().getStringExtra("kode");
            new StringBuilder().append(productCode).append("*");
            new StringBuilder().append(targetNumber).append("*");
        }

        if (isShortcut) {
            phoneField.setText(targetNumber);
            // Filters by the first four characters of the number. A number shorter than four gives
            // an empty prefix, which makes buildProductList throw internally and yields an empty
            // spinner. On a first run with no cache, handleMenu repeats this prefill once the
            // catalog arrives.
            String prefix = targetNumber.length() >= 4 ? targetNumber.substring(0, 4) : "";
            showProducts(prefix);
            pinField.requestFocus();
        }

        contactButton = findViewById(ResourceIds.btn_contact);
        // Without the contacts permission, the system permission request and the rationale sheet
        // are shown together. With it, the phone picker opens with request code 1, and
        // onActivityResult handles the picked contact.
        contactButton.setOnClickListener(view -> {
            if (!hasContactsPermission()) {
                requestContactsPermission();
                PermissionRationaleDialog dialog = new PermissionRationaleDialog(
                        "Aplikasi ini membutuhkan izin",
                        "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data tujuan transaksi",
                        transferSaldoUser.this
                );
                if (getFragmentManager() != null) {
                    dialog.show(getSupportFragmentManager(), "bottomSheatGlobal");
                }
            } else {
                try {
                    Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, uri);
                    startActivityForResult(contactPickerIntent, 1);
                } catch (Exception e) {
                    Toast.makeText(getApplication(), "Ups :(", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Past destination numbers are loaded from the database for this screen's title and feed
        // the suggestion list under the phone field.
        suggestions = databaseHelper.getSuggestions(getTitle().toString());

        suggestionList = (ListView) findViewById(ResourceIds.list_suggestion);
        suggestionCard = (CardView) findViewById(ResourceIds.card_suggestion);

       SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, suggestions);
        suggestionList.setAdapter(suggestionAdapter);

        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (skipFilter) {
                        // Suggestions are filtered only from four characters on; the listener's
                        // result count decides whether the card shows and sizes the list to that
                        // many rows, and zero hides it.
                        if (s.toString().length() >= 4) {
                            suggestionAdapter.getFilter().filter(s.toString());

                            suggestionAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                                @Override
                                public void onFilterComplete(int count) {
                                    if (count > 0) {
                                        suggestionList.setVisibility(View.VISIBLE);
                                        suggestionCard.setVisibility(View.VISIBLE);
                                        try {
                                            ListViewHeightUtils.sizeListViewToContent(suggestionList, count);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        suggestionList.setVisibility(View.GONE);
                                        suggestionCard.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            suggestionList.setVisibility(View.GONE);
                            suggestionCard.setVisibility(View.GONE);
                        }
                    }
                    // Resetting here restores filtering for the next keystroke after a suggestion
                    // click has suppressed it once.
                    skipFilter = true;
                } catch (Exception e) {

                }
                try {
                    String angka = s.toString();
                    // The product list is rebuilt and a new adapter is set on every text change,
                    // so with fewer than four characters the spinner becomes empty.
                    showProducts(angka);
                } catch (Exception e) {
                }

                skipFilter = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Must be cleared before setText, because setText runs the watcher
                    // synchronously and this stops the suggestions from reopening for the chosen
                    // number; products are still rebuilt for it.
                    skipFilter = false;
                    TextView textView = (TextView) view.findViewById(ResourceIds.text_suggestion_number);
                    phoneField.setText(textView.getText());
                    phoneField.setSelection(textView.getText().length());
                    suggestionList.setVisibility(View.GONE);
                    suggestionCard.setVisibility(View.GONE);

                } catch (Exception e) {
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default message is code.number.amount. For example, kodeTrx "X", number
                // "0812" and nominal "10000" give "X.0812.10000"; with PIN "1234" it is sent as
                // "X.0812.10000.1234", and with a voucher applied as "X.0812.10000.1234#CODE".
                String
                        pin = pinField.getText().toString(),
                        tujuan = phoneField.getText().toString(),
                        kode = kodeTrx,
                        nomin = nominal,
                        voucher = voucherCodeView.getText().toString(),
                        pesan = kode + "." + tujuan + "." + nomin;

                // The order template is filled before validation; its full message replaces the
                // default only when isFilled reports that formatTrx has been satisfied.
                localStore.fill(orderHolder, formatTrx, tujuan, kodeTrx);
                orderHolder.setNominal(nomin);
                messageTemplate = orderHolder.getTemplate();
                if (messageTemplate.isFilled(formatTrx)) {
                    pesan = messageTemplate.getFullMessage();
                }

                // A null nominal means no product has been selected yet. The logged message
                // excludes the PIN and the voucher because only pesan is passed to
                // saveTransaction.
                if (tujuan.length() > 0 && nomin != null && nomin.length() > 0 && pin.length() > 0) {
                    startTransaction(voucherApplied ? pesan + "." + pin + "#" + voucher : pesan + "." + pin);
                    saveTransaction(pesan, tujuan, getTitle().toString(), "!favorit, proses");
                } else {
                    Dialog infoTransaksi=null;
                    // A missing PIN takes precedence: it gets its own message even when other
                    // fields are also empty.
                    if (pin.length() < 1) {
                        infoTransaksi = new InfoDialog(transferSaldoUser.this, "Masukkan pin transaksi anda", "Upss");
                    } else {
                        infoTransaksi = new InfoDialog(transferSaldoUser.this, "Mohon data dilengkapi", "Upss");
                    }
                    infoTransaksi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoTransaksi.show();
                }
            }
        });

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check request uses kodeProduk (the product's kodeCek) instead of kodeTrx and
                // sends no amount in its default message, giving code.number.
                String pin = pinField.getText().toString(),
                        tujuan = phoneField.getText().toString(),
                        pesan = kodeProduk + "." + tujuan,
                        nomin = nominal;

                if (tujuan.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Nomor HP tidak boleh kosong", Toast.LENGTH_LONG).show();
                } else if (pin.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Pin Transaksi tidak boleh kosong", Toast.LENGTH_LONG).show();
                } else {
                    localStore.fill(orderHolder, formatTrx, tujuan, kodeProduk);
                    orderHolder.setNominal(nomin);
                    messageTemplate = orderHolder.getTemplate();
                    if (messageTemplate.isFilled(formatTrx)) {
                        pesan = messageTemplate.getFullMessage();
                    }
                    // The message gets a prefix of one more than the count of stored matching
                    // transactions; with 2 stored it becomes "3." + pesan + "." + pin. countOrders
                    // returns 0 on a database error, which gives prefix 1. The log entry keeps the
                    // unprefixed message.
                    int newId = countOrders(pesan) + 1;
                    String format = newId > 0 ? newId + "." + pesan : pesan;
                    startTransaction(format + "." + pin);
                    saveTransaction(pesan, tujuan, "Cek " + getTitle().toString(), "!favorit, proses");
                }
            }
        });
        SwitchCompat switchPin = findViewById(ResourceIds.switch_pin);
        voucherCodeView = findViewById(ResourceIds.voucher_code);
        voucherMessageView = findViewById(ResourceIds.text_voucher_message);
       RelativeLayout vouherLayout = findViewById(ResourceIds.layout_voucher);
        // The voucher dialog opens only once a number is typed and a product is selected, because
        // the promo check needs both the target and the product code.
        vouherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nomor = phoneField.getText().toString();
                if (nomor.length() > 0 && kodeTrx != null && kodeTrx.length() > 0) {
                    new PromoDialog().showPromoInput(transferSaldoUser.this, nomor, kodeTrx);
                } else {
                    Dialog infoTransaksi = new InfoDialog(transferSaldoUser.this, "Mohon data dilengkapi", "Upss");
                    infoTransaksi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoTransaksi.show();
                }
            }
        });

        // The session decides whether the voucher entry is offered at all.
        if (session.isHidenVoucher()) {
            vouherLayout.setVisibility(View.GONE);
        } else {
            vouherLayout.setVisibility(View.VISIBLE);
        }

        // When launched with a voucher, the check runs 700 ms later. kodeTrx is read when the
        // runnable fires, so it is whatever onItemSelected has set by then, and the target number
        // is sent as an empty string.
        if (getIntent().getBooleanExtra("isVoucher", false)) {
            try {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Validasi kode promo");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        vouherLayout.setVisibility(View.VISIBLE);
                        String voucher = getIntent().getStringExtra("voucher");
                        new PromoDialog().applyPromo(transferSaldoUser.this, kodeTrx, voucher);
                    }
                }, 700);
            } catch (Exception e) {
                vouherLayout.setVisibility(View.VISIBLE);
            }
        }

        try {
            // With no stored PIN, app-PIN-entry mode is switched on. A stored PIN is filled in and
            // locked only when that mode is off; every other case, including any exception, falls
            // back to manual entry with the switch checked.
            if (session.getEnip() == null) {
                session.setEnipStatus(true);
            }
            if (session.isEnipAplikasi() == false && session.getEnip() != null) {
                pinField.setEnabled(false);
                pinField.setFocusable(false);
                pinField.setText(session.getEnip());
                pinField.setVisibility(View.VISIBLE);
            } else {
                pinField.setText("");
                pinField.setVisibility(View.VISIBLE);
                switchPin.setChecked(true);
            }
        } catch (Exception e) {
            pinField.setText("");
            pinField.setVisibility(View.VISIBLE);
            switchPin.setChecked(true);

        }

        switchPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Either direction requires at least three characters in the field, otherwise the
                // too-short message appears and the switch is forced back to checked. Checked
                // clears the stored PIN and unlocks the field; unchecked saves the current text as
                // the PIN and locks the field.
                if (pinField.getText().toString().length() > 2) {
                    if (b) {
                        pinField.setClickable(true);
                        pinField.setFocusableInTouchMode(true);
                        pinField.setEnabled(true);
                        pinField.setFocusable(true);
                        pinField.setVisibility(View.VISIBLE);
                        pinField.setText("");
                        session.setEnipStatus(true);
                        session.saveEnip("");
                        switchPin.setEnabled(true);
                    } else {
                        pinField.setEnabled(false);
                        pinField.setFocusable(false);
                        showInfo("on");
                        pinField.setVisibility(View.VISIBLE);
                        session.setEnipStatus(false);
                        session.saveEnip(pinField.getText().toString());
                        pinField.setText(pinField.getText().toString());
                    }
                } else {
                    showInfo("gagal");
                    switchPin.setChecked(true);
                }
            }

            private void showInfo(String s) {
                AlertDialog.Builder builder = new AlertDialog.Builder(transferSaldoUser.this);
                // "on" selects the PIN-saved message; any other value shows the PIN-too-short
                // message.
                if (s.equalsIgnoreCase("on")) {
                    builder.setMessage(getResources().getString(StringIds.pin_saved));
                } else {
                    builder.setMessage(getResources().getString(StringIds.pin_too_short));
                }
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });

        // The debt view watches the phone field, and the label below shows its state;
        // onItemSelected passes it each selected transaction code.
        hutang_view.bind(this, phoneField, null, null);
        hutang_view.setLabelView((TextView) findViewById(ResourceIds.text_debt));
    }

    private void startTransaction(String pesan) {
        // The flag is cleared before the intent is built, so a voucher applies to one transaction
        // only; callers have already put the voucher code into pesan.
        if (voucherApplied) voucherApplied = false;
        Intent goIntent = new Intent(transferSaldoUser.this, kirim.class);
        try {
            // hutang_status is "1" only when a debt cache exists and the debt view is checked, and
            // "0" otherwise.
            goIntent.putExtra("hutang_status", DebtPaymentView.debtCache != null
                    && hutang_view.checked ? "1" : "0");
            goIntent.putExtra("kodetrx", kodeTrx);
        } catch (Exception e) {
            e.getMessage();
        }

        // kirim receives the finished message and kodetrx; pindahHalaman is always false from this
        // screen.
        goIntent.putExtra("formats", pesan);
        goIntent.putExtra("pindahHalaman", false);
        startActivity(goIntent);
    }

    /**
     * Logs under the current screen title with a spaced date. The description reads as title + "
     * ke " + number, and groupMenu comes from the last catalog parse, so it is null if no catalog
     * has been parsed.
     */
    private void saveTransaction(String where, String tujuan, String title, String flag) {
        String date = DateUtils.formatDateSpaced();
        databaseHelper.insertTransaction(this.getTitle().toString(), where, tujuan, title, date, "",
                title + " ke " + tujuan, groupMenu, flag);
    }


    /**
     * Each use creates a new instance. builder and dialog are set only by showPromoInput, so after
     * a check only the input dialog opened by that instance is dismissed; the applyPromo path
     * leaves builder null.
     */
    private class PromoDialog {
        private AlertDialog.Builder builder;
        private AlertDialog dialog;

        /**
         * The arguments are passed in the order code, productCode, nomor and are sent as
         * kodeVoucher, kodeProduk and tujuan alongside the account value and the voucher-check
         * action.
         */
        private void runPromoCheck(Activity host, String code, String productCode, String nomor) {
            class PromoTask extends AsyncTask {
                ProgressDialog progressDialog = new ProgressDialog(host);

                @Override
                protected void onPreExecute() {
                    progressDialog.setMessage("Validasi kode promo");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    return checkVoucher((String[]) objects);
                }

                protected String checkVoucher(String... param) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("a", session.getAcUpper());
                    hashMap.put("kodeVoucher", param[0]);
                    hashMap.put("kodeProduk", param[1]);
                    hashMap.put("tujuan", param[2]);
                    hashMap.put("aksi", AppConstants.cekVoucher);
                    return new ApiClient2().request(hashMap, host);
                }

                @Override
                protected void onPostExecute(Object o) {
                    handlePromoResult((String) o);
                }

                /**
                 * The response must be a JSON array. Each element whose status contains "true"
                 * (case-insensitive) marks the voucher applied and highlights the voucher row; any
                 * other status shows the server's message. A non-array or null response shows a
                 * generic error, and an empty array changes nothing.
                 */
                protected void handlePromoResult(String response) {
                    super.onPostExecute(response);

                    try {
                        JSONArray data = new JSONArray(response);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            String
                                    status = object.getString("status"),
                                    pesan = object.getString("pesan");

                            if (status.toLowerCase().contains("true")) {
                                voucherCodeView.setText(code);
                                voucherMessageView.setText(pesan);
                                voucherMessageView.setVisibility(View.VISIBLE);
                                voucherApplied = true;
                                voucherIcon.setColorFilter(ContextCompat.getColor(host, ColorIds.voucher_active), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(host, DrawableRes.bg_highlight));
                            } else {
                                voucherIcon.setColorFilter(ContextCompat.getColor(host, ColorIds.voucher_inactive), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(host, DrawableRes.bg_default));
                                Dialog dialog = new InfoDialog(host, pesan, "Laporan");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        Dialog dialog = new InfoDialog(host, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }

                    // The progress dialog is dismissed after parsing in every outcome, because the
                    // catch block above does not return.
                    progressDialog.dismiss();
                    if (builder != null) dialog.dismiss();
                }
            }
            new PromoTask().execute(new String[]{code, productCode, nomor});
        }

        /**
         * Builds the voucher input dialog from a custom layout. The code is submitted through
         * either the apply button or the keyboard's Done action, and empty input is ignored in
         * both paths.
         */
        private void showPromoInput(Activity host, String nomor, String productCode) {
            builder = new AlertDialog.Builder(host, StyleIds.dialog_style);
            View view = getLayoutInflater().inflate(LayoutIds.dialog_voucher, null);
            EditText codeInput = (EditText) view.findViewById(ResourceIds.voucher_code);
           Button execButton = (Button) view.findViewById(ResourceIds.btn_apply_voucher);
            ImageView close = (ImageView) view.findViewById(ResourceIds.btn_close);
            builder.setView(view);
            dialog = builder.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            execButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String code = codeInput.getText().toString();
                    if (code.length() > 0) runPromoCheck(host, code, productCode, nomor);
                }
            });

            codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String code = codeInput.getText().toString();
                        if (code.length() > 0) runPromoCheck(host, code, productCode, nomor);
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Takes the product code before the voucher code, the reverse of runPromoCheck's order,
         * and sends an empty target number.
         */
        private void applyPromo(Activity host, String productCode, String code) {
            runPromoCheck(host, code, productCode, "");
        }
    }

    /**
     * Fetches the catalog off the main thread; handleMenu runs on the main thread and updates the
     * cache and fields.
     */
    private void loadMenuData() {
        class MenuLoader extends AsyncTask {

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadMenu((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleMenu((String) o);
            }

            /**
             * Kolektor data
             * - menu transfer
             * @return json string
             */
            protected String loadMenu(String... params) {
                HashMap hashMap = new HashMap();
                if(menuTitle == null) {
                    menuTitle = getIntent().getStringExtra("judul");
                }
                // The API action is derived from the menu title: lowercase with "&" replaced by
                // "dan", so a title "Transfer & Saldo" is sent as "transfer dan saldo".
                hashMap.put("aksi", menuTitle.toLowerCase().replace("&", "dan"));
                hashMap.put("a", session.getAcUpper());
                return new ApiClient2().request(hashMap, getApplicationContext());
            }

            /**
             * Method untuk handling data response server
             */
            protected void handleMenu(String resposne) {
                super.onPostExecute(resposne);
                try {
                    JSONObject main = new JSONObject(resposne);
                    JSONArray data = main.getJSONArray("data");
                    // groupMenu and formatTrx are updated from every parsed response, even when
                    // its data array is empty. A parse failure leaves them and the cache
                    // untouched, and the error is swallowed.
                    groupMenu = main.getString("groupMenu");
                    formatTrx = JsonHelper.getJsonString("formatTrx", main);
                    if (data.length() > 0) {
                        // simpan response server ke cache internal
                        boolean noCache = CacheFiles.readFile(getApplicationContext(), menuTitle) == null;
                        // noCache is read before writing, so the shortcut prefill below runs only
                        // on the load that first creates the cache; later refreshes only overwrite
                        // the file and cachedJson.
                        CacheFiles.writeFile(getApplicationContext(), resposne, menuTitle);
                        cachedJson = resposne;
                        if (noCache) {
                          if (isShortcut) {
                              phoneField.setText(targetNumber);
                              String prefix = targetNumber.length() >= 4 ? targetNumber.substring(0, 4) : "";
                              showProducts(prefix);
                              pinField.requestFocus();
                          }
                      }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }
        MenuLoader menuLoader = new MenuLoader();
        menuLoader.execute(new String[0]);
    }

    private void showNominalDialogIfEmpty(int selectedItemPosition) {
        if (nominal != null) {
            // Only the digits are kept: "Rp 0" becomes "0" and opens the dialog, while "10.000"
            // becomes "10000" and does not. A null nominal skips the check.
            String nominalNumeric = nominal.replaceAll("[^0-9]", "");
            if (nominalNumeric.equalsIgnoreCase("")||nominalNumeric.equalsIgnoreCase("0")){
                // The dialog cannot be cancelled and is given the spinner position, so the entered
                // amount comes back through the broadcast receiver below for that position.
                Dialog costumNominalDAilog = new NominalInputDialog(this, selectedItemPosition);
                costumNominalDAilog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                costumNominalDAilog.setCancelable(false);
                costumNominalDAilog.show();
            }
        }
    }

    private boolean hasContactsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }
    private int countOrders(String order) {
        try {
            // A database error is treated as zero prior transactions, which the check button turns
            // into prefix 1.
            return databaseHelper.countTransactions(order);
        } catch (SQLException e) {
            return 0;
        }
    }

    private void initStores() {
        localStore = new LocalStore();
        orderHolder = new OrderHolder();
    }
    private void requestContactsPermission() {
        // Request code 1 is also the contact picker's request code; the two arrive in different
        // callbacks, so they do not collide.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A "0" amount resets the spinner to the first item; any other value must parse as
                // an integer, otherwise the exception is swallowed and nothing changes.
                if (intent.getAction() != null && intent.getAction().equalsIgnoreCase(AppConstants.TRANSFER_SALDO_CUSTOM_NOMINAL)) {
                    String posisi = intent.getStringExtra("posisi");
                    String belanja = intent.getStringExtra("nominal");

                    if (belanja.equalsIgnoreCase("0")) {
                        productSpinner.setSelection(0);
                    } else {
                        // The transaction code, check code, points and description are copied from
                        // the item at index 1 into the item at posisi, so at least two items must
                        // be listed. The name becomes "Saldo" plus the formatted amount, and the
                        // price becomes amount + fee.
                        int tagih = Integer.parseInt(belanja) + fee;
                        nominal = belanja;

                        ((ProductItem) adapter.items.get(Integer.parseInt(posisi))).setKodeTransaksi(((ProductItem) adapter.items.get(1)).getKodeTransaksi());
                        ((ProductItem) adapter.items.get(Integer.parseInt(posisi))).setKodeCek(((ProductItem) adapter.items.get(1)).getKodeCek());
                        ((ProductItem) adapter.items.get(Integer.parseInt(posisi))).setNominal(belanja);
                        ((ProductItem) adapter.items.get(Integer.parseInt(posisi))).setNama("Saldo " + CurrencyFormatter.formatAmountString(belanja));
                        ((ProductItem) adapter.items.get(Integer.parseInt(posisi))).setPoin(((ProductItem) adapter.items.get(1)).getPoin());
                        ((ProductItem) adapter.items.get(Integer.parseInt(posisi))).setHarga(CurrencyFormatter.formatRupiah(String.valueOf(tagih)));
                        ((ProductItem) adapter.items.get(Integer.parseInt(posisi))).setKeterangan(((ProductItem) adapter.items.get(1)).getKeterangan());

                        // The adapter is refreshed so the spinner shows the rewritten item, and
                        // the spinner is then moved to that item.
                        adapter.notifyDataSetChanged();
                        productSpinner.setSelection(Integer.parseInt(posisi));
                    }
                }
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Parses the cachedJson field rather than its argument; the argument is the phone number,
     * whose trimmed first four characters are matched by containment against each operator's "hlr"
     * string.
     */
    public ArrayList buildProductList(String json) {
        ArrayList products = new ArrayList();
        try {
            JSONObject object = new JSONObject(cachedJson);
            JSONArray data = object.getJSONArray("data");
            groupMenu = object.getString("groupMenu");
            formatTrx = JsonHelper.getJsonString("formatTrx", object);

            for (int a = 0; a < data.length(); a++) {
                JSONObject list = data.getJSONObject(a);
                // Only the first matching operator is used; for example, "0812345" gives "0812",
                // which matches an hlr value containing "0812". No match, a number shorter than
                // four characters, or a null cachedJson all return an empty list.
                if (list.getString("hlr").contains(json.trim().substring(0, 4))) {
                    JSONArray detail = list.getJSONArray("detail");
                    String namaOperator = list.getString("nama");

                    for (int b = 0; b < detail.length(); b++) {
                        JSONObject detailItem = detail.getJSONObject(b);
                        String nominal = detailItem.getString("nominal");
                        String namaProduk = detailItem.getString("namaProduk");
                        String ikon = detailItem.getString("image");
                        String bonus = detailItem.getString("poin");
                        String harga = detailItem.getString("harga");
                        String kode = detailItem.getString("kodeTransaksi");
                        String initial = detailItem.getString("kodeCek");
                        String keterangan = detailItem.getString("status");

                        int baris = b + 1;
                        // A trailing newline is added to the last product's name only.
                        if (baris == detail.length()) {
                            namaProduk = namaProduk + "\n";
                        }

                        ProductItem productItem = new ProductItem();
                        productItem.setHarga(CurrencyFormatter.formatRupiah(harga));
                        productItem.setKodeCek(initial);
                        productItem.setNama(namaProduk);
                        productItem.setNominal(nominal);
                        productItem.setPoin(CurrencyFormatter.valueIfNonZero(bonus));
                        productItem.setImage(ikon);
                        productItem.setOperator(namaOperator);
                        productItem.setKodeTransaksi(kode);
                        // Each item stores the full typed number as its hlr, not the matched
                        // operator value.
                        productItem.setHlr(json);
                        productItem.setStatus(keterangan);
                        products.add(productItem);
                    }
                    return products;
                }
            }
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage()).append("*");
        }
        return products;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Spinner spinner = (Spinner) adapterView;
        if (spinner.getId() == ResourceIds.spinner_product) {
            View view1 = view.getRootView();
            if (view1 != null) {
                // All selection values are read from the selected product of the spinner's list.
                ProductItem selected = (ProductItem) adapterView.getItemAtPosition(i);
                // Every later transaction reads these fields, so nothing can be sent before a
                // product has been selected.
                kodeTrx = selected.getKodeTransaksi();
                nominal = selected.getNominal();
                kodeProduk = selected.getKodeCek();
                harga = selected.getHarga();
                status = selected.getStatus();
                keterangan = selected.getKeterangan();

                hutang_view.setTransactionCode(kodeTrx);

                // A status containing "gangguan" triggers a warning toast and the highlighted
                // button background, but submission is not blocked.
                if (status.toLowerCase().contains("gangguan")) {
                    Toast.makeText(getApplicationContext(), "PRODUK GANGGUAN", Toast.LENGTH_LONG).show();
                    submitButton.setBackground(ContextCompat.getDrawable(this, DrawableRes.bg_highlight));
                } else {
                    submitButton.setBackground(ContextCompat.getDrawable(this, DrawableRes.bg_button));
                }

                // Only the last item opens the custom-amount dialog, and only when it is not
                // marked "gangguan": with 5 items, position 4 gives 5 == 5.
                if (productList.size() == i + 1 && !status.toLowerCase().contains("gangguan")) {
                    showNominalDialogIfEmpty(i);
                }

                new StringBuilder().append(productList.size()).append("|").append(i + 1).append("*");
                new StringBuilder().append(kodeTrx).append("*");
                new StringBuilder().append(status).append("*");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    public void showProducts(final String json) {
        // A new adapter is created on each call, so item changes made by the broadcast receiver
        // last only until the next rebuild.
        this.productList = buildProductList(json);
        adapter = new HistoryAdapter(transferSaldoUser.this, this.productList);
        productSpinner.setAdapter(adapter);

        // The index counts items until the first whose kodeTransaksi equals productCode, ignoring
        // case. It is applied only while the phone field still holds the shortcut number, so
        // typing a different number does not force the shortcut product.
        if (isShortcut) {
            int index=0;
        Iterator iterator = productList.iterator();
        while (iterator.hasNext()) {
            ProductItem list = (ProductItem) iterator.next();
            if (list.getKodeTransaksi().equalsIgnoreCase(productCode)) {
                break;
            } else {
                index++;
            }
        }
            if (phoneField.getText().toString().equalsIgnoreCase(targetNumber))
                productSpinner.setSelection(index);
        }
    }

    /**
     * Action bar: navigator listener
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is handled as back navigation; up navigation is enabled in onCreate.
        this.onBackPressed();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A denied or empty result only shows a toast; the user must tap the contact button
            // again to retry.
            if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Cursor cursor = null;
        try {
            // The result code is checked before the request code, so any cancelled result shows
            // the "contact not selected" message.
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    Uri uri = intent.getData();
                    // The last path segment of the picked URI is used as the phone row id for the
                    // query.
                    String id = uri.getLastPathSegment();
                    cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{id}, null);
                    int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if (cursor.moveToFirst()) {
                        // The number is normalized: "+62" becomes "0", and dashes and spaces are
                        // removed, so "+62 812-3456" becomes "08123456".
                        String number = cursor.getString(phoneIndex).replace("+62", "0").replace("-", "").replace(" ", "");
                        EditText editText = findViewById(ResourceIds.input_phone);
                        editText.setText(number);
                        editText.setSelection(editText.getText().length());
                        // setText runs the watcher, which may show suggestions for the picked
                        // number; they are hidden again 700 ms later.
                        int delay = 700;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (suggestionCard != null) {
                                    suggestionCard.setVisibility(View.GONE);
                                    suggestionList.setVisibility(View.GONE);
                                }
                            }
                        }, delay);
                    } else {
                        Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(StringIds.contact_not_selected),
                        Toast.LENGTH_SHORT
                ).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // The cursor is closed in finally, so it is also closed when parsing or the query
            // throws.
            if (cursor != null) cursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The debt cache is cleared so its state does not carry over to the next screen that
            // uses DebtPaymentView.
            hutang_view.clearDebtCache();
        } catch (Exception e) {
        }

        // Matches the registration at the start of onCreate, so no broadcast reaches a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
