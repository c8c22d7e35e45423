/*
 * Shows a product picker for one menu, builds a transaction order string from the chosen product,
 * destination and PIN, and hands it to ValidasiTransaksi. The product JSON is cached per menuKey
 * (the "judul" extra) and comes from that cache or from ApiClient2 through loadMenuData.
 * populateProducts turns it into DataDetail rows for the autocomplete field, and selectProduct
 * then sets productCode, checkCode, price and status from the typed name. The pay, check, favorite
 * and schedule buttons each fill the LocalStore/OrderHolder template with formatTrx, destination
 * and code; pay and check also record the order through DatabaseHelper. Payment method, voucher
 * and saved PIN state live in fields such as paymentParams, paymentMethodJson and the static
 * voucherApplied, which the click handlers read only when clicked.
 */
package com.jalravo.produk_pdam;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ProductListAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.database.DatabaseHelper;
import app.dialog.InfoDialog;
import app.dialog.SaveFavoriteDialog;
import suggestion.SuggestionAdapter;
import app.network.ApiClient2;
import app.order.LocalStore;
import app.order.OrderHolder;
import app.listener.PaymentMethodListener;
import app.payment2.PaymentMethodSheet;
import app.permission.PermissionRationaleDialog;
import app.resources2.DrawableRes;
import app.resources2.LayoutRes;
import app.resources2.MenuRes;
import app.resources2.ResourceIds;
import app.resources2.StringRes;
import app.resources2.StyleRes;

import com.google.gson.Gson;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.DataDetail;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so the swipe gesture lands in onRefresh, and PaymentMethodListener
 * so PaymentMethodSheet can report the chosen method through onMethodSelected.
 */
public class menuAutocomplete extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, PaymentMethodListener {

    /**
     * Holds one DataDetail per product across every operator category of the menu.
     * populateProducts clears and refills it, and selectProduct scans it in order, so when two
     * products share a name the first one in the list is the one selected.
     */
    private final ArrayList productList = new ArrayList();
    /**
     * Set from the shortcut's "operator" extra in onCreate, then overwritten by populateProducts
     * with the "operator" of each category in turn, so the last category's value remains.
     * sendTransaction appends it to the stored type, and the schedule button passes it as
     * "namaProduk".
     */
    private String operatorName;
    /**
     * Shown in onCreate before any loading starts; it is dismissed by populateProducts, by
     * handleMenuResponse after a network reply, or by the offline branch of initMenuContent when
     * there is no cache.
     */
    private ProgressDialog loadingDialog;
    private SwipeRefreshLayout refreshLayout;
    TextView voucherCodeView, voucherMessageView;
    /**
     * Static, so every instance of this screen shares it. onCreate resets it to false, a
     * successful voucher check sets it to true, and openValidation clears it for payments. The pay
     * button appends "#" plus the voucher code only while it is true.
     */
    static boolean voucherApplied = false;
    ImageView operatorImage, errorImage;
    AutoCompleteTextView productInput;
    ImageView contactButton, paymentLogo;
    LinearLayout errorLayout;

    EditText destinationInput;
    ProductListAdapter productAdapter;
    /**
     * productCode and checkCode come from selectProduct or from a shortcut; formatTrx and
     * groupMenu come from the menu JSON; menuKey is both the cache file key and the source of the
     * "aksi" request value.
     */
    String groupMenu, menuKey, productCode, checkCode, formatTrx, pageTitle, homeMenu;
    TextView priceView, pointView, errorTitle, errorMessage, paymentNameView;
    Button payButton, checkButton;
    ArrayList menuItems = new ArrayList();
    /**
     * Raw menu JSON text that populateProducts parses; it is null when no cache file exists, and a
     * pull-to-refresh replaces it with the new response.
     */
    String menuCache;
    /**
     * Receives the template filled by transactionRequest.fill; every button reads it back through
     * getTemplate right after the fill call, so the two calls must stay together.
     */
    OrderHolder requestSender;
    LocalStore transactionRequest;
    /**
     * suggestEnabled works as a one-shot switch: code sets it to false just before it fills
     * destinationInput programmatically, and the text watcher sets it back to true after the
     * resulting change.
     */
    boolean suggestEnabled = true, isShortcut = false;
    ListView suggestionList;
    CardView suggestionCard;
    DatabaseHelper transactionService;
    MessageTemplate messageTemplate;
    int shortcutIndex = 0;
    /**
     * paymentMethodJson stays null until a method is picked; while it is null and the session
     * requires a method choice, the pay button opens the payment sheet instead of paying.
     */
    String shortcutCode, shortcutDestination, paymentMethodJson;
    /**
     * True when the selected product's status contains "gangguan"; openValidation then shows a
     * dialog and starts no validation screen.
     */
    boolean isDisrupted = false;
    UserSessionHelper sessionStore;
    /**
     * Shared request map: pay and check write pin, tujuan, kode_produk, nama_produk and
     * total_harga into it, onMethodSelected adds "kode_pembyaran", and the same map goes to
     * PaymentMethodSheet and to the validation intent.
     */
    HashMap paymentParams = new HashMap<>();
    /**
     * Bound to destinationInput in onCreate and given the current productCode whenever a product
     * is chosen; openValidation reads its checked flag for "hutang_status".
     */
    DebtPaymentView debtHelper = new DebtPaymentView();

    /**
     * Creates the order template holders. onCreate calls this after initMenuContent, which is
     * acceptable because only click handlers use these objects.
     */
    private void initServices() {
        transactionRequest = new LocalStore();
        requestSender = new OrderHolder();
    }

    /**
     * Fetches the menu in an AsyncTask. The reply always rewrites the cache file when it has
     * products, but it replaces the visible list only when refreshLayout is refreshing, that is,
     * when onRefresh started the load.
     */
    private void loadMenuData() {
        @SuppressLint("StaticFieldLeak") class MenuDataTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                errorLayout.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(String... voids) {
                return requestMenu(voids);
            }

            @Override
            protected void onPostExecute(String responseString) {
                handleMenuResponse(responseString);
            }

            /**
             * Runs on the background thread. "aksi" is menuKey in lower case with "&" replaced by
             * "dan", so a menuKey of "Air & Listrik" is sent as "air dan listrik".
             */
            protected String requestMenu(String... voids) {
                String adminCode = new UserSessionHelper(getApplicationContext()).getAcUpper();
                HashMap<String, String> params = new HashMap<>();
                params.put("a", adminCode);
                params.put("aksi", menuKey.toLowerCase().replace("&", "dan"));
                return new ApiClient2().request(params, getApplicationContext());
            }

            protected void handleMenuResponse(String responseString) {
                super.onPostExecute(responseString);
                try {
                    JSONObject jsonResponse = new JSONObject(responseString);
                    // A response with an empty "data" array is not written, so an earlier
                    // non-empty cache file survives a reply that lists no products.
                    if (jsonResponse.getJSONArray("data").length() > 0) {
                        CacheFiles.writeFile(menuAutocomplete.this, responseString, menuKey);
                    }
                    // Only a pull-to-refresh replaces the list shown from the cache
                    if (refreshLayout.isRefreshing()) {
                        menuCache = responseString;
                        populateProducts();
                    }
                } catch (Exception ignored) {
                    // Reached on any parse failure, including a missing "data" key. The error
                    // layout appears only for a user refresh that has no products on screen; a
                    // background refresh fails silently and keeps the cached list.
                    if (refreshLayout.isRefreshing() && productList.isEmpty()) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Runs on every path so the loading dialog and the refresh spinner never stay up
                // after a reply.
                dismissLoading();
                stopRefresh();
            }
        }
        new MenuDataTask().execute();
    }

