/*
 * Builds the screen for paying a non-bill electricity product. It reads a cached JSON catalogue
 * named by the activity's "judul" extra, turns the items of its "NONTAGIHAN" node into ProductItem
 * entries, and shows them in a spinner whose tag records the picked position. The pay, check,
 * favourite, schedule and voucher handlers all start from getSelectedProduct and fill a
 * transaction template through LocalStore and OrderHolder. They then either start
 * ValidasiTransaksi with the shared requestParams map or open a dialog or activity. Payment-method
 * choice arrives through onMethodSelected, and voucher validation runs through the static
 * usingVoucher flag. The host activity must implement TextListener.
 */
package app.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.database.DatabaseHelper;
import app.dialog.ErrorDialog;
import app.dialog.SaveFavoriteDialog;
import app.history2.HistoryAdapter;
import app.network.ApiClient2;
import app.order.LocalStore;
import app.order.OrderHolder;
import app.payment2.PaymentMethodSheet;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;
import app.resources2.StyleIds;
import suggestion.SuggestionAdapter;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.barcode.CustomScannerActivity;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.journeyapps.barcodescanner.ScanIntentResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PaymentMethodListener so that the PaymentMethodSheet opened from the pay button can
 * hand the chosen method back through onMethodSelected.
 */
public class NonTagihanPlnFragment extends Fragment implements PaymentMethodListener {
    /**
     * usingVoucher is static, so it is shared by every instance and outlives this fragment's
     * view.
     */
    TextView promoCodeView;
    TextView promoMessageView;
    /**
     * Set to true only by a successful voucher response in VoucherHelper. It is set to false on
     * each onCreateView and inside startValidation when allowVoucherCheck is false.
     */
    static boolean usingVoucher;
    /**
     * Registered as a field initializer, so the launcher exists before the fragment reaches the
     * started state, as the Activity Result API requires. Each scan result is forwarded to
     * onScanResult.
     */
    private final ActivityResultLauncher scannerLauncher = registerForActivityResult(new ScanContract(),
            result -> {
                onScanResult(result);
            });
    MessageTemplate formatHelper;
    HistoryAdapter productAdapter;
    LocalStore requestBuilder;
    OrderHolder orderHolder;
    DebtPaymentView debtManager;
    Spinner operatorSpinner;
    EditText customerInput;
    Button payButton;
    Button checkButton;
    TextView spinTitleView;
    TextView hintTitleView;
    TextView infoTextView;
    ImageView voucherIcon;
    DatabaseHelper database;
    CardView suggestionCard;
    LinearLayout infoLayout;
    ImageView scanButton;
    ImageView paymentImageView;
    RelativeLayout voucherLayout;
    RelativeLayout slowWarningLayout;
    TextView slowWarningText;
    TextListener listener;
    TextView paymentNameView;
    UserSessionHelper session;
    String paymentJson;
    String formatTrx;
    String productCode;
    String destination;
    String operatorName;
    String homeMenu;
    String menuJson;
    String menuCode;
    String title;
    /**
     * Shared request map that accumulates pin, tujuan, kode_produk, nama_produk, total_harga and
     * the payment method code. Each pay or check click overwrites the first five keys. The
     * "kode_pembyaran" entry stays until another method is selected. The same map object goes to
     * PaymentMethodSheet and into the validation intent.
     */
    HashMap requestParams = new HashMap<>();
    /**
     * Positions in this list match spinner positions, and the spinner tag stores that position as
     * a string.
     */
    ArrayList products = new ArrayList<>();
    ArrayList suggestions = new ArrayList<>();
    /**
     * Lets one onTextChanged pass skip suggestion filtering; the watcher turns it back on after
     * every pass.
     */
    boolean textWatchEnabled = true;
    boolean shortcutMode = false;
    /**
     * Read from the catalogue root by parseProductList and stored with every row written by
     * recordTransaction; it stays null if parsing never reached that key.
     */
    String groupMenu = null;
    /**
     * Index inside the NONTAGIHAN detail array of the item whose kodeTransaksi matches the
     * shortcut productCode. It stays 0 when nothing matches.
     */
    int selectedIndex = 0;
    private ProgressDialog loadingDialog;
    /**
     * Stays -1 until the spinner reports a selection; onResume then prefers it over selectedIndex.
     */
    private int spinnerSelection = -1;
    /**
     * Refreshed by every getSelectedProduct call from the product's status. When true,
     * startValidation shows an error instead of opening the validation screen.
     */
    boolean isDisruptionMode = false;

    /**
     * Shows the PaymentMethodSheet as a bottom sheet.
     * Called when no payment method has been set yet.
     */
    private void showGlobalBottomSheet() {
        // The sheet gets the same requestParams map the pay button has just filled.
        PaymentMethodSheet modalBottomSheet =
                new PaymentMethodSheet(requestParams, this);

        // Not cancelable, so the sheet stays up until a method is picked and returned through
        // onMethodSelected. The user then taps pay again.
        modalBottomSheet.setCancelable(false);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        modalBottomSheet.show(fm, "bottomSheatGlobal");
    }

