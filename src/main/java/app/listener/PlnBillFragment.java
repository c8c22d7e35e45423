/*
 * Runs a bill-payment form inside a host activity. It loads a product list from a cached JSON file
 * named by the screen title and keeps only the products of the "PASCABAYAR" entry in a spinner. It
 * reads a destination and a PIN and builds a transaction string, either from the
 * LocalStore/OrderHolder template or as "code.destination". That string and the shared
 * requestParams map go to ValidasiTransaksi, for a pay or a check request. Every action first
 * calls getSelectedProduct, which needs the spinner tag set by onItemSelected, so nothing happens
 * until a product has been selected. The screen also offers a payment-method sheet, voucher
 * validation over the network, favorites, schedules, barcode scanning and suggestions from local
 * history.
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.barcode.CustomScannerActivity;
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
import com.jalravo.hutang.DebtPaymentView;

import app.database.DatabaseHelper;

import app.dialog.InfoDialog;
import app.dialog.SaveFavoriteDialog;

import app.history2.HistoryAdapter;
import app.network.ApiClient2;
import app.payment2.PaymentMethodSheet;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;
import app.resources2.StyleIds;


import app.order.LocalStore;
import app.order.OrderHolder;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import suggestion.SuggestionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the chosen payment method from PaymentMethodSheet through onMethodSelected, and reports
 * scanned or typed numbers to the host through TextListener.
 */
public class PlnBillFragment extends Fragment implements PaymentMethodListener {
    TextView voucherView, voucherInfo;
    HistoryAdapter productAdapter;
    DatabaseHelper txLogger;
    ImageView scanIcon, paymentIcon, voucherIcon;
    TextView descText, titleText, spinTitleText, paymentName;
    /**
     * Last spinner position seen in onItemSelected; -1 means no selection has happened yet, and
     * onResume then falls back to the spinner's own position.
     */
    private int selectedSpinnerPos = -1;
    TextListener listener;
    Spinner productSpinner;
    EditText inputTujuan;
    Button payButton, checkButton;
    RelativeLayout voucherLayout, errorLayout;
    LinearLayout infoLayout;
    MessageTemplate trxInfo;
    String title, tujuanIntent, productJson, operator, groupMenu;
    CardView suggestCard;
    LocalStore requestBuilder;
    OrderHolder requestHolder;
    TextView statusText;
    String formatTrx, kodeProduk, homeMenu, menuCode;
    DebtPaymentView hutangManager;
    ProgressDialog progressDialog;
    /**
     * Shared request map: the pay and check handlers fill it, onMethodSelected adds the payment
     * code, and both the payment sheet and the validation screen receive it.
     */
    HashMap requestParams = new HashMap();
    /**
     * useVoucher becomes true only after a successful voucher check, and openValidation clears it
     * for pay requests; isGangguan is recomputed from the selected product's status on every
     * getSelectedProduct call.
     */
    boolean useVoucher = false, isGangguan = false;
    UserSessionHelper prefs;
    String paymentMethodJson;
    ArrayList suggestions = new ArrayList();
    ArrayList products = new ArrayList();
    /**
     * suggestEnabled is switched off for exactly one text change, the one caused by picking a
     * suggestion.
     */
    boolean suggestEnabled = true, isShortcut = false;
    /**
     * Index of the product whose transaction code matches the shortcut's kode extra; it is used to
     * preselect the spinner on the shortcut path.
     */
    int selectedIndex = 0;

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created; a scan result is routed to handleScanResult.
     */
    private final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(
            new ScanContract(),
            result -> handleScanResult(result));

    /**
     * Opens the payment-method sheet with the current request map and this fragment as the
     * callback; it cannot be cancelled, so a method must be chosen to close it.
     */
    private void showBottomSheet() {
        DialogFragment bottomSheat = new PaymentMethodSheet(requestParams, this);
        bottomSheat.setCancelable(false);
        bottomSheat.show(getActivity().getSupportFragmentManager(), "bottomSheatGlobal");
    }

