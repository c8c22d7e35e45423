/*
 * Drives a purchase screen for a single product. It reads a cached catalogue chosen by intent
 * extras, finds the product by code (or by package id in combo mode) and fills in the price,
 * points, description and input rules for the destination field. The user enters a destination and
 * a transaction PIN, may apply a promo code through VoucherHelper and may pick a payment method
 * through a bottom sheet. The buy, inquiry, favourite-detail and schedule buttons each turn those
 * inputs into a dot-separated request string. Buy and inquiry pass that string,
 * requestHashmap_lanjut and the chosen payment method to ValidasiTransaksi and record the order in
 * DatabaseHelper. The catalogue observers set the product fields (check code, formats, price) that
 * the click handlers read later, and the static voucherApplied flag carries a voucher check's
 * result into the next validation.
 */
package com.jalravo.produk_norlaTec.aksi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.paket2.MenuAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.jalravo.R;
import com.jalravo.barcode.CustomScannerActivity;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.produk_norlaTec.data.Model_detail_aksi_paket_data;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.ContactNameResolver;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;

import app.dialog.InfoDialog;
import app.dialog.SaveFavoriteDialog;

import io.reactivex.disposables.Disposable;

import app.order.LocalStore;
import app.order.OrderHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.network.ApiClient2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.listener.PaymentMethodListener;

import app.payment2.PaymentMethodSheet;

import app.permission.PermissionRationaleDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import io.reactivex.schedulers.Schedulers;

import suggestion.SuggestionAdapter;

/**
 * Implements PaymentMethodListener so that PaymentMethodSheet, which receives this activity in
 * showBottomSheet, can report the chosen method back through onMethodSelected.
 */
public class aksiNorlaTec_2021 extends AppCompatActivity implements PaymentMethodListener {

    TextView tvVoucher;
    TextView voucherMessage;
    /**
     * Static, so the flag is shared by every instance of this activity and outlives any single
     * screen. It is set only by a successful voucher check and cleared in validasiTransaksi when
     * keepVoucher is false.
     */
    static boolean voucherApplied;

    /**
     * Registered at construction because AndroidX requires result launchers to be registered
     * before the activity is started. Scan results go to applyScanResult.
     */
    private final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(new ScanContract(),
            result -> applyScanResult(result));
    DatabaseHelper databaseHelper;
    UserSessionHelper userSessionHelper;
    TextView label, paymentName, tvKet, tvNama, tvPoinInfo;

    TextView tvpoin, tvHarga, tv_desk;
    WebView tv_desk_info;
    LinearLayout ll_schedule, buttonDetail;
    RecyclerView listview;
    EditText editText, etPin;
    ImageView ivContact, iv_scan, voucherIcon, ivPayment;
    MenuAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    Button btnBeli;
    View harga;
    /**
     * Set by applyInputConfig from the product's input-config JSON; it mirrors whether the scan
     * icon is shown.
     */
    boolean scanEnabled = false;
    CardView cv_view1;
    RelativeLayout layout_desk, layoutTujuan, voucherLayout;
    /**
     * Raw catalogue JSON text read from CacheFiles in onCreate or loadPaymentData; buildRequest
     * emits it unchanged, and onPaymentClick treats null as "no catalogue loaded".
     */
    String storedData;
    /**
     * formatbyr and formatByr are separate fields. Both catalogue observers set formatbyr, which
     * the combo buy path uses. Only the list observer sets formatByr, which feeds the
     * message-template paths, so in combo mode formatByr stays empty.
     */
    String strNote, homeMenu,
            judul = null,
            kode = null,
            aksi = null,
            html,
            namaProduk,
            idProduk = "",
            formatbyr = "",
            formatcek = "",
            formatByr = "";
    ShimmerFrameLayout mShimmerViewContainer;
    RelativeLayout body;
    TextView tvValidName, tvStatusVoucher;
    /**
     * Inquiry product code taken from the catalogue entry's kodeCek. It stays null until an
     * observer has matched a product, and the inquiry button reads it at click time.
     */
    String mkodecek;
    /**
     * Product fields filled by the observers. They start empty so the setText calls after a failed
     * parse show blanks rather than null. An empty mPoin is not "0", so the points label is not
     * hidden by the zero check in that case.
     */
    String mNama = "", mHarga = "", tag = "", mPoin = "", mSubtitle = "", mKetentuan = "";
    boolean fromShortcut;
    /**
     * Boxed Boolean read from the "isCombo" extra with a false default, so it is never null after
     * onCreate. When true, the screen uses the combo catalogue, the detail observer and
     * formatbyr/formatcek placeholders.
     */
    Boolean isCombo;
    /**
     * JSON of the chosen payment method. Null means none is chosen yet, and the buy button then
     * opens the payment sheet instead of validating when the session requires a method choice.
     */
    String paymentMethodJson;

    /**
     * Request payload shared by onMethodSelected, the buy button, PaymentMethodSheet and
     * ValidasiTransaksi. Entries accumulate across clicks and each put overwrites the previous
     * value for its key.
     */
    HashMap requestHashmap_lanjut = new HashMap<>();

    /**
     * Receives a payment method as JSON from the session default or from the sheet. Null is
     * ignored and leaves the current choice in place.
     */
    @Override
    public void onMethodSelected(String json) {
        if (json != null) {
            Gson gson = new Gson();
            paymentMethodJson = json;
            DataMetodePembayaran data = gson.fromJson(json, DataMetodePembayaran.class);
            String kode = data.getKode();
            String pic = data.getImg();
            String nama = data.getNama();
            String ket = data.getKeterangan();
            paymentName.setText(nama);
            // The method code goes into the shared payload under this exact key, which the
            // validation screen receives with the rest of requestHashmap_lanjut.
            requestHashmap_lanjut.put("kode_pembyaran", kode);
            Glide.with(this)
                    .load(pic)
                    .into(ivPayment);
        }
    }

    /**
     * Bound to the payment row. When a catalogue is loaded and a product code exists, it drops the
     * current choice and reruns the buy click. That click fills the payload and, with
     * paymentMethodJson now null and method choice enabled, stops at showBottomSheet, so tapping
     * the row reopens the selector.
     */
    void onPaymentClick(View v) {
        if (storedData != null && kode.length() > 0) {
            paymentMethodJson = null;
            btnBeli.callOnClick();
        }
    }

    /**
     * Group name from the "groupMenu" extra. It is prefixed to saved order titles and passed to
     * insertTransaction as the menu column.
     */
    String menu_tab = null;
    /**
     * When true, buy and inquiry show the disruption dialog instead of building a request.
     */
    boolean DisruptionProduk = false;
    /**
     * When true, validasiTransaksi shows the gangguan message and does not start the validation
     * screen.
     */
    boolean blockValidation = false;
    /**
     * Package detail rows for the RecyclerView. The observers append parsed items and call
     * notifyDataSetChanged; the adapter holds this same list.
     */
    ArrayList<Model_detail_aksi_paket_data> allData = new ArrayList<>();
    /**
     * Saved destinations for the current title, loaded from DatabaseHelper when not launched from
     * a shortcut and shown by SuggestionAdapter.
     */
    ArrayList suggestionArray = new ArrayList<>();
    private LocalStore localStoreManager;
    private OrderHolder orderHolderInstance;
    private MessageTemplate messageTemplateInstance;

    /**
     * Must run before any button is pressed, because every click handler calls
     * localStoreManager.fill with orderHolderInstance to build message templates.
     */
    private void initHelpers() {
        localStoreManager = new LocalStore();
        orderHolderInstance = new OrderHolder();
    }

    ContactNameResolver contactNameResolver = new ContactNameResolver();
    /**
     * Observer selector: 1 (combo mode) picks createDetailObserver, 0 picks createListObserver.
     */
    int pos = 0;