    /**
     * Chooses the data source. Online with a cache file written today, the cached list is shown at
     * once. Online with a stale or missing cache, onRefresh loads from the network. Offline, the
     * cache is shown whatever its age, or the no-connection error appears when there is none.
     */
    private void initMenuContent() {
        menuCache = CacheFiles.readFile(this, menuKey);
        if (new NetworkChecker(this).isConnected()) {
            String lastCacheDate = CacheFiles.fileDate(this, menuKey);
            // A cache written today is shown at once and refreshed in the background
            if (menuCache != null && lastCacheDate != null &&
                    lastCacheDate.equalsIgnoreCase(DateUtils.formatCompactDate())) {
                populateProducts();
                // Even with a fresh cache, the network is asked again only when CooldownChecker
                // reports that its period of 10 for this menuKey has passed. Because refreshLayout
                // is not refreshing here, that reply only rewrites the cache file and the screen
                // keeps the cached list.
                if (CooldownChecker.isCooldownElapsed(getApplicationContext(), menuKey, 10)) {
                    loadMenuData();
                }
            } else {
                // onRefresh sets the spinner before loading, which is what lets handleMenuResponse
                // show the reply instead of only caching it.
                onRefresh();
            }
        } else {
            if (menuCache != null) {
                populateProducts();
            } else {
                errorTitle.setText("Oops");
                errorMessage.setText(getResources().getString(StringRes.noConnection));
                errorImage.setImageResource(DrawableRes.errorIllustration);
                errorLayout.setVisibility(View.VISIBLE);
                dismissLoading();
            }
        }
    }

    private boolean hasContactPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The sheet cannot be cancelled, and it receives paymentParams after the pay button has filled
     * them; the choice returns through onMethodSelected, which stores it but does not press pay
     * again.
     */
    private void showPaymentMethodSheet() {
        PaymentMethodSheet paymentSheet = new PaymentMethodSheet(paymentParams, this);
        paymentSheet.setCancelable(false);
        paymentSheet.show(getSupportFragmentManager(), "bottomSheatGlobal");
    }

    /**
     * Matches the typed text against product names, ignoring case and surrounding spaces, so "
     * paket a " selects "Paket A". On a match it updates the pay button, point and price views,
     * productCode, checkCode, isDisrupted and the slow warning, then stops at that first match. It
     * returns false when nothing matches, and both callers then clear the field.
     */
    private boolean selectProduct(AutoCompleteTextView userTypedField) {
        boolean selected = false;
        for (Iterator iterator = productList.iterator(); iterator.hasNext(); ) {
            DataDetail detail = (DataDetail) (iterator.next());
            if (userTypedField.getText().toString().trim().equalsIgnoreCase(detail.getNamaPaket().toUpperCase().trim())) {
                selected = true;
                if (userTypedField.getText().toString().length() > 0) {
                    Drawable disruptedDrawable;
                    Drawable defaultDrawable;
                    // The button background depends on the typed text containing "gangguan",
                    // whereas isDisrupted below depends on the product's status field.
                    boolean isDisruptedState = userTypedField.getText().toString().toLowerCase().contains("gangguan");
                    try {
                        if (isDisruptedState) {
                            disruptedDrawable = ContextCompat.getDrawable(this, DrawableRes.buttonDisrupted);
                            payButton.setBackground(disruptedDrawable);
                        } else {
                            defaultDrawable = ContextCompat.getDrawable(this, DrawableRes.buttonDefault);
                            payButton.setBackground(defaultDrawable);
                        }
                    } catch (Exception ignored) {
                    }
                    if (new UserSessionHelper(this).isTampilReward()) {
                        pointView.setVisibility(View.VISIBLE);
                    } else {
                        pointView.setVisibility(View.GONE);
                    }
                    priceView.setVisibility(View.VISIBLE);
                    String loyaltyPoints = detail.getPoin();
                    pointView.setText(loyaltyPoints);
                    String priceCategory = detail.getKodeOperator();
                    String priceText = detail.getKomisi();
                    String priceAmount = detail.getHarga();
                    // Products with operator code "PPOBBYR" show their "fee" value as given; all
                    // others show "harga" formatted as Rupiah.
                    if (detail.getKodeOperator().equalsIgnoreCase("PPOBBYR")) {
                        priceView.setText(CurrencyFormatter.valueOrEmpty(detail.getKomisi()));
                    } else {
                        priceView.setText(CurrencyFormatter.formatRupiah(detail.getHarga()));
                    }
                    String transactionCode = detail.getKode();
                    String transactionCodeAlt = detail.getKodeCek();
                    // From here on, the pay, favorite, schedule and voucher buttons use this code,
                    // and the check button uses checkCode.
                    productCode = transactionCode;
                    debtHelper.setTransactionCode(productCode);
                    checkCode = transactionCodeAlt;
                    String statusLabel = detail.getStatus();
                    isDisrupted = statusLabel.toLowerCase().contains("gangguan");
                    try {
                        // populateProducts has already blanked any status containing "lancar", so
                        // only a status containing "lambat" shows the slow-product warning.
                        if (statusLabel.toLowerCase().contains("lambat")) {
                            setWarningVisible("", true);
                        } else {
                            setWarningVisible("", false);
                        }
                    } catch (Exception e) {
                        setWarningVisible("", false);
                    }
                }
                break;
            }
        }
        return selected;
    }

