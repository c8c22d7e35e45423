/*
 * Runs the money-transfer screen: it loads the bank list from the server, lets the user pick a
 * bank, destination, amount and account number, and turns them into a dot-separated transaction
 * string. The bank list is requested through RxJava on an io thread, and handleResponse parses it
 * on the main thread into bankList. Picking a bank writes its name into bankNameView, whose
 * watcher calls selectBank to copy that bank's codes, fee and limits into fields. The Next,
 * schedule and transfer actions depend on that having happened first: each checks the amount
 * against minTransfer and maxTransfer and then sends the built string to kirim, aksiShedule or
 * SaveFavoriteDialog. The inner VoucherDialog validates a promo code in an AsyncTask and, on
 * acceptance, sets useVoucher and the voucher views, which onNextClicked appends to the string.
 */
package com.jalravo.produk_transfer_uang;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalravo.head_deposit.model.DataBank_Gangguan;
import com.jalravo.kirim;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.menu_schedule.infoHelp;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.IndonesianDateUtils;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.ProductDetail;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import suggestion.SuggestionAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseHelper;

import app.dialog.ConfirmFinishDialog;
import app.dialog.HelpBottomSheet;
import app.dialog.InfoDialog;
import app.dialog.KtpVerificationDialog;
import app.dialog.MessageDialog3;
import app.dialog.SaveFavoriteDialog;

import app.order.LocalStore;
import app.order.OrderHolder;

import app.network.ApiClient2;