    /**
     * Debt-payment helper bound to the destination field. Its checked state and the static
     * debtCache decide the hutang_status extra sent to validation.
     */
    DebtPaymentView helper = new DebtPaymentView();
    /**
     * Holds the subscription from whichever observer subscribed last, so onDestroy can dispose it.
     */
    private Disposable mDisposable;
    /**
     * Sets up the views in a fixed order: loading state, intent extras, payment and reward
     * visibility, input listeners, button handlers, voucher and PIN handling, then the catalogue
     * load that fills the product fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            databaseHelper = new DatabaseHelper(this);
            userSessionHelper = new UserSessionHelper(this);

        // Every setup step sits inside this try. An exception anywhere stops the remaining steps
        // and is swallowed, leaving the shimmer on screen and later handlers unbound.
        try {
            setContentView(R.layout.activity_aksi_paket_data);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            mShimmerViewContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);

            // The shimmer shows and the body stays hidden until an observer calls showContent
            // after parsing the catalogue.
            mShimmerViewContainer.startShimmer();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            body = (RelativeLayout) findViewById(R.id.body1);

            iv_scan = (ImageView) findViewById(R.id.iv_scan);
            body.setVisibility(View.GONE);

            // Reads the launch extras. kode, aksi, id_paket and isCombo decide which cache file is
            // read and which catalogue entry is matched.
            homeMenu = getIntent().getStringExtra("homeMenu");
            judul = getIntent().getStringExtra("judul");
            kode = getIntent().getStringExtra("kode");
            menu_tab = getIntent().getStringExtra("groupMenu");
            aksi = getIntent().getStringExtra("aksi");
            namaProduk = getIntent().getStringExtra("nama_paket");
            idProduk = getIntent().getStringExtra("id_paket");
            isCombo = getIntent().getBooleanExtra("isCombo",false);
            // The title is set from the raw extra before capitalizeWord runs, so the action bar
            // keeps the original casing while judul is capitalized for saved orders, the HTML
            // title and the operator icon lookup.
            setTitle(judul);
            layout_desk = (RelativeLayout) findViewById(R.id.layout_desk);
            layoutTujuan = (RelativeLayout) findViewById(R.id.layout_tujuan);

            judul = capitalizeWord(judul);
            ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
            tvpoin = (TextView) findViewById(R.id.tvpoin);
            label = (TextView) findViewById(R.id.label);
            tvNama = (TextView) findViewById(R.id.tvNama);
            tv_desk = (TextView) findViewById(R.id.tv_desk);
            tvHarga = (TextView) findViewById(R.id.tvHarga);
            tvPoinInfo = (TextView) findViewById(R.id.tvPoinInfo);
            tvStatusVoucher = (TextView) findViewById(R.id.tvStatusVoucher);
            tv_desk_info = (WebView) findViewById(R.id.tv_desk_info);

            tv_desk_info.setBackgroundColor(Color.TRANSPARENT);

            tvValidName = (TextView) findViewById(R.id.tvValidName);

            // The points container is always hidden here; per-product points appear through tvpoin
            // and tvPoinInfo instead.
            LinearLayout containerPoint = (LinearLayout)findViewById(R.id.container_point);
            containerPoint.setVisibility(View.GONE);

            btnBeli = (Button) findViewById(R.id.btnBeli);
            buttonDetail = (LinearLayout) findViewById(R.id.buttonDetail);
            tvKet = (TextView) findViewById(R.id.tvKet);
            harga = findViewById(R.id.harga);

            voucherLayout = (RelativeLayout) findViewById(R.id.voucher_layout);
            voucherIcon = (ImageView) findViewById(R.id.voucherIcon);
            Button btnInquiry = (Button) findViewById(R.id.btnInquiry);

            // Uses the capitalized judul. The lookup lowercases it again, so the casing change has
            // no effect on which icon is picked.
            updateOperatorIcon(judul);

            // Runs before the handlers below are created, because they use the helpers only when
            // clicked.
            initHelpers();
            LinearLayout paymentMethod = (LinearLayout) findViewById(R.id.payment_method);
            RelativeLayout btnPayment = (RelativeLayout) (findViewById(R.id.btnPayment));
            ivPayment = (ImageView) (findViewById(R.id.iv_payment));
            paymentName = (TextView) (findViewById(R.id.payment_name));
            // With method choice enabled, the stored default method is applied at once through
            // onMethodSelected, so paymentMethodJson is already set if the session holds one and
            // the first buy tap skips the sheet.
            if (userSessionHelper.isPilihMetodePembayaran()) {
                onMethodSelected(userSessionHelper.getMetodePembayaranJson());
                paymentMethod.setVisibility(View.VISIBLE);
                btnPayment.setOnClickListener(this::onPaymentClick);
            } else {
                paymentMethod.setVisibility(View.GONE);
            }

            // tvpoin is visible only when the online mode is null, "online" or "online2" (ignoring
            // case) and the reward flag is on. Any other mode string hides it regardless of the
            // flag.
            String orderTampilRewardSnp = userSessionHelper.getOnlineMode();
            if (orderTampilRewardSnp != null){
                if (!orderTampilRewardSnp.equalsIgnoreCase("online")){
                    if (orderTampilRewardSnp.equalsIgnoreCase("online2")){
                        if (userSessionHelper.isTampilReward()){
                            tvpoin.setVisibility(View.VISIBLE);
                        } else {
                            tvpoin.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        tvpoin.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (userSessionHelper.isTampilReward()){
                        tvpoin.setVisibility(View.VISIBLE);
                    } else {
                        tvpoin.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (userSessionHelper.isTampilReward()){
                    tvpoin.setVisibility(View.VISIBLE);
                } else {
                    tvpoin.setVisibility(View.INVISIBLE);
                }
            }

            editText = (EditText) findViewById(R.id.et_desk);
            etPin = (EditText) findViewById(R.id.etPin);
            ivContact = (ImageView) findViewById(R.id.ivContact);
            String etTujuan = getIntent().getStringExtra("tujuan");

            // A destination passed in the intent is used only when it is non-blank and all digits.
            // For example "08123" is filled in, while "0812-3" or "+628" is ignored.
            if (etTujuan != null && etTujuan.trim().length() > 0) {
                if (TextUtils.isDigitsOnly(etTujuan)){
                    editText.setText(etTujuan);
                }
            }
            // Request code 1 identifies the destination field. The popup's contact and own-number
            // items and onActivityResult all check for it.
            ivContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupMenu(ivContact, 1);//lewat popupmenu
                }
            });
            // The scanner opens in a custom capture activity with free orientation; its result
            // comes back through scanLauncher.
            iv_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScanOptions options = new ScanOptions()
                            .setOrientationLocked(false)
                            .setCaptureActivity(CustomScannerActivity.class);
                    scanLauncher.launch(options);
                }
            });

            // Shortcut launches go straight to the PIN field and skip building the suggestion
            // list, so cv_view1 stays null; the null checks before hiding it elsewhere depend on
            // this.
            fromShortcut = getIntent().getBooleanExtra("isSrotcut", false);
            if (fromShortcut) {
                etPin.requestFocus();
            } else {
                suggestionArray = databaseHelper.getSuggestions(getTitle().toString());
                ListView suggestionList = (ListView) findViewById(R.id.lvAutoComplete);
                cv_view1 = (CardView) findViewById(R.id.cv_view1);
                // This local SuggestionAdapter shadows the MenuAdapter field named adapter, so
                // inside the watcher below, adapter means the suggestion list.
                final SuggestionAdapter adapter = new SuggestionAdapter(this, suggestionArray);
                suggestionList.setAdapter(adapter);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // On every change the typed text is looked up as a contact, and a matched
                        // name is shown under the field. A null result or any exception hides the
                        // name line.
                        try {
                            String name = contactNameResolver.getContactName(s.toString(), aksiNorlaTec_2021.this);
                            if (name != null) {
                                tvValidName.setText(name);
                                tvValidName.setVisibility(View.VISIBLE);
                            } else {
                                tvValidName.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            tvValidName.setVisibility(View.GONE);
                        }

                        // Suggestions are filtered only for typed text. Code that sets the text (a
                        // suggestion pick, own number or contact) clears isTextUserInput first, so
                        // that change skips filtering and the flag is restored at the end of this
                        // callback.
                        if (isTextUserInput) {
                            // Filtering starts at 4 characters and never in combo mode; shorter
                            // input, or any input in combo mode, hides the list.
                            if (s.toString().length() >= 4 && (!isCombo)) {
                                adapter.getFilter().filter(s.toString());
                                adapter.getFilter().filter(s.toString(), new Filter.FilterListener() {

                                    @Override
                                    public void onFilterComplete(int i) {
                                        // i is the number of filtered matches. For example, 3
                                        // matches show the card and size the list to 3 rows, and 0
                                        // matches hide both.
                                        if (i > 0) {
                                            suggestionList.setVisibility(View.VISIBLE);
                                            cv_view1.setVisibility(View.VISIBLE);

                                            try {
                                                ListViewHeightUtils.sizeListViewToContent(suggestionList, i);
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            suggestionList.setVisibility(View.GONE);
                                            cv_view1.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {

                                suggestionList.setVisibility(View.GONE);
                                cv_view1.setVisibility(View.GONE);
                            }
                        }

                        // Reset after every change, so only the one change that follows a
                        // programmatic setText skips the suggestion lookup.
                        isTextUserInput = true;

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Clears the flag before setText, so filling from a suggestion does not
                        // reopen the list, then moves the cursor to the end.
                        isTextUserInput = false;
                        TextView tvFilter = (TextView) view.findViewById(R.id.titleFill);
                        editText.setText(tvFilter.getText());
                        editText.setSelection(tvFilter.getText().length());
                        suggestionList.setVisibility(View.GONE);
                        cv_view1.setVisibility(View.GONE);

                    }
                });
            }
            // Buy flow: normalize the destination, build the request string from code, combo
            // placeholder or template, fill the payload, possibly defer to the payment sheet, then
            // validate and record the order.
            btnBeli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Spaces and question marks are stripped from the destination. For example "
                    // 0812 34?5" becomes "0812345".
                    final String nohp = editText.getText().toString().trim().replace(" ","").replace("?","");
                    final String pin = etPin.getText().toString();
                    final String kodeLengkap = kode;
                    String kodePromo = tvVoucher.getText().toString();
                    // Fills the shared order holder from formatByr, destination and code. isFilled
                    // then decides whether the template's full message replaces the default
                    // request string.
                    localStoreManager.fill(orderHolderInstance,formatByr,nohp,kodeLengkap);
                    messageTemplateInstance = orderHolderInstance.getTemplate();
                    boolean isTemplate = messageTemplateInstance.isFilled(formatByr);

                    // A disrupted product only shows the dialog naming the home menu; no payload
                    // or validation work happens.
                    if (DisruptionProduk == true) {
                        Dialog dialog = new InfoDialog(aksiNorlaTec_2021.this, "Produk Gangguan\nSwipe refresh kebawah pada Halaman Menu "+homeMenu+" untuk memperbaharui dan melihat status produk", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    } else {
                        // Default request is code and destination joined by a dot, for example
                        // "ABC" and "0812" give "ABC.0812".
                        String kirim = kodeLengkap + "." + nohp;
                        // Combo mode fills formatbyr's destination placeholder and drops its PIN
                        // placeholder. For example "ABC.[tujuan].[pin]" with "0812" gives
                        // "ABC.0812". The template is not consulted in this mode.
                        if(isCombo){
                            kirim = replacePlaceholderTujuan(formatbyr, nohp);
                        } else {
                            if (isTemplate) {
                                kirim = messageTemplateInstance.getFullMessage();
                            }
                        }
                        // The displayed price label text, already formatted by the observer, is
                        // what goes into the payload as total_harga.
                        String jdl = label.getText().toString();

                        // These entries are written before the payment check below, so the payment
                        // sheet receives a payload that already holds the PIN, destination and
                        // product.
                        requestHashmap_lanjut.put("pin", pin);
                        requestHashmap_lanjut.put("tujuan", nohp);
                        requestHashmap_lanjut.put("kode_produk", kode);
                        requestHashmap_lanjut.put("nama_produk", namaProduk);
                        requestHashmap_lanjut.put("total_harga", jdl);

                        // Without a chosen method and with method choice enabled, the sheet opens
                        // and the click stops here. onMethodSelected then stores the choice, and
                        // the user taps buy again.
                        if (paymentMethodJson == null) {
                            if (userSessionHelper.isPilihMetodePembayaran()) {
                                showBottomSheet();
                                return;
                            }
                        }
                        try {
                            // Code, PIN, destination and request must all be non-empty. Any
                            // exception in this block, such as a null code, ends in the generic
                            // toast instead.
                            if (kodeLengkap.length() > 0 && pin.length() > 0 && nohp.length() > 0 && kirim.length() > 0) {
                                // With an applied voucher, the promo code is appended after a
                                // hash. For example "ABC.0812", PIN "1234" and promo "P1" give
                                // "ABC.0812.1234#P1".
                                if (voucherApplied) {
                                    validasiTransaksi(kirim + "." + pin + "#" + kodePromo, true, false);
                                } else {
                                    validasiTransaksi(kirim + "." + pin, true, false);
                                }

                                // The order is recorded after validation starts, using the
                                // PIN-less request and a title of group plus capitalized judul.
                                saveOrder(kirim, nohp, menu_tab+" "+judul, strNote);
                            } else {
                                Dialog dialog;
                                // A missing PIN gets its own message; any other missing field gets
                                // the generic one.
                                if (pin.length() < 1)
                                    dialog = new InfoDialog(aksiNorlaTec_2021.this, "Masukkan pin transaksi anda", "Upss");
                                else
                                    dialog = new InfoDialog(aksiNorlaTec_2021.this, "Mohon data dilengkapi", "Upss");

                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        } catch (Exception e) {
                            final Toast toast = Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }

            });
            // Inquiry flow: builds a check request from mkodecek, prefixed with a counter from
            // saved transactions, and validates it with keepVoucher true so a previously applied
            // voucher stays set.
            btnInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same destination normalization as the buy button: spaces and question marks
                    // are removed.
                    final String nohp = editText.getText().toString().trim().replace(" ","").replace("?","");
                    final String pin = etPin.getText().toString();
                    final String kodeCek = mkodecek;
                    String kirim = kodeCek + "." + nohp;
                    String kodeLengkap = kodeCek + "." + nohp;
                    // Fills the order holder from formatcek with the check code, so the template
                    // check below uses the inquiry format rather than the payment one.
                    localStoreManager.fill(orderHolderInstance,formatcek,nohp,kodeCek);
                    messageTemplateInstance = orderHolderInstance.getTemplate();
                    boolean isTemplate = messageTemplateInstance.isFilled(formatcek);
                    // In combo mode the filled formatcek becomes both the request and the code
                    // saved with the order.
                    if(isCombo){
                        kirim = replacePlaceholderTujuan(formatcek, nohp);
                        kodeLengkap = kirim;
                    }
                    // inquiry counter prefix, one higher than the stored count
                    int jumlah = getQuantity(kirim) + 1;
                    // The prefix is the saved-transaction count for this request plus one. For
                    // example, 2 saved "CK.0812" entries give "3.CK.0812", and a failed count
                    // gives 0 + 1, so "1.CK.0812".
                    if (jumlah > 0) {
                        kirim = jumlah + "." + kirim;
                        // Combo mode rebuilds the prefixed string from the check code and
                        // destination, and kodeCek equals mkodecek here, so the code appears
                        // twice. For example, count 1 gives "1.CK.0812.CK".
                        if (isCombo) {
                            kirim = jumlah + "." + mkodecek + "." + nohp + "." + kodeCek;
                        }
                        // A filled template replaces the prefixed string entirely, so the counter
                        // is not used in that case.
                        if (isTemplate) {
                            kirim = messageTemplateInstance.getFullMessage();
                        }
                    }

                    if (DisruptionProduk == true) {
                        Dialog dialog = new InfoDialog(aksiNorlaTec_2021.this, "Produk Gangguan\nSwipe refresh kebawah pada Halaman Menu "+homeMenu+" untuk memperbaharui dan melihat status produk", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    } else {
                        try {

                            new StringBuilder().append(kodeCek).append(" <-nominal");
                            new StringBuilder().append(pin).append(" <-noPin");
                            new StringBuilder().append(nohp).append(" <-noHP");
                            new StringBuilder().append(kirim).append(" <-format");
                            // Requires check code, PIN, destination and request to be non-empty.
                            // The PIN is appended after a dot and validation runs with
                            // pindahHalaman false and keepVoucher true.
                            if (kodeCek.length() > 0 && pin.length() > 0 && nohp.length() > 0 && kirim.length() > 0) {
                                validasiTransaksi(kirim + "." + pin, false, true);
                                // Saved under kodeLengkap, which has no counter, so the next count
                                // for the same code and destination sees this entry.
                                saveOrder(kodeLengkap, nohp, "Cek " + menu_tab+" "+judul, strNote);

                            } else {
                                Dialog dialog;
                                if (pin.length() < 1) {
                                    dialog = new InfoDialog(aksiNorlaTec_2021.this, "Masukkan pin transaksi anda", "Upss");
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                } else {
                                    dialog = new InfoDialog(aksiNorlaTec_2021.this, "Mohon data dilengkapi", "Upss");
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                }

                                dialog.show();
                            }
                        } catch (Exception e) {
                            final Toast toast = Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT);
                            toast.show();
                            new StringBuilder().append(e).append(" <-");
                        }
                    }
                }
            });
            // Opens the save-favourite detail dialog with a PIN-less request. The destination here
            // is the raw field text and is not normalized as in buy and inquiry.
            buttonDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Because no trimming is done, a destination of only spaces passes the
                    // non-empty check.
                    final String nohp = editText.getText().toString();
                    final String kodeLengkap = kode;

                    // Default format ends with a trailing dot where the PIN would go, for example
                    // "ABC.0812.". A filled template's no-PIN message replaces it.
                    String kirim = kodeLengkap + "." + nohp + ".";
                    localStoreManager.fill(orderHolderInstance,formatByr,nohp,kodeLengkap);
                    messageTemplateInstance = orderHolderInstance.getTemplate();

                    if (messageTemplateInstance.isFilled(formatByr)) {
                        kirim = messageTemplateInstance.getNoPinMessage();
                    }
                    try {

                        if (kodeLengkap.length() > 0 && nohp.length() > 0) {
                            showDetailDialog(kirim, kodeLengkap, nohp);
                        }else {
                            Dialog dialog;
                            dialog = new InfoDialog(aksiNorlaTec_2021.this, "Mohon data dilengkapi", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        final Toast toast = Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
            // Opens the scheduling screen with a request that carries a literal PIN placeholder
            // and with the product name and subtitle joined by a newline.
            ll_schedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String nohp = editText.getText().toString();
                    final String kodeLengkap = kode;
                    String data = mNama+"\n"+ strNote;
                    // For example "ABC" and "0812" give "ABC.0812.[pin]", unless a filled template
                    // supplies its no-PIN message.
                    String kirim = kodeLengkap + "." + nohp + ".[pin]";
                    localStoreManager.fill(orderHolderInstance,formatByr,nohp,kodeLengkap);
                    messageTemplateInstance = orderHolderInstance.getTemplate();

                    if (messageTemplateInstance.isFilled(formatByr)) {
                        kirim = messageTemplateInstance.getNoPinMessage();
                    }
                    try {

                        if (kodeLengkap.length() > 0 && nohp.length() > 0) {
                            Intent intent = new Intent(aksiNorlaTec_2021.this,aksiShedule.class);
                            intent.putExtra("format",kirim);
                            intent.putExtra("namaProduk",data);
                            startActivity(intent);
                        }else {
                            Dialog dialog;
                            dialog = new InfoDialog(aksiNorlaTec_2021.this, "Mohon data dilengkapi", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        }
                    } catch (Exception e) {
                        final Toast toast = Toast.makeText(getBaseContext(), "Mohon data diisi dengan benar", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
            final SwitchCompat switchCompat = (SwitchCompat) findViewById(R.id.switchCompat);
            tvVoucher = (TextView) findViewById(R.id.tvVoucher);
            voucherMessage = (TextView) findViewById(R.id.voucherStatus);
            final RelativeLayout btnVoucher = (RelativeLayout) findViewById(R.id.btnVoucher);
            // The voucher dialog needs a destination and product code first; otherwise only the
            // "complete the data" dialog is shown.
            btnVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String nohp = editText.getText().toString();
                    if (nohp.length() > 0 && kode.length() > 0) {
                        VoucherHelper voucherHelper = new VoucherHelper();
                        voucherHelper.showVoucherInput(aksiNorlaTec_2021.this, nohp, kode);
                    } else {
                        Dialog dialog = new InfoDialog(aksiNorlaTec_2021.this, "Mohon data dilengkapi", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                }
            });
            // The session setting decides the voucher button's initial visibility; the isVoucher
            // path below can show it again.
            if (userSessionHelper.isHidenVoucher()) {
                btnVoucher.setVisibility(View.GONE);
            }else {
                btnVoucher.setVisibility(View.VISIBLE);
            }
            // A launch carrying a promo code validates it automatically after 700 ms behind a
            // progress dialog. The code from the "voucher" extra is checked with an empty
            // destination, and the button is made visible even if the session hides it.
            if (getIntent().getBooleanExtra("isVoucher", false)) {
                try {
                    final ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Validasi kode promo");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override

                        public void run() {
                            progressDialog.dismiss();
                            btnVoucher.setVisibility(View.VISIBLE);
                            final String kodePromo = getIntent().getStringExtra("voucher");
                            VoucherHelper voucherHelper = new VoucherHelper();
                            voucherHelper.checkVoucher(aksiNorlaTec_2021.this, kode, kodePromo);
                        }
                    }, 700L);

                } catch (Exception e) {
                    btnVoucher.setVisibility(View.VISIBLE);
                }


            }
            try {
                // With no stored PIN, the PIN-entry status is marked true, which leads to the
                // editable branch below.
                if (userSessionHelper.getEnip() == null){
                    userSessionHelper.setEnipStatus(true);
                }
                // A stored PIN is used only when the app-level PIN setting is off. The field is
                // then locked and prefilled; otherwise it starts empty and editable with the
                // switch checked.
                if (!userSessionHelper.isEnipAplikasi() && userSessionHelper.getEnip() != null) {
                    etPin.setEnabled(false);
                    etPin.setFocusable(false);
                    etPin.setText(userSessionHelper.getEnip());
                    etPin.setVisibility(View.VISIBLE);
                } else {
                    etPin.setText("");
                    etPin.setVisibility(View.VISIBLE);
                    switchCompat.setChecked(true);
                }
            } catch (Exception e){
                // If reading the stored PIN fails, the field falls back to empty and editable with
                // the switch checked.
                etPin.setText("");
                etPin.setVisibility(View.VISIBLE);
                switchCompat.setChecked(true);
            }

            // The switch toggles between typing the PIN each time (checked) and a saved PIN
            // (unchecked). Either direction applies only when the field holds at least 3
            // characters.
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (etPin.getText().toString().length() > 2) {
                        // Turning the switch on makes the field editable again, clears it and
                        // erases the saved PIN in the session.
                        if (isChecked) {
                            // The toggle is enabled
                            etPin.setClickable(true);
                            etPin.setFocusableInTouchMode(true);
                            etPin.setEnabled(true);
                            etPin.setFocusable(true);
                            etPin.setVisibility(View.VISIBLE);
                            etPin.setText("");
                            userSessionHelper.setEnipStatus(true);
                            userSessionHelper.saveEnip("");

                            switchCompat.setEnabled(true);
                        } else {
                            // Turning it off locks the field, saves its current text as the stored
                            // PIN and marks PIN entry as off, after showing the explanatory
                            // dialog.
                            etPin.setEnabled(false);
                            etPin.setFocusable(false);
                            showdialog("on");
                            etPin.setVisibility(View.VISIBLE);
                            userSessionHelper.setEnipStatus(false);
                            userSessionHelper.saveEnip(etPin.getText().toString());
                            etPin.setText(etPin.getText().toString());
                        }
                    } else {
                        // With fewer than 3 characters the failure message is shown and the switch
                        // is forced back to checked, so a saved PIN is never shorter than 3
                        // characters.
                        showdialog("gagal");
                        switchCompat.setChecked(true);
                    }
                }

                // Chooses between two string resources: the "on" status message or the failure
                // message; any other status shows the failure text.
                private void showdialog(String status) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(aksiNorlaTec_2021.this);
                    if (status.equalsIgnoreCase("on")) {
                        builder.setMessage(getResources().getString(R.string.dialog_enip));
                    } else {
                        builder.setMessage(getResources().getString(R.string.dialog_enip_2));
                    }
                    builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setCancelable(true);


                    builder.show();
                }
            });

            // Single-column grid for the package detail rows. The adapter wraps allData, which is
            // empty here and filled later by the observers.
            listview = (RecyclerView) findViewById(R.id.listView1);
            layoutManager = new GridLayoutManager(this, 1);

            listview.setLayoutManager(layoutManager);
            listview.setItemViewCacheSize(allData.size());
            adapter = new MenuAdapter(this, allData, "aksi");
            listview.setAdapter(adapter);
            listview.setHasFixedSize(true);
            String dataArraylist;
            // Cache file choice: no aksi gives "Paket Data", combo mode gives "tsel_combo" and
            // locks the destination input, and otherwise the file named by aksi is read.
            if (aksi != null){
                // Combo products take their destination from the format, so the destination row is
                // hidden and contact and text entry are disabled.
                if (isCombo){
                    layoutTujuan.setVisibility(View.GONE);
                    ivContact.setEnabled(false);
                    editText.setEnabled(false);
                    pos = 1;
                    dataArraylist = CacheFiles.readFile(this, "tsel_combo");
                }else{
                    dataArraylist = CacheFiles.readFile(this, aksi);
                }
            }else {
                dataArraylist = CacheFiles.readFile(this, "Paket Data");
            }

            storedData = dataArraylist;
            // A missing cache file only shows the error toast. The shimmer then stays and no
            // product fields are filled.
            if (storedData!=null) {
                Observable api = buildRequest();
                // The cached text is emitted once on an io thread and delivered on the main thread
                // to the observer that matches the mode.
                Observer obs = (pos == 1) ? createDetailObserver() : createListObserver();
                api.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(obs);
            } else {
                Toast.makeText(getApplication(), "Terjadi kesalahan, Data tidak ditemukan",Toast.LENGTH_LONG).show();
            }
            // Binds the debt helper to the destination field and label and gives it the product
            // code; the observers later give it the default amount.
            helper.bind(this, editText, null, null);
            helper.setLabelView((TextView) findViewById(R.id.ket_transaksi));
            helper.setTransactionCode(kode);


        } catch (Exception e) {
            new StringBuilder().append(e).append("!");

        }

    }

    /**
     * Escapes text for use in the HTML title; a null title becomes the literal text "null".
     */
    private static String htmlText(String text) {
        return text == null ? "null" : TextUtils.htmlEncode(text);
    }

