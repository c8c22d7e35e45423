/*
 * Runs a payment screen for the TENAGAKERJA operator. It loads a cached product menu, lets the
 * user pick a product and enter a target number and PIN, then builds a dot-separated request
 * string and hands it to ValidasiTransaksi or to a scheduling screen. onCreateView wires every
 * button, and each handler starts with getSelectedProduct, which reads the index that
 * onItemSelected stored in the spinner tag. The handlers share requestParams, paymentJson and the
 * static voucherUsed flag. The payment method sheet, the voucher validation task and
 * openTransactionValidation also read or write these. The inner VoucherDialog checks promo codes
 * on a background AsyncTask and recolours the voucher views with the answer.
 */
package app.bpjs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.menu_schedule.aksiShedule;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.JsonHelper;
import com.jalravo.utils.ListViewHeightUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.ProductItem;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;

import app.dialog.ErrorDialog;
import app.dialog.SaveFavoriteDialog;

import suggestion.SuggestionAdapter;
import app.order.LocalStore;
import app.order.OrderHolder;
import app.history2.HistoryAdapter;
import app.network.ApiClient2;
import app.listener.PaymentMethodListener;
import app.payment2.PaymentMethodSheet;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;
import app.resources2.StyleIds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BpjsTenagakerjaFragment extends Fragment implements AdapterView.OnItemSelectedListener, PaymentMethodListener {
    /**
     * ProductItem entries for the spinner, filled only from the TENAGAKERJA entry's detail array;
     * a spinner position is used directly as an index into this list.
     */
    ArrayList products = new ArrayList();
    ArrayList favorites = new ArrayList();
    /**
     * Turned off by a suggestion click so that the setText it triggers does not reopen the
     * suggestion list; onTextChanged turns it back on after every change.
     */
    boolean filterEnabled = true;
    LocalStore requestHelper;
    OrderHolder requestFactory;
    MessageTemplate formatHelper;
    /**
     * Request template taken from the menu JSON; parseProducts overwrites it for each entry it
     * visits, so it ends up holding the value of the last entry read before the loop stops.
     */
    String formatTrx;
    String menuType;
    TextView spinTitleView;
    TextView hintTitleView;
    HistoryAdapter operatorAdapter;
    DebtPaymentView debtManager;
    Spinner operatorSpinner;
    EditText numberInput;
    TextView infoText;
    LinearLayout infoLayout;
    TextView paymentName;
    ImageView paymentImage;
    ImageView voucherIcon;
    TextView voucherCodeView;
    TextView voucherMessageView;
    RelativeLayout voucherLayout;
    CardView suggestionCard;
    Button payButton;
    RelativeLayout loadingLayout;
    TextView loadingText;
    /**
     * Set from the "isSrotcut" intent extra; when true, the target number and product code come
     * from intent extras instead of the suggestion list.
     */
    boolean isShortcut = false;
    String shortcutCode;
    String shortcutOperator;
    String shortcutTarget;
    /**
     * JSON of the chosen payment method, set by onMethodSelected and cleared by onBannerClick;
     * while it is null and method selection is enabled, the pay button opens the method sheet
     * instead of paying.
     */
    String paymentJson;
    String homeMenu;
    String menuJson;
    UserSessionHelper prefs;
    String title;
    String groupMenu = null;
    /**
     * Spinner position to select on start: the index of the product whose code matches
     * shortcutCode, or 0 when there is no shortcut or no match.
     */
    int selectedIndex = 0;
    private ProgressDialog progressDialog;
    /**
     * Recomputed by getSelectedProduct from the product status; when true,
     * openTransactionValidation shows an error instead of starting the transaction.
     */
    boolean isGangguan = false;
    /**
     * One map reused by the pay and check buttons, the payment method sheet and the validation
     * intent; each click overwrites the keys it sets, and other keys, such as the payment code,
     * stay from earlier calls.
     */
    HashMap requestParams = new HashMap();
    /**
     * Last position reported by onItemSelected, or -1 before any selection; onResume prefers it
     * over selectedIndex when it restores the spinner.
     */
    private int lastSelectedIndex = -1;
    /**
     * Static, so it is shared by every instance of this fragment; set by a successful voucher
     * check, and it decides whether "#" and the voucher code are added to the pay request.
     */
    static boolean voucherUsed;
    Button checkButton;
    DatabaseHelper transactionStore;


    /**
     * Builds the whole screen. It looks up views, reads intent extras, parses the cached menu into
     * products, and attaches listeners to the spinner, the number field, the buttons and the PIN
     * switch. The view lookups must come before parseProducts, because parsing writes hints and
     * info text into numberInput, infoText, infoLayout, hintTitleView and spinTitleView. The debt
     * view is created last, and getSelectedProduct and onItemSelected both call into it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_bpjs_tenagakerja, container, false);
        super.onCreate(savedInstanceState);
        prefs = new UserSessionHelper(getActivity());
        transactionStore = new DatabaseHelper(getActivity());
        loadingLayout = rootView.findViewById(ResourceIds.loading_layout);
        loadingText = rootView.findViewById(ResourceIds.loading_text);
        LinearLayout scheduleButton = rootView.findViewById(ResourceIds.schedule_button);
        LinearLayout infoButton = rootView.findViewById(ResourceIds.favorite_button);
        EditText pinInput = rootView.findViewById(ResourceIds.pin_input);
        numberInput = rootView.findViewById(ResourceIds.number_input);
        payButton = rootView.findViewById(ResourceIds.pay_button);
        operatorSpinner = rootView.findViewById(ResourceIds.product_spinner);
        infoLayout = rootView.findViewById(ResourceIds.info_layout);
        infoText = rootView.findViewById(ResourceIds.info_text);
        voucherLayout = rootView.findViewById(ResourceIds.voucher_layout);
        voucherIcon = rootView.findViewById(ResourceIds.voucher_icon);
        spinTitleView = rootView.findViewById(ResourceIds.spin_title);
        hintTitleView = rootView.findViewById(ResourceIds.hint_title);
        checkButton = rootView.findViewById(ResourceIds.check_button);
        createHelpers();
        if (getActivity() != null) {
            homeMenu = getActivity().getIntent().getStringExtra("homeMenu");
            title = getActivity().getIntent().getStringExtra("judul");
            // A missing extra counts as false, so the screen then uses the stored suggestions
            // instead of shortcut values.
            isShortcut = getActivity().getIntent().getBooleanExtra("isSrotcut", false);
            if (isShortcut) {
                shortcutOperator = getActivity().getIntent().getStringExtra("operator");
                // Code and target extras are read only when the operator extra matches,
                // case-insensitively; otherwise they stay null and the shortcut only preselects
                // index 0.
                if (shortcutOperator != null && shortcutOperator.equalsIgnoreCase("TENAGAKERJA")) {
                    shortcutCode = getActivity().getIntent().getStringExtra("kode");
                    shortcutTarget = getActivity().getIntent().getStringExtra("tujuan");
                }
            }
        }
        // The menu JSON is read from a cache file named after the "judul" extra, so the screen
        // shows products only if that file was written earlier.
        menuJson = CacheFiles.readFile(getContext(), title);
        products = parseProducts(menuJson);
        // The adapter is attached only when at least one product was parsed; an empty menu leaves
        // the spinner without an adapter, so getSelectedProduct keeps returning null.
        if (products.size() > 0) {
            operatorAdapter = new HistoryAdapter(getActivity(), products);
            operatorSpinner.setAdapter(operatorAdapter);
        }
        // With zero or one product there is nothing to choose, so the spinner is locked.
        if (products.size() < 2) operatorSpinner.setEnabled(false);
        operatorSpinner.setOnItemSelectedListener(this);
        if (isShortcut) {
            if (shortcutTarget != null) {
                numberInput.setText(shortcutTarget);
                numberInput.setSelection(numberInput.getText().toString().length());
            }
            // Selects the product found for shortcutCode during parsing; onItemSelected then
            // stores it in the tag that the buttons read.
            operatorSpinner.setSelection(selectedIndex);
        } else {
            // Suggestions are loaded using the activity title as the key; the same title is used
            // when logTransaction stores new entries.
            favorites = transactionStore.getSuggestions(getActivity().getTitle().toString());
            ListView suggestionList = rootView.findViewById(ResourceIds.suggestion_list);
            suggestionCard = rootView.findViewById(ResourceIds.suggestion_card);
            SuggestionAdapter adapter = new SuggestionAdapter(getActivity(), favorites);
            suggestionList.setAdapter(adapter);
            numberInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence cs, int start, int before, int count) {
                    try {
                        if (filterEnabled) {
                            // Suggestions are filtered only from four characters on; shorter text
                            // hides the list and its card.
                            if (cs.toString().length() >= 4) {
                                adapter.getFilter().filter(cs.toString());
                                adapter.getFilter().filter(cs.toString(), new Filter.FilterListener() {
                                    public void onFilterComplete(int count) {
                                        if (count > 0) {
                                            suggestionList.setVisibility(View.VISIBLE);
                                            suggestionCard.setVisibility(View.VISIBLE);
                                            try {
                                                // Resizes the list to fit the count of matches, so
                                                // the card grows with the filtered result instead of
                                                // scrolling inside the page.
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
                        // Runs after every change, so turning the flag off only skips the single
                        // change caused by a suggestion click.
                        filterEnabled = true;
                    } catch (Exception e) {
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
            suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    try {
                        // Disables filtering before setText, because setText fires onTextChanged
                        // and would otherwise filter again and show the list that is being closed.
                        filterEnabled = false;
                        TextView tvId = view.findViewById(ResourceIds.text_suggestion_number);
                        numberInput.setText(tvId.getText());
                        numberInput.setSelection(tvId.getText().length());
                        suggestionList.setVisibility(View.GONE);
                        suggestionCard.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }
        LinearLayout paySection = rootView.findViewById(ResourceIds.payment_section);
        RelativeLayout payMethodButton = rootView.findViewById(ResourceIds.payment_method_button);
        paymentImage = rootView.findViewById(ResourceIds.payment_image);
        paymentName = rootView.findViewById(ResourceIds.payment_name);
        // When the user may choose a payment method, the stored choice is applied at once through
        // onMethodSelected, so paymentJson is set unless the stored JSON is null.
        if (prefs.isPilihMetodePembayaran()) {
            onMethodSelected(prefs.getMetodePembayaranJson());
            paySection.setVisibility(View.VISIBLE);

            payMethodButton.setOnClickListener(v -> {
// kode saat klik metode pembayaran
                onBannerClick(v);
            });
        } else {
            paySection.setVisibility(View.GONE);
        }
        // Pay flow: it fills the template helper, chooses either the template message or
        // "code.target" with spaces removed, and fills requestParams. It then opens the payment
        // sheet, shows a missing-field error, or starts validation and logs the request. For
        // example, code "BPJSTK", target "1234 5678" and PIN "123456" give
        // "BPJSTK.12345678.123456", followed by "#PROMO" when voucherUsed is true and the voucher
        // field holds PROMO.
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProductItem productItem = getSelectedProduct();
                if (productItem != null) {
                    String productCode = productItem.getKodeTransaksi();
                    String productPrice = productItem.getHarga();
                    // A product whose transaction code is empty makes the click do nothing, with
                    // no error dialog.
                    if (productCode.length() > 0) {
                        String pin = pinInput.getText().toString();
                        String target = numberInput.getText().toString();
                        String voucherCode = voucherCodeView.getText().toString();
                        String trimmedCode = productCode.trim();
                        requestHelper.fill(requestFactory, formatTrx, target, trimmedCode);
                        formatHelper = requestFactory.getTemplate();
                        // When the template reports that formatTrx was filled, the template's full
                        // message replaces the plain "code.target" string.
                        boolean aliasMode = formatHelper.isFilled(formatTrx);
                        String format = (trimmedCode + "." + target).replace(" ", "").trim();
                        if (aliasMode) {
                            format = formatHelper.getFullMessage();
                        }
                        requestParams.put("pin", pin);
                        requestParams.put("tujuan", target);
                        requestParams.put("kode_produk", productCode);
                        // Takes the operator from the shortcut extras; outside shortcut mode this
                        // field is null.
                        requestParams.put("nama_produk", shortcutOperator);
                        requestParams.put("total_harga", String.valueOf(productPrice));
                        // The payment method check comes before the field checks, so the sheet
                        // opens even when the PIN or target is still empty.
                        if (paymentJson == null && prefs.isPilihMetodePembayaran()) {
                            showPinBottomSheet();
                        } else if (trimmedCode.length() <= 0 || target.length() <= 0 || pin.length() <= 0) {
                            // An empty PIN gets its own message; an empty code or target with a
                            // PIN present gets the generic one.
                            if (pin.length() < 1) {
                                Dialog dialog = new ErrorDialog(getActivity(), "Masukkan pin transaksi anda", "Upss");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            } else {
                                Dialog dialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        } else {
                            if (voucherUsed)
                                openTransactionValidation(format + "." + pin + "#" + voucherCode, productCode, true, false);
                            else openTransactionValidation(format + "." + pin, productCode, true, false);
                            logTransaction(format, target, "Pembayaran BPJS Tenagakerja", "!favorit, proses");
                        }
                    }
                }
            }
        });
        // Check flow: uses the product's check code, posts "CEK" with a zero price, and puts a
        // sequence number before the format. For example, if countTransactions finds 2 stored rows
        // for "CEKCODE.123", countTrx is 3 and the request becomes "3.CEKCODE.123" plus "." and
        // the PIN. Unlike pay, it never opens the payment method sheet.
        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProductItem productItem = getSelectedProduct();
                if (productItem != null) {
                    String productCode = productItem.getKodeCek();
                    if (productCode.length() > 0) {
                        String pin = pinInput.getText().toString();
                        String target = numberInput.getText().toString();
                        String trimmedCode = productCode.trim();
                        requestParams.put("tujuan", target);
                        requestParams.put("kode_produk", trimmedCode);
                        requestParams.put("nama_produk", "CEK");
                        requestParams.put("total_harga", "0");
                        requestHelper.fill(requestFactory, formatTrx, target, trimmedCode);
                        formatHelper = requestFactory.getTemplate();
                        boolean aliasMode = formatHelper.isFilled(formatTrx);
                        String format = (trimmedCode + "." + target).replace(" ", "").trim();
                        if (aliasMode) {
                            format = formatHelper.getFullMessage();
                        }
                        // countTransactions returns 0 when the store throws, so the first check of
                        // a format is numbered 1.
                        int countTrx = countTransactions(format) + 1;
                        String numberedFormat = countTrx > 0 ? countTrx + "." + format : format;
                        if (trimmedCode.length() <= 0 || target.length() <= 0 || pin.length() <= 0) {
                            Dialog dialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            // keepVoucher is true here, so a check does not reset the voucher flag
                            // that a later payment may still use.
                            openTransactionValidation(numberedFormat + "." + pin, productCode, false, true);
                            logTransaction(format, target, "Cek BPJS Tenagakerja", "!favorit, proses");
                        }
                    }
                }
            }
        });
        // Builds the request without a PIN, as "code.target." or the template's no-PIN message,
        // and offers it for saving as a favorite; only the target and code are required.
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProductItem productItem = getSelectedProduct();
                if (productItem != null) {
                    String productCode = productItem.getKodeTransaksi();
                    if (productCode.length() > 0) {
                        String target = numberInput.getText().toString();
                        productCode = productCode.trim();
                        requestHelper.fill(requestFactory, formatTrx, target, productCode);
                        formatHelper = requestFactory.getTemplate();
                        boolean aliasMode = formatHelper.isFilled(formatTrx);
                        // The trailing dot is kept so the saved format ends where a PIN would
                        // later be added.
                        String format = (productCode + "." + target + ".").replace(" ", "").trim();
                        if (aliasMode) {
                            format = formatHelper.getNoPinMessage();
                        }
                        if (productCode.length() <= 0 || target.length() <= 0) {
                            Dialog dialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            showBpjsDialog(format.trim(), productCode, target);
                        }
                    }
                }
            }
        });
        // Builds a PIN-free request for scheduling, with a literal "[pin]" slot in the plain form,
        // and hands it to the schedule screen with the operator name.
        scheduleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProductItem productItem = getSelectedProduct();
                if (productItem != null) {
                    String productCode = productItem.getKodeTransaksi();
                    if (productCode.length() > 0) {
                        String productName = shortcutOperator;
                        String target = numberInput.getText().toString();
                        productCode = productCode.trim();
                        requestHelper.fill(requestFactory, formatTrx, target, productCode);
                        formatHelper = requestFactory.getTemplate();
                        boolean aliasMode = formatHelper.isFilled(formatTrx);
                        String format = (productCode + "." + target + ".[pin]").replace(" ", "").trim();
                        if (aliasMode) {
                            format = formatHelper.getNoPinMessage();
                        }
                        if (productCode.length() <= 0 || target.length() <= 0) {
                            Dialog dialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            Intent intent = new Intent(getActivity(), aksiShedule.class);
                            intent.putExtra("format", format);
                            intent.putExtra("namaProduk", productName);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        SwitchCompat pinSwitch = rootView.findViewById(ResourceIds.pin_switch);
        voucherCodeView = rootView.findViewById(ResourceIds.voucher_code);
        voucherMessageView = rootView.findViewById(ResourceIds.voucher_message);
        RelativeLayout voucherButton = rootView.findViewById(ResourceIds.voucher_button);
        // Opens the voucher input only after a product is selected and a target is entered,
        // because the voucher check sends both to the server.
        voucherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String target = numberInput.getText().toString();
                ProductItem productItem = getSelectedProduct();
                if (productItem != null) {
                    String productCode = productItem.getKodeTransaksi();
                    if (target.length() <= 0 || productCode.length() <= 0) {
                        Dialog dialog = new ErrorDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    } else {
                        VoucherDialog voucherDialog = new VoucherDialog();
                        voucherDialog.showVoucherInput(getActivity(), target, productCode);
                    }
                }
            }
        });
        if (prefs.isHidenVoucher()) {
            voucherButton.setVisibility(View.GONE);
        } else {
            voucherButton.setVisibility(View.VISIBLE);
        }
        // A voucher passed in the intent is checked automatically after a 700 ms delay.
        // getSelectedProduct returns null until onItemSelected has stored the spinner tag, and in
        // that case nothing is applied.
        if (getActivity().getIntent().getBooleanExtra("isVoucher", false)) {
            try {
                ProgressDialog voucherProgress = new ProgressDialog(getActivity());
                voucherProgress.setMessage("Validasi kode promo");
                voucherProgress.setCancelable(false);
                voucherProgress.show();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        voucherProgress.dismiss();
                        ProductItem productItem = getSelectedProduct();
                        if (productItem != null) {
                            String productCode = productItem.getKodeTransaksi();
                            productItem.getHarga();
                            if (productCode.length() > 0) {
                                voucherButton.setVisibility(View.VISIBLE);
                                // applyVoucher sends an empty target, so this automatic check
                                // never includes the number field.
                                String voucher = getActivity().getIntent().getStringExtra("voucher");
                                VoucherDialog voucherDialog = new VoucherDialog();
                                voucherDialog.applyVoucher(getActivity(), productCode, voucher);
                            }
                        }
                    }
                }, 700);
            } catch (Exception e) {
                voucherButton.setVisibility(View.VISIBLE);
            }
        }
        try {
// kode untuk autoPin
            if (prefs.getEnip() == null) {
                prefs.setEnipStatus(true);
            }
            // Manual mode shows an empty, editable field with the switch on. Auto mode locks the
            // field and pre-fills the stored PIN, so the pay and check buttons read it unchanged.
            if (prefs.isEnipAplikasi() || prefs.getEnip() == null) {
                pinInput.setText("");
                pinInput.setVisibility(View.VISIBLE);
                // The switch is set before its listener is attached further down, so this startup
                // change does not run the save or clear logic.
                pinSwitch.setChecked(true);
            } else {
                pinInput.setEnabled(false);
                pinInput.setFocusable(false);
                pinInput.setText(prefs.getEnip());
                pinInput.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            pinInput.setText("");
            pinInput.setVisibility(View.VISIBLE);
            pinSwitch.setChecked(true);
        }
        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private void showHint(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (status.equalsIgnoreCase("on")) {
                    builder.setMessage(getResources().getString(StringIds.auto_pin_on));
                } else {
                    builder.setMessage(getResources().getString(StringIds.auto_pin_failed));
                }
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change is accepted only when the field holds more than two characters;
                // otherwise the failure hint is shown and the switch is put back on.
                if (pinInput.getText().toString().length() > 2) {
                    // Switching on clears the stored PIN and reopens the field for typing;
                    // switching off locks the field and saves the typed PIN for later screens.
                    if (isChecked) {
                        pinInput.setClickable(true);
                        pinInput.setFocusableInTouchMode(true);
                        pinInput.setEnabled(true);
                        pinInput.setFocusable(true);
                        pinInput.setVisibility(View.VISIBLE);
                        pinInput.setText("");
                        prefs.setEnipStatus(true);
                        prefs.saveEnip("");
                        pinSwitch.setEnabled(true);
                    } else {
                        pinInput.setEnabled(false);
                        pinInput.setFocusable(false);
                        showHint("on");
                        pinInput.setVisibility(View.VISIBLE);
                        prefs.setEnipStatus(false);
                        prefs.saveEnip(pinInput.getText().toString());
                        pinInput.setText(pinInput.getText().toString());
                    }
                } else {
                    showHint("gagal");
                    pinSwitch.setChecked(true);
                }
            }
        });
        // The debt view reads numberInput and shows its label in hintTitleView; getSelectedProduct
        // and onItemSelected pass it the current transaction code.
        debtManager = new DebtPaymentView();
        debtManager.setLabelView(hintTitleView);
        menuType = "bpjstenagakerja";
        debtManager.setCustomerName("bpjstenagakerja");
        debtManager.bind(getActivity(), numberInput, rootView, null);
        return rootView;
    }

    /**
     * The sheet cannot be cancelled and receives the shared requestParams and this fragment as its
     * PaymentMethodListener.
     */
    private void showPinBottomSheet() {
        DialogFragment sheetView = new PaymentMethodSheet(requestParams, this);
        sheetView.setCancelable(false);
        sheetView.show(getActivity().getSupportFragmentManager(), "bottomSheatGlobal");
    }

    @Override
    public void onMethodSelected(String bank) {
        if (bank != null) {
            Gson gson = new Gson();
            paymentJson = bank;
            DataMetodePembayaran item = gson.fromJson(bank, DataMetodePembayaran.class);
            String codePembayaran = item.getKode();
            String urlPembayaran = item.getImg();
            String namaPembayaran = item.getNama();
            item.getKeterangan();
            paymentName.setText(namaPembayaran);
            requestParams.put("kode_pembyaran", codePembayaran);
            com.bumptech.glide.Glide.with(this).load(urlPembayaran).into(paymentImage);
        }
    }

    /**
     * Clears the chosen method and replays the pay click, so the pay handler takes its sheet
     * branch and the user can pick again. It runs only when a product with a non-empty code is
     * selected.
     */
    private void onBannerClick(View view) {
        ProductItem productItem = getSelectedProduct();
        if (productItem != null) {
            String productCode = productItem.getKodeTransaksi();
            if (productCode.length() > 0) {
                paymentJson = null;
                payButton.callOnClick();
            }
        }
    }

    /**
     * Wraps the store's count so that any exception gives 0 instead of breaking the check button.
     */
    private int countTransactions(String format) {
        int jumlahTransaksi = 0;
        try {
            jumlahTransaksi = transactionStore.countTransactions(format);
        } catch (Exception e) {
        }
        return jumlahTransaksi;
    }

    /**
     * Turns the spinner tag into a product, or returns null when no selection has been stored. It
     * also updates related state: it passes the code to the debt view, resets the number keyboard
     * to digits, switches to text input when the code contains "maf" in any case, and sets
     * isGangguan from a "gangguan" status.
     */
    private ProductItem getSelectedProduct() {
        Object tag = operatorSpinner.getTag();
        if (tag != null) {
            int i = Integer.parseInt(tag.toString());
            String productCode = ((ProductItem) products.get(i)).getKodeTransaksi();
            String keterangan = ((ProductItem) products.get(i)).getStatus();
            debtManager.setTransactionCode(productCode);
            numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (productCode.toLowerCase().contains("maf")) {
                numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            isGangguan = keterangan.equalsIgnoreCase("gangguan") ? true : false;
            return (ProductItem) products.get(i);
        }
        return null;
    }

    /**
     * Safe to call repeatedly; the field is nulled after dismissing so a second call does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void createHelpers() {
        requestHelper = new LocalStore();
        requestFactory = new OrderHolder();
    }

    /**
     * Starts ValidasiTransaksi with requestParams, the payment JSON, a debt flag, the product code
     * and the request string, unless the product is marked as disrupted. The debt flag is "1" only
     * when a debt cache exists, its "pelanggan" map has an idPelanggan and the debt view is
     * checked.
     */
    private void openTransactionValidation(String format, String productCode, boolean movePage, boolean keepVoucher) {
        Intent intent = new Intent(getContext(), ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", requestParams);
        intent.putExtra("data_metode_pembayaran", paymentJson);
        try {
// hutangPelanggan
            if (DebtPaymentView.debtCache == null) {
                intent.putExtra("hutang_status", "0");
            } else {
                if (((HashMap) DebtPaymentView.debtCache.get("pelanggan")).get("idPelanggan") != null && debtManager.checked) {
                    intent.putExtra("hutang_status", "1");
                } else {
                    intent.putExtra("hutang_status", "0");
                }
            }
            intent.putExtra("kodetrx", productCode);
        } catch (Exception e) {
            intent.putExtra("hutang_status", "0");
        }
// endPelangganHutang
        if (isGangguan) {
            Dialog dialog = new ErrorDialog(getActivity(), getString(StringIds.product_disrupted), "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            // When keepVoucher is false, the static flag is cleared before it is written, so the
            // pay button sends gunakanVoucher as false and later payments start without the flag.
            // The voucher code the caller already added to the request string is kept.
            if (!keepVoucher) voucherUsed = false;
            intent.putExtra("formats", format.trim());
            intent.putExtra("pindahHalaman", movePage);
            intent.putExtra("gunakanVoucher", voucherUsed);
            startActivity(intent);
        }
    }

    /**
     * Stores the request under the activity title with the current date, the same key used to load
     * suggestions, so logged targets show up later as suggestions.
     */
    private void logTransaction(String format, String target, String description, String status) {
        String tanggal = DateUtils.formatDateSpaced();
        transactionStore.insertTransaction(getActivity().getTitle().toString(), format, target, description, tanggal, "", description + " " + shortcutOperator, groupMenu, status);
    }

    private void showBpjsDialog(String format, String productCode, String target) {
        Dialog dialog = new SaveFavoriteDialog(getActivity(), null, format, productCode, "Tenagakerja", target, "BPJS");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Reads "groupMenu" and walks "data" until the first entry whose operator is TENAGAKERJA,
     * ignoring case. Every entry visited on the way updates formatTrx, the input hints and the
     * info text. Only that entry's "detail" items become products. Any missing key or bad JSON
     * stops parsing, and the list keeps the items built up to that point. A missing groupMenu
     * therefore yields an empty list.
     */
    public ArrayList parseProducts(String json) {
        ArrayList items = new ArrayList();
        try {
            JSONObject json_obj = new JSONObject(json);
            JSONArray productArray = json_obj.getJSONArray("data");
            groupMenu = json_obj.getString("groupMenu");
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject entry = productArray.getJSONObject(i);
                String data_operator = entry.getString("operator");
                String data_keterangan = entry.getString("keterangan");
                String textField = entry.getString("textField");
                formatTrx = JsonHelper.getJsonString("formatTrx", entry);
                applyInputHints(textField);
                // The keyword "kosong" hides the info box; any other text is rendered as HTML
                // inside it.
                if (data_keterangan.equalsIgnoreCase("kosong")) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    infoText.setText(Html.fromHtml(data_keterangan));
                }
                if (data_operator.equalsIgnoreCase("TENAGAKERJA")) {
                    JSONArray productsItems = entry.getJSONArray("detail");
                    for (int f = 0; f < productsItems.length(); f++) {
                        JSONObject product = productsItems.getJSONObject(f);
                        String cek = product.getString("kodeCek");
                        String kode = product.getString("kodeTransaksi");
                        String nama = product.getString("nama");
                        String fee = product.getString("fee");
                        String harga = product.getString("harga");
                        String poin = product.getString("poin");
                        String operator = product.getString("kode_operator");
                        String status = product.getString("status");
                        ProductItem item = new ProductItem();
                        item.setPoin(poin);
                        item.setHarga(harga);
                        item.setKomisi(fee);
                        item.setNominal(nama);
                        item.setImage(operator);
                        item.setKodeTransaksi(kode);
                        item.setKodeCek(cek);
                        item.setStatus(status);
                        items.add(item);
                        if (isShortcut) {
// kode shortcut
                            if (kode.equalsIgnoreCase(shortcutCode)) {
                                // Stores the position inside the detail array, which matches the
                                // spinner position because only this array's items are added.
                                selectedIndex = f;
                            }
                        }
                    }
                    // Stops at the first matching operator, so a later entry for the same operator
                    // is never read.
                    break;
                }
            }
        } catch (Exception e) {
        }
        dismissProgress();
        return items;
    }

    /**
     * The shown text always comes from the server_slow string resource.
     */
    public void setLoadingVisible(String message, boolean isVisible) {
        if (isVisible) {
            loadingText.setText(getResources().getString(StringIds.server_slow));
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads hint title, hint, keyboard type and spinner title from a nested JSON string. "number"
     * and "numberPhone" pick digit and phone keyboards, and anything else gives a text keyboard. A
     * missing key stops at that point, so values set before it stay applied.
     */
    private void applyInputHints(String json) {
        if (json != null) {
            try {
                JSONObject inputConfig = new JSONObject(json);
                inputConfig.getString("tipe");
                String hintTitle = inputConfig.getString("hintTitle");
                String hint = inputConfig.getString("hint");
                String keyboard = inputConfig.getString("keyboard");
                String spinTitle = inputConfig.getString("spinTitle");
                hintTitleView.setText(hintTitle);
                numberInput.setHint(hint);
                if (keyboard.equalsIgnoreCase("number")) {
                    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (keyboard.equalsIgnoreCase("numberPhone")) {
                    numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                spinTitleView.setText(spinTitle);
            } catch (Exception e) {
                String message = e.getMessage() + "*";
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // The debt cache is static on DebtPaymentView, so it is cleared here to keep one
            // screen's customer from carrying over to the next.
            debtManager.clearDebtCache();
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == ResourceIds.product_spinner) {
            isGangguan = false;
            // A null view, which the spinner can report, leaves the tag and lastSelectedIndex
            // unchanged.
            if (view != null) {
                View viewByPosition = view.getRootView();
                if (viewByPosition != null) {
                    lastSelectedIndex = position;
                    operatorSpinner.setTag(String.valueOf(position));
                    String productCode = ((ProductItem) products.get(lastSelectedIndex)).getKodeTransaksi();
                    debtManager.setTransactionCode(productCode);
                    String statusGangguan = ((TextView) viewByPosition.findViewById(ResourceIds.product_status)).getText().toString();
                    if (statusGangguan.toLowerCase().contains("gangguan")) {
                        payButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.button_disrupted));
                    } else {
                        payButton.setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.button_normal));
                    }
                    try {
                        setLoadingVisible("", statusGangguan.toLowerCase().contains("lambat"));
                    } catch (Exception e) {
                        setLoadingVisible("", false);
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Rebuilds the adapter on every resume and reselects the last position the user chose. If none
     * was chosen yet, it selects the shortcut index or 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            Spinner spinner = getView().findViewById(ResourceIds.product_spinner);
            if (spinner != null) {
                operatorAdapter = new HistoryAdapter(getActivity(), products);
                spinner.setAdapter(operatorAdapter);
                spinner.setSelection(lastSelectedIndex >= 0 ? lastSelectedIndex : selectedIndex);
            }
        }
    }

    /**
     * Holds the builder and the dialog that showVoucherInput opens. The validation result
     * dismisses that dialog only when the builder was set, so applyVoucher, which never opens it,
     * leaves nothing to close.
     */
    private class VoucherDialog {
        AlertDialog.Builder dialogBuilder;
        AlertDialog dialog;

        /**
         * Shows the promo input; both the apply button and the keyboard Done action start
         * validation, and an empty code is ignored.
         */
        private void showVoucherInput(Activity activity, String target, String productCode) {
            dialogBuilder = new AlertDialog.Builder(activity, StyleIds.dialog_theme);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(LayoutIds.dialog_voucher, null);
            EditText inputKodePromo = dialogView.findViewById(ResourceIds.voucher_code);
            Button aplyPromo = dialogView.findViewById(ResourceIds.apply_voucher_button);
            dialogBuilder.setView(dialogView);
            dialog = dialogBuilder.show();

            ImageView iClose = dialogView.findViewById(ResourceIds.close_button);
            iClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            aplyPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String kodePrm = inputKodePromo.getText().toString();
                    if (kodePrm.length() > 0) {
                        runPromoValidation(activity, kodePrm, productCode, target);
                    }
                }
            });
            inputKodePromo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String kodePrm = inputKodePromo.getText().toString();
                        if (kodePrm.length() > 0) {
                            runPromoValidation(activity, kodePrm, productCode, target);
                        }
                        // Returning true consumes the Done action even when the field is empty, so
                        // the keyboard does not run its default action.
                        return true;
                    }
                    return false;
                }
            });
        }

        // Memvalidasi kode voucher ke server secara asinkron.
        private void runPromoValidation(Activity activity, String voucherCode, String productCode, String target) {
            // The progress dialog is created here and closed in the result handler after the
            // result is processed, whether parsing succeeded or failed.
            ProgressDialog progressDialog = new ProgressDialog(activity);

            // AsyncTask untuk menjalankan validasi voucher di background.
            class VoucherValidationTask extends AsyncTask<String, Void, String> {

                // Menampilkan progress dialog sebelum validasi dimulai.
                @Override
                protected void onPreExecute() {
                    progressDialog.setMessage("Validasi kode promo");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                // Mengirim data voucher melalui ApiClient2.
                @Override
                protected String doInBackground(String... params) {
                    return sendVoucherRequest(params);
                }

                // Dipanggil dengan hasil validasi dari server.
                @Override
                protected void onPostExecute(String result) {
                    onValidationResult(result);
                }

                /**
                 * Handles a JSON array of status and message objects. A status containing "true"
                 * in any case marks the voucher as valid: it shows the code and message, sets the
                 * static voucherUsed flag and uses the valid colours. Any other status uses the
                 * invalid colours and shows the message as an error. Text that is not a JSON array
                 * shows a generic error.
                 */
                protected void onValidationResult(String result) {
                    super.onPostExecute(result);
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject productObject = jsonArray.getJSONObject(i);
                            String status = productObject.getString("status");
                            String pesan = productObject.getString("pesan");
                            if (status.toLowerCase().contains(String.valueOf(true))) {
                                voucherCodeView.setText(voucherCode);
                                voucherMessageView.setText(pesan);
                                voucherMessageView.setVisibility(View.VISIBLE);
                                voucherUsed = true;
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucher_valid), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, DrawableRes.voucher_valid_background));
                            } else {
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucher_invalid), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, DrawableRes.voucher_invalid_background));
                                Dialog dialog = new ErrorDialog(activity, pesan, "Laporan");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        Dialog dialog = new ErrorDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                    progressDialog.dismiss();
                    // This refers to the outer dialog field, not the error dialog declared in the
                    // loop. The builder check closes it only when showVoucherInput created it.
                    if (dialogBuilder != null) dialog.dismiss();
                }

                // Menyusun parameter cek voucher dan mengirimkannya.
                protected String sendVoucherRequest(String... params) {
                    // Parameters arrive in the order given to execute: voucher code, product code,
                    // target.
                    String voucherCode = params[0];
                    String productCode = params[1];
                    String target = params[2];
                    String url = AppConstants.cekVoucher;

                    HashMap<String, String> data = new HashMap<>();
                    UserSessionHelper p = new UserSessionHelper(activity);
                    // Each request carries the session account value, the voucher, the product,
                    // the target and the cekVoucher endpoint under "aksi", and ApiClient2 posts it
                    // and returns the raw response text.
                    data.put("a", p.getAcUpper());
                    data.put("kodeVoucher", voucherCode);
                    data.put("kodeProduk", productCode);
                    data.put("tujuan", target);
                    data.put("aksi", url);
                    ApiClient2 apiGlobal = new ApiClient2();
                    return apiGlobal.request(data, activity);
                }
            }
            new VoucherValidationTask().execute(voucherCode, productCode, target);
        }

        private void applyVoucher(Activity activity, String productCode, String voucherCode) {

            // Reuses the same validation with an empty target; this path opens no input dialog, so
            // the result handler has no input dialog to close.
            runPromoValidation(activity, voucherCode, productCode, "");
        }
    }
}