import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.IdsA;
import app.resources2.IdsC;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import productpicker.ProductPickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTransferUang extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds one ProductDetail per bank, built by handleResponse. onRefresh clears it before each
     * request, and handleResponse only fills it while it is empty, so a reload replaces the list
     * rather than appending to it. selectBank and the picker dialog both read it.
     */
    ArrayList bankList = new ArrayList();
    String menuTitle = null;
    String lastResponse = null;
    String groupMenu = null;
    /**
     * When true, startTransfer shows the blocked-transfer message instead of opening kirim.
     */
    boolean showWarning = false;
    TextView descriptionView,bankNameView,bankLabel;
    LinearLayout loadingLayout, transferButtonLayout,scheduleButtonLayout,errorLayout;
    ImageView errorIcon;
    AnimationDrawable anim;
    View contentView;
    String pageTitle,homeMenu,formatTrx;
    /**
     * hasPermissions compares the granted count with 3, so it assumes this array keeps exactly
     * these three entries.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    TextView errorTitle,errorMessage,poweredByView;
    Button nextButton;
    boolean isShortcut = false;
    ImageView promoIcon;
    /**
     * Set false by onSuggestionClicked so that the destination text it writes does not reopen the
     * suggestion list; the watcher sets it back to true after that one change.
     */
    boolean suggestionsEnabled = true;
    private SwipeRefreshLayout swipeRefresh ;
    EditText accountNumberField,amountField,destinationField;
    private CompositeDisposable subscriptions = new CompositeDisposable();
    RelativeLayout bankInfoLayout;
    /**
     * Set once a voucher is validated on this screen; startTransfer resets it.
     */
    boolean useVoucher;
    TextView voucherCodeView,voucherMessageView;
    /**
     * Copied from the matching ProductDetail by selectBank and reset to empty strings when no bank
     * matches; kodeTransaksi stays null until a bank has been matched once.
     */
    String kodeCek,namaBank,kodeTransaksi,fee;
    MessageTemplate currentFormat;
    ArrayList suggestionList = new ArrayList();
    CardView suggestionCard;
    DatabaseHelper transferDb;
    /**
     * formatBuilder fills formatStorage from the server's formatTrx, the destination and a bank
     * code; the three actions then read the resulting MessageTemplate from formatStorage.
     */
    OrderHolder formatStorage;
    LocalStore formatBuilder;
    /**
     * Collects one entry per bank whose status marks a disturbance; handleResponse opens a dialog
     * listing them when it is not empty.
     */
    ArrayList bankDisturbances = new ArrayList();
    /**
     * Stay 0 until selectBank matches a bank, so with no bank chosen any positive amount fails the
     * limit check with the maximum message.
     */
    int maxTransfer,minTransfer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The layout has to be set before any findViewById below, or every lookup returns null.
        setContentView(IdsA.activity_transfer_uang);
        transferDb = new DatabaseHelper(this);
        initHelpers();
        poweredByView = (TextView) findViewById(ResourceIds.txt_powered_by);
        UserSessionHelper session = new UserSessionHelper(this);
        TextView balanceView = findViewById(ResourceIds.txt_balance);
        // The balance is shown without the currency prefix because the "(Rp)" suffix on the date
        // label already names the unit.
        String saldo = CurrencyFormatter.formatRupiah(session.getKomisi()).replace("Rp ", "");
        TextView periodeView = findViewById(ResourceIds.txt_balance_date);
        periodeView.setText("Saldo anda per " +IndonesianDateUtils.abbreviateMonth(DateUtils.formatDateSpaced()) + " (Rp)");
        balanceView.setText(saldo);
        swipeRefresh = (SwipeRefreshLayout) findViewById(ResourceIds.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        loadingLayout = (LinearLayout) findViewById(ResourceIds.layout_loading);
        contentView = findViewById(ResourceIds.layout_content);
        transferButtonLayout = (LinearLayout) findViewById(ResourceIds.btn_transfer);
        scheduleButtonLayout = (LinearLayout) findViewById(ResourceIds.btn_schedule);
        contentView.setVisibility(View.VISIBLE);
        // menuTitle is sent later as the request's "aksi" value, and requestData lowercases it, so
        // a launch without "judul" makes that request fail.
        menuTitle = getIntent().getStringExtra("judul");
        String title = getIntent().getStringExtra("judul");
        String keterangan = getIntent().getStringExtra("keterangan");
        groupMenu = getIntent().getStringExtra("groupMenu");
        ImageView loadingAnimation = (ImageView) findViewById(ResourceIds.img_loading);
        loadingAnimation.setBackgroundResource(DrawableRes.loading_animation);
        anim = (AnimationDrawable) loadingAnimation.getBackground();
        // Errors from starting the loading animation are ignored; the loading layout is still
        // shown and hidden by requestData and handleResponse.
        new Thread() {
            public void run() {
                try {
                    anim.start();
                } catch (Exception e) {
                }
            }
        }.start();
        pageTitle = title;
        setTitle(title);
        errorLayout = (LinearLayout) findViewById(ResourceIds.layout_error);
        errorIcon = (ImageView) findViewById(ResourceIds.img_error);
        errorTitle = (TextView) findViewById(ResourceIds.txt_error_title);
        errorMessage = (TextView) findViewById(ResourceIds.txt_error_message);
        errorMessage.setText(getResources().getString(IdsC.default_error_message));
        errorIcon.setImageResource(DrawableRes.ic_error_state);
        errorLayout.setVisibility(View.GONE);
        homeMenu = getIntent().getStringExtra("homeMenu");
        nextButton = (Button) findViewById(ResourceIds.btn_next);
        nextButton.setText("LANJUT");
        descriptionView = (TextView) findViewById(ResourceIds.txt_description);
        // A description of "-" counts as no description, and the text is rendered as HTML.
        if (keterangan != null)
            if (!keterangan.equalsIgnoreCase("-"))
                descriptionView.setText(Html.fromHtml(keterangan));
        accountNumberField = findViewById(ResourceIds.edt_account_number);
        destinationField = findViewById(ResourceIds.edt_destination);
        amountField = findViewById(ResourceIds.edt_amount);
        bankNameView = (TextView) findViewById(ResourceIds.txt_bank_name);
        bankLabel = (TextView) findViewById(ResourceIds.txt_bank_label);
        bankLabel.setText("Nama Bank");
        voucherCodeView = (TextView) findViewById(ResourceIds.txt_voucher_code);
        voucherMessageView = (TextView) findViewById(ResourceIds.txt_voucher_message);
        promoIcon = (ImageView) findViewById(ResourceIds.img_promo);
        bankInfoLayout = (RelativeLayout) findViewById(ResourceIds.layout_bank_info);
        bankNameView.setHint("Pilih Bank");
        RelativeLayout voucherLayout = (RelativeLayout) findViewById(ResourceIds.layout_voucher);
        // The picker is given bankNameView and writes the chosen name into it, which fires the
        // watcher below.
        bankNameView.setOnClickListener(view -> showBankPicker(view));
        // Every change to the bank name re-runs selectBank, so text that no longer matches a bank
        // clears the field and resets codes and limits.
        bankNameView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                selectBank(bankNameView.getText().toString());
            }
            public void afterTextChanged(Editable editable) {
                selectBank(bankNameView.getText().toString());
            }
        });
        // Shortcut launches prefill the destination, and optionally the amount, instead of loading
        // suggestions.
        isShortcut = getIntent().getBooleanExtra("isSrotcut", false);
        if (isShortcut) {
            String tujuan = getIntent().getStringExtra("tujuan");
            if (tujuan != null) {
                // The destination extra can carry an amount after a dot: "08123.50000" puts
                // "08123" in the destination and the formatted 50000 in the amount field.
                if (tujuan.contains(".")) {
                    String[] parts = tujuan.split("\\.");
                    tujuan = parts[0];
                    String nominal = parts[1];
                    amountField.setText(CurrencyFormatter.formatAmountString(nominal));
                }
            }
            destinationField.setText(tujuan);
        } else {
            // Suggestions are stored per product, so the screen title is the lookup key.
            suggestionList = transferDb.getSuggestions(getTitle().toString());
            ListView suggestionsView = (ListView) findViewById(ResourceIds.list_suggestions);
            suggestionCard = (CardView) findViewById(ResourceIds.card_suggestions);
            SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, suggestionList);
            suggestionsView.setAdapter(suggestionAdapter);
            final ListView finalSuggestionsView = suggestionsView;
            destinationField.addTextChangedListener(new TextWatcher() {
                // Shows the list and card sized to the number of filtered rows, or hides both when
                // the filter returns nothing; sizing errors are ignored and the list stays
                // visible.
                private void toggleSuggestions(ListView suggList, int count) {
                    if (count > 0) {
                        suggList.setVisibility(View.VISIBLE);
                        suggestionCard.setVisibility(View.VISIBLE);
                        try {
                            ListViewHeightUtils.sizeListViewToContent(suggList, count);
                        } catch (Exception e) {
                        }
                    } else {
                        suggList.setVisibility(View.GONE);
                        suggestionCard.setVisibility(View.GONE);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (suggestionsEnabled) {
                            // Filtering starts at four typed characters; shorter input hides the
                            // list, so "081" shows nothing and "0812" filters.
                            if (s.toString().length() >= 4) {
                                suggestionAdapter.getFilter().filter(s.toString());
                                suggestionAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                                    public void onFilterComplete(int i) {
                                        toggleSuggestions(finalSuggestionsView, i);
                                    }
                                });
                            } else {
                                finalSuggestionsView.setVisibility(View.GONE);
                                suggestionCard.setVisibility(View.GONE);
                            }
                        }
                        // Re-enabled on every change, so suppression from a suggestion click lasts
                        // for one text change only.
                        suggestionsEnabled = true;
                    } catch (Exception e) {
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // A tap copies that row's number into the destination field.
            suggestionsView.setOnItemClickListener((parent, view, position, id) -> onSuggestionClicked(finalSuggestionsView, parent, view, position, id));
        }
        loadContent();
        // The amount is shown with thousand separators, which is why every parse of it first calls
        // stripSeparators.
        amountField.addTextChangedListener(new ThousandSeparatorWatcher(amountField));
        nextButton.setOnClickListener(view -> onNextClicked(keterangan,view));
        SwitchCompat togleMode = (SwitchCompat) findViewById(ResourceIds.switch_account);
        voucherLayout.setOnClickListener(view -> onVoucherClicked(view));
        // Decides whether the account number is locked to the saved value or typed by hand; a
        // missing saved value turns manual entry on.
        try {
            if (session.getEnip() == null) {
                session.setEnipStatus(true);
            }
            // A saved number is used only when the session says it is not in manual mode; the
            // field is then disabled and shows that number.
            if (!session.isEnipAplikasi() && session.getEnip() != null) {
                accountNumberField.setEnabled(false);
                accountNumberField.setFocusable(false);
                accountNumberField.setText(session.getEnip());
                accountNumberField.setVisibility(View.VISIBLE);
            } else {
                accountNumberField.setText("");
                accountNumberField.setVisibility(View.VISIBLE);
                togleMode.setChecked(true);
            }
        } catch (Exception e) {
            accountNumberField.setText("");
            accountNumberField.setVisibility(View.VISIBLE);
            togleMode.setChecked(true);
        }
        // Checked means manual entry: the field is unlocked, emptied and the saved number cleared.
        // Unchecked locks the current text and saves it to the session.
        togleMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Switching needs more than two characters in the field; otherwise the failure
                // dialog shows and the switch is forced back to manual.
                if (accountNumberField.getText().toString().length() > 2) {
                    if (isChecked) {
                        accountNumberField.setClickable(true);
                        accountNumberField.setFocusableInTouchMode(true);
                        accountNumberField.setEnabled(true);
                        accountNumberField.setFocusable(true);
                        accountNumberField.setVisibility(View.VISIBLE);
                        accountNumberField.setText("");
                        session.setEnipStatus(true);
                        session.saveEnip("");
                        togleMode.setEnabled(true);
                    } else {
                        accountNumberField.setEnabled(false);
                        accountNumberField.setFocusable(false);
                        statusDialog("on");
                        accountNumberField.setVisibility(View.VISIBLE);
                        session.setEnipStatus(false);
                        session.saveEnip(accountNumberField.getText().toString());
                        accountNumberField.setText(accountNumberField.getText().toString());
                    }
                } else {
                    statusDialog("gagal");
                    togleMode.setChecked(true);
                }
            }
            private void statusDialog(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainTransferUang.this);
                if (status.equalsIgnoreCase("on")) {
                    builder.setMessage(getResources().getString(IdsC.account_saved_message));
                } else {
                    builder.setMessage(getResources().getString(IdsC.account_required_message));
                }
                builder.setNegativeButton("TUTUP", (dialog, which) -> dialog.dismiss());
                builder.setCancelable(true);
                builder.show();
            }
        });
        // The session can hide the voucher row for this user.
        if (session.isHidenVoucher()) {
            voucherLayout.setVisibility(View.GONE);
        }

        // A launch carrying a voucher validates it automatically after a short delay, behind a
        // non-cancellable progress dialog.
        if (getIntent().getBooleanExtra("isVoucher", false)) {
            try {
                ProgressDialog progress = new ProgressDialog(MainTransferUang.this);
                progress.setMessage("Validasi kode promo");
                progress.setCancelable(false);
                progress.show();
                // applyVoucher dismisses this progress dialog and sends kodeTransaksi as it is at
                // that moment, which is null if no bank has been matched yet.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        applyVoucher(progress, voucherLayout);
                    }
                }, 700);
            } catch (Exception e) {
                voucherLayout.setVisibility(View.VISIBLE);
            }
        }
        scheduleButtonLayout.setOnClickListener(view -> onScheduleClicked(view));
        transferButtonLayout.setOnClickListener(view -> onTransferClicked(view));
    }

    /**
     * The picker writes the chosen bank name into bankNameView, and the text watcher then calls
     * selectBank for it.
     */
    private void showBankPicker(View view) {
        Dialog dialog = new ProductPickerDialog(this, bankList, bankNameView, false);
        // FEATURE_NO_TITLE must be requested before show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void onSuggestionClicked(ListView suggestionsView, AdapterView parent, View view, int position, long id) {
        try {
            // Must be set before setText below, because setText fires the destination watcher,
            // which checks this flag.
            suggestionsEnabled = false;
            TextView numberView = (TextView) view.findViewById(ResourceIds.text_suggestion_number);
            suggestionsView.setVisibility(View.GONE);
            suggestionCard.setVisibility(View.GONE);
            destinationField.setText(numberView.getText());
            // Moves the cursor to the end of the copied number.
            destinationField.setSelection(numberView.getText().length());
        } catch (Exception e) {
        }
    }

    /**
     * Builds the send string and hands it to kirim. Previous transactions for the destination are
     * counted before this one is recorded, and the +1 accounts for the current one. With the
     * fallback format, kodeCek "BCA", destination "123", amount 50000 and two earlier records, the
     * result is "3.BCA.123.50000." followed by the account number. When a voucher was accepted,
     * "#" and the voucher code follow.
     */
    private void onNextClicked(String keterangan,View view) {
        try {
            String tujuan = destinationField.getText().toString();
            String nomorRekening = accountNumberField.getText().toString();
            String kodeVoucher = voucherCodeView.getText().toString();
            String pesan = "";
            // Amount, destination and account number are all required; a missing account number
            // gets its own message, any other gap the generic one.
            if (amountField.getText().toString().length() <= 0 || tujuan.length() <= 0 || accountNumberField.length() <= 0) {
                if (accountNumberField.length() <= 0) {
                    pesan = getResources().getString(IdsC.account_required_message);
                } else {
                    pesan = "Mohon data dilengkapi";
                }
                showError(pesan);
                return;
            }

            // A non-numeric or oversized amount makes parseInt throw, which the outer catch
            // reports with the exception's message.
            int  nominal = Integer.parseInt(ThousandSeparatorWatcher.stripSeparators(amountField.getText().toString()));
            // The limits come from selectBank. With min 10000 and max 25000000, an amount of 5000
            // shows the minimum message and 30000000 the maximum one.
            if (nominal < minTransfer || nominal > maxTransfer) {
                if (nominal > maxTransfer) {
                    pesan = "Maximal Transfer " + CurrencyFormatter.formatRupiah(String.valueOf(maxTransfer));
                } else {
                    pesan = "Minimal Transfer " + CurrencyFormatter.formatRupiah(String.valueOf(minTransfer));
                }
                showError(pesan);
                return;
            }

            // Unlike the schedule and transfer actions, this path builds the template with kodeCek
            // rather than kodeTransaksi.
            formatBuilder.fill(formatStorage, formatTrx, tujuan, kodeCek);
            formatStorage.setNominal(nominal + "");
            currentFormat = formatStorage.getTemplate();
            String transfer;
            String tujuanReal;
            // When the server format is fully filled, the template supplies both the sent message
            // and the basic part used for counting; otherwise the fallback is
            // kodeCek.destination.amount.
            if (currentFormat.isFilled(formatTrx)) {
                transfer = currentFormat.getFullMessage();
                tujuanReal = currentFormat.getBasicMessage();
            } else {
                tujuanReal = kodeCek + "." + tujuan;
                transfer = tujuanReal + "." + nominal;
            }
            int transferCount = countTransfers(tujuanReal) + 1;
            recordTransaction(transfer, tujuan, getTitle().toString(),keterangan);
            if (transferCount > 0) {
                transfer = transferCount + "." + transfer;
            }
            // A validated voucher is appended after the account number with "#" as its separator.
            if (useVoucher) {
                transfer = transfer + "." + nomorRekening + "#" + kodeVoucher;
            } else {
                transfer = transfer + "." + nomorRekening;
            }
            startTransfer(transfer);

        } catch (Exception e) {
            // Errors are shown to the user with a trailing period instead of being rethrown.
            showError(e.getMessage() + ".");
        }
    }

    /**
     * A voucher needs a destination and a selected bank, because both are sent with the validation
     * request.
     */
    private void onVoucherClicked(View view) {
        String tujuan = destinationField.getText().toString();
        if (tujuan.length() <= 0 || kodeTransaksi == null || kodeTransaksi.length() <= 0) {
            Dialog dialog = new InfoDialog(this, "Mohon data dilengkapi", "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
            return;
        }
        new VoucherDialog().showVoucherDialog(this, tujuan, kodeTransaksi);
    }

    /**
     * Runs after the launch delay: drops the progress dialog, shows the voucher row and validates
     * the "voucher" extra with an empty destination.
     */
    private void applyVoucher(ProgressDialog progress, RelativeLayout voucherLayout) {
        progress.dismiss();
        voucherLayout.setVisibility(View.VISIBLE);
        String kodeVoucher = getIntent().getStringExtra("voucher");
        new VoucherDialog().applyVoucherCode(this, kodeTransaksi, kodeVoucher);
    }

    /**
     * Validates the amount the same way as the Next action, then opens the scheduler with a
     * message that keeps a "[pin]" placeholder instead of the account number.
     */
    private void onScheduleClicked(View view) {
        String tujuan = destinationField.getText().toString();
        int nominal;
        String pesan = "";
        try {
            if (amountField.getText().toString().length() <= 0 || tujuan.length() <= 0) {
                pesan = "Mohon data dilengkapi";
                Dialog dialog = new InfoDialog(this, pesan, "Upss");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                return;
            }
            nominal = Integer.parseInt(ThousandSeparatorWatcher.stripSeparators(amountField.getText().toString()));
            if (nominal < minTransfer || nominal > maxTransfer) {
                if (nominal > maxTransfer) {
                    pesan = "Maximal Transfer " + CurrencyFormatter.formatRupiah(String.valueOf(maxTransfer));
                } else {
                    pesan = "Minimal Transfer " + CurrencyFormatter.formatRupiah(String.valueOf(minTransfer));
                }
                showError(pesan);
                return;
            }
            // The schedule message is built around kodeTransaksi, not kodeCek.
            formatBuilder.fill(formatStorage, formatTrx, tujuan, kodeTransaksi);
            formatStorage.setNominal(nominal + "");
            currentFormat = formatStorage.getTemplate();
            if (currentFormat.isFilled(formatTrx)) {
                pesan = currentFormat.getNoPinMessage();
            } else {
                // Fallback example: kodeTransaksi "TRF", destination "123" and amount 50000 give
                // "TRF.123.50000.[pin]".
                pesan = kodeTransaksi + "." + destinationField.getText().toString() + "." + nominal + ".[pin]";
            }
            Intent intent = new Intent(this, aksiShedule.class);
            intent.putExtra("format", pesan);
            // The product name is the bank name followed by the amount text as displayed,
            // separators included.
            intent.putExtra("namaProduk", namaBank + " " + amountField.getText().toString());
            startActivity(intent);
        } catch (Exception e) {
            // Any failure here, such as a bad amount, ends in a short toast instead of a dialog.
            Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates like the schedule action and then opens the save-favourite dialog with the message
     * built without a PIN.
     */
    private void onTransferClicked(View view) {
        String tujuan = destinationField.getText().toString();
        String namaPembayaran = kodeTransaksi;
        int nominal;
        String pesan = "";
        try {
            if (amountField.getText().toString().length() <= 0 || tujuan.length() <= 0) {
                pesan = "Mohon data dilengkapi";
                Dialog dialog = new InfoDialog(this, pesan, "Upss");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                return;
            }
            nominal = Integer.parseInt(ThousandSeparatorWatcher.stripSeparators(amountField.getText().toString()));
            if (nominal < minTransfer || nominal > maxTransfer) {
                if (nominal > maxTransfer) {
                    pesan = "Maximal Transfer " + CurrencyFormatter.formatRupiah(String.valueOf(maxTransfer));
                } else {
                    pesan = "Minimal Transfer " + CurrencyFormatter.formatRupiah(String.valueOf(minTransfer));
                }
                showError(pesan);
                return;
            }
            formatBuilder.fill(formatStorage, formatTrx, tujuan, namaPembayaran);
            formatStorage.setNominal(nominal + "");
            currentFormat = formatStorage.getTemplate();
            if (currentFormat.isFilled(formatTrx)) {
                namaPembayaran = currentFormat.getNoPinMessage();
            } else {
                namaPembayaran = kodeTransaksi + "." + tujuan + "." + nominal;
            }
            // The last argument is destination and amount joined by a dot, for example
            // "123.50000".
            showConfirmDialog(namaPembayaran, kodeTransaksi, tujuan + "." + nominal);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before any action builds a message, since all three use formatBuilder and
     * formatStorage.
     */
    private void initHelpers() {
        formatBuilder = new LocalStore();
        formatStorage = new OrderHolder();
    }


    /**
     * Below API 30, true only when all three permissions in the array are granted; from API 30,
     * where the storage permissions are no longer granted, when the camera is.
     */
    private boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
        return countGrantedPermissions(this, permissions) == 3;
    }

    /**
     * Counts how many of the given permissions are granted. It returns 0 for a null context or
     * array, and below API 23, where no runtime check is made.
     */
    public static int countGrantedPermissions(Context context, String[] permissions) {
        int grantedCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    grantedCount++;
                }
            }
        }

        return grantedCount;
    }

    /**
     * Opens kirim with the finished transaction string under "formats" unless showWarning blocks
     * it.
     */
    private void startTransfer(String format) {
        if (showWarning) {
            Dialog dialog = new InfoDialog(this, getString(IdsC.transfer_blocked_message), "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            if (useVoucher) {
                useVoucher = false;
            }
            Intent intent = new Intent(getApplicationContext(), kirim.class);
            intent.putExtra("formats", format);
            intent.putExtra("gunakanVoucher", useVoucher);
            startActivity(intent);
        }

    }


    /**
     * Looks up how many stored transactions match the destination key; a database error counts as
     * zero earlier transfers.
     */
    private int countTransfers(String tujuan) {
        try {
            return transferDb.countTransactions(tujuan);
        } catch (SQLException e) {}
        return 0;
    }

    /**
     * Stores the transaction with today's date, the price from the "hj" extra prefixed with "Rp. "
     * and a fixed status string; the screen title is used as both title and product.
     */
    private void recordTransaction(String format, String tujuan, String produk, String keterangan) {
        String tanggal = DateUtils.formatDateSpaced();
        transferDb.insertTransaction(getTitle().toString(), format, tujuan, produk, tanggal,
                "Rp. " + getIntent().getStringExtra("hj"), keterangan, groupMenu, "!favorit, !proses");
    }


    /**
     * Loads the bank list when a connection is available;
     * otherwise shows the offline message.
     */
    private void loadContent() {
        NetworkChecker check = new NetworkChecker(this);
        if (check.isConnected()) {
            onRefresh();
        } else {
            errorTitle.setText("Oops");
            errorMessage.setText(getResources().getString(IdsC.no_connection_message));
            errorIcon.setImageResource(DrawableRes.ic_error_state);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Emptying the list is what lets handleResponse rebuild it; a non-empty list would
            // keep the old banks.
            bankList.clear();
            // The spinner is turned off at once because the screen's own loading layout shows
            // progress during the request.
            swipeRefresh.setRefreshing(false);
            fetchData();
        } catch (Exception e) {
        }
    }


    /**
     * Starts the bank list request on a background thread and handles
     * the response on the main thread.
     */
    private void fetchData() {
        Observable apiRequest = createRequest();
        DisposableObserver responseHandler = createResponseObserver();
        // Kept in subscriptions so onDestroy can dispose of it and stop the response from reaching
        // a destroyed activity.
        subscriptions.add(
                (Disposable) apiRequest
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(responseHandler)
        );
    }

    /**
     * Wraps the bank list request in an Observable.
     *
     * @return an Observable that emits the server response.
     */
    private Observable createRequest() {
        // Anything thrown inside requestData, such as a null menuTitle, reaches the observer's
        // onError through RxJava's create operator and ends in handleError.
        return Observable.create(emitter -> requestData(emitter));
    }

    private void requestData(ObservableEmitter emitter) {
        // The views change on the UI thread; the request goes on here.
        runOnUiThread(() -> {
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        });
        // The access code from the session is sent as "a" with every request.
        UserSessionHelper userSession = new UserSessionHelper(getApplicationContext());
        String accessCode = userSession.getAcUpper();
        HashMap<String, String> nameValuePairs = new HashMap<>();
        nameValuePairs.put("a", accessCode);
        nameValuePairs.put("aksi",
                menuTitle.toLowerCase().replace("&", "dan"));
        String response = new ApiClient2().request(nameValuePairs, getApplicationContext());
        // onComplete is skipped when the subscription was disposed while the blocking request ran.
        emitter.onNext(response);
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Creates the observer that handles the bank list response.
     *
     * @return a new DisposableObserver instance.
     */
    private DisposableObserver createResponseObserver() {
        return new DisposableObserver() {
            @Override
            public void onNext(Object response) {
                handleResponse((String) response);
            }
            @Override
            public void onError(Throwable e) {
                handleError(e);
            }
            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Handles the server response: shows the offline or timeout page,
     * fills the bank list from the JSON data, or shows the help sheet
     * when the server answers with code "01".
     *
     * @param response JSON string, "no internet connections" or "connection time out"
     */
    private void handleResponse(String response) {
        String message = "";
        JSONObject responseJsonObject;
        JSONArray dataArray;
        String code = null;
        // The two fixed strings are matched case-insensitively and only replace the page with an
        // error when no banks are loaded yet, so a failed refresh keeps an existing list visible.
        if (response.equalsIgnoreCase("no internet connections")) {
            if (bankList.size() == 0) {
                errorTitle.setText(getResources().getString(IdsC.no_connection_title));
                errorMessage.setText(getResources().getString(IdsC.no_connection_message));
                errorIcon.setImageResource(DrawableRes.ic_error_state);
                errorLayout.setVisibility(View.VISIBLE);
            }
        } else if (response.equalsIgnoreCase("connection time out")) {
            if (bankList.size() == 0) {
                errorTitle.setText(getResources().getString(IdsC.timeout_title));
                errorMessage.setText(getResources().getString(IdsC.timeout_message));
                errorIcon.setImageResource(DrawableRes.ic_error_state);
                errorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            try {
                responseJsonObject = new JSONObject(response);
                // "rc" and "rd" are required; without them parsing throws and the load-failed
                // branch runs.
                code = responseJsonObject.getString("rc");
                String description = responseJsonObject.getString("rd");
                try {
                    message = responseJsonObject.getString("poweredBy");
                } catch (Exception e) {
                    message = "";
                }
                try {
                    // formatTrx becomes null when the key is absent, and is later passed to the
                    // template builder and its isFilled check.
                    formatTrx = responseJsonObject.getString("formatTrx");
                    // Mendapatkan data dengan key "formatTrx"
                } catch (Exception e) {
                    formatTrx = null; // Atau nilai default lain, seperti "" atau "No data"
                }
                // Code "01" shows the non-cancellable help sheet with the server text instead of
                // loading banks, after asking for missing camera and storage permissions.
                if (code.equalsIgnoreCase("01")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermissions()) {
                            requestPermissions();
                            Toast.makeText(this, "Butuh beberapa permission", Toast.LENGTH_SHORT).show();
                        }
                    }
                    DialogFragment helpSheet = new HelpBottomSheet(this, description, "transfer_uang");
                    helpSheet.setCancelable(false);
                    helpSheet.show(getSupportFragmentManager(), "ActionBottomDialog");
                } else {
                    // Any other code must carry a "data" array; the raw response is cached under
                    // "kirim_uang" before parsing.
                    dataArray = responseJsonObject.getJSONArray("data");
                    CacheFiles.writeFile(getApplicationContext(), response, "kirim_uang");
                    ProductDetail member;
                    // Items are added only into an empty list, which onRefresh guarantees before
                    // each request.
                    if (bankList.size() <= 0) {
                        lastResponse = response;
                        errorLayout.setVisibility(View.GONE);
                        String transactionCode, status, bankName, shortcutCode, checkCode, bankFee;
                        JSONObject bankItem;
                        int maxAmount, minAmount;
                        // Each item needs every key read below; a missing key throws, and the
                        // banks added before it stay in the list. For example, if the third of
                        // five items lacks "poin", two banks remain and no error page shows,
                        // because the list is not empty.
                        for (int i = 0; i < dataArray.length(); i++) {
                            bankItem = dataArray.getJSONObject(i);
                            bankName = bankItem.getString("nama");
                            status = bankItem.getString("status");
                            transactionCode = bankItem.getString("kodeTransaksi");
                            checkCode = bankItem.getString("kodeCek");
                            minAmount = bankItem.getInt("minTransfer");
                            maxAmount = bankItem.getInt("maxTransfer");
                            bankFee = bankItem.getString("fee");
                            String points = bankItem.getString("poin");
                            member = new ProductDetail();
                            // Status is stored as the code, transaction code as category, check
                            // code as description and fee as image URL; selectBank reads them back
                            // from the same getters, so both places must change together.
                            member.setName(bankName);
                            member.setCode(status);
                            member.setCategory(transactionCode);
                            member.setDescription(checkCode);
                            member.setMinAmount(minAmount);
                            member.setMaxAmount(maxAmount);
                            member.setImageUrl(bankFee);
                            member.setNote(points);
                            bankList.add(member);
                            // A status containing either marker adds the item's "keterangan" text
                            // to the disturbance list.
                            if (status.toLowerCase().contains("gangguan") || status.toLowerCase().contains("lambat")) {
                                DataBank_Gangguan g = new DataBank_Gangguan();
                                g.setNamaBank(bankItem.getString("keterangan"));
                                bankDisturbances.add(g);
                            }
                            // On a shortcut launch, the bank whose transaction or check code
                            // equals the "kode" extra is selected by writing its name, which fires
                            // selectBank.
                            if (isShortcut) {
                                shortcutCode = getIntent().getStringExtra("kode");
                                if (shortcutCode != null) {
                                    if (shortcutCode.equalsIgnoreCase(transactionCode) || shortcutCode.equalsIgnoreCase(checkCode)) {
                                        bankNameView.setText(bankName);
                                    }
                                }
                            }
                        }
                    }
                    // Codes "03" and "04" still load the list and then show their dialog; "04"
                    // cannot be dismissed by tapping outside.
                    if (code.equalsIgnoreCase("03")) {
                        Dialog dialog = new ConfirmFinishDialog(this, description, "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    } else if (code.equalsIgnoreCase("04")) {
                        Dialog dialog = new MessageDialog3(this, description, "Upss", true);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    // Any flagged bank opens the disturbance dialog; errors while building it are
                    // ignored.
                    int gangguan = bankDisturbances.size();
                    if (gangguan > 0) {
                        try {
                            Dialog dialog = new KtpVerificationDialog(this, pageTitle, "", bankDisturbances);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } catch (Exception e) {
                        }

                    }
                }
            } catch (Exception e) {
                // Invalid JSON, including the empty string from handleError, ends here and shows
                // the load-failed page only when no banks were loaded.
                if (bankList.size() <= 0) {
                    errorTitle.setText(getResources().getString(IdsC.load_failed_title));
                    errorMessage.setText(getResources().getString(IdsC.load_failed_message));
                    errorIcon.setImageResource(DrawableRes.ic_error_state);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Runs on every path, so the loader and spinner always stop; poweredBy stays empty unless
        // the JSON supplied it.
        loadingLayout.setVisibility(View.GONE);
        stopRefreshing();
        poweredByView.setText(message);
    }

    private void handleError(Throwable e) {
        new StringBuilder().append("onError: ").append(e.getMessage());
        // A failed request ends as an unreadable reply does: the loader goes and the load-failed
        // page shows.
        handleResponse("");
    }


    /**
     * Requests camera and write-storage access, whichever are missing, with request code 0; it
     * returns false when a request was made and true when both are granted.
     */
    private boolean requestPermissions() {
        int camera_perm = ContextCompat.checkSelfPermission(MainTransferUang.this, Manifest.permission.CAMERA);
        int write_external_storage = ContextCompat.checkSelfPermission(MainTransferUang.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();
        if (camera_perm != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainTransferUang.this, Manifest.permission.CAMERA)) {
                Toast.makeText(MainTransferUang.this, "Camera Permission is required for this app to run", Toast.LENGTH_SHORT).show();
            }
            permissions.add(Manifest.permission.CAMERA);
        }
        if (write_external_storage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(MainTransferUang.this, permissions.toArray(new String[permissions.size()]), 0);
            return false;
        }
        return true;
    }


    /**
     * Opens the save-favourite dialog for the built message, labelled with the bank's transaction
     * code and "Transfer Uang".
     */
    private void showConfirmDialog(String format, String groupLabel, String tujuan) {
        Dialog dialog = new SaveFavoriteDialog(this, null, format, groupLabel, "Transfer Uang", tujuan, pageTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Shows the given text in an untitled info dialog with the "Upss" heading.
     */
    private void showError(String pesan) {
        Dialog dialog = new InfoDialog(this, pesan, "Upss");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Copies the first bank whose name equals the value, ignoring case, into the working fields.
     * If none matches, it clears the bank name and resets codes and fee to empty and both limits
     * to 0.
     */
    public void selectBank(String value) {
        boolean found = false;
        for (int i = 0; i < bankList.size(); i++) {
            // The comparison ignores case, so "bca" selects a bank listed as "BCA".
            if (((ProductDetail) bankList.get(i)).getName().equalsIgnoreCase(value)) {
                try {
                    namaBank = ((ProductDetail) bankList.get(i)).getName();
                    kodeTransaksi = ((ProductDetail) bankList.get(i)).getCategory();
                    kodeCek = ((ProductDetail) bankList.get(i)).getDescription();
                    maxTransfer = ((ProductDetail) bankList.get(i)).getMaxAmount();
                    minTransfer = ((ProductDetail) bankList.get(i)).getMinAmount();
                    fee = ((ProductDetail) bankList.get(i)).getImageUrl();
                } catch (Exception e) {
                    // If a stored value cannot be read, only the name is marked "-" and the fields
                    // already copied keep their values.
                    namaBank = "-";
                }
                found = true;
                break;
            }
        }
        // The bank info row is hidden on both paths.
        if (found) {
            bankInfoLayout.setVisibility(View.GONE);
            return;
        }
        bankInfoLayout.setVisibility(View.GONE);
        // Clearing the text fires the bank-name watcher again with the empty value.
        bankNameView.setText("");
        namaBank = "";
        kodeTransaksi = "";
        kodeCek = "";
        maxTransfer = 0;
        minTransfer = 0;
        fee = "";
    }

    /**
     * Returns true so the options menu can be shown; nothing is inflated here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the transfer guide screen and also shares a guide text.
        if (item.getItemId() == ResourceIds.menu_help) {
            Intent intent = new Intent(getApplicationContext(), infoHelp.class);
            intent.putExtra("kode", "panduanTrfuang");
            startActivity(intent);
            ShareHelper.shareTextWithContext("Klik Panduan", "Lihat Panduan Transfer Uang","Transfer Uang",this);
        } else {
            // Every other item, including the up arrow enabled in onCreate, goes back.
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Disposing ends any pending bank-list request so its response never reaches this
            // activity's views; errors while disposing are ignored.
            subscriptions.dispose();
        } catch (Exception ex) {
        }
    }

    /**
     * Ends the pull-to-refresh spinner; the null check covers calls made before swipeRefresh is
     * set.
     */
    void stopRefreshing() {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
            this.swipeRefresh.destroyDrawingCache();
            this.swipeRefresh.clearAnimation();
        }
    }

    /**
     * Groups the voucher entry dialog and the validation request; builder and dialog are set only
     * by showVoucherDialog, so an instance made for applyVoucherCode has neither.
     */
    private class VoucherDialog {
        AlertDialog.Builder builder;
        AlertDialog dialog;

        /**
         * kodeProduk receives the bank's kodeTransaksi, as onVoucherClicked passes it.
         */
        private void showVoucherDialog(Activity dialogContext, String tujuan, String kodeProduk) {
            // The dialog uses its own theme and layout; the submit button and the keyboard Done
            // action both call validateVoucher.
            builder = new AlertDialog.Builder(dialogContext, IdsD.voucher_dialog_theme);
            View dialogView = getLayoutInflater().inflate(IdsA.dialog_voucher, null);
            EditText kodeVoucherView = (EditText) dialogView.findViewById(ResourceIds.txt_voucher_code);
            Button submitButton = (Button) dialogView.findViewById(ResourceIds.btn_submit_voucher);
            ImageView cancel = (ImageView) dialogView.findViewById(ResourceIds.btn_cancel_voucher);
            builder.setView(dialogView);
            // The shown dialog is kept so the cancel button and a finished validation can dismiss
            // it.
            dialog = builder.show();
            cancel.setOnClickListener(view -> onCancelClicked(view));
            submitButton.setOnClickListener(view -> onSubmitClicked(kodeVoucherView, dialogContext, kodeProduk, tujuan, view));
            kodeVoucherView.setOnEditorActionListener((v, actionId, event) -> onEditorAction(kodeVoucherView, dialogContext, kodeProduk, tujuan, v, actionId, event));
        }


        /**
         * Validates a code without showing the entry dialog, sending an empty destination.
         */
        private void applyVoucherCode(Activity dialogContext, String kodeProduk, String kodeVoucher) {
            validateVoucher(dialogContext, kodeVoucher, kodeProduk, "");
        }
        /**
         * Shows a progress dialog, sends the code, product code and destination to the server in
         * the background, and updates the voucher views from the reply.
         */
        private void validateVoucher(Activity dialogContext, String kodeVoucher, String kodeProduk, String tujuan) {
                ProgressDialog progress = new ProgressDialog(dialogContext);
                /**
                 * Validates the voucher code in the background.
                 */
                class ValidasiVoucher extends AsyncTask<String, String, String> {

                    @Override
                    protected void onPreExecute() {
                        progress.setMessage("Validasi kode promo");
                        progress.setCancelable(false);
                        progress.show();
                    }

                    @Override
                    protected String doInBackground(String... args) {
                        // Arguments arrive in the order passed to execute: voucher code, product
                        // code, destination.
                        String kodeVoucher = args[0];
                        String kodeProduk = args[1];
                        String tujuan = args[2];
                        UserSessionHelper session = new UserSessionHelper(dialogContext);
                        String kunci = session.getAcUpper();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("a", kunci);
                        params.put("kodeVoucher", kodeVoucher);
                        params.put("kodeProduk", kodeProduk);
                        params.put("tujuan", tujuan);
                        // The access code, voucher, product, destination and the voucher-check
                        // action are all sent in one request.
                        params.put("aksi", AppConstants.cekVoucher);
                        return new ApiClient2().request(params, dialogContext);
                    }

                    /**
                     * After completing background task Dismiss the progress dialog
                     **/
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        try {
                            JSONArray dataArray;
                            JSONObject responseJsonObject;
                            // The reply must be a JSON array; each element's status is checked,
                            // and any parse failure shows the retry message.
                            dataArray = new JSONArray(result);
                            for (int i = 0; i < dataArray.length(); i++) {
                                responseJsonObject = dataArray.getJSONObject(i);
                                String status = responseJsonObject.getString("status");
                                String isi = responseJsonObject.getString("pesan");
                                // A status containing "true" in any case accepts the code: it
                                // shows the code and server message, sets useVoucher and tints the
                                // promo icon.
                                if (status.toLowerCase().contains("true")) {
                                    voucherCodeView.setText(kodeVoucher);
                                    voucherMessageView.setText(isi);
                                    voucherMessageView.setVisibility(View.VISIBLE);
                                    useVoucher = true;
                                    promoIcon.setColorFilter(
                                            ContextCompat.getColor(dialogContext, ColorIds.voucher_valid),
                                            PorterDuff.Mode.SRC_IN
                                    );
                                } else {
                                    // A rejected code tints the icon and shows the server message;
                                    // useVoucher and the shown code are left as they were.
                                    promoIcon.setColorFilter(
                                            ContextCompat.getColor(dialogContext, ColorIds.voucher_invalid),
                                            PorterDuff.Mode.SRC_IN
                                    );

                                    Dialog dialog = new InfoDialog(dialogContext, isi, "Laporan");
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                            // Also reached when the request reply is not a JSON array, such as a
                            // connection failure text.
                            Dialog dialog = new InfoDialog(dialogContext, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }
                        // The progress dialog is dismissed whether validation succeeded or failed.
                        progress.dismiss();
                        // Only an instance that showed the entry dialog has a builder, so the
                        // auto-apply path skips this dismiss.
                        if (builder != null) {
                            dialog.dismiss();
                        }
                    }
                }
                new ValidasiVoucher().execute(kodeVoucher, kodeProduk, tujuan);

        }

        private void onCancelClicked(View v) {
            dialog.dismiss();
        }

        /**
         * An empty code is ignored and the dialog stays open.
         */
        private void onSubmitClicked(EditText kodeVoucherView, Activity dialogContext, String kodeProduk, String nomorTujuan, View v) {
            String kodeVoucher = kodeVoucherView.getText().toString();
            if (kodeVoucher.length() > 0) {
                validateVoucher(dialogContext, kodeVoucher, kodeProduk, nomorTujuan);
            }
        }

        private boolean onEditorAction(EditText kodeVoucherView, Activity dialogContext, String kodeProduk, String nomorTujuan, TextView v, int actionId, KeyEvent event) {
            // Returning false leaves other actions unconsumed.
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            // Done with an empty code is consumed but sends nothing.
            String kodeVoucher = kodeVoucherView.getText().toString();
            if (kodeVoucher.length() > 0) {
                validateVoucher(dialogContext, kodeVoucher, kodeProduk, nomorTujuan);
            }
            return true;
        }
    }
}