    /**
     * Asks the local database how many transactions it holds for this exact format; any database
     * error counts as zero.
     */
    private int getPendingCount(String format) {
        try {
            return transactionService.countTransactions(format);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private void dismissLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Builds the ValidasiTransaksi intent with paymentParams, the chosen method JSON, the debt
     * flag and productCode, then starts it. A disrupted product shows a dialog and returns before
     * the voucher flag is touched or anything is started.
     */
    private void openValidation(String rawFormat, boolean fromBtn, boolean isCheckOnly) {
        Intent intent = new Intent(menuAutocomplete.this, ValidasiTransaksi.class);
        String formatForUse = rawFormat.trim();
        intent.putExtra("hasmap_kirim", paymentParams);
        intent.putExtra("data_metode_pembayaran", paymentMethodJson);
        try {
            // "1" only when DebtPaymentView has a debt cache and the helper's checked flag is set;
            // otherwise "0".
            String debtFlag = (DebtPaymentView.debtCache != null && debtHelper.checked) ? "1" : "0";
            intent.putExtra("hutang_status", debtFlag);
            intent.putExtra("kodetrx", productCode);
        } catch (Exception ignored) {
        }
        if (isDisrupted) {
            Dialog warningDialog = new InfoDialog(menuAutocomplete.this, getString(StringRes.productDisrupted), "Upss");
            warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            warningDialog.show();
            return;
        }
        // For a payment the flag is cleared before it is written, so a payment intent carries
        // "gunakanVoucher" false and the voucher travels only inside the format after "#". A check
        // keeps the flag as it is.
        if (!isCheckOnly) voucherApplied = false;
        intent.putExtra("formats", formatForUse);
        intent.putExtra("pindahHalaman", fromBtn);
        intent.putExtra("gunakanVoucher", voucherApplied);
        startActivity(intent);
    }

    /**
     * Only when a product is chosen: forgetting the method and clicking pay makes the pay handler
     * fill paymentParams and then open the payment sheet again.
     */
    private void onPaymentMethodClick(View view) {
        if (productCode != null && productCode.length() > 0) {
            paymentMethodJson = null;
            payButton.callOnClick();
        }
    }

    /**
     * Rebuilds productList from menuCache. The top-level "groupMenu" is read once; each category
     * in "data" sets operatorName, formatTrx, the operator image and the input hints, so the last
     * category's values remain. A missing required key stops parsing at that point, keeps the
     * products added so far, and the adapter and listeners are still attached.
     */
    private void populateProducts() {
        JSONObject productsRoot;
        productList.clear();
        try {
            productsRoot = new JSONObject(menuCache);
            JSONArray menuArray = productsRoot.getJSONArray("data");
            groupMenu = productsRoot.getString("groupMenu");
            for (int i = 0; i < menuArray.length(); i++) {
                JSONObject menuCategory = menuArray.getJSONObject(i);
                String operatorNameVal = menuCategory.getString("operator");
                String prodImage = menuCategory.getString("namaImage");
                String groupMenuVal = menuCategory.getString("groupMenu");
                String operatorImageUrl = menuCategory.getString("gambar2");
                String operatorCodeVal = menuCategory.getString("kode_operator");
                formatTrx = JsonHelper.getJsonString("formatTrx", menuCategory);
                JSONArray hlrArray = menuCategory.getJSONArray("hlr");
                String textStyleJson = menuCategory.getString("textField");
                JSONArray detailArray = menuCategory.getJSONArray("detail");
                operatorName = operatorNameVal;
                com.bumptech.glide.Glide.with(this).load(operatorImageUrl).into(operatorImage);
                applyInputHints(textStyleJson);
                for (int j = 0; j < detailArray.length(); j++) {
                    JSONObject productObj = detailArray.getJSONObject(j);
                    String namaPaket = productObj.getString("nama");
                    String kode = productObj.getString("kodeTransaksi");
                    String subCode = productObj.getString("kodeCek");
                    boolean hargaCek = productObj.getBoolean("cekHarga");
                    String kodeOperator = productObj.getString("kode_operator");
                    String quota = productObj.getString("quota");
                    String masaActive = productObj.getString("masa_aktif");
                    String aturanPakai = productObj.getString("aturan_pakai");
                    String keterangan = productObj.getString("keterangan");
                    String harga = productObj.getString("harga");
                    String image = productObj.getString("gambar");
                    String poin = productObj.getString("poin");
                    String komisiKhusus = productObj.getString("fee");
                    boolean cekLink = productObj.getBoolean("cek_link");
                    String linkDetail = productObj.getString("link_detail");
                    String status = productObj.getString("status");
                    // A "lancar" status is stored as an empty string, so only other states reach
                    // selectProduct's checks.
                    if (status.toLowerCase().contains("lancar")) status = "";
                    String posisiHarga = "tetap";
                    boolean isHidenFlashsale = true;
                    // Both fields are optional. They share one try, so when "posisiHarga" is
                    // missing "isHidenFlashsale" is not read and keeps its default of true.
                    try {
                        posisiHarga = productObj.getString("posisiHarga");
                        isHidenFlashsale = productObj.getBoolean("isHidenFlashsale");
                    } catch (Exception ignored) {
                    }
                    DataDetail dataDetail = new DataDetail();
                    dataDetail.setNamaPaket(namaPaket);
                    dataDetail.setKode(kode);
                    dataDetail.setKodeOperator(kodeOperator);
                    dataDetail.setCekHarga(hargaCek);
                    dataDetail.setKodeCek(subCode);
                    dataDetail.setQuota(quota);
                    dataDetail.setMasaAktif(masaActive);
                    dataDetail.setAturanPakai(aturanPakai);
                    dataDetail.setKeterangan(keterangan);
                    dataDetail.setThumbnailUrl(image);
                    dataDetail.setHarga(harga);
                    dataDetail.setHargaJual(harga);
                    dataDetail.setPoin(poin);
                    dataDetail.setKomisi(komisiKhusus);
                    dataDetail.setCheckLink(cekLink);
                    dataDetail.setLinkDetail(linkDetail);
                    dataDetail.setType(null);
                    dataDetail.setPlaceHolder(null);
                    dataDetail.setKeyboard(null);
                    dataDetail.setHidenFlashsale(isHidenFlashsale);
                    dataDetail.setPosisiHarga(posisiHarga);
                    dataDetail.setStatus(status);
                    // The id is the index within its category, so products in different categories
                    // can carry the same id.
                    dataDetail.setId(j);
                    productList.add(dataDetail);
                    // Preselect the product passed in by a shortcut
                    if (isShortcut) {
                        // There is no break here, so when several products carry the shortcut code
                        // the last one stays in the field and in productCode.
                        if (kode.equalsIgnoreCase(shortcutCode)) {
                            shortcutIndex = j;
                            productInput.setText(namaPaket);
                            productCode = kode;
                            debtHelper.setTransactionCode(productCode);
                            checkCode = subCode;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // Created after parsing even when parsing failed, so the field then has an empty list and
        // every name typed into it is rejected.
        productAdapter = new ProductListAdapter(this, LayoutRes.productItem, productList);
        productInput.setAdapter(productAdapter);
        productInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView label = (TextView) view.findViewById(ResourceIds.itemLabel);
                productInput.setText(label.getText().toString());
                // The field is filled from the row's label before matching; a row whose label
                // matches no product clears the field and shows "Data Tidak Ditemukan".
                if (!selectProduct(productInput)) {
                    priceView.setVisibility(View.GONE);
                    pointView.setVisibility(View.GONE);
                    productInput.setText("");
                    Toast.makeText(getApplicationContext(), "Data Tidak Ditemukan", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Suggestions appear after one typed character.
        productInput.setThreshold(1);
        productInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving the field checks what was typed; an empty field matches nothing unless a
                // product has an empty name, so it also triggers the "Data Tidak Ditemukan" toast.
                if (!hasFocus) {
                    if (!selectProduct(productInput)) {
                        priceView.setVisibility(View.GONE);
                        pointView.setVisibility(View.GONE);
                        productInput.setText("");
                        Toast.makeText(getApplicationContext(), "Data Tidak Ditemukan", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        dismissLoading();
    }

    /**
     * Applies one category's "textField" JSON to the destination input. All five keys are read
     * before any view is changed, so a missing key leaves every view as it was.
     */
    private void applyInputHints(String inputInfoJson) {
        if (inputInfoJson == null) return;
        TextView hintTextView = findViewById(ResourceIds.hintTitle);
        try {
            JSONObject data = new JSONObject(inputInfoJson);
            String hint = data.getString("hintTitle");
            String hintDetail = data.getString("hint");
            String keyboard = data.getString("keyboard");
            String tipeStr = data.getString("tipe");
            String spinTitle = data.getString("spinTitle");
            hintTextView.setText(hint);
            destinationInput.setHint(hintDetail);
            try {
                // A "custom" type hides the contact picker and adds a rule aligning the input icon
                // to the parent's right; every other type shows the picker.
                if (tipeStr.equalsIgnoreCase("custom")) {
                    contactButton.setVisibility(View.GONE);
                    ImageView icon = findViewById(ResourceIds.inputIcon);
                    RelativeLayout.LayoutParams rules = (RelativeLayout.LayoutParams) icon.getLayoutParams();
                    rules.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    contactButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }
            // "number" and "numberPhone" map to numeric and phone keyboards; any other value gives
            // a plain text keyboard.
            if (keyboard.equalsIgnoreCase("number")) {
                destinationInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (keyboard.equalsIgnoreCase("numberPhone")) {
                destinationInput.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                destinationInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            TextView spinTextView = findViewById(ResourceIds.spinTitle);
            spinTextView.setText(spinTitle);
        } catch (Exception ignored) {
        }
    }

    /**
     * Records an order through DatabaseHelper with today's date and a type of typeTrx followed by
     * operatorName. Pay passes "favorit, proses" as the last argument and check passes "!favorit,
     * proses".
     */
    private void sendTransaction(String formatTrxTmp, String num, String typeTrx, String groupMenuArg) {
        String currentDate = DateUtils.formatDateSpaced();
        transactionService.insertTransaction(getTitle().toString(), formatTrxTmp, num, typeTrx, currentDate, "", typeTrx + " " + operatorName, groupMenu, groupMenuArg);
    }

    /**
     * Sets refreshing before loading so handleMenuResponse replaces the list; exceptions from
     * either call are ignored.
     */
    @Override
    public void onRefresh() {
        try {
            refreshLayout.setRefreshing(true);
            loadMenuData();
        } catch (Exception ignored) {
        }
    }

    /**
     * Request code 1 is the code onRequestPermissionsResult checks.
     */
    private void requestContactPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    /**
     * The mode given here becomes the request code of the contact picker, and onActivityResult
     * acts only on code 1, which is the mode the contact button passes.
     */
    private void showContactMenu(View anchorView, int mode) {
        PopupMenu contactPopup = new PopupMenu(this, anchorView);
        MenuInflater inflater = contactPopup.getMenuInflater();
        inflater.inflate(MenuRes.contactMenu, contactPopup.getMenu());
        contactPopup.setOnMenuItemClickListener(new ContactMenuListener(mode));
        contactPopup.show();
    }

    /**
     * The arguments go to SaveFavoriteDialog as given; the favorite button passes the format, the
     * product code and the "[pin]" masked text.
     */
    private void showBillDialog(String format, String destination, String pinTemplate) {
        Dialog billDialog = new SaveFavoriteDialog(menuAutocomplete.this, null, format, destination, "PPOB", pinTemplate, pageTitle);
        billDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        billDialog.show();
    }

    /**
     * Also called from onCreate with the method saved in the session. A null JSON changes nothing;
     * otherwise the JSON is kept for the intent, the method name and logo are shown, and its code
     * goes into paymentParams.
     */
    @Override
    public void onMethodSelected(String paymentJson) {
        if (paymentJson != null) {
            Gson gsonParser = new Gson();
            this.paymentMethodJson = paymentJson;
            DataMetodePembayaran paymentInfo = gsonParser.fromJson(paymentJson, DataMetodePembayaran.class);
            String code = paymentInfo.getKode();
            String img = paymentInfo.getImg();
            String nama = paymentInfo.getNama();
            String ket = paymentInfo.getKeterangan();
            paymentNameView.setText(nama);
            paymentParams.put("kode_pembyaran", code);
            com.bumptech.glide.Glide.with(this).load(img).into(paymentLogo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Cursor cursor = null;
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    Uri contactUri = data.getData();
                    if (contactUri != null) {
                        String id = contactUri.getLastPathSegment();
                        String where = ContactsContract.CommonDataKinds.Phone._ID + "=?";
                        Cursor contactCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, new String[]{id}, null);
                        cursor = contactCursor;
                        if (contactCursor != null) {
                            if (contactCursor.moveToFirst()) {
                                String phoneNumber = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                // "+62" becomes "0" and hyphens and spaces are dropped, so "+62
                                // 812-3456-7890" becomes "081234567890".
                                phoneNumber = phoneNumber.replace("+62", "0").replace("-", "").replace(" ", "");
                                EditText destinationEdit = findViewById(ResourceIds.destinationInput);
                                suggestEnabled = false;
                                destinationEdit.setText(phoneNumber);
                                if (suggestionCard != null) {
                                    suggestionCard.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
                            }
                            contactCursor.close();
                        }
                    }
                }
            } else {
                // Any cancelled or failed result, whatever its request code, shows the "contact
                // not selected" message.
                Toast.makeText(this, StringRes.contactNotSelected, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception err) {
            Toast.makeText(this, err.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityMenuAutocomplete);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        sessionStore = new UserSessionHelper(this);
        transactionService = new DatabaseHelper(this);
        productInput = (AutoCompleteTextView) findViewById(ResourceIds.productInput);
        refreshLayout = (SwipeRefreshLayout) findViewById(ResourceIds.swipeRefresh);
        refreshLayout.setOnRefreshListener(this);
        priceView = (TextView) findViewById(ResourceIds.priceText);
        pointView = (TextView) findViewById(ResourceIds.pointText);
        errorLayout = (LinearLayout) findViewById(ResourceIds.errorLayout);
        errorImage = (ImageView) findViewById(ResourceIds.errorImage);
        errorTitle = (TextView) findViewById(ResourceIds.errorTitle);
        errorMessage = (TextView) findViewById(ResourceIds.errorMessage);
        errorMessage.setText(getResources().getString(StringRes.dataUnavailable));
        errorImage.setImageResource(DrawableRes.errorIllustration);
        pageTitle = getIntent().getStringExtra("judul");
        setTitle(pageTitle);
        homeMenu = getIntent().getStringExtra("homeMenu");
        destinationInput = (EditText) findViewById(ResourceIds.destinationInput);
        operatorImage = (ImageView) findViewById(ResourceIds.operatorImage);
        contactButton = (ImageView) findViewById(ResourceIds.contactButton);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactMenu(contactButton, 1);
            }
        });
        payButton = (Button) findViewById(ResourceIds.payButton);
        checkButton = (Button) findViewById(ResourceIds.checkButton);
        EditText pinField = (EditText) findViewById(ResourceIds.pinInput);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        // Shown before loading so that populateProducts or handleMenuResponse has a dialog to
        // dismiss.
        loadingDialog.show();
        menuKey = getIntent().getStringExtra("judul");
        // The extra key "isSrotcut" must match the key used by whatever starts this screen.
        isShortcut = getIntent().getBooleanExtra("isSrotcut", false);
        if (isShortcut) {
            operatorName = getIntent().getStringExtra("operator");
            shortcutCode = getIntent().getStringExtra("kode");
            shortcutDestination = getIntent().getStringExtra("tujuan");
        }
        debtHelper.bind(this, (EditText) findViewById(ResourceIds.destinationInput), null, null);
        if (isShortcut && shortcutDestination != null) {
            // Keeps the part before ".[pin].", so "12345.[pin]." fills "12345". Pattern.quote is
            // needed because "." and "[" are regex syntax for split.
            destinationInput.setText(shortcutDestination.split(Pattern.quote(".[pin]."))[0]);
            productCode = shortcutCode;
            debtHelper.setTransactionCode(productCode);
        }
        initMenuContent();
        initServices();
        LinearLayout paymentContainer = findViewById(ResourceIds.paymentContainer);
        RelativeLayout tapPayment = findViewById(ResourceIds.paymentSelector);
        paymentLogo = (ImageView) findViewById(ResourceIds.paymentLogo);
        paymentNameView = (TextView) findViewById(ResourceIds.paymentName);
        // When the session requires a method choice, the saved method is shown and tapping the
        // selector starts the pay flow with the method cleared.
        if (sessionStore.isPilihMetodePembayaran()) {
            onMethodSelected(sessionStore.getMetodePembayaranJson());
            paymentContainer.setVisibility(View.VISIBLE);
            tapPayment.setOnClickListener(view -> onPaymentMethodClick(view));
        } else {
            paymentContainer.setVisibility(View.GONE);
        }
        // Destinations previously recorded under this screen's title feed the suggestion list
        // below the input.
        menuItems = transactionService.getSuggestions(getTitle().toString());
        suggestionList = (ListView) findViewById(ResourceIds.suggestionList);
        suggestionCard = (CardView) findViewById(ResourceIds.suggestionCard);
        @SuppressLint("StaticFieldLeak") SuggestionAdapter suggestionAdapter = new SuggestionAdapter(menuAutocomplete.this, menuItems);
        suggestionList.setAdapter(suggestionAdapter);
        destinationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence typedText, int start, int before, int count) {
                try {
                    // Text set by picking a suggestion does not reopen the list
                    if (suggestEnabled) {
                        // Suggestions are filtered only from four typed characters; shorter text
                        // hides the list.
                        if (typedText.toString().length() >= 4) {
                            suggestionAdapter.getFilter().filter(typedText.toString());
                            suggestionAdapter.getFilter().filter(typedText.toString(), new Filter.FilterListener() {
                                public void onFilterComplete(int count) {
                                    if (count > 0) {
                                        suggestionList.setVisibility(View.VISIBLE);
                                        suggestionCard.setVisibility(View.VISIBLE);
                                        try {
                                            ListViewHeightUtils.sizeListViewToContent(suggestionList, count);
                                        } catch (Exception ignored) {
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
                    suggestEnabled = true;
                } catch (Exception ignored) {
                }
                // Reset after every change so a programmatic setText suppresses suggestions for
                // that one change only.
                suggestEnabled = true;
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Set before setText so the text watcher does not reopen the list for the
                    // chosen number.
                    suggestEnabled = false;
                    TextView targetTextView = (TextView) view.findViewById(ResourceIds.text_suggestion_number);
                    destinationInput.setText(targetTextView.getText());
                    destinationInput.setSelection(targetTextView.getText().length());
                    suggestionList.setVisibility(View.GONE);
                    suggestionCard.setVisibility(View.GONE);
                } catch (Exception exception) {
                }
            }
        });
        LinearLayout cekStatusButton = (LinearLayout) findViewById(ResourceIds.scheduleButton);
        LinearLayout saveFavoriteButton = (LinearLayout) findViewById(ResourceIds.favoriteButton);
        // Pay flow: fill paymentParams, make sure a payment method is chosen, build the order from
        // the template, append PIN and voucher, open validation and record the order.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passwordPin = pinField.getText().toString();
                String currentVoucherCode = voucherCodeView.getText().toString();
                String destinationRaw = destinationInput.getText().toString().trim();
                // Spaces and "?" are removed, so "0812 3456?" becomes "08123456".
                String destinationCode = destinationRaw.replace(" ", "").replace("?", "");
                paymentParams.put("pin", passwordPin);
                paymentParams.put("tujuan", destinationCode);
                paymentParams.put("kode_produk", productCode);
                paymentParams.put("nama_produk", productInput.getText().toString());
                paymentParams.put("total_harga", "0");
                // paymentParams are filled first so the payment sheet receives the current order.
                if (paymentMethodJson == null && sessionStore.isPilihMetodePembayaran()) {
                    showPaymentMethodSheet();
                    return;
                }
                // No product selected means nothing happens, with no message.
                if (productCode == null) return;
                String cleanedProductCode = productCode.trim().replace(" ", "").replace("?", "");
                // fill fills requestSender's template. If the template knows formatTrx, its
                // format is used. Otherwise the order is "code.destination", e.g. "PDAM1" and
                // "12345" give "PDAM1.12345". The PIN follows after a dot, and an applied voucher
                // follows after "#".
                transactionRequest.fill(requestSender, formatTrx, destinationCode, cleanedProductCode);
                messageTemplate = requestSender.getTemplate();
                String formattedOrder;
                if (messageTemplate.isFilled(formatTrx)) {
                    formattedOrder = messageTemplate.getFullMessage();
                } else {
                    formattedOrder = (cleanedProductCode + "." + destinationCode).replace(" ", "").trim();
                }
                // Product code, destination and PIN must all be non-empty; otherwise the "Mohon
                // data dilengkapi" dialog appears.
                if (cleanedProductCode.length() > 0 && destinationCode.length() > 0 && passwordPin.length() > 0) {
                    if (voucherApplied) {
                        openValidation(formattedOrder + "." + passwordPin + "#" + currentVoucherCode, true, false);
                    } else {
                        openValidation(formattedOrder + "." + passwordPin, true, false);
                    }
                    // A product code containing "byr" in any case gets "Pembayaran " before the
                    // title; other codes get groupMenu and a space before it.
                    String groupMenuName = getTitle().toString();
                    if (productCode.toLowerCase().contains("byr")) {
                        groupMenuName = "Pembayaran " + groupMenuName;
                    } else {
                        groupMenuName = groupMenu + " " + groupMenuName;
                    }
                    // Runs after openValidation returns, so the order is recorded even when the
                    // disrupted-product dialog stopped validation.
                    sendTransaction(formattedOrder, destinationCode, groupMenuName, "favorit, proses");
                } else {
                    Dialog warningDialog = new InfoDialog(menuAutocomplete.this, "Mohon data dilengkapi", "Upss");
                    warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    warningDialog.show();
                }
            }
        });
        // Check flow: like pay, but it uses checkCode, an untrimmed destination, a null
        // "kode_produk", no payment-method check and no voucher.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String passwordPin = pinField.getText().toString();
                String destination = destinationInput.getText().toString();
                paymentParams.put("pin", passwordPin);
                paymentParams.put("tujuan", destination);
                paymentParams.put("kode_produk", null);
                paymentParams.put("nama_produk", "CEK");
                paymentParams.put("total_harga", "0");
                // Both productCode and checkCode must be set, which selectProduct or a matching
                // shortcut does.
                if (productCode == null || checkCode == null) return;
                String cleanedCheckCode = checkCode.trim();
                transactionRequest.fill(requestSender, formatTrx, destination, cleanedCheckCode);
                messageTemplate = requestSender.getTemplate();
                String formattedOrder;
                if (messageTemplate.isFilled(formatTrx)) {
                    formattedOrder = messageTemplate.getFullMessage();
                } else {
                    formattedOrder = (cleanedCheckCode + "." + destination).replace(" ", "").trim();
                }
                // Repeated checks of the same format get a running number in front
                int pendingCount = getPendingCount(formattedOrder) + 1;
                String formattedOrderWithPrefix = formattedOrder;
                // The database count plus one goes in front, so a count of 2 turns "CEK1.12345"
                // into "3.CEK1.12345"; the unprefixed format is what sendTransaction records.
                if (pendingCount > 0) formattedOrderWithPrefix = pendingCount + "." + formattedOrder;
                if (cleanedCheckCode.length() > 0 && destination.length() > 0 && passwordPin.length() > 0) {
                    // fromBtn false and isCheckOnly true, so the voucher flag is left as it is for
                    // a later payment.
                    openValidation(formattedOrderWithPrefix + "." + passwordPin, false, true);
                    String menuTitle = getTitle().toString();
                    String operatorLabel = "Cek ";
                    if (productCode.toLowerCase().contains("byr")) {
                        operatorLabel = operatorLabel + menuTitle;
                    } else {
                        operatorLabel = operatorLabel + menuTitle;
                    }
                    sendTransaction(formattedOrder, destination, operatorLabel, "!favorit, proses");
                } else {
                    Dialog warningDialog = new InfoDialog(menuAutocomplete.this, "Mohon data dilengkapi", "Upss");
                    warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    warningDialog.show();
                }
            }
        });
        // Saves the order as a favorite without a real PIN. A destination is required, a PIN is
        // not, and a null productCode does nothing.
        saveFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String destinationRaw = destinationInput.getText().toString();
                String cleanedProductCode = productCode;
                if (cleanedProductCode != null) {
                    cleanedProductCode = cleanedProductCode.trim();
                    // The fallback format puts a "[pin]" marker where the PIN would go, so "PDAM1"
                    // and "12345" give "PDAM1.12345.[pin].", the same shape that onCreate splits
                    // for shortcuts.
                    String maskedFormat = destinationRaw + ".[pin].";
                    transactionRequest.fill(requestSender, formatTrx, destinationRaw, cleanedProductCode);
                    messageTemplate = requestSender.getTemplate();
                    String formattedOrder;
                    if (messageTemplate.isFilled(formatTrx)) {
                        formattedOrder = messageTemplate.getNoPinMessage();
                    } else {
                        formattedOrder = (cleanedProductCode + "." + maskedFormat).replace(" ", "").trim();
                    }
                    if (cleanedProductCode.length() > 0 && destinationRaw.length() > 0) {
                        showBillDialog(formattedOrder.trim(), cleanedProductCode, maskedFormat);
                    } else {
                        Dialog warningDialog = new InfoDialog(menuAutocomplete.this, "Mohon data dilengkapi", "Upss");
                        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        warningDialog.show();
                    }
                }
            }
        });
        // Opens aksiShedule with a PIN-less format and operatorName; it requires a product and a
        // destination.
        cekStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String operatorLabel = operatorName;
                String destinationRaw = destinationInput.getText().toString();
                String cleanedProductCode = productCode;
                if (cleanedProductCode != null) {
                    cleanedProductCode = cleanedProductCode.trim();
                    transactionRequest.fill(requestSender, formatTrx, destinationRaw, cleanedProductCode);
                    messageTemplate = requestSender.getTemplate();
                    String formattedOrder;
                    if (messageTemplate.isFilled(formatTrx)) {
                        formattedOrder = messageTemplate.getNoPinMessage();
                    } else {
                        // This fallback has no trailing dot: "PDAM1" and "12345" give
                        // "PDAM1.12345.[pin]".
                        formattedOrder = (cleanedProductCode + "." + destinationRaw + ".[pin]").replace(" ", "").trim();
                    }
                    if (cleanedProductCode.length() > 0 && destinationRaw.length() > 0) {
                        Intent cekIntent = new Intent(menuAutocomplete.this, aksiShedule.class);
                        cekIntent.putExtra("format", formattedOrder);
                        cekIntent.putExtra("namaProduk", operatorLabel);
                        startActivity(cekIntent);
                    } else {
                        Dialog warningDialog = new InfoDialog(menuAutocomplete.this, "Mohon data dilengkapi", "Upss");
                        warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        warningDialog.show();
                    }
                }
            }
        });
        SwitchCompat enipToggle = (SwitchCompat) findViewById(ResourceIds.pinSwitch);
        voucherCodeView = findViewById(ResourceIds.voucherCode);
        voucherMessageView = findViewById(ResourceIds.voucherMessage);
        // Clears any voucher state left by an earlier instance, since the flag is static.
        voucherApplied = false;
        RelativeLayout voucherButton = (RelativeLayout) findViewById(ResourceIds.voucherButton);
        voucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String destinationRaw = destinationInput.getText().toString();
                if (destinationRaw.length() == 0) {
                    destinationRaw = destinationInput.getText().toString();
                }
                // The voucher dialog opens only when a destination and a product are present;
                // otherwise the "Mohon data dilengkapi" dialog appears.
                if (destinationRaw.length() > 0 && productCode != null && productCode.length() > 0) {
                    VoucherDialogHelper voucherDialog = new VoucherDialogHelper();
                    voucherDialog.showVoucherDialog(menuAutocomplete.this, destinationRaw, productCode);
                } else {
                    Dialog warningDialog = new InfoDialog(menuAutocomplete.this, "Mohon data dilengkapi", "Upss");
                    warningDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    warningDialog.show();
                }
            }
        });
        if (sessionStore.isHidenVoucher()) {
            voucherButton.setVisibility(View.GONE);
        } else {
            voucherButton.setVisibility(View.VISIBLE);
        }
        // When started with "isVoucher", the "voucher" extra is validated automatically 700 ms
        // later and the voucher button is shown even if the session hides it.
        boolean isOpenVoucher = getIntent().getBooleanExtra("isVoucher", false);
        if (isOpenVoucher) {
            try {
                ProgressDialog progressDialog = new ProgressDialog(menuAutocomplete.this);
                progressDialog.setMessage("Validasi kode promo");
                progressDialog.setCancelable(false);
                progressDialog.show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        voucherButton.setVisibility(View.VISIBLE);
                        String voucherCode = getIntent().getStringExtra("voucher");
                        VoucherDialogHelper openVoucher = new VoucherDialogHelper();
                        openVoucher.applyVoucher(menuAutocomplete.this, productCode, voucherCode);
                    }
                }, 700);
            } catch (Exception e) {
                voucherButton.setVisibility(View.VISIBLE);
            }
        }
        // A saved PIN is filled in and locked; otherwise the field stays editable
        try {
            // A missing saved PIN also turns the app PIN mode on. With the mode on, the field
            // stays empty and editable and the toggle is checked; otherwise the saved PIN is
            // filled into a locked field.
            if (sessionStore.getEnip() == null) {
                sessionStore.setEnipStatus(true);
            }
            if (sessionStore.isEnipAplikasi() || sessionStore.getEnip() == null) {
                pinField.setText("");
                pinField.setVisibility(View.VISIBLE);
                // The toggle's listener is attached further down, so these setChecked calls do not
                // trigger it.
                enipToggle.setChecked(true);
            } else {
                pinField.setEnabled(false);
                pinField.setFocusable(false);
                pinField.setText(sessionStore.getEnip());
                pinField.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            pinField.setText("");
            pinField.setVisibility(View.VISIBLE);
            enipToggle.setChecked(true);
        }
        // Checked means the PIN is typed each time and unchecked means the typed PIN is saved; the
        // helper shows the saved-PIN notice for "on" and the invalid-PIN notice for anything else.
        enipToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private void showStatusDialog(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(menuAutocomplete.this);
                String message = "";
                if (status.equalsIgnoreCase("on")) {
                    message = getResources().getString(StringRes.pinSavedInfo);
                } else {
                    message = getResources().getString(StringRes.pinInvalidInfo);
                }
                builder.setMessage(message);
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }

            @Override
            public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
                // A PIN needs at least three characters before the toggle may change state;
                // otherwise the invalid-PIN notice appears and the toggle is forced back to
                // checked.
                if (pinField.getText().toString().length() > 2) {
                    if (isChecked) {
                        pinField.setClickable(true);
                        pinField.setFocusableInTouchMode(true);
                        pinField.setEnabled(true);
                        pinField.setFocusable(true);
                        pinField.setVisibility(View.VISIBLE);
                        pinField.setText("");
                        sessionStore.setEnipStatus(true);
                        sessionStore.saveEnip("");
                        enipToggle.setEnabled(true);
                    } else {
                        // Turning the toggle off locks the field and saves its current text as the
                        // session PIN; turning it on clears both the field and the saved PIN.
                        pinField.setEnabled(false);
                        pinField.setFocusable(false);
                        showStatusDialog("on");
                        pinField.setVisibility(View.VISIBLE);
                        sessionStore.setEnipStatus(false);
                        sessionStore.saveEnip(pinField.getText().toString());
                        pinField.setText(pinField.getText().toString());
                    }
                } else {
                    showStatusDialog("gagal");
                    enipToggle.setChecked(true);
                }
            }
        });
        // Points the debt helper at the hint title and debt info views for its own output.
        debtHelper.setLabelView(findViewById(ResourceIds.hintTitle));
        debtHelper.setHintView(findViewById(ResourceIds.debtInfo));
    }

    /**
     * Asks debtHelper to clear its debt cache when the screen is destroyed; openValidation checks
     * DebtPaymentView.debtCache for "hutang_status".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            debtHelper.clearDebtCache();
        } catch (Exception ignored) {
        }
    }

    /**
     * The search item only clears focus from its SearchView; any other item id, the up arrow
     * included, goes back. The event is always reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ResourceIds.actionSearch) {
            SearchView searchView = (SearchView) menuItem.getActionView();
            if (searchView != null) {
                searchView.clearFocus();
                View searchFocused = searchView.getFocusedChild();
                if (searchFocused != null) {
                    searchFocused.clearFocus();
                }
            }
        } else {
            onBackPressed();
        }
        return true;
    }

    /**
     * Only a denial is handled; granting the permission does not open the picker, so the contact
     * option must be chosen again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(getApplicationContext(), "Tidak dapat mengakses kontak", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the warning layout with the productSlow string when isShow is true and hides it
     * otherwise.
     */
    public void setWarningVisible(String warningText, boolean isShow) {
        RelativeLayout warningLayout = (RelativeLayout) findViewById(ResourceIds.warningLayout);
        int visibility = View.GONE;
        if (isShow) {
            TextView warningTextView = (TextView) findViewById(ResourceIds.warningText);
            warningTextView.setText(getResources().getString(StringRes.productSlow));
            visibility = View.VISIBLE;
        }
        warningLayout.setVisibility(visibility);
    }

    /**
     * Stops the spinner after a load, including when the network load failed.
     */
    void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

    /**
     * Handles the contact popup; mode is both the request code for the picker and the condition
     * for filling the user's own number.
     */
    class ContactMenuListener implements PopupMenu.OnMenuItemClickListener {
        int mode;

        public ContactMenuListener(int mode) {
            this.mode = mode;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == ResourceIds.menuContact) {
                // Without permission, the request and the rationale sheet are shown together and
                // the picker is not opened.
                if (!hasContactPermission()) {
                    requestContactPermission();
                    DialogFragment permissionDialog = new PermissionRationaleDialog("Aplikasi ini membutuhkan izin", "Aplikasi membutuhkan akses Kontak supaya mempermudah kamu mengisi data tujuan transaksi", menuAutocomplete.this);
                    if (getFragmentManager() != null) {
                        permissionDialog.show(getSupportFragmentManager(), "bottomSheatGlobal");
                    }
                } else {
                    try {
                        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, contactUri);
                        // Picking from Phone.CONTENT_URI returns a URI whose last segment is a
                        // Phone._ID, the value onActivityResult queries.
                        startActivityForResult(pickIntent, mode);
                    } catch (Exception e) {
                        Toast.makeText(getApplication(), "Ups :(", Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
            // Items other than the two known ones return false so the popup's default handling
            // applies.
            if (item.getItemId() != ResourceIds.menuOwnNumber) {
                return false;
            }
            String userHp = sessionStore.getHp();
            // The session number needs at least four characters; a leading "62" becomes "0", so
            // "6281234" becomes "081234". Only mode 1 writes it into the destination field.
            if (userHp != null && userHp.length() >= 4) {
                if (userHp.startsWith("62")) {
                    userHp = "0" + userHp.substring(2);
                }
                if (mode == 1) {
                    suggestEnabled = false;
                    destinationInput.setText(userHp);
                    destinationInput.setSelection(destinationInput.getText().length());
                    if (suggestionCard != null) {
                        suggestionCard.setVisibility(View.GONE);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Asks the server whether a voucher code is valid for a product and destination. dialogBuilder
     * and dialog are set only by showVoucherDialog, which decides whether a reply also closes the
     * entry dialog.
     */
    private class VoucherDialogHelper {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;

        /**
         * The execute arguments are ordered voucher, productCode, destination and map to voids[0],
         * voids[1] and voids[2] in requestVoucherCheck.
         */
        private void validateVoucher(Activity caller, String voucher, String productCode, String destination) {
            ProgressDialog progressDialog = new ProgressDialog(caller);
            @SuppressLint("StaticFieldLeak") AsyncTask<String, String, String> voucherTask = new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... voids) {
                    return requestVoucherCheck(voids);
                }

                @Override
                protected void onPostExecute(String responseResult) {
                    handleVoucherResponse(responseResult);
                }

                @Override
                protected void onPreExecute() {
                    progressDialog.setMessage("Validasi kode promo");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                protected void handleVoucherResponse(String responseResult) {
                    super.onPostExecute(responseResult);
                    try {
                        JSONArray result = new JSONArray(responseResult);
                        // The reply is a JSON array; each entry whose status contains "true"
                        // applies the voucher and shows its message, and every other entry shows
                        // its message in a dialog.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject entry = result.getJSONObject(i);
                            String status = entry.getString("status");
                            String pesan = entry.getString("pesan");
                            if (status.toLowerCase().contains("true")) {
                                voucherCodeView.setText(voucher);
                                voucherMessageView.setText(pesan);
                                voucherMessageView.setVisibility(View.VISIBLE);
                                voucherApplied = true;
                            } else {
                                Dialog dialog = new InfoDialog(caller, pesan, "Laporan");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        }
                    } catch (Exception ignored) {
                        // Any parse failure, including a reply that is not a JSON array, shows the
                        // generic error dialog.
                        Dialog dialog = new InfoDialog(caller, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                    progressDialog.dismiss();
                    // Here dialog is the helper's AlertDialog field, not the local dialogs
                    // declared above; it is closed after every reply, valid or not, but only when
                    // this helper opened the entry dialog.
                    if (dialogBuilder != null) {
                        dialog.dismiss();
                    }
                }

                // Runs on the background thread with the session's account code and
                // AppConstants.cekVoucher as the action.
                protected String requestVoucherCheck(String... voids) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("a", new UserSessionHelper(caller).getAcUpper());
                    params.put("kodeVoucher", voids[0]);
                    params.put("kodeProduk", voids[1]);
                    params.put("tujuan", voids[2]);
                    params.put("aksi", AppConstants.cekVoucher);
                    return new ApiClient2().request(params, caller);
                }
            };
            voucherTask.execute(voucher, productCode, destination);
        }

        /**
         * Shows the voucher entry dialog; submit and the keyboard's Done action validate the code
         * only when it is non-empty.
         */
        private void showVoucherDialog(Activity caller, String destination, String productCode) {
            dialogBuilder = new AlertDialog.Builder(caller, StyleRes.dialogTheme);
            View dialogView = getLayoutInflater().inflate(LayoutRes.dialogVoucher, null);
            final EditText voucherField = (EditText) dialogView.findViewById(ResourceIds.voucherCode);
            Button verifyVoucherButton = (Button) dialogView.findViewById(ResourceIds.voucherSubmit);
            dialogBuilder.setView(dialogView);
            dialog = dialogBuilder.show();
            ImageView closeButton = (ImageView) dialogView.findViewById(ResourceIds.voucherClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            verifyVoucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String voucherCode = voucherField.getText().toString();
                    if (voucherCode.length() > 0) {
                        validateVoucher(caller, voucherCode, productCode, destination);
                    }
                }
            });
            voucherField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String voucherCode = voucherField.getText().toString();
                        if (voucherCode.length() > 0) {
                            validateVoucher(caller, voucherCode, productCode, destination);
                        }
                        // Done is reported as handled even for an empty code, so the keyboard gets
                        // no default action.
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        /**
         * Used for a voucher passed in by intent. The destination is sent as an empty string, and
         * since this helper never showed the entry dialog there is none to close.
         */
        private void applyVoucher(Activity caller, String productCode, String voucherCode) {
            validateVoucher(caller, voucherCode, productCode, "");
        }
    }
}