    /**
     * Capitalizes each run of letters and lowercases the rest of it, leaving digits and
     * punctuation as they are. For example "PAKET data 5GB" becomes "Paket Data 5Gb". On any
     * exception the input is returned unchanged, and a null input lands in that path.
     */
    private String capitalizeWord(String text) {
        try {
            StringBuffer buffer = new StringBuffer();
            Matcher matcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(text);
            while (matcher.find()) {
                matcher.appendReplacement(buffer, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
            }
            return matcher.appendTail(buffer).toString();
        } catch (Exception e) {
            new StringBuilder().append(e).append("");
            return text;
        }
    }
    /**
     * True while the destination text is changed by the user. It is cleared just before a
     * programmatic setText so that change skips the suggestion lookup.
     */
    boolean isTextUserInput = true;
    /**
     * Checks promo codes against the server and updates the voucher row. The typed-code path goes
     * through showVoucherInput, and the launch-extra path goes through checkVoucher.
     */
    private class VoucherHelper {
        /**
         * The automatic check passes an empty destination, unlike the typed path, which sends the
         * field's text.
         */
        private void checkVoucher(Activity activity, String kodeProduk, String kodePromo){
            executeVoucher(activity, kodePromo, kodeProduk, "");
        }

        /**
         * Sends one voucher check in the background and applies the reply on the main thread; the
         * progress dialog created here lives for that one request.
         */
        private void executeVoucher(Activity activity, String kodeVoucher, String kodeProduk,
                                    String tujuan) {
            ProgressDialog progressDialog = new ProgressDialog(activity);

            // AsyncTask runs doInBackground off the main thread and onPreExecute and onPostExecute
            // on it, so only the post step touches views.
            class CheckVoucherTask extends AsyncTask<String, Void, String> {

                @Override
                protected String doInBackground(String... params) {
                    HashMap hashMap = new HashMap();

                    // Request fields: session value "a", voucher code, product code, destination,
                    // and the cekVoucher action constant. params is ordered as passed to execute
                    // below.
                    hashMap.put("a", new UserSessionHelper(activity).getAcUpper());
                    hashMap.put("kodeVoucher", params[0]);
                    hashMap.put("kodeProduk", params[1]);
                    hashMap.put("tujuan", params[2]);
                    hashMap.put("aksi", AppConstants.cekVoucher);


                    return new ApiClient2().request(hashMap, activity);
                }

                @Override
                protected void onPreExecute() {
                    progressDialog.setMessage("Validasi kode promo");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    parseJSON(s);
                }

                /**
                 * The reply is a JSON array. Each element's status and message are applied in
                 * turn, so with several elements the last one decides the final look of the
                 * voucher row.
                 */
                private void parseJSON(String response) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject object = jsonArray.getJSONObject(i);
                            String respon = object.getString("status");
                            String message = object.getString("pesan");
                            // A status containing "true" in lowercase form accepts the code. The
                            // code and server message are shown, the shared flag is set, and the
                            // row turns green.
                            if (respon.toLowerCase().contains("true")){
                                tvVoucher.setText(kodeVoucher);
                                voucherMessage.setText(message);
                                voucherMessage.setVisibility(View.VISIBLE);
                                voucherApplied = true;
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity,(R.color.white)),PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity,(R.drawable.button_background_green)));
                            } else {
                                // A rejection resets the row to its normal colors and shows the
                                // server message. It does not clear voucherApplied, so an earlier
                                // accepted code stays applied.
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity,(R.color.colorPrimary)),PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity,R.drawable.button_background));
                                Dialog dialog = new InfoDialog(activity, message, "Laporan");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }

                        }

                    } catch (Exception ex) {
                        // Non-JSON replies or missing status/pesan keys end here with the generic
                        // retry message.
                        Dialog dialog = new InfoDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                    // Runs after every reply, accepted or not. The input dialog is closed too when
                    // this helper opened one.
                    progressDialog.dismiss();
                    if (dialogBuilder != null)
                        voucherDialog.dismiss();
                }
            }

            CheckVoucherTask voucherTask = new CheckVoucherTask();
            voucherTask.execute(new String[]{kodeVoucher,kodeProduk,tujuan});

        }

        /**
         * Kept per helper instance so the reply handler can close the input dialog this helper
         * showed.
         */
        AlertDialog.Builder dialogBuilder;
        AlertDialog voucherDialog;

        /**
         * Shows an input dialog for a promo code; the check runs from the button or from the
         * keyboard's done action.
         */
        private void showVoucherInput(Activity activity,
                                      final String tujuan,
                                      final String kodeProduk) {
            dialogBuilder = new AlertDialog.Builder(activity, R.style.Dialog);

            // Inflated with no parent because the AlertDialog supplies the container.
            View layoutView = getLayoutInflater().inflate(R.layout.activity_voucher, null);

            // This local field shadows the activity's destination field, so editText inside this
            // dialog means the promo code box.
            final EditText editText = (EditText) layoutView.findViewById(R.id.tvVoucher);
            final Button btnOK = (Button) layoutView.findViewById(R.id.btnCekVoucher);

            dialogBuilder.setView(layoutView);
            voucherDialog = dialogBuilder.show();
            ImageView imgClose = (ImageView) layoutView.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voucherDialog.dismiss();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String kodePromo = editText.getText().toString();
                    // Empty codes are ignored and the dialog stays open.
                    if (kodePromo.length() > 0)
                        executeVoucher(activity, kodePromo, kodeProduk, tujuan);
                }
            });
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // The done action is consumed even when the code is empty; other actions
                    // return false and get default handling.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        final String kodePromo = editText.getText().toString();
                        if (kodePromo.length() > 0)
                            executeVoucher(activity, kodePromo, kodeProduk, tujuan);
                        return true;
                    }

                    return false;
                }
            });

        }
    }

    /**
     * Handles combo-mode catalogues: a top-level "rc" status and a "detail" array matched by
     * package id against the id_paket extra.
     */
    private Observer createDetailObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            // Parsing is posted to the main looper because it updates views directly.
            public void handleResponse(String response) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String rc = jsonObject.getString("rc");

                            // Only "00" is accepted. Any other code skips matching, but
                            // showContent and the label updates after the try still run with empty
                            // values.
                            if (rc.equals("00")){
                                JSONArray jsonArray = jsonObject.getJSONArray("detail");
                                for (int i = 0; i < jsonArray.length(); i++){
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    String idPaket = data.getString("id_paket");
                                    // Case-insensitive id match. The first matching entry fills
                                    // every product field and its rows, then the loop stops.
                                    if (idPaket.equalsIgnoreCase(idProduk)) {
                                        mkodecek = data.getString("kodeCek");
                                        mNama = data.getString("nama");
                                        mHarga = data.getString("harga");
                                        tag = data.getString("tagging");
                                        mPoin = data.getString("poin");
                                        mSubtitle = data.getString("sub_title");
                                        mKetentuan = data.getString("ketentuan");

                                        // Any key missing from the entry throws JSONException,
                                        // which sends control to the fallback below.
                                        String PrizeLabel =data.getString("harga");
                                        String Point = data.getString("poin");
                                        String Keterangan =data.getString("textField");
                                        boolean Gangguan = data.getBoolean("gangguan");
                                        formatbyr = data.getString("formatbyr");
                                        formatcek = data.getString("formatcek");
                                        strNote = mSubtitle;
                                        boolean isCheckHarga = data.getBoolean("isCheckHarga");
                                        // Products flagged isCheckHarga show the amount input and
                                        // hide the fixed price text.
                                        if (isCheckHarga) {
                                            harga.setVisibility(View.VISIBLE);
                                            tvHarga.setVisibility(View.INVISIBLE);
                                        } else {
                                            harga.setVisibility(View.GONE);
                                        }

                                        // Prices containing a dash are shown as given; others go
                                        // through formatRupiah.
                                        if (!PrizeLabel.contains("-")) {
                                            label.setText(CurrencyFormatter.formatRupiah(PrizeLabel));
                                        } else {
                                            label.setText(PrizeLabel);
                                        }

                                        tvpoin.setText(CurrencyFormatter.valueIfNonZero(Point));
                                        // The entry's textField JSON sets the field's hint,
                                        // keyboard, scan icon and contact icon.
                                        applyInputConfig(Keterangan, editText);

                                        // A disrupted product gets the grey button background
                                        // here.
                                        if (Gangguan) {
                                            try {
                                                btnBeli.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.grey_pattern));
                                            } catch (Exception e){
                                            }
                                        }

                                        // Each nested detail object is converted with Gson into a
                                        // row model and appended to allData for the RecyclerView.
                                        JSONArray detail = data.getJSONArray("detail");
                                        for (int j = 0; j < detail.length(); j++) {
                                            JSONObject detailJson = detail.getJSONObject(j);

                                            Gson gson = new Gson();
                                            Model_detail_aksi_paket_data detailItem = gson.fromJson(detailJson.toString(), Model_detail_aksi_paket_data.class);
                                            allData.add(detailItem);
                                        }
                                        break;
                                    }
                                }
                            }

                            showContent();
                        } catch (JSONException e) {
                            new StringBuilder().append(e).append("!!");
                            // On a parse error the generic "Paket Data" catalogue is loaded with
                            // the list observer as a fallback. The code below still runs first
                            // with whatever values were set.
                            loadPaymentData();
                        }

                        tvNama.setText(mNama);
                        tv_desk.setText(mSubtitle);
                        tvHarga.setText(CurrencyFormatter.formatRupiah(mHarga));
                        // Here the default amount is always passed to the debt helper; the list
                        // observer does this only for isCheckHarga products.
                        helper.setDefaultNominal(mHarga);
                        // Only the exact string "0" hides the points line; an empty value shows "
                        // Poin".
                        if (mPoin.equalsIgnoreCase("0")){
                            tvPoinInfo.setVisibility(View.INVISIBLE);
                        }else {
                            tvPoinInfo.setText(mPoin + " Poin");
                        }
                        adapter.notifyDataSetChanged();
                        // The terms text (ketentuan) is inserted as-is into the body, so it is
                        // rendered as markup; only the title is escaped.
                        html = "<!DOCTYPE html>\n" +
                                "<html lang=\"en\">\n" +
                                "<head>\n" +
                                "  <title>" + htmlText(judul) + "</title>\n" +
                                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />\n" +

                                "</head>\n" +
                                "<body>\n" +
                                "\n" +
                                mKetentuan +
                                "</body>\n" +
                                "</html>";

                        // The page is Base64-encoded so that characters such as '#' or '%' in the
                        // terms do not break loadData.
                        String base64 = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
                        tv_desk_info.loadData(base64, "text/html", "base64");
                        try {
                            // Empty, null or "-" terms hide the description block.
                            if (mKetentuan == null || mKetentuan.length() == 0 || mKetentuan.equals("-") ) {
                                layout_desk.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            new StringBuilder().append(e).append("");
                        }
                    }
                });
            }

            @Override
            public void onComplete() {}
            // Stream errors and completion are ignored, so no fallback or message comes from this
            // side.
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onNext(Object value) {
                handleResponse((String) value);
            }
        };
    }
