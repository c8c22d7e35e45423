/*
 * Runs a top-up screen where the user enters up to five phone numbers, picks a product for each
 * from a spinner, and sends one combined transaction. onCreate loads the menu JSON from the cache
 * file named by judul, or from the server through loadMenuData, and then wires up the inputs,
 * scanners, suggestion lists, voucher row and PIN switch. Each phone field's TextWatcher calls
 * loadNominalSpinner, which uses loadProductsForPrefix to find the operator whose "hlr" list holds
 * the number's prefix and fills that slot's spinner. onItemSelected copies the chosen row into the
 * numbered per-slot fields and nominalValues. onSubmitClicked turns those fields into
 * transactionParams and a format string, then starts ValidasiTransaksi or first opens the payment
 * method sheet. The size of nominalSlots is the active slot count that all slot-handling methods
 * branch on, and menuJson must hold data before typing can produce products.
 */
package com.jalravo.produk_gsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.barcode.CustomScannerActivity;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.ContactNameResolver;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import suggestion.SuggestionAdapter;

import androidx.appcompat.app.AppCompatActivity;

import app.database.DatabaseHelper;

import app.dialog.HelpBottomSheet;
import app.dialog.InfoDialog;
import app.dialog.NominalInputDialog;
import app.dialog.SaveFavoriteDialog;

import app.order.LocalStore;
import app.order.OrderHolder;

import app.network.ApiClient2;

import app.listener.PaymentMethodListener;

import app.permission.PermissionRationaleDialog;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Menus;
import res.Strings;
import res.Styles;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import app.payment2.PaymentMethodSheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity serves as the OnItemSelectedListener for all five nominal spinners and tells them
 * apart by spinner id. It is also the PaymentMethodListener that PaymentMethodSheet calls back
 * through onMethodSelected.
 */
public class aksiGSM extends AppCompatActivity implements AdapterView.OnItemSelectedListener, PaymentMethodListener {

    /**
     * Read from the "judul" intent extra, and read again later in onCreate. It becomes the screen
     * title, the cache file key, the lower-cased "aksi" request value in loadMenuData, and the
     * value compared with "Transfer Saldo" in onItemSelected.
     */
    String judul = null;
    /**
     * transactionDetail is rebuilt by each submit from the per-slot codes and destinations.
     * paymentMethodJson is set by onMethodSelected and cleared by onShortcutClicked. When it is
     * non-null, submit skips the payment sheet.
     */
    String transactionDetail = null, paymentDefault = null, paymentMethodJson;

    // ── SIMPLE FIELDS ──
    String homeMenu;
    /**
     * Set from the "formatTrx" of the operator that loadProductsForPrefix matched last, whichever
     * slot did the lookup. onPayClicked, onScheduleClicked and onSubmitClicked pass it to the
     * template helper to decide whether the template format replaces the plain "code.phone" form.
     */
    String formatTrx;
    /**
     * Taken from the menu JSON on every load or lookup, and stored with each history row that
     * sendTransactionNotification writes.
     */
    String groupMenu = null;
    String sessionName;
    /**
     * Holds the menu JSON as cached or fetched. It stays empty until one of those arrives, and
     * while empty loadProductsForPrefix fails to parse it and returns an empty list, so no
     * products can appear.
     */
    String menuJson = "";
    /**
     * String form of the active slot count. updateNominalLayouts and onAddNominalClicked keep it
     * in step, and onSubmitClicked recomputes it from nominalSlots before using it.
     */
    String slotCount = "1";
    /**
     * The first six characters of a number with at least 8 characters, otherwise the whole number.
     * loadProductsForPrefix looks for it in each operator's "hlr" list before falling back to four
     * characters.
     */
    String matchedPrefix;
    /**
     * menuEnabled gates showAddNominalButton. shortcutMode comes from the "isSrotcut" extra and
     * switches slot 1 to the preset destination and product code, with no suggestion lists.
     */
    boolean menuEnabled = true, shortcutMode = false;

    /**
     * The five phone fields map to slots 1 to 5. Setting text on any of them, by typing, scanning,
     * a suggestion, a contact or the own-number menu, runs its watcher and so a product lookup.
     */
    public EditText phoneInput1;
    EditText phoneInput2;
    EditText phoneInput3;
    EditText phoneInput4;
    EditText phoneInput5;
    EditText pinInput;
    TextView infoView;
    /**
     * Hidden as soon as a slot is added, and shown again only when slot 2 is removed and the form
     * is back to one slot.
     */
    RelativeLayout addNominalRow;
    /**
     * Assigned in onCreate. They point at the views of this instance.
     */
    TextView voucherNameView, voucherMessageView;
    RelativeLayout voucherLayout;
    ImageView headerImage;
    /**
     * Remove buttons for slots 2 to 5. updateNominalLayouts shows only the one for the highest
     * active slot, so only the last slot can be removed.
     */
    RelativeLayout nominalLayout2, nominalLayout3, nominalLayout4, nominalLayout5;
    TextView nominalRowLabel;
    /**
     * Extra slot rows. They start hidden and onAddNominalClicked shows them in order 2, 3, 4, 5.
     */
    LinearLayout nominalRow2, nominalRow3, nominalRow4, nominalRow5;
    RelativeLayout addNominalLayout;
    ImageView menuButton1, menuButton2, menuButton3, menuButton4, menuButton5;
    LinearLayout payButton, scheduleButton;
    /**
     * onItemSelected fills these per-slot strings from the selected spinner row's TextViews: label
     * from item_operator, status from item_nominal, name from item_name, hint from item_status and
     * price from item_price. The submit, schedule and history code read them back.
     */
    String label1, label2, label3, label4, label5;
    String status1, status2, status3, status4, status5;
    String name1, name2, name3, name4, name5;
    String hint1, hint2, hint3, hint4, hint5;
    String price1, price2, price3, price4, price5;
    ImageView scanButton1, scanButton2, scanButton3, scanButton4, scanButton5;
    ImageView paymentLogoView;
    TextView paymentNameView;
    TextView descriptionView;
    TextView operatorLabel1, operatorLabel2, operatorLabel3, operatorLabel4, operatorLabel5;

    /**
     * Request codes for contact picks. ContactMenuListener starts the picker with its slot number
     * as the request code, so a cancelled result with any of these codes shows the cancelled
     * toast.
     */
    int[] activityResultCodes = {1, 2, 3, 4, 5};

    // ── SESSION ──
    UserSessionHelper userPrefs;
    /**
     * Serves the saved-number suggestions, filtered by screen title, and the transaction history
     * rows written after a submit.
     */
    DatabaseHelper databaseHelper;

    // ── PRODUCT LISTS ──
    ProdukGsmAdapter adapter1, adapter2, adapter3, adapter4, adapter5;
    /**
     * The product list from the latest loadProductsForPrefix call for any slot. onItemSelected
     * checks its size, so an empty lookup in one slot makes the next selection clear the values of
     * all five slots.
     */
    ArrayList productItems = new ArrayList();

    // ── SUGGESTION LISTS ──
    ListView suggestionList1, suggestionList2, suggestionList3, suggestionList4, suggestionList5;
    /**
     * Saved numbers loaded once in onCreate. All five suggestion adapters are built over this same
     * list and each filters it on its own.
     */
    ArrayList suggestionData = new ArrayList();
    CardView suggestionCard1, suggestionCard2, suggestionCard3, suggestionCard4, suggestionCard5;

    // ── AUTO SUGGEST FLAGS ──
    boolean autoSuggest1 = true, autoSuggest2 = true, autoSuggest3 = true,
            autoSuggest4 = true, autoSuggest5 = true;

    // ── CODES ──
    String value1 = "", value2 = "", value3 = "", value4 = "", value5 = "";
    /**
     * Alongside the value fields, which hold each row's item_code text, these hold the
     * item_product_code text. They are joined in slot order into "kode_produk", and code1 is also
     * sent as "kodetrx".
     */
    public String code1 = "", code2 = "", code3 = "", code4 = "", code5 = "";
    /**
     * Cleaned phone texts taken at submit time: trimmed, with spaces and '?' removed. They are
     * compared pairwise to reject duplicate destinations.
     */
    String destination1 = null, destination2 = null, destination3 = null, destination4 = null, destination5 = null;

    // ── SHORTCUT ──
    String shortcutCode;
    /**
     * Preset number from the "tujuan" extra in shortcut mode. It is typed into slot 1 by
     * applyShortcutTarget and, on a first-ever menu load, by the load task.
     */
    String shortcutDestination;

    // ── SPINNERS ──
    Spinner slotSpinner = null;

    // ── LOCAL STORE ──
    LocalStore pinHelper;
    /**
     * pinHelper.fill writes into pinContext, and getTemplate reads the filled template back into
     * pinResult. The three are always used in that order, once per slot, in the pay, schedule and
     * submit paths.
     */
    OrderHolder pinContext;
    MessageTemplate pinResult;

    /**
     * Its click listener is attached only by bindSubmitButton, which runs at the end of each
     * loadNominalSpinner that does not return early or fail.
     */
    Button submitButton;

    // ── DEBT ────────────────────────────────────────────────────
    DebtPaymentView debtManager = new DebtPaymentView();

    // ── PROGRESS / DIALOG ──
    private ProgressDialog loadingDialog;

    // ── CODE NAME LOOKUP ──
    ContactNameResolver codeHinter = new ContactNameResolver();

    // ── NOMINAL SLOTS (simple HashMap) ──
    HashMap nominalSlots = new HashMap(), nominalValues = new HashMap();
    /**
     * Shared map handed to both ValidasiTransaksi and PaymentMethodSheet. Each submit overwrites
     * "pin", "tujuan", "kode_produk", "nama_produk" and "total_harga", and onMethodSelected adds
     * "kode_pembyaran".
     */
    HashMap transactionParams = new HashMap();

    // ── VOUCHER ──
    static boolean voucherApplied;

    // ── BOOLEANS ──
    boolean hasGangguan = false;
    /**
     * Copied from the "tambahNomor" flag of the menu JSON. When false, the add-number tap opens a
     * help sheet instead of adding a slot.
     */
    boolean addNominalAllowed = false;
    /**
     * True when the server's "isScanBarcode" is true. The load task then shows all five scan
     * buttons; nothing in this code hides them again.
     */
    boolean scanBarcodeEnabled = false;
    /**
     * A false flag makes the next loadNominalSpinner for that slot build a fresh adapter and clear
     * the slot's value so row 0 is auto-selected. The flag is then set true, so later calls only
     * refresh the adapter until something resets it.
     */
    boolean skipWatch1 = false, skipWatch2 = false, skipWatch3 = false,
            skipWatch4 = false, skipWatch5 = false;
    /**
     * While true, loadNominalSpinner returns before the product lookup and before bindSubmitButton
     * for numbers of four or more characters. It is reset when the number drops below four
     * characters, on a slot 1 contact pick, and on the own-number menu item.
     */
    boolean skipPhoneAutoFill = false;
    /**
     * Becomes true once a six-character prefix matches an operator. While it is true,
     * loadProductsForPrefix skips the four-character fallback for operators that don't list the
     * six-character prefix.
     */
    boolean prefixMatched = false;

    /**
     * The launchers are registered in field initializers because the Activity Result API requires
     * registration before the activity reaches STARTED. Each one writes a scanned value into its
     * own phone field.
     */
    private final ActivityResultLauncher scannerLauncher1 =
            registerForActivityResult(new ScanContract(),
                    result -> applyScanPhone1((ScanIntentResult) result));
    private final ActivityResultLauncher scannerLauncher2 =
            registerForActivityResult(new ScanContract(),
                    result -> applyScanPhone2((ScanIntentResult) result));
    private final ActivityResultLauncher scannerLauncher3 =
            registerForActivityResult(new ScanContract(),
                    result -> applyScanPhone3((ScanIntentResult) result));
    private final ActivityResultLauncher scannerLauncher4 =
            registerForActivityResult(new ScanContract(),
                    result -> applyScanPhone4((ScanIntentResult) result));
    private final ActivityResultLauncher scannerLauncher5 =
            registerForActivityResult(new ScanContract(),
                    result -> applyScanPhone5((ScanIntentResult) result));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, since every view field is looked
        // up from it.
        setContentView(Layouts.activity_aksi_gsm);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        databaseHelper = new DatabaseHelper(getApplicationContext());
        // Opens, and if needed creates, the database at start-up, so later suggestion reads and
        // history inserts use an open database.
        databaseHelper.getWritableDatabase();
        userPrefs = new UserSessionHelper(this);
        judul = getIntent().getStringExtra("judul");
        homeMenu = getIntent().getStringExtra("homeMenu");
        descriptionView = (TextView) findViewById(Ids.description_text);
        // A caption of "-" or none leaves the description empty until the menu JSON's "keterangan"
        // fills it.
        String caption = getIntent().getStringExtra("keterangan");
        if (caption != null && !caption.equalsIgnoreCase("-")) {
            descriptionView.setText(Html.fromHtml(caption));
        }
        // ── ACTION BAR ──
        setTitle(judul);

        // ── HELPERS ──
        initHelpers();

        // ── VOUCHER CODE ──
        voucherNameView = (TextView) findViewById(Ids.voucher_code_text);

        // ── LOAD MENU DATA (cache atau fresh) ───────────
        if (CacheFiles.readFile(getApplicationContext(), this.judul) == null) {
            // The blocking dialog appears only when there is no cache. dismissLoading closes it
            // after the server answers, or when the activity is destroyed.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            loadMenuData();
        } else {
            // With a cache the screen works at once from the cached JSON. CooldownChecker decides,
            // with the value 10, whether a background refresh is due, and a refresh rewrites the
            // cache and menuJson.
            menuJson = CacheFiles.readFile(getApplicationContext(), this.judul);
            if (CooldownChecker.isCooldownElapsed(this.getApplicationContext(), this.judul, 10)) {
                loadMenuData();
            }
            // Shows the "keterangan" text from the cached JSON. A refresh started just before will
            // overwrite it with the server's text when it finishes.
            loadDescription(menuJson);
        }

        // ── INIT UI COMPONENTS ──
        scanButton1 = (ImageView) findViewById(Ids.scan_button_1);
        scanButton2 = (ImageView) findViewById(Ids.scan_button_2);
        scanButton3 = (ImageView) findViewById(Ids.scan_button_3);
        scanButton4 = (ImageView) findViewById(Ids.scan_button_4);
        scanButton5 = (ImageView) findViewById(Ids.scan_button_5);