    /**
     * Counts logged transactions with the given code; any database exception is swallowed and the
     * result is 0.
     */
    private int getTrxCount(String kode) {
        int count = 0;
        try {
            count = txLogger.countTransactions(kode);
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Resolves the product from the spinner tag, which holds the position as a string, and returns
     * null while no selection has been made. As side effects it syncs the debt view's transaction
     * code, resets the input type to numeric (or text when the code contains "maf"), and sets
     * isGangguan from the status. This overrides the keyboard type chosen by applyInputConfig.
     */
    private ProductItem getSelectedProduct() {
        String productCode = "";
        Object tag = productSpinner.getTag();
        if (tag != null) {
            int position = Integer.parseInt(tag.toString());
            productCode = ((ProductItem) products.get(position)).getKodeTransaksi();
            String status = ((ProductItem) products.get(position)).getStatus();
            hutangManager.setTransactionCode(productCode);
            inputTujuan.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (productCode.toLowerCase().contains("maf")) {
                inputTujuan.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // A status of "gangguan" (case-insensitive) makes openValidation show a notice instead
            // of starting validation.
            if (status.equalsIgnoreCase("gangguan")) {
                isGangguan = true;
            } else {
                isGangguan = false;
            }
            return (ProductItem) products.get(position);
        }
        return null;
    }

    /**
     * Nulls the reference after dismissing, so repeated calls, such as the one from onDestroy
     * after parsing, do nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fresh template helpers that every action later refills with fill(), so no per-request state
     * outlives a single tap beyond the last fill.
     */
    private void initHelpers() {
        requestBuilder = new LocalStore();
        requestHolder = new OrderHolder();
    }

    /**
     * Starts ValidasiTransaksi with the request map, the chosen payment method JSON and the
     * formatted message in "formats". agentOn becomes "pindahHalaman": true for pay and false for
     * check.
     */
    private void openValidation(String code, boolean agentOn, boolean isCekTagihan) {
        Intent intent = new Intent(getActivity(), ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", requestParams);
        intent.putExtra("data_metode_pembayaran", paymentMethodJson);
        // hutang_status is "1" only when the debt cache has a customer with a non-null idPelanggan
        // and the debt view is checked. Any exception, such as a missing "pelanggan" entry, falls
        // back to "0" and skips the kodetrx extra.
        try {
            HashMap debtCache = DebtPaymentView.debtCache;
            if (debtCache == null) {
                intent.putExtra("hutang_status", "0");
            } else {
                Object customerId = ((HashMap) debtCache.get("pelanggan")).get("idPelanggan");
                if (customerId != null && hutangManager.checked) {
                    intent.putExtra("hutang_status", "1");
                } else {
                    intent.putExtra("hutang_status", "0");
                }
            }
            intent.putExtra("kodetrx", hutangManager.getTransactionCode());
        } catch (Exception e) {
            intent.putExtra("hutang_status", "0");
        }
        // A disrupted product stops here with a notice, and no activity is started.
        if (isGangguan) {
            Dialog dialog = new InfoDialog(getActivity(), getString(StringIds.productDisrupted), "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            // For pay requests the flag is cleared before it is sent, so the extra is false there
            // and the voucher only travels inside the format string after '#'. Check requests pass
            // the current flag.
            if (!isCekTagihan) {
                useVoucher = false;
            }
            intent.putExtra("formats", code.trim());
            intent.putExtra("pindahHalaman", agentOn);
            intent.putExtra("gunakanVoucher", useVoucher);
            startActivity(intent);
        }
    }

    /**
     * A cancelled scan returns null contents, which are ignored.
     */
    private void handleScanResult(ScanIntentResult scanResult) {
        if (scanResult.getContents() != null) {
            submitNumber(scanResult.getContents());
        }
    }

    /**
     * Tapping the payment selector clears the chosen method and re-runs the pay handler, which
     * then reopens the method sheet whenever method selection is enabled.
     */
    private void onPaymentClick(View view) {
        ProductItem selectedProduct = getSelectedProduct();
        if (selectedProduct == null) {
            return;
        }
        String productCode = selectedProduct.getKodeTransaksi();
        if (productCode.length() > 0) {
            String productName = selectedProduct.getKodeTransaksi();
            paymentMethodJson = null;
            payButton.callOnClick();
        }
    }

    /**
     * Applies the per-product input settings from a JSON string. Every key is read before any view
     * is touched, so a single missing key throws, is swallowed, and leaves the title, hint,
     * keyboard and spinner title unchanged. Keyboard "number" maps to numeric, "numberPhone" to
     * phone, and anything else to text.
     */
    private void applyInputConfig(String config) {
        if (config != null) {
            try {
                JSONObject inputJson = new JSONObject(config);
                String type = inputJson.getString("tipe");
                String hintTitle = inputJson.getString("hintTitle");
                String hint = inputJson.getString("hint");
                String keyboard = inputJson.getString("keyboard");
                String spinTitle = inputJson.getString("spinTitle");
                titleText.setText(hintTitle);
                inputTujuan.setHint(hint);
                if (keyboard.equalsIgnoreCase("number")) {
                    inputTujuan.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (keyboard.equalsIgnoreCase("numberPhone")) {
                    inputTujuan.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    inputTujuan.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                spinTitleText.setText(spinTitle);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Writes a local history row using the activity title as the menu, the current spaced date,
     * and feature plus operator as the description. The status strings passed by callers, such as
     * "!favorit, proses", are stored as given.
     */
    private void logTransaction(String trxCode, String destination, String feature, String status) {
        String date = DateUtils.formatDateSpaced();
        txLogger.insertTransaction(getActivity().getTitle().toString(), trxCode, destination, feature, date, "", feature + " " + operator, groupMenu, status);
    }

    /**
     * Opens the save-favorite dialog for the built message with fixed category and title labels
     * and no extra data object.
     */
    private void showPlnDialog(String trxCode, String productCode, String destination) {
        Dialog dialogData = new SaveFavoriteDialog(getActivity(), null, trxCode, productCode, "Listrik PLN", destination, "Listrik PLN");
        dialogData.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogData.show();
    }

    /**
     * Walks the "data" array, setting formatTrx, the input config and the description from each
     * entry in order, and stops after the first entry named "PASCABAYAR". Only that entry's
     * "detail" items become ProductItems, so formatTrx ends up as the value from that entry, or
     * from the last entry when none matches. Any parse error is swallowed, and the list holds
     * whatever was added before it.
     */
    public ArrayList parseProducts(String jsonString) {
        ArrayList<ProductItem> products = new ArrayList<>();
        JSONArray dataArray;
        try {
            JSONObject json = new JSONObject(jsonString);
            dataArray = json.getJSONArray("data");
            groupMenu = json.getString("groupMenu");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject information = dataArray.getJSONObject(i);
                String menuName = information.getString("namaProduk");
                String description = information.getString("keterangan");
                String input = information.getString("textField");
                formatTrx = information.getString("formatTrx");
                applyInputConfig(input);
                // The literal "kosong" hides the info panel; any other text is rendered as HTML.
                if (description.equalsIgnoreCase("kosong")) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    descText.setText(android.text.Html.fromHtml(description));
                }
                if (menuName.equalsIgnoreCase("PASCABAYAR")) {
                    JSONArray productData = information.getJSONArray("detail");
                    for (int k = 0; k < productData.length(); k++) {
                        JSONObject productJson = productData.getJSONObject(k);
                        String codeCek = productJson.getString("kodeCek");
                        String codeTrx = productJson.getString("kodeTransaksi");
                        String productName = productJson.getString("namaProduk");
                        String price = productJson.getString("harga");
                        String fee = productJson.getString("fee");
                        String point = productJson.getString("poin");
                        String status = productJson.getString("status");
                        String image = productJson.getString("operator");
                        ProductItem item = new ProductItem();
                        item.setPoin(point);
                        item.setHarga(price);
                        item.setKomisi(fee);
                        item.setNominal(productName);
                        item.setImage(image);
                        item.setKodeTransaksi(codeTrx);
                        item.setKodeCek(codeCek);
                        item.setStatus(status);
                        products.add(item);
                        // k is also the item's position in the returned list, because only this
                        // one detail array is added.
                        if (codeTrx.equalsIgnoreCase(kodeProduk)) {
                            selectedIndex = k;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        dismissProgress();
        return products;
    }

    public void setInputText(String text) {
        inputTujuan.setText(text);
    }

    /**
     * Shows the slow-transaction notice when status is true and hides it otherwise; the
     * productCode argument is not read.
     */
    public void setErrorVisible(String productCode, boolean status) {
        if (status) {
            statusText.setText(getResources().getString(StringIds.slowTransaction));
            errorLayout.setVisibility(View.VISIBLE);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps digits only before handing the text to the host, so "12-34 56" reaches onText as
     * "123456".
     */
    void submitNumber(String number) {
        String cleaned = number.replaceAll("[^0-9]", "");
        listener.onText(cleaned);
    }

    /**
     * Ignores null. Otherwise it stores the raw JSON for openValidation, shows the method's name
     * and icon, and puts its code under "kode_pembyaran" in the shared request map.
     */
    @Override
    public void onMethodSelected(String jsonData) {
        if (jsonData != null) {
            Gson gson = new Gson();
            paymentMethodJson = jsonData;
            DataMetodePembayaran metode = gson.fromJson(jsonData, DataMetodePembayaran.class);
            String kode = metode.getKode();
            String img = metode.getImg();
            String nama = metode.getNama();
            String ket = metode.getKeterangan();
            paymentName.setText(nama);
            requestParams.put("kode_pembyaran", kode);
            Glide.with(this).load(img).into(paymentIcon);
        }
    }

    /**
     * The host activity must implement TextListener; any other host fails fast here with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextListener) {
            listener = (TextListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentCommunicationListener");
        }
    }

    /**
     * Wires every view and handler. The order matters: intent extras are read before parsing so
     * that kodeProduk can set selectedIndex, and the debt view is created last, after the handlers
     * that use it have been registered.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.plnBillFragment, container, false);
        super.onCreate(savedInstanceState);
        prefs = new UserSessionHelper(getContext());
        txLogger = new DatabaseHelper(getActivity());
        errorLayout = view.findViewById(ResourceIds.slowNoticeLayout);
        statusText = view.findViewById(ResourceIds.slowNoticeText);
        LinearLayout addSchedule = view.findViewById(ResourceIds.scheduleButton);
        LinearLayout favoriteButton = view.findViewById(ResourceIds.favoriteButton);
        final EditText pinText = view.findViewById(ResourceIds.pinInput);
        inputTujuan = view.findViewById(ResourceIds.destinationInput);
        payButton = view.findViewById(ResourceIds.payButton);
        productSpinner = view.findViewById(ResourceIds.productSpinner);
        scanIcon = view.findViewById(ResourceIds.scanButton);
        infoLayout = view.findViewById(ResourceIds.infoLayout);
        descText = view.findViewById(ResourceIds.infoText);
        voucherLayout = view.findViewById(ResourceIds.voucherLayout);
        voucherIcon = view.findViewById(ResourceIds.voucherIcon);
        spinTitleText = view.findViewById(ResourceIds.spinnerTitle);
        titleText = view.findViewById(ResourceIds.inputTitle);
        checkButton = view.findViewById(ResourceIds.checkButton);
        initHelpers();
        final LinearLayout paymentLayout = view.findViewById(ResourceIds.paymentLayout);
        final RelativeLayout paymentSelector = view.findViewById(ResourceIds.paymentSelector);
        paymentIcon = view.findViewById(ResourceIds.paymentIcon);
        paymentName = view.findViewById(ResourceIds.paymentName);
        // When method selection is on, the saved method from preferences is applied immediately,
        // and the selector row is shown and made clickable.
        if (prefs.isPilihMetodePembayaran()) {
            onMethodSelected(prefs.getMetodePembayaranJson());
            paymentLayout.setVisibility(View.VISIBLE);
            paymentSelector.setOnClickListener(this::onPaymentClick);
        } else {
            paymentLayout.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            title = getActivity().getIntent().getStringExtra("judul");
            homeMenu = getActivity().getIntent().getStringExtra("homeMenu");
            // Only the shortcut path reads operator, and only an operator of "PASCABAYAR" supplies
            // the preset product code and destination.
            isShortcut = getActivity().getIntent().getBooleanExtra("isSrotcut", false);
            if (isShortcut) {
                operator = getActivity().getIntent().getStringExtra("operator");
                if (operator != null) {
                    if (operator.equalsIgnoreCase("PASCABAYAR")) {
                        kodeProduk = getActivity().getIntent().getStringExtra("kode");
                        tujuanIntent = getActivity().getIntent().getStringExtra("tujuan");
                    }
                }
            }
        }
        // The cache file is keyed by the screen title extra.
        productJson = CacheFiles.readFile(getContext(), title);
        products = parseProducts(productJson);
        if (products.size() > 0) {
            productAdapter = new HistoryAdapter(getActivity(), products);
            productSpinner.setAdapter(productAdapter);
        }
        // With zero or one product there is nothing to choose, so the spinner is disabled.
        if (products.size() < 2) {
            productSpinner.setEnabled(false);
        }
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
                // Stores the position both in the field and as the spinner tag, which
                // getSelectedProduct parses. The status text shown in the selected row then picks
                // the pay button's background and the slow notice.
                if (parent.getId() == ResourceIds.productSpinner) {
                    if (selectedView != null) {
                        View rootView = selectedView.getRootView();
                        if (rootView != null) {
                            selectedSpinnerPos = pos;
                            productSpinner.setTag(String.valueOf(pos));
                            String productCode = ((ProductItem) products.get(selectedSpinnerPos)).getKodeTransaksi();
                            hutangManager.setTransactionCode(productCode);
                            TextView image = selectedView.getRootView().findViewById(ResourceIds.productImage);
                            TextView feature = rootView.findViewById(ResourceIds.productStatus);
                            String status = feature.getText().toString();
                            // The match is by substring on the row's status text: "gangguan"
                            // switches to the disrupted button background and "lambat" shows the
                            // slow notice.
                            if (status.toLowerCase().contains("gangguan")) {
                                payButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.payButtonDisrupted));
                            } else {
                                payButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.payButtonNormal));
                            }
                            try {
                                if (status.toLowerCase().contains("lambat")) {
                                    setErrorVisible("", true);
                                } else {
                                    setErrorVisible("", false);
                                }
                            } catch (Exception e) {
                                setErrorVisible("", false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shortcut path: the preset destination is cut at the first ".[pin]." (quoted, since '.'
        // and '[' are regex metacharacters). So "12345.[pin].X" fills "12345", and the matching
        // product is preselected. The suggestion list is not set up on this path.
        if (isShortcut) {
            if (tujuanIntent != null) {
                String tujuan = "";
                try {
                    tujuan = tujuanIntent.split(Pattern.quote(".[pin]."))[0];
                } catch (Exception e) {
                }
                inputTujuan.setText(tujuan);
                productSpinner.setSelection(selectedIndex);
            }
        } else {
            // Suggestions come from local history keyed by the activity title.
            suggestions = txLogger.getSuggestions(getActivity().getTitle().toString());
            final ListView suggestList = view.findViewById(ResourceIds.suggestionList);
            suggestCard = view.findViewById(ResourceIds.suggestionCard);
            final SuggestionAdapter suggestAdapter = new SuggestionAdapter(getActivity(), suggestions);
            suggestList.setAdapter(suggestAdapter);
            inputTujuan.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // Text set from a picked suggestion does not reopen the list
                        if (suggestEnabled) {
                            // At least four characters are needed before filtering; shorter input
                            // hides the list. The card is shown and sized to the match count only
                            // when the filter returns matches.
                            if (charSequence.toString().length() >= 4) {
                                suggestAdapter.getFilter().filter(charSequence.toString());
                                suggestAdapter.getFilter().filter(charSequence.toString(), new Filter.FilterListener() {
                                    @Override
                                    public void onFilterComplete(int count) {
                                        if (count > 0) {
                                            suggestList.setVisibility(View.VISIBLE);
                                            suggestCard.setVisibility(View.VISIBLE);
                                            try {
                                                ListViewHeightUtils.sizeListViewToContent(suggestList, count);
                                            } catch (Exception e) {
                                            }
                                        } else {
                                            suggestList.setVisibility(View.GONE);
                                            suggestCard.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            } else {
                                suggestList.setVisibility(View.GONE);
                                suggestCard.setVisibility(View.GONE);
                            }
                        }
                        // Re-enabled after every change, so only the single change caused by a
                        // picked suggestion skips the list.
                        suggestEnabled = true;
                    } catch (Exception e) {
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    try {
                        // Cleared before setText so the resulting text change does not reopen the
                        // list; the cursor is then moved to the end.
                        suggestEnabled = false;
                        TextView hasilTxt = view.findViewById(ResourceIds.suggestionText);
                        inputTujuan.setText(hasilTxt.getText());
                        inputTujuan.setSelection(hasilTxt.getText().length());
                        suggestList.setVisibility(View.GONE);
                        suggestCard.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Pay flow: it builds the message from the template or as "code.destination" with spaces
        // and '?' removed. With code "ABC", destination "5123 45" and PIN "1234", it sends
        // "ABC.512345.1234", or "ABC.512345.1234#V1" when voucher V1 is active.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductItem selectedProduct = getSelectedProduct();
                if (selectedProduct == null) {
                    return;
                }
                String productCode = selectedProduct.getKodeTransaksi();
                String productName = selectedProduct.getNominal();
                String productPrice = selectedProduct.getHarga();
                if (productCode.length() > 0) {
                    String rekening = "";
                    String jenis = selectedProduct.getKodeTransaksi();
                    String pin = pinText.getText().toString();
                    rekening = inputTujuan.getText().toString().trim().replace(" ", "").replace("?", "");
                    String voucher = voucherView.getText().toString();
                    String trimmedCode = productCode.trim();
                    requestBuilder.fill(requestHolder, formatTrx, rekening, trimmedCode);
                    trxInfo = requestHolder.getTemplate();
                    String formatForInput = trimmedCode + "." + rekening;
                    formatForInput = formatForInput.replace(" ", "").trim();
                    String fullTrx = formatForInput;
                    if (trxInfo.isFilled(formatTrx)) {
                        fullTrx = trxInfo.getFullMessage();
                    }
                    // The map is filled before any branch, so the payment sheet opened below
                    // already sees the product, destination and price.
                    requestParams.put("pin", pin);
                    requestParams.put("tujuan", rekening);
                    requestParams.put("kode_produk", productCode);
                    requestParams.put("nama_produk", productName);
                    requestParams.put("total_harga", String.valueOf(productPrice));
                    // When method selection is enabled and none has been chosen, only the sheet is
                    // shown; the user has to tap pay again after choosing.
                    if (paymentMethodJson == null && prefs.isPilihMetodePembayaran()) {
                        showBottomSheet();
                    } else if (trimmedCode.length() > 0 && rekening.length() > 0 && pin.length() > 0) {
                        // An applied voucher code is appended after '#'
                        if (useVoucher) {
                            openValidation(fullTrx + "." + pin + "#" + voucher, true, false);
                        } else {
                            openValidation(fullTrx + "." + pin, true, false);
                        }
                        // History is written only when validation is actually started.
                        logTransaction(fullTrx, rekening, "Pembayaran Tagihan PLN", "!favorit, proses");
                    } else {
                        Dialog dialog;
                        // A missing PIN gets its own message; any other gap gets the generic one.
                        if (pin.length() < 1) {
                            dialog = new InfoDialog(getActivity(), "Masukkan pin transaksi anda", "Upss");
                        } else {
                            dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                        }
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                }
            }
        });
        // Check flow: it uses the product's check code, "CEK" as name and "0" as price, and calls
        // openValidation with agentOn false and the check flag set.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = pinText.getText().toString();
                String rekening = inputTujuan.getText().toString().trim().replace(" ", "").replace("?", "");
                ProductItem selectedProduct = getSelectedProduct();
                if (selectedProduct == null) {
                    return;
                }
                String productCode = selectedProduct.getKodeCek();
                if (productCode.length() > 0) {
                    productCode = productCode.trim();
                    requestParams.put("pin", pin);
                    requestParams.put("tujuan", rekening);
                    requestParams.put("kode_produk", productCode);
                    requestParams.put("nama_produk", "CEK");
                    requestParams.put("total_harga", "0");
                    requestBuilder.fill(requestHolder, formatTrx, rekening, productCode);
                    trxInfo = requestHolder.getTemplate();
                    String trxCode = productCode + "." + rekening;
                    trxCode = trxCode.replace(" ", "").trim();
                    String fullTrx = trxCode;
                    if (trxInfo.isFilled(formatTrx)) {
                        fullTrx = trxInfo.getFullMessage();
                    }
                    // The check request is prefixed with a counter taken from the local history
                    int trxCount = getTrxCount(fullTrx) + 1;
                    String formatForInput = fullTrx;
                    if (trxCount > 0) {
                        formatForInput = trxCount + "." + fullTrx;
                    }
                    if (productCode.length() > 0 && rekening.length() > 0 && pin.length() > 0) {
                        openValidation(formatForInput + "." + pin, false, true);
                        logTransaction(fullTrx, rekening, "Cek Tagihan PLN", "!favorit, proses");
                    } else {
                        Dialog dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                }
            }
        });
        // Favorite flow: the destination is taken as typed, with spaces removed only from the
        // built string, and no PIN is included. The fallback message keeps a trailing dot, for
        // example "ABC.512345.".
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductItem selectedProduct = getSelectedProduct();
                if (selectedProduct == null) {
                    return;
                }
                String productCode = selectedProduct.getKodeTransaksi();
                if (productCode.length() > 0) {
                    productCode = selectedProduct.getKodeTransaksi();
                    String rekening = inputTujuan.getText().toString();
                    productCode = productCode.trim();
                    requestBuilder.fill(requestHolder, formatTrx, rekening, productCode);
                    trxInfo = requestHolder.getTemplate();
                    String trxCode = productCode + "." + rekening + ".";
                    trxCode = trxCode.replace(" ", "").trim();
                    String formatForInput = trxCode;
                    if (trxInfo.isFilled(formatTrx)) {
                        formatForInput = trxInfo.getNoPinMessage();
                    }
                    if (productCode.length() > 0 && rekening.length() > 0) {
                        showPlnDialog(formatForInput.trim(), productCode, rekening);
                    } else {
                        Dialog dialogData = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                        dialogData.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogData.show();
                    }
                }
            }
        });
        // Schedule flow: the fallback message carries a literal "[pin]" placeholder, for example
        // "ABC.512345.[pin]", and the product name passed on is operator, which is read only from
        // shortcut extras.
        addSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductItem selectedProduct = getSelectedProduct();
                if (selectedProduct == null) {
                    return;
                }
                String productCode = selectedProduct.getKodeTransaksi();
                String jenis = selectedProduct.getKodeTransaksi();
                String productName = operator;
                String rekening = inputTujuan.getText().toString();
                productCode = productCode.trim();
                requestBuilder.fill(requestHolder, formatTrx, rekening, productCode);
                trxInfo = requestHolder.getTemplate();
                String trxCode = productCode + "." + rekening + ".[pin]";
                trxCode = trxCode.replace(" ", "").trim();
                String formatForInput = trxCode;
                if (trxInfo.isFilled(formatTrx)) {
                    formatForInput = trxInfo.getNoPinMessage();
                }
                if (productCode.length() > 0 && rekening.length() > 0) {
                    Intent intent = new Intent(getActivity(), aksiShedule.class);
                    intent.putExtra("format", formatForInput);
                    intent.putExtra("namaProduk", productName);
                    startActivity(intent);
                } else {
                    Dialog dialogData = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                    dialogData.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogData.show();
                }
            }
        });
        final SwitchCompat rememberMe = view.findViewById(ResourceIds.pinSwitch);
        final UserSessionHelper session = new UserSessionHelper(getActivity());
        voucherView = view.findViewById(ResourceIds.voucherCode);
        voucherInfo = view.findViewById(ResourceIds.voucherInfo);
        final RelativeLayout voucherLayout = view.findViewById(ResourceIds.voucherButton);
        // Opens the voucher entry dialog, but only once a destination has been typed and the
        // product has a code.
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductItem selectedProduct = getSelectedProduct();
                if (selectedProduct == null) {
                    return;
                }
                String productCode = selectedProduct.getKodeTransaksi();
                String productName = selectedProduct.getKodeTransaksi();
                String rekening = inputTujuan.getText().toString();
                if (rekening.length() > 0 && productCode.length() > 0) {
                    new VoucherDialog().showVoucherDialog(getActivity(), rekening, productCode);
                } else {
                    Dialog dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
            }
        });
        if (session.isHidenVoucher()) {
            voucherLayout.setVisibility(View.GONE);
        } else {
            voucherLayout.setVisibility(View.VISIBLE);
        }
        // Arriving with isVoucher set redeems the "voucher" extra after 700 ms on the main thread.
        // If no product is selected by then, the progress dialog closes and nothing is redeemed.
        boolean isFromVoucher = getActivity().getIntent().getBooleanExtra("isVoucher", false);
        if (isFromVoucher) {
            try {
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage("Validasi kode promo");
                dialog.setCancelable(false);
                dialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ProductItem selectedProduct = getSelectedProduct();
                        if (selectedProduct == null) {
                            dialog.dismiss();
                            return;
                        }
                        String productCode = selectedProduct.getKodeTransaksi();
                        String productName = selectedProduct.getKodeTransaksi();
                        dialog.dismiss();
                        voucherLayout.setVisibility(View.VISIBLE);
                        String kode = getActivity().getIntent().getStringExtra("voucher");
                        new VoucherDialog().redeemVoucher(getActivity(), productCode, kode);
                    }
                }, 700);
            } catch (Exception e) {
                voucherLayout.setVisibility(View.VISIBLE);
            }
        }
        // No saved PIN turns the PIN-entry status on. A saved PIN with that status off prefills
        // and locks the field. Otherwise the field is cleared and the switch is checked; this
        // happens before its listener is attached, so it does not fire.
        try {
            if (session.getEnip() == null) {
                session.setEnipStatus(true);
            }
            if (!session.isEnipAplikasi() && session.getEnip() != null) {
                pinText.setEnabled(false);
                pinText.setFocusable(false);
                pinText.setText(session.getEnip());
                pinText.setVisibility(View.VISIBLE);
            } else {
                pinText.setText("");
                pinText.setVisibility(View.VISIBLE);
                rememberMe.setChecked(true);
            }
        } catch (Exception e) {
            pinText.setText("");
            pinText.setVisibility(View.VISIBLE);
            rememberMe.setChecked(true);
        }
        rememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private void showMessage(String text) {
                android.app.AlertDialog.Builder dlg = new android.app.AlertDialog.Builder(getActivity());
                String message = text.equalsIgnoreCase("on") ? getResources().getString(StringIds.pinSaved) : getResources().getString(StringIds.pinTooShort);
                dlg.setMessage(message);
                dlg.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        dialog.dismiss();
                    }
                });
                dlg.setCancelable(true);
                dlg.show();
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Needs more than two PIN characters. Checking unlocks the field and erases the
                // saved PIN; unchecking locks it and saves the current text. Too short a PIN shows
                // a message and forces the switch back to checked.
                if (pinText.getText().toString().length() > 2) {
                    if (isChecked) {
                        pinText.setClickable(true);
                        pinText.setFocusableInTouchMode(true);
                        pinText.setEnabled(true);
                        pinText.setFocusable(true);
                        pinText.setVisibility(View.VISIBLE);
                        pinText.setText("");
                        session.setEnipStatus(true);
                        session.saveEnip("");
                        rememberMe.setEnabled(true);
                    } else {
                        pinText.setEnabled(false);
                        pinText.setFocusable(false);
                        showMessage("on");
                        pinText.setVisibility(View.VISIBLE);
                        session.setEnipStatus(false);
                        session.saveEnip(pinText.getText().toString());
                        pinText.setText(pinText.getText().toString());
                    }
                } else {
                    showMessage("gagal");
                    rememberMe.setChecked(true);
                }
            }
        });
        scanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning runs in the custom capture activity with the beep turned off.
                ScanOptions options = new ScanOptions().setBeepEnabled(false).setCaptureActivity(CustomScannerActivity.class);
                scanLauncher.launch(options);
            }
        });
        scanIcon.setVisibility(View.VISIBLE);
        // The debt view labels itself through the input title, uses the fixed name
        // "tagihanlistrik", and binds to the destination field and this layout.
        hutangManager = new DebtPaymentView();
        hutangManager.setLabelView(titleText);
        menuCode = "tagihanlistrik";
        hutangManager.setCustomerName("tagihanlistrik");
        hutangManager.bind(getActivity(), inputTujuan, view, null);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Clears the static debt cache that openValidation reads, ignoring failures, and drops the
     * voucher views that the async result writes to.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            hutangManager.clearDebtCache();
        } catch (Exception e) {
        }
        voucherView = null;
        voucherInfo = null;
    }

    /**
     * Rebuilds the spinner adapter over the same product list and restores the last selection,
     * preferring the position seen in onItemSelected.
     */
    @Override
    public void onResume() {
        super.onResume();
        View viewSpn = getView();
        if (viewSpn != null) {
            Spinner spinner = viewSpn.findViewById(ResourceIds.productSpinner);
            if (spinner != null) {
                int restorePos = selectedSpinnerPos >= 0 ? selectedSpinnerPos : spinner.getSelectedItemPosition();
                productAdapter = new HistoryAdapter(getActivity(), products);
                spinner.setAdapter(productAdapter);
                spinner.setSelection(restorePos);
            }
        }
    }

    /**
     * Holds the voucher entry dialog for one instance: showVoucherDialog sets the builder and
     * dialog, and a request made through this instance dismisses the dialog when its result
     * arrives.
     */
    private class VoucherDialog {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;

        /**
         * Validates a voucher off the main thread, with a non-cancellable progress dialog shown
         * for the whole call.
         */
        private void requestVoucher(final Activity activity, final String kode, final String kodeProduk, final String tujuan) {
            final ProgressDialog pgVoucher = new ProgressDialog(activity);
            class VoucherAsynk extends AsyncTask<String, String, String> {
                @Override
                protected void onPreExecute() {
                    pgVoucher.setMessage("Validasi kode promo");
                    pgVoucher.setCancelable(false);
                    pgVoucher.show();
                }

                /**
                 * Sends the voucher code, product code, destination, the session value under "a"
                 * and the check-voucher action through ApiClient2, and returns its raw response.
                 */
                protected String sendVoucher(String... values) {
                    String kode = values[0];
                    String kodeProduk = values[1];
                    String tujuan = values[2];
                    UserSessionHelper session = new UserSessionHelper(activity);
                    String acuan = session.getAcUpper();
                    HashMap passData = new HashMap();
                    passData.put("a", acuan);
                    passData.put("kodeVoucher", kode);
                    passData.put("kodeProduk", kodeProduk);
                    passData.put("tujuan", tujuan);
                    passData.put("aksi", AppConstants.cekVoucher);
                    return new ApiClient2().request(passData, activity);
                }

                @Override
                protected String doInBackground(String... strings) {
                    return sendVoucher(strings);
                }

                @Override
                protected void onPostExecute(String result) {
                    onVoucherResult(result);
                }

                /**
                 * Expects a JSON array of objects with "status" and "pesan". A status containing
                 * "true" applies the code, shows the message, sets useVoucher and turns the icon
                 * and background to the valid style. Any other status sets the invalid style and
                 * shows the message. A parse failure shows a generic error.
                 */
                protected void onVoucherResult(String result) {
                    super.onPostExecute(result);
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String status = json.getString("status");
                            String pesan = json.getString("pesan");
                            if (status.toLowerCase().contains("true")) {
                                voucherView.setText(kode);
                                voucherInfo.setText(pesan);
                                voucherInfo.setVisibility(View.VISIBLE);
                                useVoucher = true;
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucherValid), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, DrawableRes.voucherValid));
                            } else {
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucherInvalid), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, DrawableRes.voucherInvalid));
                                Dialog errorDialog = new InfoDialog(activity, pesan, "Laporan");
                                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                errorDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        Dialog errorDialog = new InfoDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                    }
                    pgVoucher.dismiss();
                    // A redeem call runs on a new instance that never built the entry dialog, so
                    // only an instance opened by showVoucherDialog closes its dialog here.
                    if (dialogBuilder != null) {
                        dialog.dismiss();
                    }
                }
            }

            new VoucherAsynk().execute(kode, kodeProduk, tujuan);
        }

        /**
         * Both the apply button and the keyboard's Done action submit a non-empty code. Done is
         * consumed even when the code is empty, and other editor actions are left to the default
         * handling.
         */
        private void showVoucherDialog(final Activity activity, final String tujuan, final String kodeProduk) {
            dialogBuilder = new AlertDialog.Builder(activity, StyleIds.voucherDialogTheme);
            View dialogView = getLayoutInflater().inflate(LayoutIds.voucherDialog, null);
            final EditText kodeVoucherView = dialogView.findViewById(ResourceIds.voucherCode);
            final Button gunakanBtn = dialogView.findViewById(ResourceIds.applyButton);
            dialogBuilder.setView(dialogView);
            dialog = dialogBuilder.show();
            ImageView close = dialogView.findViewById(ResourceIds.closeButton);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            gunakanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String kode_voucher = kodeVoucherView.getText().toString();
                    if (kode_voucher.length() > 0) {
                        requestVoucher(activity, kode_voucher, kodeProduk, tujuan);
                    }
                }
            });
            kodeVoucherView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String kode_voucher = kodeVoucherView.getText().toString();
                        if (kode_voucher.length() > 0) {
                            requestVoucher(activity, kode_voucher, kodeProduk, tujuan);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Redeeming a code from an intent sends an empty destination.
         */
        private void redeemVoucher(final Activity activity, final String kodeProduk, final String kode_voucher) {
            requestVoucher(activity, kode_voucher, kodeProduk, "");
        }
    }
}