//================== SCANNER =====================================//
    private void applyScanResult(ScanIntentResult result) {
        // A cancelled scan returns null contents and leaves the field unchanged. Setting the text
        // here does not clear isTextUserInput, so suggestions may be filtered for scanned text.
        if (result.getContents() != null) {
            String contents = result.getContents();
            editText.setText(contents);
        }
    }

    /**
     * Handles normal catalogues: a "data" array of groups, each with a "detail" array, matched by
     * product code against the kode extra.
     */
    private Observer createListObserver() {
        return new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            public void handleResponse(String response) {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Declared outside the try so the default-amount step after the loops can
                        // read the matched entry's flag; it stays false when nothing matches.
                        boolean isCheckHarga = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Set on the first match so the outer group loop stops as well.
                            boolean found = false;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objData = jsonArray.getJSONObject(i);
                                JSONArray detail = objData.getJSONArray("detail");
                                for (int j = 0; j < detail.length(); j++) {
                                    JSONObject data = detail.getJSONObject(j);
                                    // Case-insensitive code match. Only the first matching entry
                                    // across all groups is used.
                                    if (data.getString("kode").equalsIgnoreCase(kode)) {
                                        // formatByr is set only here, so payment templates apply
                                        // only to catalogues loaded through this observer.
                                        formatByr = data.getString("formatbyr");
                                        mkodecek = data.getString("kodeCek");
                                        mNama = data.getString("nama");
                                        mHarga = data.getString("harga");
                                        tag = data.getString("tagging");
                                        mPoin = data.getString("poin");
                                        mSubtitle = data.getString("sub_title");
                                        mKetentuan = data.getString("ketentuan");

                                        String PrizeLabel =data.getString("harga");
                                        String Point = data.getString("poin");
                                        String Keterangan =data.getString("textField");
                                        boolean Gangguan = data.getBoolean("gangguan");
                                        formatbyr = data.getString("formatbyr");
                                        formatcek = data.getString("formatcek");
                                        strNote = mSubtitle;
                                        isCheckHarga = data.getBoolean("isCheckHarga");
                                        if (isCheckHarga) {
                                            harga.setVisibility(View.VISIBLE);
                                            tvHarga.setVisibility(View.INVISIBLE);
                                        } else {
                                            harga.setVisibility(View.GONE);
                                        }
                                        if (!PrizeLabel.contains("-")) {
                                            label.setText(CurrencyFormatter.formatRupiah(PrizeLabel));
                                        } else {
                                            label.setText(PrizeLabel);
                                        }
                                        tvpoin.setText(CurrencyFormatter.valueIfNonZero(Point));
                                        applyInputConfig(Keterangan, editText);
                                        if (Gangguan) {
                                            try {
                                                btnBeli.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.grey_pattern));
                                            } catch (Exception e){
                                            }
                                        }

                                        JSONArray detailPaket = data.getJSONArray("detail");
                                        for (int k = 0; k < detailPaket.length(); k++) {
                                            JSONObject detailJson = detailPaket.getJSONObject(k);

                                            Gson gson = new Gson();
                                            Model_detail_aksi_paket_data detailItem = gson.fromJson(detailJson.toString(), Model_detail_aksi_paket_data.class);
                                            allData.add(detailItem);
                                        }
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }

                            // The debt helper gets a default amount only for products that show
                            // the amount input.
                            if (isCheckHarga) {
                                helper.setDefaultNominal(mHarga);
                                new StringBuilder().append(mHarga).append("!!");
                            }

                            // Reached only when parsing succeeds; a JSONException leaves the
                            // shimmer up, unlike the detail observer, which falls back.
                            showContent();

                        } catch (JSONException e) {
                            new StringBuilder().append(e).append("!!");
                        }
                        tvNama.setText(mNama);
                        tv_desk.setText(mSubtitle);
                        tvHarga.setText(CurrencyFormatter.formatRupiah(mHarga));

                        if (mPoin.equalsIgnoreCase("0")){
                            tvPoinInfo.setVisibility(View.INVISIBLE);
                        }else {
                            tvPoinInfo.setText(mPoin + " Poin");
                        }

                        // This block runs after the zero-point check and sets tvPoinInfo
                        // visibility again with the same mode rules as tvpoin, so its result is
                        // the one that stands.
                        UserSessionHelper userSessionHelper = new UserSessionHelper(aksiNorlaTec_2021.this);

                        String tampilReward = userSessionHelper.getOnlineMode();
                        if (tampilReward != null){
                            if (!tampilReward.equalsIgnoreCase("online")){
                                if (tampilReward.equalsIgnoreCase("online2")){
                                    if (userSessionHelper.isTampilReward()){
                                        tvPoinInfo.setVisibility(View.VISIBLE);
                                    } else {
                                        tvPoinInfo.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    tvPoinInfo.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (userSessionHelper.isTampilReward()){
                                    tvPoinInfo.setVisibility(View.VISIBLE);
                                } else {
                                    tvPoinInfo.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (userSessionHelper.isTampilReward()){
                                tvPoinInfo.setVisibility(View.VISIBLE);
                            } else {
                                tvPoinInfo.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Redraws the rows appended to allData during the match.
                        adapter.notifyDataSetChanged();
                        html = "<!DOCTYPE html>\n" +
                                "<html lang=\"en\">\n" +
                                "<head>\n" +
                                "  <title>" + htmlText(judul) + "</title>\n" +
                                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\" />\n" +

                                "</head>\n" +
                                "<body>\n" +
                                "\n" +
                                mKetentuan +
                                "</body>\n" +
                                "</html>";
                        // Newer platforms get the Base64 page with JavaScript enabled; older ones
                        // load the raw HTML as UTF-8.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                            String base64 = Base64.encodeToString(html.getBytes(), Base64.NO_PADDING);
                            tv_desk_info.getSettings().setJavaScriptEnabled(true);
                            tv_desk_info.loadData(base64, "text/html", "base64");
                        } else {
                            tv_desk_info.loadData(html, "text/html; charset=utf-8", "UTF-8");
                        }
                        try {
                            // Unlike the detail observer, a "-" value still shows the terms block
                            // here.
                            if (mKetentuan == null || mKetentuan.length() == 0) {
                                layout_desk.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            new StringBuilder().append(e).append("");
                        }
                    }
                });
            }
            @Override
            public void onComplete() {}
            @Override
            public void onError(Throwable e) {}
            @Override
            public void onNext(Object value) {
                handleResponse((String) value);
            }
        };
    }

    /**
     * Request code 1 is the contact-read request from requestContactPermission. An empty result
     * (cancelled request) or a denial shows a toast; a grant does nothing further here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Applies a product's input config JSON. A null value leaves the field as it is.
     */
    private void applyInputConfig(String json, EditText editText) {
        if (json != null) {
            TextView ket_transaksi = (TextView) findViewById(R.id.ket_transaksi);
            try {
                // hintTitle, hint, keyboard, tipe and spinTitle are all required. If one is
                // missing, the rest of the config, including the scan icon, is not applied.
                JSONObject data = new JSONObject(json);
                String KetTransaksi = data.getString("hintTitle");
                String hinText = data.getString("hint");
                String keyBord = data.getString("keyboard");
                String tipe = data.getString("tipe");
                String spinTitle = data.getString("spinTitle");
                // isScanBarcode is read through JsonHelper rather than getString, as its absence
                // is handled there.
                scanEnabled = JsonHelper.getJsonBoolean("isScanBarcode", data);
                if (scanEnabled){
                    iv_scan.setVisibility(View.VISIBLE);
                }else{
                    iv_scan.setVisibility(View.GONE);
                }
                // The hint title goes to the label shared with the debt helper.
                ket_transaksi.setText(KetTransaksi);
                editText.setHint(hinText);

                try {
                    // "custom" destinations hide the contact icon and add a right-align rule to
                    // the operator image's layout params; other types show the icon.
                    if (tipe.equalsIgnoreCase("custom")) {
                        ivContact.setVisibility(View.GONE);
                        ImageView imageView = (ImageView) findViewById(R.id.imgOperator);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else
                        ivContact.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    new StringBuilder().append(ex.getMessage()).append("*");

                }

                // "number" and "numberPhone" pick numeric and phone keyboards; any other value,
                // including different casing of other words, gets plain text.
                if (keyBord.equalsIgnoreCase("number")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (keyBord.equalsIgnoreCase("numberPhone")) {
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                ((TextView) findViewById(R.id.tvSubTtile)).setText(spinTitle);
            } catch (Exception ex) {
                new StringBuilder().append(ex.getMessage()).append("*");
            }
        }
    }

    /**
     * Starts the validation screen with the payload, payment method, debt flag and request string.
     * pindahHalaman and keepVoucher come from the caller: buy passes true/false, inquiry
     * false/true.
     */
    private void validasiTransaksi(String formats, boolean pindahHalaman, boolean keepVoucher) {
        Intent intent = new Intent(this, ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", requestHashmap_lanjut);
        intent.putExtra("data_metode_pembayaran", paymentMethodJson);
        try {
            // hutang_status is "1" only when debt data is cached and the debt option is checked.
            intent.putExtra("hutang_status", DebtPaymentView.debtCache != null && helper.checked ? "1" : "0");
            intent.putExtra("kodetrx", kode);
        } catch (Exception e) {
            new StringBuilder().append(e).append("");
        }
        // While validation is blocked, the message dialog is shown and nothing is started; the
        // voucher flag is left untouched.
        if (blockValidation) {
            Dialog dialog = new InfoDialog(this, getString(R.string.msg_gangguan), "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            // Unless keepVoucher is true, the shared flag is cleared before it is copied into the
            // intent, so gunakanVoucher carries the value after clearing.
            if (!keepVoucher) {
                voucherApplied = false;
            }
            intent.putExtra("formats", formats);
            intent.putExtra("pindahHalaman", pindahHalaman);
            intent.putExtra("gunakanVoucher", voucherApplied);
            startActivity(intent);
        }
    }

    /**
     * Records a transaction row under the screen title with a spaced timestamp and a fixed
     * "favorit, proses" status.
     */
    private void saveOrder(String kode, String tujuan, String judul, String strNote) {
        String time = DateUtils.formatDateSpaced();
        // The price label comes from the "hj" extra, not from the loaded catalogue price.
        String hargaLabel = "Rp. " + getIntent().getStringExtra("hj");
        String status = "favorit, proses";
        databaseHelper.insertTransaction(getTitle().toString(), kode, tujuan, judul, time, hargaLabel, strNote, menu_tab, status);
    }

    /**
     * The favourite dialog gets the fixed category "Paket Data" along with the request format,
     * code, destination and capitalized judul.
     */
    private void showDetailDialog(String format, String kodeProduk, String tujuan) {
        Dialog dialog = new SaveFavoriteDialog(this, null, format, kodeProduk, "Paket Data", tujuan, judul);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Uses request code 1, matched by onRequestPermissionsResult.
     */
    private void requestContactPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_CONTACTS},
                1);
    }

    private boolean hasContactPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * requestCode travels with the listener so each menu item knows which field it fills.
     */
    private void showPopupMenu(View view, int requestCode) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuItemListener(requestCode));
        popup.show();

    }

    /**
     * The sheet cannot be dismissed by tapping outside and receives the shared payload and this
     * activity as its listener.
     */
    private void showBottomSheet(){
        PaymentMethodSheet bottomSheetDialogFragment = new PaymentMethodSheet(requestHashmap_lanjut, aksiNorlaTec_2021.this);
        bottomSheetDialogFragment.setCancelable(false);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "bottomSheatGlobal");
    }

    /**
     * Handles the destination popup: picking a phone contact or inserting the user's own number.
     */
    class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
        int pos;
        public MenuItemListener(int requestCode) {
            this.pos=requestCode;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
                int requestCode=pos;
                int id = item.getItemId();
                // Without the contact permission, the request and a rationale sheet are shown
                // together and the picker does not open; the user picks the item again after
                // granting.
                if (id == R.id.action_contact) {

                    if (!hasContactPermission()) {
                        requestContactPermission();
                        PermissionRationaleDialog newFragment = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin","Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data tujuan transaksi" ,aksiNorlaTec_2021.this);
                        newFragment.show(getSupportFragmentManager(), "bottomSheatGlobal");
                    } else {
                        // Picks a phone number row; the chosen row's URI comes back through
                        // onActivityResult with the same request code.
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        try {
                            startActivityForResult(contactPickerIntent, requestCode);

                        } catch (Exception e) {
                            Toast.makeText(getApplication(), "Ups :(", Toast.LENGTH_LONG).show();
                        }
                    }
                    return true;
                } else if (id == R.id.action_home_number) {
                    // Uses the account phone number from the session. A null number or one under 4
                    // characters changes nothing, but the click is still consumed.
                    String nomer = new UserSessionHelper(aksiNorlaTec_2021.this).getHp();
                    if (nomer != null)
                        if (nomer.length() >= 4) {
                            // Converts a leading 62 to 0. For example "6281234" becomes "081234".
                            if (nomer.startsWith("62")) {
                                nomer = nomer.substring(2);
                                nomer = "0" + nomer;
                            }

                            // Only the destination field (code 1) is filled. The suggestion flag
                            // is cleared first so the insert does not open the list.
                            if (requestCode == 1) {
                                isTextUserInput = false;
                                editText.setText(nomer);
                                editText.setSelection(editText.getText().length());
                                if (cv_view1!=null) {
                                    cv_view1.setVisibility(View.GONE);
                                }

                            }
                        }
                    return true;
                }

                return false;
            }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String kontakID = "";
        Cursor c = null;
        try {
            // Success and cancel are handled separately. Both check for request code 1 and ignore
            // others.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    switch (requestCode) {
                        case 1:
                            // The last path segment of the picked URI is the phone row id used in
                            // the query below.
                            kontakID = data.getData().getLastPathSegment();

                            String wherenamenum = "_id=?";
                            c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, wherenamenum, new String[]{kontakID}, null);
                            int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
                            if (c.moveToFirst()) {
                                // Normalizes the stored number. For example "+62 812-3456" becomes
                                // "0 812-3456", then "0 8123456", then "08123456".
                                String num = c.getString(phoneIdx).replace("+62","0").replace("-","").replace(" ","");
                                EditText editText = (EditText) findViewById(R.id.et_desk);
                                // Clears the suggestion flag before filling the field so the
                                // contact number does not trigger filtering.
                                isTextUserInput = false;
                                editText.setText(num);
                                if (cv_view1!=null) {
                                    cv_view1.setVisibility(View.GONE);
                                }

                            } else {
                                Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                    break;
                default:
                    switch (requestCode) {
                        case 1:
                            // Any non-OK result for the contact pick shows the cancelled message.
                            Toast.makeText(this, R.string.contact_cancelled, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            // Failures such as a missing URI or cursor show the exception message; the cursor is
            // always closed in finally.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (c != null)
                c.close();
        }
    }
    /**
     * Any options item, including the up arrow enabled in onCreate, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Ends the loading state: stops the shimmer and shows the body; errors are swallowed.
     */
    public void showContent() {
        try {
            mShimmerViewContainer.stopShimmer();
            mShimmerViewContainer.setVisibility(View.GONE);
            body.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            new StringBuilder().append(e).append("!!");

        }

    }

    /**
     * Number of saved transactions for the request string, or 0 if the lookup throws.
     */
    private int getQuantity(String formula) {
        try {
            return databaseHelper.countTransactions(formula);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Fills the destination placeholder in either case and removes the PIN placeholder with its
     * dot. For example "X.[TUJUAN].[PIN]" with "0812" gives "X.0812".
     */
    public String replacePlaceholderTujuan(String formula, String tujuan) {
        return formula.replace("[tujuan]", tujuan)
                .replace("[TUJUAN]", tujuan).replace(".[pin]","").replace(".[PIN]","");
    }

    /**
     * Emits the cached catalogue text once, so the observers parse data already read from disk
     * rather than fetching it.
     */
    private Observable buildRequest() {
        return Observable.just(storedData);
    }

    /**
     * Fallback load of the generic "Paket Data" catalogue through the list observer, used when
     * combo detail parsing fails.
     */
    public void loadPaymentData() {
        storedData = CacheFiles.readFile(this, "Paket Data");
        Observable api = buildRequest();
        Observer obs = createListObserver();
        api.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obs);
    }

    /**
     * Chooses the operator image by substring of the lowercased name. The checks run in a fixed
     * order and the first match wins, so a name containing several keys gets the earliest one. A
     * null name or missing view leaves the image unchanged.
     */
    private void updateOperatorIcon(String operatorName) {
        try {
            ImageView img_operator = findViewById(R.id.imgOperator);
            if (img_operator != null && operatorName != null) {
                int drawableResId;
                if (operatorName.toLowerCase().contains("telkomsel")) {
                    drawableResId = R.drawable.im_telkomsel;
                } else if (operatorName.toLowerCase().contains("indosat")) {
                    drawableResId = R.drawable.im_indosat;
                } else if (operatorName.toLowerCase().contains("smartfren")) {
                    drawableResId = R.drawable.im_smartfren;
                }else if (operatorName.toLowerCase().contains("axis")) {
                    drawableResId = R.drawable.im_axis;
                }else if (operatorName.toLowerCase().contains("tri")) {
                    drawableResId = R.drawable.im_tri;
                } else if (operatorName.toLowerCase().contains("xl")) {
                    drawableResId = R.drawable.im_xl;
                } else if (operatorName.toLowerCase().contains("by.u")) {
                    drawableResId = R.drawable.red_1;
                } else {
                    // With no match, a color resource is set as the image, which shows a plain
                    // fill.
                    drawableResId = R.color.operator_default;
                }
                img_operator.setImageResource(drawableResId);
            }
        } catch (Exception ex) {
            new StringBuilder().append(ex).append("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Disposes only the most recent subscription, since both observers overwrite
            // mDisposable.
            if (mDisposable != null) {
                mDisposable.dispose();
            }
        } catch (Exception ex) {
        }
    }


}