        nominalRow2 = (LinearLayout) findViewById(Ids.nominal_row_2);
        nominalRow3 = (LinearLayout) findViewById(Ids.nominal_row_3);
        nominalRow4 = (LinearLayout) findViewById(Ids.nominal_row_4);
        nominalRow5 = (LinearLayout) findViewById(Ids.nominal_row_5);
        // The form starts with one slot, so rows 2 to 5 are hidden to match nominalSlots, which
        // holds only slot 1.
        nominalRow2.setVisibility(View.GONE);
        nominalRow3.setVisibility(View.GONE);
        nominalRow4.setVisibility(View.GONE);
        nominalRow5.setVisibility(View.GONE);

        submitButton = (Button) findViewById(Ids.submit_button);
        addNominalLayout = (RelativeLayout) findViewById(Ids.add_number_layout);

        // ── MENU BUTTONS ────────────────────────────────────────
        menuButton1 = (ImageView) findViewById(Ids.menu_button_1);
        menuButton2 = (ImageView) findViewById(Ids.menu_button_2);
        menuButton3 = (ImageView) findViewById(Ids.menu_button_3);
        menuButton4 = (ImageView) findViewById(Ids.menu_button_4);
        menuButton5 = (ImageView) findViewById(Ids.menu_button_5);

        // ── INPUT FIELDS ────────────────────────────────────────
        phoneInput1 = (EditText) findViewById(Ids.phone_input_1);
        operatorLabel1 = (TextView) findViewById(Ids.operator_label_1);
        phoneInput2 = (EditText) findViewById(Ids.phone_input_2);
        operatorLabel2 = (TextView) findViewById(Ids.operator_label_2);
        phoneInput3 = (EditText) findViewById(Ids.phone_input_3);
        operatorLabel3 = (TextView) findViewById(Ids.operator_label_3);
        phoneInput4 = (EditText) findViewById(Ids.phone_input_4);
        operatorLabel4 = (TextView) findViewById(Ids.operator_label_4);
        phoneInput5 = (EditText) findViewById(Ids.phone_input_5);
        operatorLabel5 = (TextView) findViewById(Ids.operator_label_5);
        pinInput = (EditText) findViewById(Ids.pin_input);
        infoView = (TextView) findViewById(Ids.info_text);
        addNominalRow = (RelativeLayout) findViewById(Ids.add_number_row);
        voucherLayout = (RelativeLayout) findViewById(Ids.voucher_layout);
        headerImage = (ImageView) findViewById(Ids.header_image);
        SwitchCompat enipSwitch = (SwitchCompat) findViewById(Ids.enip_switch);
        voucherMessageView = (TextView) findViewById(Ids.voucher_message_text);

        RelativeLayout voucherRow = (RelativeLayout) findViewById(Ids.voucher_row);

        nominalLayout2 = (RelativeLayout) findViewById(Ids.remove_number_2);
        nominalLayout3 = (RelativeLayout) findViewById(Ids.remove_number_3);
        nominalLayout4 = (RelativeLayout) findViewById(Ids.remove_number_4);
        nominalLayout5 = (RelativeLayout) findViewById(Ids.remove_number_5);

        payButton = (LinearLayout) findViewById(Ids.pay_button);
        scheduleButton = (LinearLayout) findViewById(Ids.schedule_button);
        nominalRowLabel = (TextView) findViewById(Ids.number_row_label);

        // ── SUGGESTION POPUPS ─────────────────────────────────
        suggestionList1 = (ListView) findViewById(Ids.suggestion_list_1);
        suggestionList2 = (ListView) findViewById(Ids.suggestion_list_2);
        suggestionList3 = (ListView) findViewById(Ids.suggestion_list_3);
        suggestionList4 = (ListView) findViewById(Ids.suggestion_list_4);
        suggestionList5 = (ListView) findViewById(Ids.suggestion_list_5);
        suggestionCard1 = (CardView) findViewById(Ids.suggestion_card_1);
        suggestionCard2 = (CardView) findViewById(Ids.suggestion_card_2);
        suggestionCard3 = (CardView) findViewById(Ids.suggestion_card_3);
        suggestionCard4 = (CardView) findViewById(Ids.suggestion_card_4);
        suggestionCard5 = (CardView) findViewById(Ids.suggestion_card_5);

        // ── SHORTCUT LAYOUT ─────────────────────────────────
        LinearLayout shortcutContainer = (LinearLayout) findViewById(Ids.payment_method_container);
        RelativeLayout shortcutRow = (RelativeLayout) findViewById(Ids.payment_method_row);

        // ── PAYMENT METHOD LAYOUT ─────────────────────────────
        paymentLogoView = (ImageView) findViewById(Ids.payment_logo);
        paymentNameView = (TextView) findViewById(Ids.payment_name);

        // ── SHOW/HIDE SHORTCUT BASED ON PAYMENT METHOD ──────
        if (userPrefs.isPilihMetodePembayaran()) {
            // Applying the saved method fills paymentMethodJson, the name and the logo, so a
            // submit can skip the payment sheet. A null saved value is ignored by onMethodSelected
            // and leaves the sheet to open on submit.
            String savedPayMethod = userPrefs.getMetodePembayaranJson();
            onMethodSelected(savedPayMethod);
            shortcutContainer.setVisibility(View.VISIBLE);
            // The row is tappable only when the choose-payment-method setting is on, which is also
            // the only case where onShortcutClicked can send the user to the sheet.
            shortcutRow.setOnClickListener(this::onShortcutClicked);
        } else {
            shortcutContainer.setVisibility(View.GONE);
        }

        // ── SCAN BUTTON CLICK ───────────────────────────────
        scanButton1.setOnClickListener(this::launchScanner1);
        scanButton2.setOnClickListener(this::launchScanner2);
        scanButton3.setOnClickListener(this::launchScanner3);
        scanButton4.setOnClickListener(this::launchScanner4);
        scanButton5.setOnClickListener(this::launchScanner5);

        // ── NOMINAL MANAGEMENT ──────────────────────────────
        nominalLayout2.setOnClickListener(this::onRemoveSlot2Clicked);
        nominalLayout3.setOnClickListener(this::onRemoveSlot3Clicked);
        nominalLayout4.setOnClickListener(this::onRemoveSlot4Clicked);
        nominalLayout5.setOnClickListener(this::onRemoveSlot5Clicked);

        // ── VOUCHER CLICK ───────────────────────────────────
        voucherRow.setOnClickListener(this::onVoucherClicked);

        // The voucher row's visibility follows the user setting, though an intent voucher shows it
        // again in applyVoucherFromIntent.
        if (userPrefs.isHidenVoucher()) {  voucherRow.setVisibility(View.GONE);  } else {  voucherRow.setVisibility(View.VISIBLE);}

        // When opened with "isVoucher", a blocking progress dialog shows, and 700 ms later
        // applyVoucherFromIntent dismisses it and checks the "voucher" extra against whatever
        // value1 holds at that moment.
        if (this.getIntent().getBooleanExtra("isVoucher", false)) {
            try {
                ProgressDialog proDialog = new ProgressDialog(this);
                proDialog.setMessage("Validasi kode promo");
                proDialog.setCancelable(false);
                proDialog.show();
                new Handler().postDelayed(() -> applyVoucherFromIntent(proDialog, voucherRow), 700L);
            } catch (Exception e) {
                voucherRow.setVisibility(View.VISIBLE);
            }
        }

        // ── SAVED PIN ───────────────────────────────────────
        try {
            // With no saved PIN, the app-PIN status is forced on, so the next check takes the
            // manual-entry branch.
            if (userPrefs.getEnip() == null) {
                userPrefs.setEnipStatus(true);
            }

            // With the app-PIN flag off and a saved PIN present, the field is locked and
            // pre-filled with the saved PIN. Otherwise it is blank for manual entry and the switch
            // shows as checked.
            if (!userPrefs.isEnipAplikasi() && userPrefs.getEnip() != null) {
                pinInput.setEnabled(false);
                pinInput.setFocusable(false);
                pinInput.setText(userPrefs.getEnip());
                pinInput.setVisibility(View.VISIBLE);
            } else {
                pinInput.setText("");
                pinInput.setVisibility(View.VISIBLE);
                enipSwitch.setChecked(true);
            }
        } catch (Exception e) {
            // Any failure reading the session falls back to manual PIN entry with the switch
            // checked.
            pinInput.setText("");
            pinInput.setVisibility(View.VISIBLE);
            enipSwitch.setChecked(true);
        }