    /**
     * Counts stored transactions with the given format code and returns 0 if the lookup throws.
     * The check button uses this count to number repeated requests.
     */
    private int countByCode(String transactionCode) {
        database.getWritableDatabase();

        try {
            return database.countTransactions(transactionCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null while the spinner tag is unset, which is the case until onItemSelected has run.
     * Every button handler therefore does nothing before a selection is reported. As side effects,
     * it passes the product code to the debt view and sets isDisruptionMode. It also resets the
     * keyboard to numeric, overriding the catalogue's keyboard setting. Codes containing "maf"
     * switch the keyboard to text, so "MAF01" gives a text keyboard.
     */
    private ProductItem getSelectedProduct() {
        Object tag = operatorSpinner.getTag();
        if (tag != null) {
            int position = Integer.parseInt(tag.toString());
            String productCode = ((ProductItem) products.get(position)).getKodeTransaksi();
            String status = ((ProductItem) products.get(position)).getStatus();

            debtManager.setTransactionCode(productCode);
            customerInput.setInputType(InputType.TYPE_CLASS_NUMBER);

            if (productCode.toLowerCase().contains("maf")) {
                customerInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            isDisruptionMode = status.equalsIgnoreCase("gangguan");
            return (ProductItem) products.get(position);
        }

        return null;
    }

    /**
     * Nulling the field after dismissal makes later calls no-ops. It is called both at the end of
     * parsing and in onDestroy.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Must run before any click handler fires, because every handler calls requestBuilder.fill and
     * orderHolder.getTemplate.
     */
    private void initHelpers() {
        requestBuilder = new LocalStore();
        orderHolder = new OrderHolder();
    }

    /**
     * Packs requestParams and the raw payment JSON into the validation intent. It then either
     * starts ValidasiTransaksi or shows the disruption error. isPinDialog becomes "pindahHalaman",
     * and formatValue is trimmed into "formats".
     */
    private void startValidation(String formatValue, boolean isPinDialog, boolean allowVoucherCheck) {
        Intent validationIntent = new Intent(getContext(), ValidasiTransaksi.class);
        validationIntent.putExtra("hasmap_kirim", requestParams);
        validationIntent.putExtra("data_metode_pembayaran", paymentJson);

        try {

            String debtStatus;
            // hutang_status is "1" only when a debt cache exists, its "pelanggan" map holds an
            // idPelanggan, and the debt switch is checked. Every other case gives "0".
            if (DebtPaymentView.debtCache == null) {
                debtStatus = "0";
            } else if (((HashMap) DebtPaymentView.debtCache.get("pelanggan")).get("idPelanggan") != null && debtManager.checked) {
                debtStatus = "1";
            } else {
                debtStatus = "0";
            }

            validationIntent.putExtra("hutang_status", debtStatus);

            validationIntent.putExtra("kodetrx", debtManager.getTransactionCode());
        } catch (Exception e) {
            validationIntent.putExtra("hutang_status", "0");
            String msg = e + "";
        }

        // A product whose status is "gangguan" never opens the validation screen, and the voucher
        // flag is left as it was.
        if (isDisruptionMode) {
            ErrorDialog errorDialog = new ErrorDialog(getActivity(), getString(StringIds.message_disruption), "Upss");
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.show();
        } else {
            // The pay button passes false here. Its message already carries any promo code, so the
            // flag is cleared just before "gunakanVoucher" is written. The check button passes
            // true and keeps the flag.
            if (!allowVoucherCheck) {
                usingVoucher = false;
            }

            validationIntent.putExtra("formats", formatValue.trim());
            validationIntent.putExtra("pindahHalaman", isPinDialog);
            validationIntent.putExtra("gunakanVoucher", usingVoucher);
            startActivity(validationIntent);
        }
    }

    /**
     * The scanner returns null contents when the scan is cancelled, and nothing is dispatched
     * then.
     */
    private void onScanResult(ScanIntentResult result) {
        if (result.getContents() != null) {
            String content = result.getContents();
            dispatchNumber(content);
        }
    }

    /**
     * Clears the stored payment JSON and replays the pay click. The pay handler then sees no
     * method and, when the session requires a choice, reopens the bottom sheet with freshly filled
     * requestParams.
     */
    private void onPaymentMethodClick(View v) {
        ProductItem selectedProduct = getSelectedProduct();
        if (selectedProduct != null) {
            String productCode = selectedProduct.getKodeTransaksi();
            if (productCode.length() > 0) {
                paymentJson = null;
                payButton.callOnClick();
            }
        }
    }

    /**
     * Expects a JSON object with the string keys tipe, hintTitle, hint, keyboard and spinTitle.
     * All five are read before any view is touched, so a missing key leaves every label unchanged.
     * A null argument does nothing.
     */
    private void applyInputConfig(String rawJson) {
        if (rawJson != null) {
            String type;
            String hintTitle;
            String hint;
            String keyboard;
            String spinTitle;

            try {
                JSONObject inputConfig = new JSONObject(rawJson);
                type = inputConfig.getString("tipe");
                hintTitle = inputConfig.getString("hintTitle");
                hint = inputConfig.getString("hint");
                keyboard = inputConfig.getString("keyboard");
                spinTitle = inputConfig.getString("spinTitle");
                hintTitleView.setText(hintTitle);
                customerInput.setHint(hint);

                // "number" gives a numeric keyboard and "numberPhone" a phone keyboard. Any other
                // value, for example "text", falls back to plain text.
                if (keyboard.equalsIgnoreCase("number")) {
                    customerInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (keyboard.equalsIgnoreCase("numberPhone")) {
                    customerInput.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    customerInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                spinTitleView.setText(spinTitle);
            } catch (Exception e) {
                String msg = e.getMessage() + "*";
            }
        }
    }

    /**
     * Saves one history row with the activity title, the format, the destination, a timestamp,
     * groupMenu and the tag string. The description joins productType and operatorName with a
     * space. For example, "Cek Tagihan PLN" and "NONTAGIHAN" give "Cek Tagihan PLN NONTAGIHAN".
     * Outside shortcut mode, operatorName is null and appears as "null".
     */
    private void recordTransaction(String trxFormat, String dest, String productType, String tags) {
        database.getWritableDatabase();
        String timeCode = DateUtils.formatDateSpaced();
        database.insertTransaction(
                getActivity().getTitle().toString(),
                trxFormat,
                dest,
                productType,
                timeCode,
                "",
                productType + " " + operatorName,
                groupMenu,
                tags
        );
    }

    private void showPlnInfoDialog(String formatCode, String productCode, String dest) {
        // The fixed label "Listrik PLN" is passed for both the name and the description argument.
        // The no-pin format code and the raw customer number fill the remaining slots.
        Dialog favoriteInfo = new SaveFavoriteDialog(
                getActivity(), null,
                formatCode,
                productCode,
                "Listrik PLN",
                dest,
                "Listrik PLN"
        );

        favoriteInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        favoriteInfo.show();
    }

    /**
     * Parses the JSON product catalogue for this menu and returns its non-bill products.
     */
    public ArrayList parseProductList(String raw) {
        // Walks the "data" array in order. Each node it visits updates formatTrx, the input config
        // and the info panel. Visiting stops at the first node named NONTAGIHAN, so its values are
        // the ones that remain. Any JSON error ends the walk and returns the products collected so
        // far, which may be an empty list.
        ArrayList productList = new ArrayList();
        try {
            JSONObject root = new JSONObject(raw);
            JSONArray topArr = root.getJSONArray("data");
            // A missing groupMenu key throws before any product is read, so the result is empty.
            groupMenu = root.getString("groupMenu");
            int i = 0;
            while (true) {
                if (i >= topArr.length()) {
                    break;
                }
                JSONObject topNode = topArr.getJSONObject(i);
                String productType = topNode.getString("namaProduk");
                String info = topNode.getString("keterangan");
                String content = topNode.getString("textField");
                formatTrx = topNode.getString("formatTrx");
                applyInputConfig(content);
                // The value "kosong" hides the info panel; any other text is rendered as HTML.
                if (info.equalsIgnoreCase("kosong")) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    infoTextView.setText(Html.fromHtml(info));
                }
                // Only this node's "detail" items become products. All eight keys must be present
                // in each item, or parsing stops at that item.
                if (productType.equalsIgnoreCase("NONTAGIHAN")) {
                    JSONArray items = topNode.getJSONArray("detail");
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject item = items.getJSONObject(j);
                        String cekCode = item.getString("kodeCek");
                        String payCode = item.getString("kodeTransaksi");
                        String productName = item.getString("namaProduk");
                        String price = item.getString("harga");
                        String fee = item.getString("fee");
                        String poin = item.getString("poin");
                        String statusFlag = item.getString("status");
                        String operatorCode = item.getString("operator");
                        ProductItem product = new ProductItem();
                        product.setPoin(poin);
                        product.setHarga(price);
                        product.setKomisi(fee);
                        product.setNominal(productName);
                        product.setImage(operatorCode);
                        product.setKodeTransaksi(payCode);
                        product.setKodeCek(cekCode);
                        product.setStatus(statusFlag);
                        productList.add(product);
                        // Outside shortcut mode productCode is null, and equalsIgnoreCase(null) is
                        // false, so selectedIndex stays 0.
                        if (payCode.equalsIgnoreCase(productCode)) {
                            selectedIndex = j;
                        }
                    }
                    // Stops after the first NONTAGIHAN node, so any later nodes are never applied.
                    break;
                }
                i++;
            }
        } catch (Exception e) {
            String err = e.getMessage();
        }
        dismissLoading();
        return productList;
    }

    /**
     * Lets the host put a number straight into the customer field. This also triggers the
     * suggestion watcher.
     */
    public void setInputText(String text) {
        customerInput.setText(text);
    }

    /**
     * The shown text always comes from the message_slow_process resource, whatever message is
     * passed in.
     */
    public void toggleSlowWarning(String message, boolean show) {
        if (show) {
            slowWarningText.setText(getResources().getString(StringIds.message_slow_process));
            slowWarningLayout.setVisibility(View.VISIBLE);
        } else {
            slowWarningLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Strips every non-digit before handing the value to the host, so "0812-345 67" becomes
     * "081234567". The host listener, not this method, decides what to do with it.
     */
    void dispatchNumber(String raw) {
        String digits = raw.replaceAll("[^0-9]", "");
        listener.onText(digits);
    }

    @Override
    public void onMethodSelected(String selectedMethod) {
        if (selectedMethod != null) {
            Gson gson = new Gson();
            paymentJson = selectedMethod;
            DataMetodePembayaran dataMetodePembayaran = gson.fromJson(selectedMethod, DataMetodePembayaran.class);
            String methodCode = dataMetodePembayaran.getKode();
            String methodImg = dataMetodePembayaran.getImg();
            String methodName = dataMetodePembayaran.getNama();
            String methodInfo = dataMetodePembayaran.getKeterangan();
            paymentNameView.setText(methodName);
            // The method code travels to the validation screen inside requestParams under this
            // key.
            requestParams.put("kode_pembyaran", methodCode);
            Glide.with(this)
                    .load(methodImg)
                    .into(paymentImageView);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextListener) {
            listener = (TextListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentCommunicationListener");
        }
    }

    /**
     * Wires the whole screen. It finds the views, reads the intent extras, parses the catalogue
     * into the spinner and attaches every click handler. It also sets up the PIN field and the
     * debt view. Handlers depend on the helpers from initHelpers, which therefore run before any
     * listener is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.fragment_non_tagihan_pln, container, false);
        super.onCreate(savedInstanceState);
        session = new UserSessionHelper(getActivity());
        database = new DatabaseHelper(getActivity());
        slowWarningLayout = root.findViewById(ResourceIds.layout_slow_warning);
        slowWarningText = root.findViewById(ResourceIds.text_slow_warning);
        LinearLayout scheduleButton = root.findViewById(ResourceIds.button_schedule);
        LinearLayout plnInfoButton = root.findViewById(ResourceIds.button_favorite);
        EditText pinInput = root.findViewById(ResourceIds.edit_pin);
        customerInput = root.findViewById(ResourceIds.edit_customer_number);

        payButton = root.findViewById(ResourceIds.button_pay);
        operatorSpinner = root.findViewById(ResourceIds.spinner_product);
        scanButton = root.findViewById(ResourceIds.image_scan);
        infoLayout = root.findViewById(ResourceIds.layout_info);
        infoTextView = root.findViewById(ResourceIds.text_info);
        voucherLayout = root.findViewById(ResourceIds.layout_voucher);
        voucherIcon = root.findViewById(ResourceIds.image_voucher);
        spinTitleView = root.findViewById(ResourceIds.text_spin_title);
        hintTitleView = root.findViewById(ResourceIds.text_hint_title);
        checkButton = root.findViewById(ResourceIds.button_check);

        initHelpers();

        LinearLayout paymentMethodLayout = root.findViewById(ResourceIds.layout_payment_method);
        RelativeLayout paymentMethodButton = root.findViewById(ResourceIds.button_payment_method);
        paymentImageView = root.findViewById(ResourceIds.image_payment_method);
        paymentNameView = root.findViewById(ResourceIds.text_payment_method);

        // When the session requires choosing a payment method, the saved method is shown at once
        // and the row becomes clickable. Otherwise the row is hidden and no method check happens
        // on pay.
        if (session.isPilihMetodePembayaran()) {
            onMethodSelected(session.getMetodePembayaranJson());
            paymentMethodLayout.setVisibility(View.VISIBLE);
            paymentMethodButton.setOnClickListener(this::onPaymentMethodClick);
        } else {
            paymentMethodLayout.setVisibility(View.GONE);
        }

        if (getActivity() != null) {
            title = getActivity().getIntent().getStringExtra("judul");
            homeMenu = getActivity().getIntent().getStringExtra("homeMenu");
            // The extra key "isSrotcut" must match the sender exactly. In shortcut mode, the
            // product code and destination are read only when the operator extra is "NONTAGIHAN".
            shortcutMode = getActivity().getIntent().getBooleanExtra("isSrotcut", false);
            if (shortcutMode) {
                operatorName = getActivity().getIntent().getStringExtra("operator");
                if (operatorName != null && operatorName.equalsIgnoreCase("NONTAGIHAN")) {
                    productCode = getActivity().getIntent().getStringExtra("kode");
                    destination = getActivity().getIntent().getStringExtra("tujuan");
                }
            }
        }

        // The catalogue is the cached file named after the "judul" extra. Parsing it also sets
        // formatTrx, groupMenu, the labels and selectedIndex as side effects.
        menuJson = CacheFiles.readFile(getContext(), title);
        products = parseProductList(menuJson);


        // With no products, no adapter is set, so the spinner can never report a selection. Every
        // button then stays inert.
        if (products.size() > 0) {
            productAdapter = new HistoryAdapter(getActivity(), products);
            operatorSpinner.setAdapter(productAdapter);
        }

        // With zero or one product there is nothing to choose, so the spinner is disabled.
        if (products.size() < 2) {
            operatorSpinner.setEnabled(false);
        }

        final Spinner spinner = operatorSpinner;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Storing the position in the tag is what makes getSelectedProduct return a
                // product. The status label text then picks the pay button's background and
                // whether the slow warning shows.
                if (parentView.getId() == ResourceIds.spinner_product) {
                    String text = "";
                    Button btn = payButton;

                    if (selectedItemView != null) {
                        View view = selectedItemView.getRootView();
                        if (view != null) {
                            spinnerSelection = position;
                            spinner.setTag(String.valueOf(position));
                            text = ((TextView) view.findViewById(ResourceIds.text_product_status)).getText().toString();
                            // A status containing "gangguan" marks the pay button with the
                            // highlight background; any other status gets the primary one.
                            if (text.toLowerCase().contains("gangguan")) {
                                btn.setBackground(
                                        ContextCompat.getDrawable(getContext(), DrawableRes.bg_rounded_highlight));
                            } else {
                                btn.setBackground(
                                        ContextCompat.getDrawable(getContext(), DrawableRes.bg_rounded_primary));
                            }

                            try {
                                // A status containing "lambat" shows the slow-process warning. Any
                                // failure while doing so hides it.
                                toggleSlowWarning("", text.toLowerCase().contains("lambat"));
                            } catch (Exception e) {
                                toggleSlowWarning("", false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // In shortcut mode the saved destination fills the field and the matching product is
        // preselected. The suggestion list and its watcher are not set up in that mode.
        if (shortcutMode) {
            if (destination != null) {
                String customerNumber = "";
                try {
                    // Pattern.quote is needed because "." and "[" are regex metacharacters.
                    // "12345678.[pin].1" yields "12345678", and a value without the marker is kept
                    // whole. This is the same placeholder the schedule button writes.
                    customerNumber = destination.split(Pattern.quote(".[pin]."))[0];
                } catch (Exception e) {
                }
                customerInput.setText(customerNumber);
                operatorSpinner.setSelection(selectedIndex);
            }
        } else {
            // Past numbers are looked up by the activity title and filtered as the user types.
            suggestions = database.getSuggestions(getActivity().getTitle().toString());
            ListView suggestionListView = root.findViewById(ResourceIds.list_suggestion);
            suggestionCard = root.findViewById(ResourceIds.card_suggestion);
            SuggestionAdapter suggestionAdapter = new SuggestionAdapter(getActivity(), suggestions);
            suggestionListView.setAdapter(suggestionAdapter);
            customerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    try {
                        if (textWatchEnabled) {
                            // Filtering starts at four characters; shorter input hides the
                            // suggestion card.
                            if (s.toString().length() >= 4) {
                                suggestionAdapter.getFilter().filter(s.toString());
                                // The listener form reports the match count. A positive count
                                // shows the list and sizes it to that many rows, and zero hides
                                // it.
                                suggestionAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                                    @Override
                                    public void onFilterComplete(int count) {
                                        if (count > 0) {
                                            suggestionListView.setVisibility(View.VISIBLE);
                                            suggestionCard.setVisibility(View.VISIBLE);

                                            try {
                                                ListViewHeightUtils.sizeListViewToContent(suggestionListView, count);
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            suggestionListView.setVisibility(View.GONE);
                                            suggestionCard.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {
                                suggestionListView.setVisibility(View.GONE);
                                suggestionCard.setVisibility(View.GONE);
                            }
                        }
                        // Re-enabled after every pass, so disabling it suppresses only the next
                        // text change.
                        textWatchEnabled = true;
                    } catch (Exception e) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            suggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                    try {
                        // Cleared before setText because setText fires onTextChanged. That pass
                        // then skips filtering instead of reopening the list the click is closing.
                        textWatchEnabled = false;
                        TextView recordName = itemView.findViewById(ResourceIds.text_suggestion_number);
                        customerInput.setText(recordName.getText());
                        customerInput.setSelection(recordName.getText().length());
                        suggestionListView.setVisibility(View.GONE);
                        suggestionCard.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Pay flow: read the product, normalise the number and build the format code. Then fill
        // requestParams and ask for a payment method if one is missing. After checking the inputs,
        // it starts validation and records the attempt.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem selectedProduct = getSelectedProduct();
                if (selectedProduct != null) {
                    String productCode = selectedProduct.getKodeTransaksi();
                    String productName = selectedProduct.getNominal();
                    String price = selectedProduct.getHarga();
                    if (productCode.length() > 0) {
                        String pin = pinInput.getText().toString();
                        // Spaces and "?" are removed from the number, so " 1234 5678? " becomes
                        // "12345678".
                        String destination = customerInput.getText().toString().trim().replace(" ", "").replace("?", "");
                        String promoCode = promoCodeView.getText().toString();
                        String formatSpec = productCode.trim();
                        // The template decides the final code. If it reports formatTrx as filled,
                        // its full message replaces the default "code.number", which for code
                        // "PLNNT" and number "12345678" is "PLNNT.12345678".
                        requestBuilder.fill(orderHolder, formatTrx, destination, formatSpec);
                        formatHelper = orderHolder.getTemplate();
                        boolean hasFilledFormat = formatHelper.isFilled(formatTrx);
                        String formatCode = (formatSpec + "." + destination).replace(" ", "").trim();
                        if (hasFilledFormat) {
                            formatCode = formatHelper.getFullMessage();
                        }

                        // Filled before the payment check, so the bottom sheet receives the
                        // current product and amount.
                        requestParams.put("pin", pin);
                        requestParams.put("tujuan", destination);
                        requestParams.put("kode_produk", productCode);
                        requestParams.put("nama_produk", productName);
                        requestParams.put("total_harga", String.valueOf(price));
                        // Returns without validating. The flow resumes only when the user taps pay
                        // again after onMethodSelected has stored a method.
                        if (paymentJson == null && session.isPilihMetodePembayaran()) {
                            showGlobalBottomSheet();
                            return;
                        }

                        if (formatSpec.length() > 0 && destination.length() > 0 && pin.length() > 0) {
                            String validationMsg;
                            // With an accepted voucher the promo code follows a "#". For example,
                            // "PLNNT.12345678" with PIN "1234" and code "HEMAT" becomes
                            // "PLNNT.12345678.1234#HEMAT".
                            if (usingVoucher) {
                                validationMsg = formatCode + "." + pin + "#" + promoCode;
                            } else {
                                validationMsg = formatCode + "." + pin;
                            }

                            startValidation(validationMsg, true, false);
                            recordTransaction(formatCode, destination, "Pembayaran Tagihan PLN", "!favorit, proses");
                        } else {
                            ErrorDialog errorDialog;
                            // An empty PIN takes priority over other missing fields in the error
                            // text.
                            if (pin.length() < 1) {
                                errorDialog = new ErrorDialog(getActivity(), "Masukkan pin transaksi anda", "Upss");
                            } else {
                                errorDialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                            }

                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.show();
                        }
                    }
                }
            }
        });

        // Check flow: it uses the product's kodeCek instead of kodeTransaksi and sends a zero
        // price under the name "CEK". It then numbers the request by how many times the same code
        // was stored before.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem product = getSelectedProduct();
                if (product != null) {
                    String productCode = product.getKodeCek();
                    if (productCode.length() > 0) {
                        String pin = pinInput.getText().toString();
                        String destination = customerInput.getText().toString().trim().replace(" ", "").replace("?", "");
                        requestParams.put("pin", pin);
                        requestParams.put("tujuan", destination);
                        requestParams.put("kode_produk", productCode);
                        requestParams.put("nama_produk", "CEK");
                        requestParams.put("total_harga", "0");
                        String formatCode = (productCode.trim() + "." + destination)
                                .replace(" ", "").trim();

                        requestBuilder.fill(orderHolder, formatTrx, destination, productCode.trim());
                        formatHelper = orderHolder.getTemplate();
                        boolean hasFilledFormat = formatHelper.isFilled(formatTrx);
                        if (hasFilledFormat) {
                            formatCode = formatHelper.getFullMessage();
                        }

                        // The count is taken before this attempt is recorded. A code stored twice
                        // already is sent as "3.PLNCEK.12345678". The prefix is added whenever the
                        // stored count is not negative.
                        int repeatCount = countByCode(formatCode) + 1;
                        String numberedCode = repeatCount > 0 ? repeatCount + "." + formatCode : formatCode;

                        if (productCode.trim().length() > 0 && destination.length() > 0 && pin.length() > 0) {
                            // Passes allowVoucherCheck as true, so startValidation keeps
                            // usingVoucher as it is. isPinDialog is false for checks.
                            startValidation(numberedCode + "." + pin, false, true);
                            recordTransaction(formatCode, destination, "Cek Tagihan PLN", "!favorit, proses");
                        } else {
                            Dialog errorDialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.show();
                        }
                    }
                }
            }
        });

        // The favourite dialog needs no PIN. The number is taken as typed, without the space and
        // "?" removal the pay button does.
        plnInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem selectedProduct = getSelectedProduct();
                if (selectedProduct != null) {
                    String productCode = selectedProduct.getKodeTransaksi();
                    if (productCode.length() > 0) {
                        String trxNumber = customerInput.getText().toString();
                        String formatSpec = productCode.trim();
                        requestBuilder.fill(orderHolder, formatTrx, trxNumber, formatSpec);
                        formatHelper = orderHolder.getTemplate();
                        boolean hasFilledFormat = formatHelper.isFilled(formatTrx);
                        // The default code keeps a trailing dot, so "PLNNT" and "12345678" give
                        // "PLNNT.12345678.". A filled template uses its no-pin message instead.
                        String formatCode = (formatSpec + "." + trxNumber + ".").replace(" ", "").trim();
                        if (hasFilledFormat) {
                            formatCode = formatHelper.getNoPinMessage();
                        }

                        if (formatSpec.length() > 0 && trxNumber.length() > 0) {
                            showPlnInfoDialog(formatCode.trim(), formatSpec, trxNumber);
                        } else {
                            Dialog errorDialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.show();
                        }
                    }
                }
            }
        });

        // The schedule screen receives a format that still holds the literal "[pin]" placeholder,
        // together with operatorName as the product name.
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem selectedProduct = getSelectedProduct();
                if (selectedProduct != null) {
                    String productCode = selectedProduct.getKodeTransaksi();
                    if (productCode.length() > 0) {
                        String productName = operatorName;
                        String customer = customerInput.getText().toString();
                        String formatSpec = productCode.trim();
                        requestBuilder.fill(orderHolder, formatTrx, customer, formatSpec);
                        formatHelper = orderHolder.getTemplate();
                        boolean hasFilledFormat = formatHelper.isFilled(formatTrx);
                        // For example, "PLNNT.12345678.[pin]" is built here. The shortcut path at
                        // startup splits on the ".[pin]." marker.
                        String formatCode = (formatSpec + "." + customer + ".[pin]").replace(" ", "").trim();
                        if (hasFilledFormat) {
                            formatCode = formatHelper.getNoPinMessage();
                        }

                        if (formatSpec.length() > 0 && customer.length() > 0) {
                            Intent scheduleIntent = new Intent(getActivity(), aksiShedule.class);
                            scheduleIntent.putExtra("format", formatCode);
                            scheduleIntent.putExtra("namaProduk", productName);
                            startActivity(scheduleIntent);
                        } else {
                            Dialog errorDialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            errorDialog.show();
                        }
                    }
                }
            }
        });

        SwitchCompat pinSwitch = root.findViewById(ResourceIds.switch_pin);
        promoCodeView = root.findViewById(ResourceIds.text_promo_code);
        promoMessageView = root.findViewById(ResourceIds.text_promo_message);
        // Because the flag is static, it is reset on every new view so an earlier screen's voucher
        // is not reused.
        usingVoucher = false;
        RelativeLayout voucherButton = root.findViewById(ResourceIds.button_voucher);

        // Opening the voucher dialog needs both a typed number and a selected product. Without a
        // selected product the click does nothing.
        voucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String destination = customerInput.getText().toString();
                ProductItem product = getSelectedProduct();
                if (product != null) {
                    String productCode = product.getKodeTransaksi();
                    if (destination.length() > 0 && productCode.length() > 0) {
                        VoucherHelper voucher = new VoucherHelper();
                        voucher.showVoucherDialog(getActivity(), destination, productCode);
                    } else {
                        Dialog errorDialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                    }
                }
            }
        });

        if (session.isHidenVoucher()) {
            voucherButton.setVisibility(View.GONE);
        } else {
            voucherButton.setVisibility(View.VISIBLE);
        }

        // When launched with a voucher, the check runs after a 700 ms delay behind a progress
        // dialog. It goes ahead only if the spinner has reported a selection by then, because
        // getSelectedProduct returns null before that. This path sends an empty destination.
        if (getActivity().getIntent().getBooleanExtra("isVoucher", false)) {
            try {
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Validasi kode promo");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                        ProductItem product = getSelectedProduct();
                        if (product != null) {
                            String productCode = product.getKodeTransaksi();
                            if (productCode.length() > 0) {
                                voucherButton.setVisibility(View.VISIBLE);
                                String voucherCode = getActivity().getIntent().getStringExtra("voucher");
                                VoucherHelper voucher = new VoucherHelper();
                                voucher.checkVoucher(getActivity(), productCode, voucherCode);
                            }
                        }
                    }
                }, 700);
            } catch (Exception e) {
                voucherButton.setVisibility(View.VISIBLE);
            }
        }


        // With no saved PIN, app-PIN mode is switched on. The field is then empty and editable
        // with the switch on. A saved PIN is filled in and the field locked. Any failure falls
        // back to the editable empty state.
        try {
            if (session.getEnip() == null) {
                session.setEnipStatus(true);
            }
            if (session.isEnipAplikasi() || session.getEnip() == null) {
                pinInput.setText("");
                pinInput.setVisibility(View.VISIBLE);
                // Set before the switch listener is attached further down, so this startup change
                // does not run the save logic.
                pinSwitch.setChecked(true);
            } else {
                pinInput.setEnabled(false);
                pinInput.setFocusable(false);
                pinInput.setText(session.getEnip());
                pinInput.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            pinInput.setText("");
            pinInput.setVisibility(View.VISIBLE);
            pinSwitch.setChecked(true);
        }

        // Switching off saves the typed PIN and locks the field. Switching on clears the saved PIN
        // and unlocks the field. Both need more than two characters in the field; with fewer, a
        // failure dialog shows and the switch is forced back on.
        class PinSwitchListener implements CompoundButton.OnCheckedChangeListener {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (pinInput.getText().toString().length() > 2) {
                    if (isChecked) {
                        pinInput.setClickable(true);
                        pinInput.setFocusableInTouchMode(true);
                        pinInput.setEnabled(true);
                        pinInput.setFocusable(true);
                        pinInput.setVisibility(View.VISIBLE);
                        pinInput.setText("");
                        session.setEnipStatus(true);
                        session.saveEnip("");
                        pinSwitch.setEnabled(true);
                    } else {
                        pinInput.setEnabled(false);
                        pinInput.setFocusable(false);
                        showInfoDialog("on");
                        pinInput.setVisibility(View.VISIBLE);
                        session.setEnipStatus(false);
                        session.saveEnip(pinInput.getText().toString());
                        pinInput.setText(pinInput.getText().toString());
                    }
                } else {
                    showInfoDialog("gagal");
                    pinSwitch.setChecked(true);
                }
            }

            /**
             * The value "on" picks the saved-PIN message, and anything else picks the failure
             * message.
             */
            private void showInfoDialog(String data) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String message;
                if (data.equalsIgnoreCase("on")) {
                    message = getResources().getString(StringIds.message_pin_saved);
                } else {
                    message = getResources().getString(StringIds.message_pin_failed);
                }

                builder.setMessage(message);
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }

        pinSwitch.setOnCheckedChangeListener(new PinSwitchListener());

        // Scans with the beep off through the custom capture activity. The result reaches the host
        // as digits through onScanResult and dispatchNumber.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScanOptions options = new ScanOptions()
                        .setBeepEnabled(false)
                        .setCaptureActivity(CustomScannerActivity.class);
                scannerLauncher.launch(options);
            }
        });
        scanButton.setVisibility(View.VISIBLE);

        // Created last, but before any click can run. getSelectedProduct writes the transaction
        // code into it, and startValidation reads its checked state and cache.
        debtManager = new DebtPaymentView();
        debtManager.setLabelView(hintTitleView);
        menuCode = "nontagihanlistrik";
        debtManager.setCustomerName("nontagihanlistrik");
        debtManager.bind(getActivity(), customerInput, root, null);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            debtManager.clearDebtCache();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            Spinner spinner = getView().findViewById(ResourceIds.spinner_product);
            if (spinner != null) {
                // A fresh adapter over products is attached on every resume and the last picked
                // position reapplied, or the preselected one before any pick.
                productAdapter = new HistoryAdapter(getActivity(), products);
                spinner.setAdapter(productAdapter);
                spinner.setSelection(spinnerSelection >= 0 ? spinnerSelection : selectedIndex);
            }
        }
    }

    /**
     * A new helper is made per voucher click. Its dialog fields are therefore set only when
     * showVoucherDialog ran on the same instance.
     */
    private class VoucherHelper {
        AlertDialog.Builder dialogBuilder;
        AlertDialog voucherDialog;

        /**
         * Checks a voucher supplied by the launching intent, with an empty destination and no
         * input dialog to close.
         */
        private void checkVoucher(Activity activity, String productCode, String voucherCode) {
            validateVoucher(activity, voucherCode, productCode, "");
        }

        /**
         * Sends the voucher code to the server for validation and shows the result.
         */
        private void validateVoucher(Activity activity, String voucherCode, String productCode, String destination) {
            // Shown in onPreExecute and dismissed after the response is handled, whether
            // validation succeeded or failed.
            ProgressDialog loadingDialog = new ProgressDialog(activity);

            // Raw AsyncTask: the request runs in doInBackground and the result is handled on the
            // main thread through onPostExecute.
            class LocalAsync extends AsyncTask {
                /**
                 * The three strings arrive in the order voucher code, product code, destination.
                 * They are posted with the account value and the check-voucher action.
                 */
                protected String requestVoucher(String... strings) {
                    HashMap postData = new HashMap();
                    postData.put("a", session.getAcUpper());
                    postData.put("kodeVoucher", strings[0]);
                    postData.put("kodeProduk", strings[1]);
                    postData.put("tujuan", strings[2]);
                    postData.put("aksi", AppConstants.cekVoucher);

                    return new ApiClient2().request(postData, activity);
                }

                /**
                 * Expects a JSON array of objects with "status" and "pesan". A status containing
                 * "true" accepts the code: it shows the message, sets usingVoucher and colours the
                 * voucher row as valid. Any other status colours it as invalid and shows the
                 * message in an error dialog. Unparsable data shows a generic error.
                 */
                protected void onVoucherResult(String data) {
                    super.onPostExecute(data);
                    try {
                        JSONArray responseArray = new JSONArray(data);
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject root = responseArray.getJSONObject(i);
                            String status = root.getString("status"),
                                    statusMessage = root.getString("pesan");

                            if (status.toLowerCase().contains("true")) {
                                promoCodeView.setText(voucherCode);
                                promoMessageView.setText(statusMessage);
                                promoMessageView.setVisibility(View.VISIBLE);
                                usingVoucher = true;
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucher_valid),
                                        PorterDuff.Mode.SRC_IN);

                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, DrawableRes.bg_rounded_highlight));
                            } else {
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucher_invalid),
                                        android.graphics.PorterDuff.Mode.SRC_IN);

                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, DrawableRes.bg_rounded_default));

                                Dialog errorDialog = new ErrorDialog(activity, statusMessage, "Laporan");
                                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                errorDialog.show();
                            }

                        }
                    } catch (Exception e) {

                        Dialog errorDialog = new ErrorDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                    }

                    loadingDialog.dismiss();
                    // dialogBuilder is set only by showVoucherDialog, so the input dialog is
                    // closed only on that path. On the checkVoucher path there is no dialog to
                    // close.
                    if (dialogBuilder != null) voucherDialog.dismiss();
                }

                @Override
                protected void onPreExecute() {
                    loadingDialog.setMessage("Validasi kode promo");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // The cast works because execute received the String array itself as its
                    // varargs array.
                    return requestVoucher((String[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    onVoucherResult((String) result);
                }
            }

            // Passed in the order requestVoucher reads them: code, product, destination.
            new LocalAsync().execute(new String[]{voucherCode, productCode, destination});
        }

        /**
         * Shows the voucher input dialog for promotional code entry.
         */
        private void showVoucherDialog(Activity activity, String recipient, String productCode) {
            // show() both builds and displays the dialog. The returned dialog is kept so the close
            // button and a finished validation can dismiss it.
            dialogBuilder = new AlertDialog.Builder(activity, StyleIds.dialog_style);
            View dialogView = getLayoutInflater().inflate(LayoutIds.dialog_voucher, null);
            EditText promoInput = dialogView.findViewById(ResourceIds.text_promo_code);

            Button confirmBtn = dialogView.findViewById(ResourceIds.button_confirm);
            dialogBuilder.setView(dialogView);
            voucherDialog = dialogBuilder.show();
            ImageView closeBtn = dialogView.findViewById(ResourceIds.image_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voucherDialog.dismiss();
                }
            });

            // An empty code is ignored; any other code starts a server validation with the product
            // and recipient captured when the dialog opened.
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String voucherCode = promoInput.getText().toString();
                    if (voucherCode.length() > 0) {
                        validateVoucher(activity, voucherCode, productCode, recipient);
                    }
                }
            });

            promoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Done action does the same as the confirm button. It returns
                    // true, consuming the action, even when the code is empty.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String voucherCode = promoInput.getText().toString();
                        if (voucherCode.length() > 0) {
                            validateVoucher(activity, voucherCode, productCode, recipient);
                        }

                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