        // ── SAVED PIN TOGGLE ────────────────────────────────
        enipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (pinInput.getText().toString().length() > 2) {
                    if (isChecked) {
                        pinInput.setClickable(true);
                        pinInput.setFocusableInTouchMode(true);
                        pinInput.setEnabled(true);
                        pinInput.setFocusable(true);
                        pinInput.setVisibility(View.VISIBLE);
                        pinInput.setText("");
                        userPrefs.setEnipStatus(true);
                        userPrefs.saveEnip("");
                        enipSwitch.setEnabled(true);
                    } else {
                        pinInput.setEnabled(false);
                        pinInput.setFocusable(false);
                        showInfoDialog("on");
                        pinInput.setVisibility(View.VISIBLE);
                        userPrefs.setEnipStatus(false);
                        userPrefs.saveEnip(pinInput.getText().toString());
                        pinInput.setText(pinInput.getText().toString());
                    }
                } else {
                    showInfoDialog("gagal");
                    enipSwitch.setChecked(true);
                }
            }

            // "on" picks the PIN-saved message. Any other mode, here "gagal", picks the failure
            // message.
            private void showInfoDialog(String mode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(aksiGSM.this);
                if (mode.equalsIgnoreCase("on")) {
                    builder.setMessage(getResources().getString(Strings.msg_enip_on));
                } else {
                    builder.setMessage(getResources().getString(Strings.msg_enip_failed));
                }
                builder.setNegativeButton("TUTUP", (dialog, id) -> dialog.dismiss());
                builder.setCancelable(true);
                builder.show();
            }
        });

        // ── SHORTCUT HANDLING ──────────────────────────────
        judul = getIntent().getStringExtra("judul");
        // The extra key is read as "isSrotcut". In shortcut mode slot 1's operator label, product
        // code and destination come from the "operator", "kode" and "tujuan" extras.
        shortcutMode = getIntent().getBooleanExtra("isSrotcut", false);
        if (shortcutMode) {
            label1 = getIntent().getStringExtra("operator");
            shortcutCode = getIntent().getStringExtra("kode");
            shortcutDestination = getIntent().getStringExtra("tujuan");
        }

        // ── MENU ENABLED ────────────────────────────────────
        menuEnabled = true;

        // nominalSlots is still empty here, so the size check always passes. When menuJson is
        // still empty, parsing throws and the catch leaves addNominalAllowed false until the load
        // task or a lookup reads "tambahNomor".
        if (nominalSlots.size() != 5){  try {JSONObject data;data = new JSONObject(this.menuJson); addNominalAllowed = data.getBoolean("tambahNomor");showAddNominalButton("1");} catch (Exception e) { }}

        // Slot 1 is registered with an empty value, so nominalSlots.size() is 1, the base count
        // that add, remove and submit all branch on.
        nominalSlots.put(Integer.parseInt("1"), "1");
        nominalValues.put(Integer.parseInt("1"), "");

        // ── INPUT LISTENERS ────────────────────────────────
        if (shortcutMode) {
            // in shortcut mode there are no suggestion lists
            phoneInput1.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                // Shortcut-mode watcher for slot 1: on every change it shows or hides the name
                // that codeHinter resolves for the text, then runs the product lookup for slot 1.
                // Exceptions from either step are swallowed, so one failing step does not stop the
                // other.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) {
                            operatorLabel1.setText(codeName); operatorLabel1.setVisibility(View.VISIBLE);
                        } else { operatorLabel1.setVisibility(View.GONE); }
                    } catch (Exception e) {
                        operatorLabel1.setVisibility(View.GONE);
                    }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "1");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
            });
            // Slots 2 to 5 in shortcut mode repeat the slot 1 watcher with their own label and
            // slot string.
            phoneInput2.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel2.setText(codeName); operatorLabel2.setVisibility(View.VISIBLE); }
                        else { operatorLabel2.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel2.setVisibility(View.GONE); }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "2");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
            });
            phoneInput3.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel3.setText(codeName); operatorLabel3.setVisibility(View.VISIBLE); }
                        else { operatorLabel3.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel3.setVisibility(View.GONE); }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "3");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
            });
            phoneInput4.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel4.setText(codeName); operatorLabel4.setVisibility(View.VISIBLE); }
                        else { operatorLabel4.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel4.setVisibility(View.GONE); }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "4");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
            });
            phoneInput5.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel5.setText(codeName); operatorLabel5.setVisibility(View.VISIBLE); }
                        else { operatorLabel5.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel5.setVisibility(View.GONE); }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "5");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
            });
        } else {
            // normal mode: suggestion lists from saved numbers
            suggestionData = this.databaseHelper.getSuggestions(getTitle().toString());
            SuggestionAdapter suggestionAdapter1 = new SuggestionAdapter(this, suggestionData);
            SuggestionAdapter suggestionAdapter2 = new SuggestionAdapter(this, suggestionData);
            SuggestionAdapter suggestionAdapter3 = new SuggestionAdapter(this, suggestionData);
            SuggestionAdapter suggestionAdapter4 = new SuggestionAdapter(this, suggestionData);
            SuggestionAdapter suggestionAdapter5 = new SuggestionAdapter(this, suggestionData);
            suggestionList1.setAdapter(suggestionAdapter1);
            suggestionList2.setAdapter(suggestionAdapter2);
            suggestionList3.setAdapter(suggestionAdapter3);
            suggestionList4.setAdapter(suggestionAdapter4);
            suggestionList5.setAdapter(suggestionAdapter5);
            phoneInput1.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                // Normal-mode watcher for slot 1. It shows the resolved name, filters suggestions
                // when allowed, and then runs the product lookup, each step in its own try.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel1.setText(codeName); operatorLabel1.setVisibility(View.VISIBLE); }
                        else { operatorLabel1.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel1.setVisibility(View.GONE); }
                    try {
                        // autoSuggest1 is false only right after a suggestion or contact fills the
                        // field. That one change skips the filter so the programmatic setText does
                        // not reopen the popup, and the flag is then set back to true.
                        if (autoSuggest1) {
                            // Filtering starts at six characters. Shorter text hides the list and
                            // its card.
                            if (s.toString().length() >= 6) {
                                suggestionAdapter1.getFilter().filter(s.toString());
                                // The FilterListener receives the number of matches once filtering
                                // finishes, and showSuggestions1 uses it to show or hide the
                                // popup.
                                suggestionAdapter1.getFilter().filter(s.toString(), resultCount -> showSuggestions1(resultCount));
                            } else {
                                suggestionList1.setVisibility(View.GONE); suggestionCard1.setVisibility(View.GONE);
                            }
                        }
                        autoSuggest1 = true;
                    } catch (Exception e) { }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "1");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
                // With any matches, the list and card are shown and the list is sized to the match
                // count. With none, both are hidden.
                private void showSuggestions1(int resultCount) {
                    if (resultCount > 0) {
                        suggestionList1.setVisibility(View.VISIBLE); suggestionCard1.setVisibility(View.VISIBLE);
                        try { ListViewHeightUtils.sizeListViewToContent(suggestionList1, resultCount); } catch (Exception e) { }
                    } else {
                        suggestionList1.setVisibility(View.GONE); suggestionCard1.setVisibility(View.GONE);
                    }
                }
            });
            // Slots 2 to 5 repeat the slot 1 watcher, each with its own adapter, list, card and
            // autoSuggest flag.
            phoneInput2.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel2.setText(codeName); operatorLabel2.setVisibility(View.VISIBLE); }
                        else { operatorLabel2.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel2.setVisibility(View.GONE); }
                    try {
                        if (autoSuggest2) {
                            if (s.toString().length() >= 6) {
                                suggestionAdapter2.getFilter().filter(s.toString());
                                suggestionAdapter2.getFilter().filter(s.toString(), resultCount -> showSuggestions2(resultCount));
                            } else {
                                suggestionList2.setVisibility(View.GONE); suggestionCard2.setVisibility(View.GONE);
                            }
                        }
                        autoSuggest2 = true;
                    } catch (Exception e) { }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "2");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
                private void showSuggestions2(int resultCount) {
                    if (resultCount > 0) {
                        suggestionList2.setVisibility(View.VISIBLE); suggestionCard2.setVisibility(View.VISIBLE);
                        try { ListViewHeightUtils.sizeListViewToContent(suggestionList2, resultCount); } catch (Exception e) { }
                    } else {
                        suggestionList2.setVisibility(View.GONE); suggestionCard2.setVisibility(View.GONE);
                    }
                }
            });
            phoneInput3.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel3.setText(codeName); operatorLabel3.setVisibility(View.VISIBLE); }
                        else { operatorLabel3.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel3.setVisibility(View.GONE); }
                    try {
                        if (autoSuggest3) {
                            if (s.toString().length() >= 6) {
                                suggestionAdapter3.getFilter().filter(s.toString());
                                suggestionAdapter3.getFilter().filter(s.toString(), resultCount -> showSuggestions3(resultCount));
                            } else {
                                suggestionList3.setVisibility(View.GONE); suggestionCard3.setVisibility(View.GONE);
                            }
                        }
                        autoSuggest3 = true;
                    } catch (Exception e) { }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "3");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
                private void showSuggestions3(int resultCount) {
                    if (resultCount > 0) {
                        suggestionList3.setVisibility(View.VISIBLE); suggestionCard3.setVisibility(View.VISIBLE);
                        try { ListViewHeightUtils.sizeListViewToContent(suggestionList3, resultCount); } catch (Exception e) { }
                    } else {
                        suggestionList3.setVisibility(View.GONE); suggestionCard3.setVisibility(View.GONE);
                    }
                }
            });
            phoneInput4.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel4.setText(codeName); operatorLabel4.setVisibility(View.VISIBLE); }
                        else { operatorLabel4.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel4.setVisibility(View.GONE); }
                    try {
                        if (autoSuggest4) {
                            if (s.toString().length() >= 6) {
                                suggestionAdapter4.getFilter().filter(s.toString());
                                suggestionAdapter4.getFilter().filter(s.toString(), resultCount -> showSuggestions4(resultCount));
                            } else {
                                suggestionList4.setVisibility(View.GONE); suggestionCard4.setVisibility(View.GONE);
                            }
                        }
                        autoSuggest4 = true;
                    } catch (Exception e) { }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "4");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
                private void showSuggestions4(int resultCount) {
                    if (resultCount > 0) {
                        suggestionList4.setVisibility(View.VISIBLE); suggestionCard4.setVisibility(View.VISIBLE);
                        try { ListViewHeightUtils.sizeListViewToContent(suggestionList4, resultCount); } catch (Exception e) { }
                    } else {
                        suggestionList4.setVisibility(View.GONE); suggestionCard4.setVisibility(View.GONE);
                    }
                }
            });
            phoneInput5.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        String codeName = codeHinter.getContactName(s.toString(), aksiGSM.this);
                        if (codeName != null) { operatorLabel5.setText(codeName); operatorLabel5.setVisibility(View.VISIBLE); }
                        else { operatorLabel5.setVisibility(View.GONE); }
                    } catch (Exception e) { operatorLabel5.setVisibility(View.GONE); }
                    try {
                        if (autoSuggest5) {
                            if (s.toString().length() >= 6) {
                                suggestionAdapter5.getFilter().filter(s.toString());
                                suggestionAdapter5.getFilter().filter(s.toString(), resultCount -> showSuggestions5(resultCount));
                            } else {
                                suggestionList5.setVisibility(View.GONE); suggestionCard5.setVisibility(View.GONE);
                            }
                        }
                        autoSuggest5 = true;
                    } catch (Exception e) { }
                    try {
                        String phone = s.toString();
                        loadNominalSpinner(phone, "5");
                    } catch (Exception e) { }
                }
                public void afterTextChanged(Editable s) { }
                private void showSuggestions5(int resultCount) {
                    if (resultCount > 0) {
                        suggestionList5.setVisibility(View.VISIBLE); suggestionCard5.setVisibility(View.VISIBLE);
                        try { ListViewHeightUtils.sizeListViewToContent(suggestionList5, resultCount); } catch (Exception e) { }
                    } else {
                        suggestionList5.setVisibility(View.GONE); suggestionCard5.setVisibility(View.GONE);
                    }
                }
            });
            // A tapped suggestion fills its slot's field through onSuggestionPicked1 to
            // onSuggestionPicked5.
            suggestionList1.setOnItemClickListener(this::onSuggestionPicked1);
            suggestionList2.setOnItemClickListener(this::onSuggestionPicked2);
            suggestionList3.setOnItemClickListener(this::onSuggestionPicked3);
            suggestionList4.setOnItemClickListener(this::onSuggestionPicked4);
            suggestionList5.setOnItemClickListener(this::onSuggestionPicked5);
        }

        // ── DELAYED SHORTCUT APPLY ─────────────────────────
        new Handler().postDelayed(this::applyShortcutTarget, 750L);

        // ── CONTACT MENU CLICK ──────────────────────────────
        menuButton1.setOnClickListener(this::onMenuClick1);
        menuButton2.setOnClickListener(this::onMenuClick2);
        menuButton3.setOnClickListener(this::onMenuClick3);
        menuButton4.setOnClickListener(this::onMenuClick4);
        menuButton5.setOnClickListener(this::onMenuClick5);

        // ── ADD NOMINAL CLICK ───────────────────────────────
        addNominalLayout.setOnClickListener((View v) -> onAddNominalClicked(voucherRow, v));

        // ── FAVORITE BUTTON ─────────────────────────────────
        payButton.setOnClickListener(this::onPayClicked);

        // ── SCHEDULE BUTTON ─────────────────────────────────
        scheduleButton.setOnClickListener(this::onScheduleClicked);

        // ── DEBT MODULE ─────────────────────────────────────
        debtManager.bind(this, phoneInput1, null, null);
        // The debt module watches only phoneInput1 and gets slot 1's product code from
        // onItemSelected. Its state reaches ValidasiTransaksi as "hutang_status".
        debtManager.setLabelView((TextView) findViewById(Ids.debt_label));
    }

    // ── HELPER METHODS ──────────────────────────────────────────────────

    /** Apply operator logo image ke slot tertentu berdasarkan nama operator */
    private void setOperatorLogo(String operator, String slot, String logoUrl) {
        // The slot string "1" to "5" picks that slot's logo view. Any other slot string leaves img
        // null and the method does nothing.
        int resId = 0;
        ImageView img = null;
        if (slot.equalsIgnoreCase("1")) { resId = Ids.operator_logo_1; img = (ImageView) findViewById(resId); }
        else if (slot.equalsIgnoreCase("2")) { resId = Ids.operator_logo_2; img = (ImageView) findViewById(resId); }
        else if (slot.equalsIgnoreCase("3")) { resId = Ids.operator_logo_3; img = (ImageView) findViewById(resId); }
        else if (slot.equalsIgnoreCase("4")) { resId = Ids.operator_logo_4; img = (ImageView) findViewById(resId); }
        else if (slot.equalsIgnoreCase("5")) { resId = Ids.operator_logo_5; img = (ImageView) findViewById(resId); }

        // The lower-cased operator name is tested against a fixed list of substrings in order, and
        // the first match sets a bundled drawable. A name holding two of them gets the earlier
        // one's logo. With no match, Glide loads logoUrl, the operator's "gambar2".
        if (img != null && operator != null) {
            if (operator.toLowerCase().contains("telkomsel")) img.setImageResource(Drawables.logo_telkomsel);
            else if (operator.toLowerCase().contains("indosat")) img.setImageResource(Drawables.logo_indosat);
            else if (operator.toLowerCase().contains("smartfren")) img.setImageResource(Drawables.logo_smartfren);
            else if (operator.toLowerCase().contains("axis")) img.setImageResource(Drawables.logo_axis);
            else if (operator.toLowerCase().contains("tri")) img.setImageResource(Drawables.logo_tri);
            else if (operator.toLowerCase().contains("xl")) img.setImageResource(Drawables.logo_xl);
            else if (operator.toLowerCase().contains("by.u")) img.setImageResource(Drawables.logo_byu);
            else Glide.with(this).load(logoUrl).into(img);
        }
    }

    /** Load menu data from the server and cache it */
    private void loadMenuData() {
        // AsyncTask wrapper: doInBackground passes to fetchInBackground on a worker thread, and
        // onPostExecute passes the response to applyResult on the main thread, where all view
        // changes happen.
        class MenuLoadTask extends AsyncTask {
            protected void onPreExecute() { super.onPreExecute(); }

            /**
             * The request carries "aksi" as the lower-cased judul and "a" from the session.
             * ApiClient2 returns the raw response text.
             */
            protected String fetchInBackground(String... args) {
                HashMap params = new HashMap();
                params.put("aksi", judul.toLowerCase());
                params.put("a", userPrefs.getAcUpper());
                ApiClient2 api = new ApiClient2();
                return api.request(params, getApplicationContext());
            }

            /**
             * Parses the response, then updates groupMenu, the add-number flag, the scan buttons,
             * the cache and the description. Any parse error skips the rest of the block, but
             * dismissLoading runs after the try in every case.
             */
            protected void applyResult(String response) {
                super.onPostExecute(response);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray dataArray = json.getJSONArray("data");
                    groupMenu = json.getString("groupMenu");
                    // A missing "tambahNomor" throws inside its own try, keeps the previous flag
                    // and lets the rest of the parse go on.
                    try { addNominalAllowed = json.getBoolean("tambahNomor"); showAddNominalButton("2"); } catch (Exception e) { }
                    scanBarcodeEnabled = JsonHelper.getJsonBoolean("isScanBarcode", json);
                    if (scanBarcodeEnabled) { scanButton1.setVisibility(View.VISIBLE); scanButton2.setVisibility(View.VISIBLE); scanButton3.setVisibility(View.VISIBLE); scanButton4.setVisibility(View.VISIBLE); scanButton5.setVisibility(View.VISIBLE); }
                    // Only a response with a non-empty "data" array is cached and copied into
                    // menuJson. An empty one leaves the earlier cache and menuJson in place.
                    if (dataArray.length() > 0) {
                        // hadNoCache is read before writing, so the shortcut prefill below runs
                        // only on a first-ever load, when onCreate found no cache. For
                        // "08123456789" the lookup is started with "0812".
                        boolean hadNoCache = CacheFiles.readFile(getApplicationContext(), judul) == null;
                        CacheFiles.writeFile(getApplicationContext(), response, judul);
                        menuJson = response;
                        if (hadNoCache && shortcutMode) {
                            phoneInput1.setText(shortcutDestination);
                            String prefix4 = shortcutDestination.length() >= 4 ? shortcutDestination.substring(0, 4) : "";
                            prefixMatched = false;
                            loadNominalSpinner(prefix4, "1");
                            pinInput.requestFocus();
                        }
                    }
                    // The description always follows the latest server text. A missing
                    // "keterangan" throws and is swallowed after the cache write has already
                    // happened.
                    String rawKeterangan = json.getString("keterangan");
                    descriptionView.setText(Html.fromHtml(rawKeterangan));
                } catch (Exception e) { }
                dismissLoading();
            }

            @Override
            protected Object doInBackground(Object[] objects) { return fetchInBackground((String[]) objects); }

            @Override
            protected void onPostExecute(Object o) { applyResult((String) o); }
        }
        // The empty array is passed through, but fetchInBackground does not read its arguments.
        new MenuLoadTask().execute(new String[0]);
    }

    /** Show NominalInputDialog for Transfer Saldo */
    private void showStatusDialog(int position) {
        // requestWindowFeature has to be called before show, as with the other dialogs here.
        Dialog dialog = new NominalInputDialog(this, position);
        // position is the spinner row that triggered the dialog in onItemSelected. The dialog
        // can't be cancelled by back or outside taps.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.show();
    }

    /** Check apakah READ_CONTACTS granted */
    private boolean hasContactPermission() {
        // Compared against PERMISSION_GRANTED, so both a denied and a never-asked permission
        // return false.
        return ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    /** Show PaymentMethodSheet */
    private void showPaymentSheet() {
        // The sheet gets transactionParams and this activity as listener. A chosen method comes
        // back through onMethodSelected, and the sheet can't be dismissed by outside taps.
        DialogFragment bottomSheetDialogFragment = new PaymentMethodSheet(transactionParams, this);
        bottomSheetDialogFragment.setCancelable(false);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "bottomSheatGlobal");
    }

    /** Dismiss loading dialog */
    private void dismissLoading() {
        // Nulling the field makes a second call do nothing, so the load task and onDestroy can
        // both call it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /** Init LocalStore dan OrderHolder */
    private void initHelpers() {
        // Must run before any pay, schedule or submit tap, since those call pinHelper.fill with
        // pinContext. onCreate calls it early for that reason.
        pinHelper = new LocalStore();
        pinContext = new OrderHolder();
    }

    // ── END HELPER METHODS ──────────────────────────────────────────────

    /** Load nominal spinner setelah input nomor — lookup produk dan isi adapter */
    private void loadNominalSpinner(String phoneNumber, String slot) {
        // rewrite phone format 62 -> 0
        if (phoneNumber.length() >= 8 && phoneNumber.startsWith("62")) {
            // A number starting "62" with at least 8 characters is rewritten, for example
            // "6281234567" to "081234567", and put back into the slot's field. That setText runs
            // the watcher, which does the lookup with the new text first and sets skipWatch. This
            // outer call then goes on with the rewritten number and only refreshes the adapter.
            phoneNumber = "0" + phoneNumber.substring(2);
            int inputId = 0;
            EditText editText = null;
            if (slot.equalsIgnoreCase("1")) {
                skipWatch1 = false;
                inputId = Ids.phone_input_1; editText = (EditText) findViewById(inputId);
                editText.setText(phoneNumber); editText.setSelection(editText.getText().length());
            } else if (slot.equalsIgnoreCase("2")) {
                skipWatch2 = false;
                inputId = Ids.phone_input_2; editText = (EditText) findViewById(inputId);
                editText.setText(phoneNumber); editText.setSelection(editText.getText().length());
            } else if (slot.equalsIgnoreCase("3")) {
                skipWatch3 = false;
                inputId = Ids.phone_input_3; editText = (EditText) findViewById(inputId);
                editText.setText(phoneNumber); editText.setSelection(editText.getText().length());
            } else if (slot.equalsIgnoreCase("4")) {
                skipWatch4 = false;
                inputId = Ids.phone_input_4; editText = (EditText) findViewById(inputId);
                editText.setText(phoneNumber); editText.setSelection(editText.getText().length());
            } else if (slot.equalsIgnoreCase("5")) {
                skipWatch5 = false;
                inputId = Ids.phone_input_5; editText = (EditText) findViewById(inputId);
                editText.setText(phoneNumber); editText.setSelection(editText.getText().length());
            }
        }
        // Any exception in this block is swallowed and also skips bindSubmitButton.
        try {
            int phoneLength = phoneNumber.length();
            // Four characters are enough for the four-digit "hlr" fallback, so shorter text resets
            // the slot's spinner instead of looking anything up.
            if (phoneLength >= 4) {
                if (skipPhoneAutoFill) return;
                // Every lookup replaces the shared productItems, and a matching operator also
                // resets all five skipWatch flags inside loadProductsForPrefix.
                productItems = loadProductsForPrefix(phoneNumber, slot);
                int slotIdx = -1;
                // Maps "1" to "5" onto 0 to 4. Any other slot string leaves -1 and touches no
                // spinner.
                switch (slot) { case "1": slotIdx = 0; break; case "2": slotIdx = 1; break; case "3": slotIdx = 2; break; case "4": slotIdx = 3; break; case "5": slotIdx = 4; break; }
                switch (slotIdx) {
                    case 0:
                        slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_1);
                        // A fresh adapter is built only when skipWatch1 is false. The value is
                        // cleared at the same time so the block below selects row 0 and
                        // onItemSelected fills the slot 1 fields from it.
                        if (!skipWatch1) { value1 = ""; skipWatch1 = true; adapter1 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, productItems); slotSpinner.setAdapter(adapter1); }
                        adapter1.notifyDataSetChanged();
                        // Runs only while the slot has no chosen value. It attaches this activity
                        // as listener and selects row 0, so the first product becomes the default
                        // without a user tap.
                        if (value1.equalsIgnoreCase("")) { slotSpinner.setOnItemSelectedListener(this); slotSpinner.setSelection(0, true); View v = slotSpinner.getChildAt(0); long id = slotSpinner.getAdapter().getItemId(0); slotSpinner.performItemClick(v, 0, id); if (v != null) v.getRootView().findViewById(Ids.spinner_item_container); }
                        break;
                    case 1:
                        slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_2);
                        // Slots 2 to 5 follow the slot 1 steps with their own adapter, value and
                        // skipWatch flag.
                        if (!skipWatch2) { value2 = ""; skipWatch2 = true; adapter2 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, productItems); slotSpinner.setAdapter(adapter2); }
                        adapter2.notifyDataSetChanged();
                        if (value2.equalsIgnoreCase("")) { slotSpinner.setOnItemSelectedListener(this); slotSpinner.setSelection(0, true); View v = slotSpinner.getChildAt(0); long id = slotSpinner.getAdapter().getItemId(0); slotSpinner.performItemClick(v, 0, id); if (v != null) v.getRootView().findViewById(Ids.spinner_item_container); }
                        break;
                    case 2:
                        slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_3);
                        if (!skipWatch3) { value3 = ""; skipWatch3 = true; adapter3 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, productItems); slotSpinner.setAdapter(adapter3); }
                        adapter3.notifyDataSetChanged();
                        if (value3.equalsIgnoreCase("")) { slotSpinner.setOnItemSelectedListener(this); slotSpinner.setSelection(0, true); View v = slotSpinner.getChildAt(0); long id = slotSpinner.getAdapter().getItemId(0); slotSpinner.performItemClick(v, 0, id); if (v != null) v.getRootView().findViewById(Ids.spinner_item_container); }
                        break;
                    case 3:
                        slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_4);
                        if (!skipWatch4) { value4 = ""; skipWatch4 = true; adapter4 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, productItems); slotSpinner.setAdapter(adapter4); }
                        if (value4.equalsIgnoreCase("")) { slotSpinner.setOnItemSelectedListener(this); slotSpinner.setSelection(0, true); View v = slotSpinner.getChildAt(0); long id = slotSpinner.getAdapter().getItemId(0); slotSpinner.performItemClick(v, 0, id); if (v != null) v.getRootView().findViewById(Ids.spinner_item_container); }
                        adapter4.notifyDataSetChanged();
                        break;
                    case 4:
                        slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_5);
                        if (!skipWatch5) { value5 = ""; skipWatch5 = true; adapter5 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, productItems); slotSpinner.setAdapter(adapter5); }
                        if (value5.equalsIgnoreCase("")) { slotSpinner.setOnItemSelectedListener(this); slotSpinner.setSelection(0, true); View v = slotSpinner.getChildAt(0); long id = slotSpinner.getAdapter().getItemId(0); slotSpinner.performItemClick(v, 0, id); if (v != null) v.getRootView().findViewById(Ids.spinner_item_container); }
                        adapter5.notifyDataSetChanged();
                        break;
                }
                // In shortcut mode the preset product is looked up in slot 1's list. It matches on
                // equal codes, ignoring case, or on equal digits only, so "S10" matches "s10"
                // directly and "X-10" through their shared digits "10". The preset row is selected
                // only while phoneInput1 still holds the preset number; otherwise row 0 is
                // selected, and with no match the selection stays as it is.
                if (shortcutMode && slot.equals("1")) {
                    int pos = 0; boolean found = false;
                    Iterator iter = productItems.iterator();
                    while (iter.hasNext()) {
                        ProductItem pi = (ProductItem) iter.next();
                        if (pi.getKodeTransaksi().equalsIgnoreCase(shortcutCode) || pi.getKodeTransaksi().replaceAll("[^0-9]", "").equalsIgnoreCase(shortcutCode.replaceAll("[^0-9]", ""))) { found = true; break; }
                        pos++;
                    }
                    if (found) {
                        if (phoneInput1.getText().toString().equalsIgnoreCase(shortcutDestination)) slotSpinner.setSelection(pos);
                        else slotSpinner.setSelection(0);
                    }
                }
            } else {
                // reset to default
                skipPhoneAutoFill = false;
                // Below four characters, the slot's spinner gets an empty adapter, and its value
                // and skipWatch flag are cleared. The next lookup of four or more characters then
                // rebuilds and auto-selects.
                int slotIdx = -1;
                switch (slot) { case "1": slotIdx = 0; break; case "2": slotIdx = 1; break; case "3": slotIdx = 2; break; case "4": slotIdx = 3; break; case "5": slotIdx = 4; break; }
                switch (slotIdx) {
                    case 0: slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_1); value1 = ""; skipWatch1 = false; adapter1 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, new ArrayList()); slotSpinner.setAdapter(adapter1); break;
                    case 1: slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_2); value2 = ""; skipWatch2 = false; adapter2 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, new ArrayList()); slotSpinner.setAdapter(adapter2); break;
                    case 2: slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_3); value3 = ""; skipWatch3 = false; adapter3 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, new ArrayList()); slotSpinner.setAdapter(adapter3); break;
                    case 3: slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_4); value4 = ""; skipWatch4 = false; adapter4 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, new ArrayList()); slotSpinner.setAdapter(adapter4); break;
                    case 4: slotSpinner = (Spinner) findViewById(Ids.nominal_spinner_5); value5 = ""; skipWatch5 = false; adapter5 = new ProdukGsmAdapter(this, Layouts.spinner_item_produk, new ArrayList()); slotSpinner.setAdapter(adapter5); break;
                }
            }
            // Called on every successful pass, so the submit button gets its listener once the
            // first lookup finishes without error.
            bindSubmitButton();
        } catch (Exception e) { }
    }

    /** Start ValidasiTransaksi dengan semua extra parameters */
    private void startTransactionActivity(String format) {
        // The extras are the full param map, the chosen payment method JSON or null, the debt flag
        // and slot 1's product code.
        Intent intent = new Intent(this, ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", transactionParams);
        intent.putExtra("data_metode_pembayaran", paymentMethodJson);
        try {
            // "1" only when the debt cache exists and the debt option is checked, otherwise "0".
            intent.putExtra("hutang_status", DebtPaymentView.debtCache != null && debtManager.checked ? "1" : "0");
            intent.putExtra("kodetrx", code1);
        } catch (Exception e) { }
        // hasGangguan, recomputed by onItemSelected from all five hints, blocks the start and
        // shows the info dialog instead.
        if (hasGangguan) {
            Dialog dialog = new InfoDialog(this, getString(Strings.msg_gangguan), "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            if (voucherApplied) voucherApplied = false;
            // "formats" carries the string from onSubmitClicked, the detail followed by ".pin",
            // with "#voucher" added when a voucher applied.
            intent.putExtra("formats", format);
            intent.putExtra("gunakanVoucher", voucherApplied);
            startActivity(intent);
        }
    }

    /** ActivityResult callbacks untuk scanner */
    private void applyScanPhone1(ScanIntentResult result) {
        // A cancelled scan gives null contents and leaves the field unchanged. A scanned value
        // runs the watcher and so the product lookup, the same as for slots 2 to 5 below.
        if (result.getContents() != null) { String barcode = result.getContents(); phoneInput1.setText(barcode); }
    }
    private void applyScanPhone2(ScanIntentResult result) {
        if (result.getContents() != null) { String barcode = result.getContents(); phoneInput2.setText(barcode); }
    }
    private void applyScanPhone3(ScanIntentResult result) {
        if (result.getContents() != null) { String barcode = result.getContents(); phoneInput3.setText(barcode); }
    }
    private void applyScanPhone4(ScanIntentResult result) {
        if (result.getContents() != null) { String barcode = result.getContents(); phoneInput4.setText(barcode); }
    }
    private void applyScanPhone5(ScanIntentResult result) {
        if (result.getContents() != null) { String barcode = result.getContents(); phoneInput5.setText(barcode); }
    }

    /** Payment method row: forget the chosen method and submit again */
    private void onShortcutClicked(View v) {
        // Requires a chosen product in slot 1. Clearing paymentMethodJson makes the simulated
        // submit open the payment sheet, because this row is clickable only when the choose-method
        // setting is on.
        if (value1.length() > 0) {
            paymentMethodJson = null;
            submitButton.callOnClick();
        } else {
            Dialog dialog = new InfoDialog(this, "Silahkan isi nomor HP dan PIN Transaksi terlebih dahulu", "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    private void launchScanner1(View v) {
        // Scanner with the beep turned off and the app's own capture activity. Slots 2 to 5 build
        // the same options for their own launchers.
        ScanOptions so = new ScanOptions().setBeepEnabled(false).setCaptureActivity(CustomScannerActivity.class);
        scannerLauncher1.launch(so);
    }

    private void onVoucherClicked(View v) {
        String phoneNum = phoneInput1.getText().toString();
        // Both a phone and a chosen product are needed. value1 is passed as the product code for
        // the server check.
        if (phoneNum.length() > 0 && value1.length() > 0) {
            new VoucherDialog().showVoucherDialog(this, phoneNum, value1);
        } else {
            Dialog dialog = new InfoDialog(this, "Mohon data dilengkapi", "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    /**
     * Dismisses the progress dialog from onCreate, shows the voucher row and checks the "voucher"
     * extra with an empty phone against the current value1.
     */
    private void applyVoucherFromIntent(ProgressDialog progress, RelativeLayout voucherRow) {
        progress.dismiss();
        voucherRow.setVisibility(View.VISIBLE);
        String voucherCode = getIntent().getStringExtra("voucher");
        new VoucherDialog().applyVoucherCode(this, value1, voucherCode);
    }

    private void onSuggestionPicked1(AdapterView parent, View view, int position, long id) {
        // autoSuggest1 is cleared before setText so the watcher skips filtering for this change.
        // The number is read from the tapped row's suggestion_text view, and the cursor moves to
        // its end.
        try { autoSuggest1 = false; TextView selected = (TextView) view.findViewById(Ids.suggestion_text); phoneInput1.setText(selected.getText()); phoneInput1.setSelection(selected.getText().length()); suggestionList1.setVisibility(View.GONE); suggestionCard1.setVisibility(View.GONE); } catch (Exception e) { }
    }

    private void onSuggestionPicked2(AdapterView parent, View view, int position, long id) {
        try { autoSuggest2 = false; TextView selected = (TextView) view.findViewById(Ids.suggestion_text); phoneInput2.setText(selected.getText()); phoneInput2.setSelection(selected.getText().length()); suggestionList2.setVisibility(View.GONE); suggestionCard2.setVisibility(View.GONE); } catch (Exception e) { }
    }

    private void onSuggestionPicked3(AdapterView parent, View view, int position, long id) {
        try { autoSuggest3 = false; TextView selected = (TextView) view.findViewById(Ids.suggestion_text); phoneInput3.setText(selected.getText()); phoneInput3.setSelection(selected.getText().length()); suggestionList3.setVisibility(View.GONE); suggestionCard3.setVisibility(View.GONE); } catch (Exception e) { }
    }

    private void onSuggestionPicked4(AdapterView parent, View view, int position, long id) {
        try { autoSuggest4 = false; TextView selected = (TextView) view.findViewById(Ids.suggestion_text); phoneInput4.setText(selected.getText()); phoneInput4.setSelection(selected.getText().length()); suggestionList4.setVisibility(View.GONE); suggestionCard4.setVisibility(View.GONE); } catch (Exception e) { }
    }

    private void onSuggestionPicked5(AdapterView parent, View view, int position, long id) {
        try { autoSuggest5 = false; TextView selected = (TextView) view.findViewById(Ids.suggestion_text); phoneInput5.setText(selected.getText()); phoneInput5.setSelection(selected.getText().length()); suggestionList5.setVisibility(View.GONE); suggestionCard5.setVisibility(View.GONE); } catch (Exception e) { }
    }

    /**
     * Runs 750 ms after onCreate. prefixMatched is reset so the four-digit fallback is available
     * again. setText runs the watcher, the explicit call repeats the lookup so the preset product
     * can be selected, and focus moves to the PIN.
     */
    private void applyShortcutTarget() {
        if (shortcutMode) {
            prefixMatched = false;
            phoneInput1.setText(shortcutDestination);
            loadNominalSpinner(shortcutDestination, "1");
            pinInput.requestFocus();
        }
    }

    /**
     * Each menu button opens the contact menu anchored to itself for its slot number.
     */
    private void onMenuClick1(View v) { showNominalMenu(menuButton1, 1); }
    private void onMenuClick2(View v) { showNominalMenu(menuButton2, 2); }
    private void launchScanner2(View v) { ScanOptions so = new ScanOptions().setBeepEnabled(false).setCaptureActivity(CustomScannerActivity.class); scannerLauncher2.launch(so); }
    private void onMenuClick3(View v) { showNominalMenu(menuButton3, 3); }
    private void onMenuClick4(View v) { showNominalMenu(menuButton4, 4); }
    private void onMenuClick5(View v) { showNominalMenu(menuButton5, 5); }

    /**
     * Adding a slot clears any applied voucher and hides the voucher and add rows. The next slot
     * is chosen from nominalSlots.size(), and the skipWatch flag of the slot that was last until
     * now is reset. Going from four to five also hides the add button, and at five a dialog shows
     * instead. updateNominalLayouts then moves the remove button and creates the new slot's
     * nominalValues entry.
     */
    private void onAddNominalClicked(RelativeLayout voucherRow, View v) {
        if (addNominalAllowed) {
            voucherApplied = false;
            voucherRow.setVisibility(View.GONE); addNominalRow.setVisibility(View.GONE);
            if (nominalSlots.size() == 1) {
                infoView.setVisibility(View.VISIBLE);
                skipWatch1 = false; slotCount = "2"; nominalSlots.put(2, "2"); nominalRow2.setVisibility(View.VISIBLE);
            } else if (nominalSlots.size() == 2) {
                skipWatch2 = false; nominalRow3.setVisibility(View.VISIBLE); slotCount = "3"; nominalSlots.put(3, "3");
            } else if (nominalSlots.size() == 3) {
                skipWatch3 = false; nominalRow4.setVisibility(View.VISIBLE); slotCount = "4"; nominalSlots.put(4, "4");
            } else if (nominalSlots.size() == 4) {
                skipWatch4 = false; nominalRow5.setVisibility(View.VISIBLE); addNominalLayout.setVisibility(View.GONE); slotCount = "5"; nominalSlots.put(5, "5");
            } else {
                Dialog dialog = new InfoDialog(this, "Mohon data dilengkapi", "Upss");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }
            updateNominalLayouts();
        } else {
            // With adding not allowed by the menu JSON, a help sheet opens with the "aksi_gsm"
            // tag.
            DialogFragment bottomSheetDialogFragment = new HelpBottomSheet(this, "Untuk menggunakan fitur ini, kamu harus melakukan verifikasi akun", "aksi_gsm");
            bottomSheetDialogFragment.setCancelable(false);
            bottomSheetDialogFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
        }
    }

    /**
     * The default format is "<code>.<phone>.[pin]", e.g. "S10.08123456789.[pin]", and it is
     * replaced by the template's PIN form when the template has formatTrx. Both code and phone
     * must be non-empty.
     */
    private void onPayClicked(View v) {
        if (value1 != null) {
            String phone = phoneInput1.getText().toString();
            String format = value1 + "." + phone + ".[pin]";
            // The template helper is filled with formatTrx, the phone and the product. When it
            // reports filled for formatTrx, its with-PIN message replaces the default format.
            pinHelper.fill(pinContext, formatTrx, phone, value1);
            pinResult = pinContext.getTemplate();
            if (pinResult.isFilled(formatTrx)) format = pinResult.getWithPinMessage();
            if (value1.length() > 0 && phone.length() > 0) {
                // Opens SaveFavoriteDialog with the format, product and number, typed "Pulsa". The
                // method returns here so the info dialog below shows only on missing data.
                showPulsaConfirmDialog(format, value1, phone);
                return;
            }
        }
        Dialog dialog = new InfoDialog(this, "Mohon data dilengkapi", "Upss");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Builds the scheduled-transaction format for slot 1 only. A value without "(" is used as the
     * code and goes through the template. A value with "(" uses the text between the first "(" and
     * ")" as the code, so "Pulsa 10 (S10)" gives "S10", and the template is not applied.
     */
    private void onScheduleClicked(View v) {
        if (value1 != null) {
            if (!value1.toLowerCase().contains("(")) {
                String label = label1 + " Rp " + status1;
                String kodeProduk = value1;
                // A value containing "pilih" in any case becomes an empty code, which fails the
                // length check and falls through to the info dialog.
                if (value1.toLowerCase().contains("pilih")) kodeProduk = "";
                String phone = phoneInput1.getText().toString();
                String format = kodeProduk + "." + phone + ".[pin]";
                pinHelper.fill(pinContext, formatTrx, phone, kodeProduk);
                pinResult = pinContext.getTemplate();
                if (pinResult.isFilled(formatTrx)) format = pinResult.getWithPinMessage();
                if (kodeProduk.length() > 0 && phone.length() > 0) {
                    // aksiShedule receives the format and a label made of label1, " Rp " and
                    // status1.
                    Intent intent = new Intent(this, aksiShedule.class);
                    intent.putExtra("format", format); intent.putExtra("namaProduk", label);
                    startActivity(intent);
                    return;
                }
            } else {
                String label = label1 + " Rp " + status1;
                StringTokenizer st = new StringTokenizer(value1, "("); st.nextToken();
                String kodeProduk = st.nextToken().replace(")", "");
                if (value1.toLowerCase().contains("pilih")) kodeProduk = "";
                String phone = phoneInput1.getText().toString();
                String format = kodeProduk + "." + phone + ".[pin]";
                if (kodeProduk.length() > 0 && phone.length() > 0) {
                    Intent intent = new Intent(this, aksiShedule.class);
                    intent.putExtra("format", format); intent.putExtra("namaProduk", label);
                    startActivity(intent);
                    return;
                }
            }
        }
        Dialog dialog = new InfoDialog(this, "Mohon data dilengkapi", "Upss");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void launchScanner3(View v) { ScanOptions so = new ScanOptions().setBeepEnabled(false).setCaptureActivity(CustomScannerActivity.class); scannerLauncher3.launch(so); }
    private void launchScanner4(View v) { ScanOptions so = new ScanOptions().setBeepEnabled(false).setCaptureActivity(CustomScannerActivity.class); scannerLauncher4.launch(so); }
    private void launchScanner5(View v) { ScanOptions so = new ScanOptions().setBeepEnabled(false).setCaptureActivity(CustomScannerActivity.class); scannerLauncher5.launch(so); }

    /**
     * removeNominalSlot always removes the highest slot, whatever indicator it gets. Only that
     * slot's remove button is visible. Removing slot 2 returns the form to one slot, so the add
     * row shows again.
     */
    private void onRemoveSlot2Clicked(View v) { removeNominalSlot("2"); addNominalRow.setVisibility(View.VISIBLE); }
    private void onRemoveSlot3Clicked(View v) { removeNominalSlot("3"); }
    private void onRemoveSlot4Clicked(View v) { removeNominalSlot("4"); }
    private void onRemoveSlot5Clicked(View v) { removeNominalSlot("5"); }

    // ── SUBMIT BUTTON BIND ────────────────────────────────────────────────

    private void bindSubmitButton() {
        // Re-attaching the same method reference on each lookup leaves exactly one listener.
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Submit button: validates every active slot, rejects duplicate destinations,
     * builds the transaction format and the parameters for ValidasiTransaksi.
     */
    private void onSubmitClicked(View v) {
        String pin = pinInput.getText().toString();
        // The voucher text is filled only by a successful checkVoucher, and it is appended only
        // while voucherApplied is true.
        String voucherCode = voucherNameView.getText().toString();

        if (value1.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Nomor hp tidak boleh kosong", Toast.LENGTH_LONG).show();
            return;
        }
        // slotCount is recomputed here so the pin-appending step below uses the current count.
        slotCount = String.valueOf(nominalSlots.size());
        int size = nominalSlots.size();
        if (size == 1) {
            // ── 1 NOMINAL ───────────────────────────────
            if (value1.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            // Reloads the value from nominalValues, which onItemSelected writes together with
            // value1.
            value1 = (String) nominalValues.get(Integer.parseInt("1"));
            // Cleaning example: " 0812 345?" is trimmed to "0812 345?", loses its space to become
            // "0812345?", then loses "?" to become "0812345".
            destination1 = phoneInput1.getText().toString().trim().replace(" ", "").replace("?", "");
            pinHelper.fill(pinContext, formatTrx, destination1, value1);
            pinResult = pinContext.getTemplate();
            // Without a filled template the detail is "code.destination", for example
            // "S10.08123456789".
            transactionDetail = pinResult.isFilled(formatTrx) ? pinResult.getFullMessage() : value1 + "." + destination1;
            // The total is the price text as parsed by parseDigitsToInt, stored as a decimal
            // string.
            int total = CurrencyFormatter.parseDigitsToInt(price1).intValue();
            transactionParams.put("pin", pin);
            transactionParams.put("tujuan", destination1);
            transactionParams.put("kode_produk", code1);
            transactionParams.put("nama_produk", name1);
            transactionParams.put("total_harga", String.valueOf(total));
        } else if (size == 2) {
            // ── 2 NOMINALS ──────────────────────────────
            if (value1.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (1) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            if (value2.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (2) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            value1 = (String) nominalValues.get(Integer.parseInt("1"));
            value2 = (String) nominalValues.get(Integer.parseInt("2"));
            destination1 = phoneInput1.getText().toString().trim().replace(" ", "").replace("?", "");
            destination2 = phoneInput2.getText().toString().trim().replace(" ", "").replace("?", "");
            // With two slots one pair is compared. Equal destinations stop the submit with a toast
            // before any params are written.
            if (!destination1.equals(destination2)) {
                pinHelper.fill(pinContext, formatTrx, destination1, value1);
                pinResult = pinContext.getTemplate();
                if (pinResult.isFilled(formatTrx)) {
                    String format1 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination2, value2);
                    pinResult = pinContext.getTemplate();
                    transactionDetail = format1 + "," + pinResult.getFullMessage();
                } else {
                    // Example without a template: "S10.0811,S20.0812". A template, when filled, is
                    // applied to each slot in turn and its messages are joined with commas.
                    transactionDetail = value1 + "." + destination1 + "," + value2 + "." + destination2;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Nomor Tujuan Tidak Boleh Sama", Toast.LENGTH_LONG).show();
                return;
            }
            // Sum of the parsed prices, for example 10500 and 20500 give "31000".
            int total = CurrencyFormatter.parseDigitsToInt(price1).intValue() + CurrencyFormatter.parseDigitsToInt(price2).intValue();
            transactionParams.put("pin", pin);
            // The multi-value params are comma-joined in slot order, so index i in each field
            // refers to the same slot.
            transactionParams.put("tujuan", destination1 + "," + destination2);
            transactionParams.put("kode_produk", code1 + "," + code2);
            transactionParams.put("nama_produk", name1 + "," + name2);
            transactionParams.put("total_harga", String.valueOf(total));
        } else if (size == 3) {
            // ── 3 NOMINALS ──────────────────────────────
            if (value1.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (1) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            if (value2.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (2) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            if (value3.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (3) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            value1 = (String) nominalValues.get(Integer.parseInt("1"));
            value2 = (String) nominalValues.get(Integer.parseInt("2"));
            value3 = (String) nominalValues.get(Integer.parseInt("3"));
            destination1 = phoneInput1.getText().toString().trim().replace(" ", "").replace("?", "");
            destination2 = phoneInput2.getText().toString().trim().replace(" ", "").replace("?", "");
            destination3 = phoneInput3.getText().toString().trim().replace(" ", "").replace("?", "");
            // All three pairs are compared. Any equal pair cancels the submit.
            if (!destination3.equals(destination2) && !destination1.equals(destination2) && !destination1.equals(destination3)) {
                pinHelper.fill(pinContext, formatTrx, destination1, value1);
                pinResult = pinContext.getTemplate();
                if (pinResult.isFilled(formatTrx)) {
                    String format1 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination2, value2);
                    pinResult = pinContext.getTemplate();
                    String format2 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination3, value3);
                    pinResult = pinContext.getTemplate();
                    transactionDetail = format1 + "," + format2 + "," + pinResult.getFullMessage();
                } else {
                    transactionDetail = value1 + "." + destination1 + "," + value2 + "." + destination2 + "," + value3 + "." + destination3;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Nomor Tujuan Tidak Boleh Sama", Toast.LENGTH_LONG).show();
                return;
            }
            int total = CurrencyFormatter.parseDigitsToInt(price1).intValue() + CurrencyFormatter.parseDigitsToInt(price2).intValue() + CurrencyFormatter.parseDigitsToInt(price3).intValue();
            transactionParams.put("pin", pin);
            transactionParams.put("tujuan", destination1 + "," + destination2 + "," + destination3);
            transactionParams.put("kode_produk", code1 + "," + code2 + "," + code3);
            transactionParams.put("nama_produk", name1 + "," + name2 + "," + name3);
            transactionParams.put("total_harga", String.valueOf(total));
        } else if (size == 4) {
            // ── 4 NOMINALS ──────────────────────────────
            if (value1.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (1) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            if (value2.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (2) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            if (value3.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (3) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            if (value4.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (4) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            value1 = (String) nominalValues.get(Integer.parseInt("1"));
            value2 = (String) nominalValues.get(Integer.parseInt("2"));
            value3 = (String) nominalValues.get(Integer.parseInt("3"));
            value4 = (String) nominalValues.get(Integer.parseInt("4"));
            destination1 = phoneInput1.getText().toString().trim().replace(" ", "").replace("?", "");
            destination2 = phoneInput2.getText().toString().trim().replace(" ", "").replace("?", "");
            destination3 = phoneInput3.getText().toString().trim().replace(" ", "").replace("?", "");
            destination4 = phoneInput4.getText().toString().trim().replace(" ", "").replace("?", "");
            // All six pairs of the four destinations are compared, and a duplicate shows an info
            // dialog instead of a toast.
            if (!destination3.equals(destination2) && !destination1.equals(destination2) && !destination3.equals(destination4) && !destination2.equals(destination4) && !destination1.equals(destination3) && !destination1.equals(destination4)) {
                pinHelper.fill(pinContext, formatTrx, destination1, value1);
                pinResult = pinContext.getTemplate();
                if (pinResult.isFilled(formatTrx)) {
                    String format1 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination2, value2);
                    pinResult = pinContext.getTemplate();
                    String format2 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination3, value3);
                    pinResult = pinContext.getTemplate();
                    String format3 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination4, value4);
                    pinResult = pinContext.getTemplate();
                    transactionDetail = format1 + "," + format2 + "," + format3 + "," + pinResult.getFullMessage();
                } else {
                    transactionDetail = value1 + "." + destination1 + "," + value2 + "." + destination2 + "," + value3 + "." + destination3 + "," + value4 + "." + destination4;
                }
            } else {
                Dialog dialog = new InfoDialog(this, "Nomor tujuan tidak boleh sama", "Upss");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                return;
            }
            int total = CurrencyFormatter.parseDigitsToInt(price1).intValue() + CurrencyFormatter.parseDigitsToInt(price2).intValue() + CurrencyFormatter.parseDigitsToInt(price3).intValue() + CurrencyFormatter.parseDigitsToInt(price4).intValue();
            transactionParams.put("pin", pin);
            transactionParams.put("tujuan", destination1 + "," + destination2 + "," + destination3 + "," + destination4);
            transactionParams.put("kode_produk", code1 + "," + code2 + "," + code3 + "," + code4);
            transactionParams.put("nama_produk", name1 + "," + name2 + "," + name3 + "," + name4);
            transactionParams.put("total_harga", String.valueOf(total));
        } else if (size == 5) {
            // ── 5 NOMINALS ──────────────────────────────
            if (value1.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (1) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            if (value2.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (2) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            if (value3.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (3) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            // Slots 4 and 5 are checked together under one message.
            if (value4.isEmpty() || value5.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nominal (4) tidak boleh kosong", Toast.LENGTH_LONG).show();
                return;
            }
            value1 = (String) nominalValues.get(Integer.parseInt("1"));
            value2 = (String) nominalValues.get(Integer.parseInt("2"));
            value3 = (String) nominalValues.get(Integer.parseInt("3"));
            value4 = (String) nominalValues.get(Integer.parseInt("4"));
            value5 = (String) nominalValues.get(Integer.parseInt("5"));
            destination1 = phoneInput1.getText().toString().trim().replace(" ", "").replace("?", "");
            destination2 = phoneInput2.getText().toString().trim().replace(" ", "").replace("?", "");
            destination3 = phoneInput3.getText().toString().trim().replace(" ", "").replace("?", "");
            destination4 = phoneInput4.getText().toString().trim().replace(" ", "").replace("?", "");
            destination5 = phoneInput5.getText().toString().trim().replace(" ", "").replace("?", "");
            // All ten pairs of the five destinations are compared. Here the total and params are
            // written inside the passing branch.
            if (!destination3.equals(destination2) && !destination1.equals(destination2) && !destination3.equals(destination4) && !destination2.equals(destination4) && !destination5.equals(destination4) && !destination5.equals(destination3) && !destination5.equals(destination2) && !destination5.equals(destination1) && !destination1.equals(destination3) && !destination1.equals(destination4)) {
                pinHelper.fill(pinContext, formatTrx, destination1, value1);
                pinResult = pinContext.getTemplate();
                if (pinResult.isFilled(formatTrx)) {
                    String format1 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination2, value2);
                    pinResult = pinContext.getTemplate();
                    String format2 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination3, value3);
                    pinResult = pinContext.getTemplate();
                    String format3 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination4, value4);
                    pinResult = pinContext.getTemplate();
                    String format4 = pinResult.getFullMessage();
                    pinHelper.fill(pinContext, formatTrx, destination5, value5);
                    pinResult = pinContext.getTemplate();
                    transactionDetail = format1 + "," + format2 + "," + format3 + "," + format4 + "," + pinResult.getFullMessage();
                } else {
                    transactionDetail = value1 + "." + destination1 + "," + value2 + "." + destination2 + "," + value3 + "." + destination3 + "," + value4 + "." + destination4 + "," + value5 + "." + destination5;
                }
                int total = CurrencyFormatter.parseDigitsToInt(price1).intValue() + CurrencyFormatter.parseDigitsToInt(price2).intValue() + CurrencyFormatter.parseDigitsToInt(price3).intValue() + CurrencyFormatter.parseDigitsToInt(price4).intValue() + CurrencyFormatter.parseDigitsToInt(price5).intValue();
                transactionParams.put("pin", pin);
                transactionParams.put("tujuan", destination1 + "," + destination2 + "," + destination3 + "," + destination4 + "," + destination5);
                transactionParams.put("kode_produk", code1 + "," + code2 + "," + code3 + "," + code4 + "," + code5);
                transactionParams.put("nama_produk", name1 + "," + name2 + "," + name3 + "," + name4 + "," + name5);
                transactionParams.put("total_harga", String.valueOf(total));
            } else {
                Dialog dialog = new InfoDialog(this, "Nomor tujuan tidak boleh sama", "Upss");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                return;
            }
        }

        // Submit goes on only with a built detail and a non-empty PIN. With an empty PIN a dialog
        // asks for it.
        if (transactionDetail != null && pin.length() > 0) {
            // A detail containing "Pilih Nominal" and, in any case, "lain" is refused with a
            // dialog.
            if (transactionDetail.contains("Pilih Nominal") && transactionDetail.toLowerCase().contains("lain")) {
                Dialog dialog = new InfoDialog(this, "Pilih nominal terlebih dahulu", "Upss");
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
                return;
            }
            // A payment method is needed only when the user setting asks for one. With the setting
            // on and no method chosen, the sheet opens instead, and onMethodSelected later
            // fills paymentMethodJson.
            if (paymentMethodJson != null || !userPrefs.isPilihMetodePembayaran()) {
                // Both slot-count branches build the same string: the detail, ".", the PIN, and
                // "#" plus the voucher code when a voucher applied, for example
                // "S10.0812.1234#ABC".
                String params = transactionDetail;
                if (Integer.parseInt(slotCount) > 1) {
                    if (!voucherApplied) params = params + "." + pin;
                    else params = params + "." + pin + "#" + voucherCode;
                } else {
                    if (!voucherApplied) params = params + "." + pin;
                    else params = params + "." + pin + "#" + voucherCode;
                }
                // The transaction screen is started first, and then the detail is written to local
                // history.
                startTransactionActivity(params);
                sendTransactionNotification(transactionDetail);
            } else {
                // The sheet's choice comes back through onMethodSelected. The user must press
                // submit again to send.
                showPaymentSheet();
            }
        } else if (pin.length() < 1) {
            Dialog dialog = new InfoDialog(this, "Masukkan pin transaksi Anda", "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    /** Save the transaction into the local history database */
    private void sendTransactionNotification(String detail) {
        // Each comma part of the detail becomes one history row. The phone is the part's second
        // "."-separated token, so "S10.0812,S20.0813" gives rows for "0812" with status1 and
        // "0813" with status2. Parts with no second token are skipped.
        String sessionT = DateUtils.formatDateSpaced();
        if (detail.contains(",")) {
            String[] parts = detail.split(",");
            int idx = 0;
            for (String part : parts) {
                String phone = "";
                try { StringTokenizer st = new StringTokenizer(part, "."); st.nextToken(); phone = st.nextToken(); } catch (Exception e) { }
                String status = (idx == 0) ? status1 : (idx == 1) ? status2 : (idx == 2) ? status3 : (idx == 3) ? status4 : (idx == 4) ? status5 : "";
                if (phone.length() > 0) {
                    databaseHelper.insertTransaction(getTitle().toString(), part, phone, getTitle().toString(), sessionT, sessionName, "Pengisian pulsa reguler sebesar : " + status, groupMenu, "favorit, proses");
                }
                idx++;
            }
        } else {
            // A single detail is always inserted, even when no phone token could be read.
            String phone = "";
            try { StringTokenizer st = new StringTokenizer(detail, "."); st.nextToken(); phone = st.nextToken(); } catch (Exception e) { }
            databaseHelper.insertTransaction(getTitle().toString(), detail, phone, getTitle().toString(), sessionT, sessionName, "Pengisian pulsa reguler sebesar : " + status1, groupMenu, "faforit, proses");
        }
    }

    /** Show the description from cached menu data */
    private void loadDescription(String json) {
        // The background step returns null and does no work. All parsing happens in handleResult
        // on the main thread, using the json passed in rather than the field.
        class DescriptionLoadTask extends AsyncTask {
            protected void onPreExecute() { super.onPreExecute(); }

            protected String fetchInBackground(String... args) {
                return null;
            }

            protected void handleResult(String result) {
                super.onPostExecute(result);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String description = jsonObject.getString("keterangan");
                    descriptionView.setText(Html.fromHtml(description));
                } catch (Exception e) { }
            }

            @Override
            protected Object doInBackground(Object[] objects) { return fetchInBackground((String[]) objects); }

            @Override
            protected void onPostExecute(Object o) { handleResult((String) o); }
        }
        new DescriptionLoadTask().execute(new String[0]);
    }

    /** Request contact permission */
    private void requestContactPermission() {
        // Request code 1, which onRequestPermissionsResult checks to show the denial toast.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 1);
    }

    /** Show the contact / own number menu for a phone slot */
    private void showNominalMenu(View anchorView, int slot) {
        // The popup's item taps go to a ContactMenuListener that remembers the slot.
        PopupMenu popup = new PopupMenu(this, anchorView);
        popup.getMenuInflater().inflate(Menus.contact_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new ContactMenuListener(slot));
        popup.show();
    }

    /** Show pulsa confirmation dialog */
    private void showPulsaConfirmDialog(String format, String data, String tujuan) {
        // Confirmation dialog for slot 1, with the format, product code, "Pulsa" and the
        // destination. The first argument is null.
        Dialog dialog = new SaveFavoriteDialog(this, null, format, data, "Pulsa", tujuan, paymentDefault);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /** Show the add-number button when adding numbers is allowed */
    public void showAddNominalButton(String position) {
        // Only ever shows the add button, and only when adding is allowed and the menu is enabled.
        // The argument does not affect the result.
        if (addNominalAllowed && menuEnabled) {
            addNominalLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Find the operator whose HLR list holds the number prefix and build its product list */
    public ArrayList loadProductsForPrefix(String phoneNumber, String slot) {
        // prefix starts as the full number and may be cut to four characters while operators are
        // scanned.
        String prefix = phoneNumber;
        ArrayList list = new ArrayList();
        matchedPrefix = phoneNumber;
        int detailIndex = 0;
        try {
            // For example "081234567890" gives "081234". "0812345", with 7 characters, stays whole
            // and can match only an equal "hlr" entry.
            if (phoneNumber.length() >= 8) {
                matchedPrefix = phoneNumber.substring(0, 6);
            }
        } catch (Exception e) { }
        try {
            JSONObject json = new JSONObject(menuJson);
            JSONArray dataArray = json.getJSONArray("data");
            // The lookup re-reads "groupMenu" and "tambahNomor" each time. A missing key throws,
            // and the catch returns the still-empty list.
            groupMenu = json.getString("groupMenu");
            addNominalAllowed = json.getBoolean("tambahNomor");
            showAddNominalButton("8");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject operatorJson = dataArray.getJSONObject(i);
                // The "hlr" text is stripped of brackets and quotes and split on commas, so a JSON
                // array text such as ["0812","0813"] gives the entries 0812 and 0813.
                String[] hlr = operatorJson.getString("hlr").replace("[", "").replace("]", "").replace("\"", "").split(",");
                // A listed six-character prefix wins. Otherwise, unless a six-character match
                // already happened, prefix is cut to four characters, and it stays cut for the
                // operators after this one.
                if (Arrays.asList(hlr).contains(matchedPrefix)) {
                    prefix = matchedPrefix;
                } else if (!prefixMatched) {
                    try {
                        prefix = prefix.substring(0, 4);
                    } catch (Exception e) { }
                }
                // The first operator whose list holds the prefix is used. A match on six or more
                // characters sets prefixMatched, which blocks the four-character fallback until it
                // is reset by applyShortcutTarget, onActivityResult, the own-number item or the
                // load task.
                if (Arrays.asList(hlr).contains(prefix)) {
                    if (prefix.length() >= 6) {
                        prefixMatched = true;
                    }
                    // Every match resets all five flags, so the calling slot's spinner gets a
                    // fresh adapter and a reset value right after this returns. Other slots do the
                    // same on their next lookup.
                    skipWatch1 = false;
                    skipWatch2 = false;
                    skipWatch3 = false;
                    skipWatch4 = false;
                    skipWatch5 = false;
                    list.clear();
                    JSONArray details = operatorJson.getJSONArray("detail");
                    String operatorName = operatorJson.getString("nama");
                    // The shared formatTrx now belongs to this operator. Submit applies it to
                    // every slot, not only this one.
                    formatTrx = operatorJson.getString("formatTrx");
                    setOperatorLogo(operatorName, slot, operatorJson.getString("gambar2"));
                    // detailIndex starts at 0 and is used only by this loop, which runs once,
                    // since the method returns right after it.
                    for (; detailIndex < details.length(); detailIndex++) {
                        JSONObject detail = details.getJSONObject(detailIndex);
                        String nominal = detail.getString("nominal");
                        String image = detail.getString("image");
                        String poin = detail.getString("poin");
                        String harga = detail.getString("harga");
                        String nama = detail.getString("nama");
                        String kodeTransaksi = detail.getString("kodeTransaksi");
                        String kodeTransaksi2 = detail.getString("kodeTransaksi2");
                        String status = detail.getString("status");
                        // A status containing "lancar" is blanked, so only other statuses, such as
                        // ones containing "gangguan", reach the row's status view.
                        if (status.toLowerCase().contains("lancar")) {
                            status = "";
                        }
                        ProductItem item = new ProductItem();
                        // The price is stored pre-formatted by formatRupiah and the points through
                        // valueIfNonZero, so the spinner rows show display text. Submit later
                        // parses that text back into numbers.
                        item.setHarga(CurrencyFormatter.formatRupiah(harga));
                        item.setNominal(nominal);
                        item.setPoin(CurrencyFormatter.valueIfNonZero(poin));
                        item.setImage(image);
                        item.setKodeTransaksi(kodeTransaksi);
                        item.setKodeTransaksi2(kodeTransaksi2);
                        // The operator field holds the matched prefix string, not the operator's
                        // "nama".
                        item.setOperator(prefix);
                        item.setStatus(status);
                        item.setNama(nama);
                        list.add(item);
                    }
                    return list;
                }
            }
            return list;
        } catch (Exception e) {
            e.getMessage();
        }
        return list;
    }

    // ── NOMINAL SLOT MANAGEMENT ─────────────────────────────────────────

    /** Remove the last added slot and clear the phone inputs from that slot on */
    public void removeNominalSlot(String slotIndicator) {
        // Removes the highest slot. For three slots, row 3 is hidden, key 3 is dropped from both
        // maps, and fields 3 to 5 are cleared. Clearing runs each field's watcher with empty text,
        // which resets that slot's spinner and value. With one slot only updateNominalLayouts
        // runs.
        int size = nominalSlots.size();
        if (size == 2) {
            nominalRow2.setVisibility(View.GONE);
            nominalSlots.remove(2); nominalValues.remove(2);
            phoneInput2.getText().clear(); phoneInput3.getText().clear();
            phoneInput4.getText().clear(); phoneInput5.getText().clear();
        } else if (size == 3) {
            nominalRow3.setVisibility(View.GONE);
            nominalSlots.remove(3); nominalValues.remove(3);
            phoneInput3.getText().clear(); phoneInput4.getText().clear(); phoneInput5.getText().clear();
        } else if (size == 4) {
            nominalRow4.setVisibility(View.GONE);
            nominalSlots.remove(4); nominalValues.remove(4);
            phoneInput4.getText().clear(); phoneInput5.getText().clear();
        } else if (size == 5) {
            nominalRow5.setVisibility(View.GONE);
            nominalSlots.remove(5); nominalValues.remove(5);
            phoneInput5.getText().clear();
        }
        updateNominalLayouts();
    }

    /** Show the remove button of the last slot and make sure that slot has a value entry */
    public void updateNominalLayouts() {
        // Shows only the last slot's remove button, syncs slotCount, and makes sure that slot has
        // a nominalValues entry. Without the entry, submit's get could return null and leave the
        // value null. At four slots the add button may return; at five it hides.
        int size = nominalSlots.size();
        try {
            if (size == 1) {
                slotCount = "1";
                if (nominalValues.get(Integer.parseInt("1")) == null) nominalValues.put(1, "");
            } else if (size == 2) {
                nominalLayout2.setVisibility(View.VISIBLE); nominalLayout3.setVisibility(View.GONE); nominalLayout4.setVisibility(View.GONE); nominalLayout5.setVisibility(View.GONE);
                slotCount = "2";
                if (nominalValues.get(Integer.parseInt("2")) == null) nominalValues.put(2, "");
            } else if (size == 3) {
                nominalLayout2.setVisibility(View.GONE); nominalLayout3.setVisibility(View.VISIBLE); nominalLayout4.setVisibility(View.GONE); nominalLayout5.setVisibility(View.GONE);
                slotCount = "3";
                if (nominalValues.get(Integer.parseInt("3")) == null) nominalValues.put(3, "");
            } else if (size == 4) {
                nominalLayout2.setVisibility(View.GONE); nominalLayout3.setVisibility(View.GONE); nominalLayout4.setVisibility(View.VISIBLE); nominalLayout5.setVisibility(View.GONE);
                if (menuEnabled && nominalSlots.size() != 5) showAddNominalButton("7");
                slotCount = "4";
                if (nominalValues.get(Integer.parseInt("4")) == null) nominalValues.put(4, "");
            } else if (size == 5) {
                nominalLayout2.setVisibility(View.GONE); nominalLayout3.setVisibility(View.GONE); nominalLayout4.setVisibility(View.GONE); nominalLayout5.setVisibility(View.VISIBLE);
                slotCount = "5";
                addNominalLayout.setVisibility(View.GONE);
                if (nominalValues.get(Integer.parseInt("5")) == null) nominalValues.put(5, "");
            }
        } catch (Exception e) { }
    }

    // ── PAYMENT METHOD CALLBACK ─────────────────────────────────────────

    @Override
    public void onMethodSelected(String json) {
        // Called with the saved method from onCreate and with the sheet's choice. A null json is
        // ignored. Gson parses it, the name and Glide-loaded logo update, and the method's code is
        // stored under "kode_pembyaran" for the transaction.
        if (json != null) {
            paymentMethodJson = json;
            Gson gson = new Gson();
            DataMetodePembayaran pm = gson.fromJson(json, DataMetodePembayaran.class);
            String kode = pm.getKode();
            String img = pm.getImg();
            String nama = pm.getNama();
            pm.getKeterangan();
            paymentNameView.setText(nama);
            transactionParams.put("kode_pembyaran", kode);
            Glide.with(this).load(img).into(paymentLogoView);
        }
    }

    // ── onActivityResult ────────────────────────────────────────────────

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Contact picks use the slot number, 1 to 5, as the request code. prefixMatched is reset
        // so the picked number can use the four-digit fallback.
        super.onActivityResult(requestCode, resultCode, data);
        prefixMatched = false;
        if (nominalSlots.size() == 5) addNominalLayout.setVisibility(View.GONE);

        // A cancelled contact pick for slots 1 to 5 only shows a toast.
        if (resultCode != RESULT_OK) {
            // canceled
            for (int code : activityResultCodes) {
                if (code == requestCode) {
                    Toast.makeText(getApplicationContext(), Strings.msg_cancelled, Toast.LENGTH_SHORT).show();
                }
            }
            // Every non-OK result returns here, so the switch below sees only successful picks.
            return;
        }

        switch (requestCode) {
            case 1: {
                skipWatch1 = false; skipPhoneAutoFill = false;
                // The slot's old product rows are cleared first. A slot that never had an adapter
                // throws here and the throw is ignored.
                try { adapter1.items.clear(); } catch (Exception e) { }
                Cursor textCursor = null;
                try {
                    // The picked URI's last segment is the row id in the phone table. "data1" is
                    // the column that holds the number there.
                    String id = data.getData().getLastPathSegment();
                    textCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{id}, null);
                    int index = textCursor.getColumnIndex("data1");
                    if (textCursor.moveToFirst()) {
                        // Normalizing example: "+62 812-3456-789" becomes "0 812-3456-789", then
                        // "0 8123456789", then "08123456789".
                        String phoneNumber = textCursor.getString(index).replace("+62", "0").replace("-", "").replace(" ", "").trim();
                        EditText phoneInput = (EditText) findViewById(Ids.phone_input_1);
                        // autoSuggest1 is cleared so the coming setText does not open the
                        // suggestion popup.
                        autoSuggest1 = false;
                        if (phoneNumber.length() >= 4) {
                            // Numbers written "62" without a plus are rewritten the same way as in
                            // loadNominalSpinner, and the lookup is run explicitly after the
                            // watcher's own run.
                            if (phoneNumber.startsWith("62")) phoneNumber = "0" + phoneNumber.substring(2);
                            phoneInput.setText(phoneNumber); suggestionList1.setVisibility(View.GONE);
                            loadNominalSpinner(phoneNumber, "1");
                        }
                        phoneInput.setSelection(phoneInput.getText().length());
                    } else { Toast.makeText(this, "error", Toast.LENGTH_LONG).show(); }
                } catch (Exception e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); }
                finally { if (textCursor != null) textCursor.close(); }
                break;
            }
            // Slots 2 to 5 repeat the slot 1 steps, but they also set the raw text before the
            // length check.
            case 2: {
                skipWatch2 = false;
                try { adapter2.items.clear(); } catch (Exception e) { }
                Cursor textCursor = null;
                try {
                    String id = data.getData().getLastPathSegment();
                    textCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{id}, null);
                    int index = textCursor.getColumnIndex("data1");
                    if (textCursor.moveToFirst()) {
                        String phoneNumber = textCursor.getString(index).replace("+62", "0").replace("-", "").replace(" ", "").trim();
                        EditText phoneInput = (EditText) findViewById(Ids.phone_input_2);
                        autoSuggest2 = false; phoneInput.setText(phoneNumber);
                        if (phoneNumber.length() >= 4) {
                            if (phoneNumber.startsWith("62")) phoneNumber = "0" + phoneNumber.substring(2);
                            phoneInput.setText(phoneNumber); suggestionList2.setVisibility(View.GONE);
                            loadNominalSpinner(phoneNumber, "2");
                        }
                        phoneInput.setSelection(phoneInput.getText().length());
                    } else { Toast.makeText(this, "error", Toast.LENGTH_LONG).show(); }
                } catch (Exception e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); }
                finally { if (textCursor != null) textCursor.close(); }
                break;
            }
            case 3: {
                skipWatch3 = false;
                try { adapter3.items.clear(); } catch (Exception e) { }
                Cursor textCursor = null;
                try {
                    String id = data.getData().getLastPathSegment();
                    textCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{id}, null);
                    int index = textCursor.getColumnIndex("data1");
                    if (textCursor.moveToFirst()) {
                        String phoneNumber = textCursor.getString(index).replace("+62", "0").replace("-", "").replace(" ", "").trim();
                        EditText phoneInput = (EditText) findViewById(Ids.phone_input_3);
                        autoSuggest3 = false; phoneInput.setText(phoneNumber);
                        if (phoneNumber.length() >= 4) {
                            if (phoneNumber.startsWith("62")) phoneNumber = "0" + phoneNumber.substring(2);
                            phoneInput.setText(phoneNumber); suggestionList3.setVisibility(View.GONE);
                            loadNominalSpinner(phoneNumber, "3");
                        }
                        phoneInput.setSelection(phoneInput.getText().length());
                    } else { Toast.makeText(this, "error", Toast.LENGTH_LONG).show(); }
                } catch (Exception e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); }
                finally { if (textCursor != null) textCursor.close(); }
                break;
            }
            case 4: {
                skipWatch4 = false;
                try { adapter4.items.clear(); } catch (Exception e) { }
                Cursor textCursor = null;
                try {
                    String id = data.getData().getLastPathSegment();
                    textCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{id}, null);
                    int index = textCursor.getColumnIndex("data1");
                    if (textCursor.moveToFirst()) {
                        String phoneNumber = textCursor.getString(index).replace("+62", "0").replace("-", "").replace(" ", "").trim();
                        EditText phoneInput = (EditText) findViewById(Ids.phone_input_4);
                        autoSuggest4 = false; phoneInput.setText(phoneNumber);
                        if (phoneNumber.length() >= 4) {
                            if (phoneNumber.startsWith("62")) phoneNumber = "0" + phoneNumber.substring(2);
                            phoneInput.setText(phoneNumber); suggestionList4.setVisibility(View.GONE);
                            loadNominalSpinner(phoneNumber, "4");
                        }
                        phoneInput.setSelection(phoneInput.getText().length());
                    } else { Toast.makeText(this, "error", Toast.LENGTH_LONG).show(); }
                } catch (Exception e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); }
                finally { if (textCursor != null) textCursor.close(); }
                break;
            }
            case 5: {
                skipWatch5 = false;
                try { adapter5.items.clear(); } catch (Exception e) { }
                Cursor textCursor = null;
                try {
                    String id = data.getData().getLastPathSegment();
                    textCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "_id=?", new String[]{id}, null);
                    int index = textCursor.getColumnIndex("data1");
                    if (textCursor.moveToFirst()) {
                        String phoneNumber = textCursor.getString(index).replace("+62", "0").replace("-", "").replace(" ", "").trim();
                        EditText phoneInput = (EditText) findViewById(Ids.phone_input_5);
                        autoSuggest5 = false; phoneInput.setText(phoneNumber);
                        if (phoneNumber.length() >= 4) {
                            if (phoneNumber.startsWith("62")) phoneNumber = "0" + phoneNumber.substring(2);
                            phoneInput.setText(phoneNumber); suggestionList5.setVisibility(View.GONE);
                            loadNominalSpinner(phoneNumber, "5");
                        }
                        phoneInput.setSelection(phoneInput.getText().length());
                    } else { Toast.makeText(this, "error", Toast.LENGTH_LONG).show(); }
                } catch (Exception e) { Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show(); }
                finally { if (textCursor != null) textCursor.close(); }
                break;
            }
        }
    }

    // ── onDestroy ───────────────────────────────────────────────────────

    @Override
    public void onDestroy() { super.onDestroy(); dismissLoading(); try { debtManager.clearDebtCache(); } catch (Exception e) { } }

    // ── OnItemSelected ──────────────────────────────────────────────────────

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // Copies the selected row's TextViews into the numbered fields of the spinner's slot,
        // picked by spinner id. Any exception, for example a null row view, clears all five
        // values.
        try {
            Spinner spinner = (Spinner) parent;
            // productItems is shared, so an empty latest lookup in any slot clears all five values
            // here.
            if (productItems.size() <= 0) {
                value1 = value2 = value3 = value4 = value5 = "";
            } else if (spinner.getId() == Ids.nominal_spinner_1) {
                view.getRootView().findViewById(Ids.spinner_item_container);
                // status comes from item_nominal and label from item_operator. value, from
                // item_code, is what the format strings and nominalValues use, and code, from
                // item_product_code, is what "kode_produk" uses.
                status1 = ((TextView) view.findViewById(Ids.item_nominal)).getText().toString();
                label1 = ((TextView) view.findViewById(Ids.item_operator)).getText().toString();
                name1 = ((TextView) view.findViewById(Ids.item_name)).getText().toString();
                value1 = ((TextView) view.findViewById(Ids.item_code)).getText().toString();
                code1 = ((TextView) view.findViewById(Ids.item_product_code)).getText().toString();
                price1 = ((TextView) view.findViewById(Ids.item_price)).getText().toString();
                hint1 = ((TextView) view.findViewById(Ids.item_status)).getText().toString();
                nominalValues.put(Integer.parseInt("1"), value1);
                // The debt module follows slot 1's product code only.
                debtManager.setTransactionCode(code1);
                // A status containing "gangguan" only swaps the button background. The actual
                // block is hasGangguan, checked in startTransactionActivity.
                if (status1.toLowerCase().contains("gangguan")) { submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_disabled)); }
                else { submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_enabled)); }
                // Both branches call showAddNominalButton, whose own check decides. The second
                // runs only when the value has no letters and fewer than five slots are active.
                if (value1.toLowerCase().matches(".*[a-z].*")) { showAddNominalButton("77"); }
                else if (menuEnabled && nominalSlots.size() != 5) { showAddNominalButton("3"); }
                // Check transfer saldo dialog
                try { if (judul.equalsIgnoreCase("Transfer Saldo") && (value1.equalsIgnoreCase("KIRIM.") || value1.toLowerCase().contains("custom"))) showStatusDialog(position); } catch (Exception e) { }
            } else if (spinner.getId() == Ids.nominal_spinner_2) {
                view.getRootView().findViewById(Ids.spinner_item_container);
                status2 = ((TextView) view.findViewById(Ids.item_nominal)).getText().toString();
                label2 = ((TextView) view.findViewById(Ids.item_operator)).getText().toString();
                name2 = ((TextView) view.findViewById(Ids.item_name)).getText().toString();
                value2 = ((TextView) view.findViewById(Ids.item_code)).getText().toString();
                code2 = ((TextView) view.findViewById(Ids.item_product_code)).getText().toString();
                hint2 = ((TextView) view.findViewById(Ids.item_status)).getText().toString();
                price2 = ((TextView) view.findViewById(Ids.item_price)).getText().toString();
                nominalValues.put(Integer.parseInt("2"), value2);
                // For slots 2 to 4, a "gangguan" status also hides the add button. Otherwise the
                // button may show while fewer than five slots are active.
                if (status2.toLowerCase().contains("gangguan")) { addNominalLayout.setVisibility(View.GONE); submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_disabled)); }
                else { if (menuEnabled && nominalSlots.size() != 5) { showAddNominalButton("4"); } submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_enabled)); }
            } else if (spinner.getId() == Ids.nominal_spinner_3) {
                view.getRootView().findViewById(Ids.spinner_item_container);
                status3 = ((TextView) view.findViewById(Ids.item_nominal)).getText().toString();
                label3 = ((TextView) view.findViewById(Ids.item_operator)).getText().toString();
                name3 = ((TextView) view.findViewById(Ids.item_name)).getText().toString();
                value3 = ((TextView) view.findViewById(Ids.item_code)).getText().toString();
                code3 = ((TextView) view.findViewById(Ids.item_product_code)).getText().toString();
                hint3 = ((TextView) view.findViewById(Ids.item_status)).getText().toString();
                price3 = ((TextView) view.findViewById(Ids.item_price)).getText().toString();
                nominalValues.put(Integer.parseInt("3"), value3);
                if (status3.toLowerCase().contains("gangguan")) { addNominalLayout.setVisibility(View.GONE); submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_disabled)); }
                else { if (menuEnabled && nominalSlots.size() != 5) { showAddNominalButton("5"); } submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_enabled)); }
            } else if (spinner.getId() == Ids.nominal_spinner_4) {
                view.getRootView().findViewById(Ids.spinner_item_container);
                status4 = ((TextView) view.findViewById(Ids.item_nominal)).getText().toString();
                label4 = ((TextView) view.findViewById(Ids.item_operator)).getText().toString();
                name4 = ((TextView) view.findViewById(Ids.item_name)).getText().toString();
                value4 = ((TextView) view.findViewById(Ids.item_code)).getText().toString();
                code4 = ((TextView) view.findViewById(Ids.item_product_code)).getText().toString();
                hint4 = ((TextView) view.findViewById(Ids.item_status)).getText().toString();
                price4 = ((TextView) view.findViewById(Ids.item_price)).getText().toString();
                nominalValues.put(Integer.parseInt("4"), value4);
                if (status4.toLowerCase().contains("gangguan")) { addNominalLayout.setVisibility(View.GONE); submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_disabled)); }
                else { if (menuEnabled && nominalSlots.size() != 5) { showAddNominalButton("6"); } submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_enabled)); }
            } else if (spinner.getId() == Ids.nominal_spinner_5) {
                view.getRootView().findViewById(Ids.spinner_item_container);
                status5 = ((TextView) view.findViewById(Ids.item_nominal)).getText().toString();
                label5 = ((TextView) view.findViewById(Ids.item_operator)).getText().toString();
                name5 = ((TextView) view.findViewById(Ids.item_name)).getText().toString();
                value5 = ((TextView) view.findViewById(Ids.item_code)).getText().toString();
                code5 = ((TextView) view.findViewById(Ids.item_product_code)).getText().toString();
                hint5 = ((TextView) view.findViewById(Ids.item_status)).getText().toString();
                price5 = ((TextView) view.findViewById(Ids.item_price)).getText().toString();
                nominalValues.put(Integer.parseInt("5"), value5);
                // Slot 5 is the maximum, so the add button is hidden whatever the status.
                if (status5.toLowerCase().contains("gangguan")) { addNominalLayout.setVisibility(View.GONE); submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_disabled)); }
                else { addNominalLayout.setVisibility(View.GONE); submitButton.setBackground(ContextCompat.getDrawable(this, Drawables.button_enabled)); }
            } else {
                view.getRootView().findViewById(Ids.spinner_item_container);
            }
        } catch (Exception e) { value1 = value2 = value3 = value4 = value5 = ""; }
        // Update gangguan status
        try { hasGangguan = (hint1 + hint2 + hint3 + hint4 + hint5).toLowerCase().contains("gangguan"); } catch (Exception e) { hasGangguan = false; }
    }

    @Override
    public void onNothingSelected(AdapterView parent) { }

    // ── OnOptionsItemSelected ───────────────────────────────────────────────
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the action-bar up arrow, acts as back.
        onBackPressed();
        return true;
    }

    // ── OnRequestPermissionsResult ──────────────────────────────────────────
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 from requestContactPermission is handled. A denial shows a toast,
        // and a grant does nothing more, so the user picks the menu item again.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    // ── INNER CLASSES ───────────────────────────────────────────────────────

    private class VoucherDialog {
        /**
         * builder is set only by showVoucherDialog. checkVoucher dismisses dialog only when
         * builder is non-null, so the intent voucher path, which never opens a dialog, skips the
         * dismiss.
         */
        AlertDialog.Builder builder;
        AlertDialog dialog;

        /**
         * The EditText is found inside the inflated dialog layout, so it is the dialog's own field
         * and not the activity view that shares its id.
         */
        private void showVoucherDialog(Activity activity, String phone, String productCode) {
            builder = new AlertDialog.Builder(activity, Styles.dialog_style);
            View dialogLayout = aksiGSM.this.getLayoutInflater().inflate(Layouts.dialog_voucher, null);
            EditText voucherInput = (EditText) dialogLayout.findViewById(Ids.voucher_code_text);
            View applyButton = (Button) dialogLayout.findViewById(Ids.voucher_apply_button);
            builder.setView(dialogLayout);
            // show() returns the dialog that the close handler and checkVoucher later dismiss.
            dialog = builder.show();
            ImageView closeButton = (ImageView) dialogLayout.findViewById(Ids.voucher_close_button);
            closeButton.setOnClickListener(closeView -> dismissVoucherDialog(closeView));
            applyButton.setOnClickListener(applyView -> onVoucherButtonClicked(voucherInput, activity, productCode, phone, applyView));
            voucherInput.setOnEditorActionListener((v, actionId, event) -> onVoucherEditorAction(voucherInput, activity, productCode, phone, v, actionId, event));
        }

        private void dismissVoucherDialog(View view) { dialog.dismiss(); }

        /**
         * An empty code is ignored and the dialog stays open.
         */
        private void onVoucherButtonClicked(EditText voucherInput, Activity activity, String productCode, String phone, View buttonView) {
            String voucherCode = voucherInput.getText().toString();
            if (voucherCode.length() > 0) checkVoucher(activity, voucherCode, productCode, phone);
        }

        private boolean onVoucherEditorAction(EditText voucherInput, Activity activity, String productCode, String phone, TextView editor, int actionId, KeyEvent event) {
            // Returning true consumes the action even when the field is empty.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String voucherCode = voucherInput.getText().toString();
                if (voucherCode.length() > 0) { checkVoucher(activity, voucherCode, productCode, phone); }
                return true;
            }
            return false;
        }

        /**
         * The intent voucher is checked with an empty phone and without a dialog.
         */
        private void applyVoucherCode(Activity activity, String productCode, String voucherCode) {
            checkVoucher(activity, voucherCode, productCode, "");
        }

        /**
         * The execute arguments go in order as voucher code, product code and phone, matching
         * args[0] to args[2] in fetchInBackground.
         */
        private void checkVoucher(Activity activity, String voucherCode, String productCode, String phone) {
            ProgressDialog proDialog = new ProgressDialog(activity);
            class VoucherCheckTask extends AsyncTask {
                protected void onPreExecute() { proDialog.setMessage("Validasi kode promo"); proDialog.setCancelable(false); proDialog.show(); }

                protected String fetchInBackground(String... args) {
                    HashMap params = new HashMap();
                    params.put("a", userPrefs.getAcUpper());
                    params.put("kodeVoucher", args[0]);
                    params.put("kodeProduk", args[1]);
                    params.put("tujuan", args[2]);
                    // "aksi" is the voucher-check action from AppConstants, and "a" is the same
                    // session value as the menu request.
                    params.put("aksi", AppConstants.cekVoucher);
                    ApiClient2 apiClient = new ApiClient2();
                    return apiClient.request(params, activity);
                }

                /**
                 * The response is parsed as a JSON array and each element is handled in turn. A
                 * "status" containing "true" applies the voucher; any other status styles the row
                 * as invalid and shows "pesan".
                 */
                protected void handleResult(String rawResponse) {
                    super.onPostExecute(rawResponse);
                    try {
                        JSONArray data = new JSONArray(rawResponse);
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject json = data.getJSONObject(i);
                            String status = json.getString("status");
                            String message = json.getString("pesan");
                            ImageView infoLogo = (ImageView) findViewById(Ids.voucher_icon);
                            if (status.toLowerCase().contains("true")) {
                                voucherNameView.setText(voucherCode);
                                voucherMessageView.setText(message);
                                voucherMessageView.setVisibility(View.VISIBLE);
                                // The static flag makes submit append "#code" to the format.
                                // Adding a slot clears it again, and hiding the add button keeps
                                // the voucher on the current slots.
                                voucherApplied = true;
                                addNominalLayout.setVisibility(View.GONE);
                                infoLogo.setColorFilter(ContextCompat.getColor(activity, Colors.voucher_valid), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, Drawables.voucher_valid_bg));
                            } else {
                                infoLogo.setColorFilter(ContextCompat.getColor(activity, Colors.voucher_invalid), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, Drawables.voucher_invalid_bg));
                                Dialog dialog = new InfoDialog(activity, message, "Laporan");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error, including a non-array response, shows a generic error
                        // dialog.
                        Dialog dialog = new InfoDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                    // The progress dialog is dismissed on every path, after success, rejection or
                    // error.
                    proDialog.dismiss();
                    if (builder != null) { VoucherDialog.this.dialog.dismiss(); }
                }

                @Override
                protected Object doInBackground(Object[] objects) { return fetchInBackground((String[]) objects); }

                @Override
                protected void onPostExecute(Object o) { handleResult((String) o); }
            }
            new VoucherCheckTask().execute(new String[]{voucherCode, productCode, phone});
        }
    }

    /**
     * Bound to one slot. The slot number is both the contact picker's request code and the slot
     * filled by the own-number item.
     */
    class ContactMenuListener implements PopupMenu.OnMenuItemClickListener {
        int slot;
        public ContactMenuListener(int index) { super(); slot = index; }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Without permission, the tap only asks for it and shows the rationale sheet. No
            // picker opens until a later tap with the permission granted.
            if (item.getItemId() == Ids.menu_pick_contact) {
                if (!hasContactPermission()) {
                    requestContactPermission();
                    DialogFragment bottomSheetDialogFragment = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data untuk tujuan transaksi", aksiGSM.this);
                    if (getFragmentManager() != null) {
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), "bottomSheatGlobal");
                    }
                } else {
                    try {
                        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        Intent intent = new Intent("android.intent.action.PICK", uri);
                        // The slot number as request code lets onActivityResult put the contact
                        // into the same slot.
                        startActivityForResult(intent, slot);
                    } catch (Exception e) {
                        Toast.makeText(getApplication(), "Ups :(", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (item.getItemId() == Ids.menu_own_number) {
                // The session phone is used only when it exists and has at least four characters.
                // A leading "62" becomes "0", so "6281234567890" becomes "081234567890". The
                // slot's suggestions are hidden and its old rows cleared, then the text is set and
                // the lookup runs.
                String userPhone = userPrefs.getHp();
                if (userPhone != null) {
                    prefixMatched = false;
                    int lengthPhone;
                    if (userPhone.length() >= 4) {
                        skipWatch1 = false;
                        skipPhoneAutoFill = false;
                        if (userPhone.startsWith("62")) { userPhone = "0" + userPhone.substring(2); }
                        if (slot == 1) {
                            suggestionList1.setVisibility(View.GONE); autoSuggest1 = false;
                            try { adapter1.items.clear(); } catch (Exception e) { }
                            phoneInput1.setText(userPhone); loadNominalSpinner(userPhone, "1");
                            lengthPhone = phoneInput1.getText().length();
                            phoneInput1.setSelection(lengthPhone);
                        } else if (slot == 2) {
                            suggestionList2.setVisibility(View.GONE); autoSuggest2 = false;
                            try { adapter2.items.clear(); } catch (Exception e) { }
                            phoneInput2.setText(userPhone); loadNominalSpinner(userPhone, "2");
                            lengthPhone = phoneInput2.getText().length();
                            phoneInput2.setSelection(lengthPhone);
                        } else if (slot == 3) {
                            suggestionList3.setVisibility(View.GONE); autoSuggest3 = false;
                            try { adapter3.items.clear(); } catch (Exception e) { }
                            phoneInput3.setText(userPhone); loadNominalSpinner(userPhone, "3");
                            lengthPhone = phoneInput3.getText().length();
                            phoneInput3.setSelection(lengthPhone);
                        } else if (slot == 4) {
                            suggestionList4.setVisibility(View.GONE); autoSuggest4 = false;
                            try { adapter4.items.clear(); } catch (Exception e) { }
                            phoneInput4.setText(userPhone); loadNominalSpinner(userPhone, "4");
                            lengthPhone = phoneInput4.getText().length();
                            phoneInput4.setSelection(lengthPhone);
                        } else if (slot == 5) {
                            suggestionList5.setVisibility(View.GONE); autoSuggest5 = false;
                            try { adapter5.items.clear(); } catch (Exception e) { }
                            phoneInput5.setText(userPhone); loadNominalSpinner(userPhone, "5");
                            lengthPhone = phoneInput5.getText().length();
                            phoneInput5.setSelection(lengthPhone);
                        }
                    }
                }
            }
            // Returns false for every item, including the ones it handled.
            return false;
        }
    }
}
