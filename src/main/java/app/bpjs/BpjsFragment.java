/*
 * Runs the screen for paying a health-insurance bill: it loads a cached product menu, lets the
 * user pick a product, enter a customer number and PIN, and then pay, check the bill, save a
 * favourite or schedule the payment. Each action builds a dot-separated transaction string, either
 * from a message template or from a fallback such as "code.target". The paying actions put the
 * request fields into the shared mapKirim payload and hand that string and payload to a validation
 * activity. Spinner selection feeds every handler through a position stored in the spinner tag. An
 * optional payment-method sheet and a voucher check change that payload and a static voucher flag
 * before the handoff.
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
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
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

import androidx.core.content.res.ResourcesCompat;

import app.database.DatabaseHelper;

import app.dialog.InfoDialog;
import app.dialog.SaveFavoriteDialog;

import app.history2.HistoryAdapter;

import app.network.ApiClient2;

import app.listener.PaymentMethodListener;

import app.payment2.PaymentMethodSheet;

import app.resources2.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import suggestion.SuggestionAdapter;

import app.order.LocalStore;
import app.order.OrderHolder;

/**
 * Acts as the spinner's selection listener, which records the chosen position, and as the payment
 * sheet's callback, which stores the chosen method.
 */
public class BpjsFragment extends Fragment implements AdapterView.OnItemSelectedListener, PaymentMethodListener {
    Button payButton, checkButton;
    LinearLayout inquiryLayout, infoLayout, scheduleLayout;
    EditText targetInput, pinInput;
    DatabaseHelper transactionApi;
    HistoryAdapter menuAdapter;
    /**
     * Earlier targets read from the database for this activity's title; they back the suggestion
     * list shown under the target field.
     */
    ArrayList favorites = new ArrayList();
    /**
     * Products parsed from the cached menu; spinner positions index straight into this list.
     */
    ArrayList<ProductItem> menuItems = new ArrayList<>();
    private ProgressDialog loadingDialog;
    /**
     * When false, the next text change skips suggestion filtering; it is cleared by a suggestion
     * click and set back to true after every text change.
     */
    boolean suppressFilter = true;
    /**
     * Set to the shortcut product code when the screen opens from a shortcut carrying a target;
     * being static, it is shared by every instance.
     */
    public static String shortcutCode = null;
    CardView suggestionCard;
    String homeMenu, debtKey;
    String title = null;
    /**
     * trxFormat holds the formatTrx of the last menu entry parsed, and every handler uses it as
     * the template for its transaction string.
     */
    String menuJson, trxFormat;
    String productName;
    /**
     * Raw JSON of the chosen payment method; null means none is chosen yet, which makes the pay
     * button open the method sheet.
     */
    String metodePembayaran;
    boolean isShortcut = false;

    String groupMenu = null;
    /**
     * Index of the shortcut product within the parsed list, used as the initial and fallback
     * spinner selection.
     */
    int posisi = 0;
    TextView hintTitleText, spinTitleText, infoText, headerText, statusText, paymentNameText;
    Spinner productSpinner;
    /**
     * True while the selected product's status contains "gangguan"; while it is set,
     * openTransactionValidation shows a notice instead of starting the next screen.
     */
    boolean hasOutage = false;
    RelativeLayout progressLayout, voucherLayout;
    TextView progressText;
    /**
     * Request payload shared by the pay and check handlers, the payment sheet and the validation
     * intent; later puts overwrite earlier values under the same key.
     */
    HashMap mapKirim = new HashMap();
    UserSessionHelper session;
    MessageTemplate transaksi;
    LocalStore routerSpekData;
    OrderHolder spekData;
    ImageView paymentIcon, voucherIcon;

    /**
     * gunakanVoucher is static, so the voucher flag is shared by every instance of this
     * fragment. It becomes true only after a voucher validates, and is cleared only in
     * openTransactionValidation.
     */
    TextView tvVoucher, tvVoucherMessage;
    /**
     * Created at the end of onCreateView; getSelectedProduct and openTransactionValidation read it
     * when clicks arrive later.
     */
    DebtPaymentView mDebtPayment;
    static boolean gunakanVoucher = false;

    /**
     * The pay handler calls this only after it has put pin, target, product code, name and price
     * into mapKirim, so the sheet gets the full payload.
     */
    private void showPaymentSheet() {
        // The sheet cannot be dismissed by back or an outside tap; its choice comes back through
        // onMethodSelected.
        PaymentMethodSheet bottomSheat = new PaymentMethodSheet(mapKirim, this);
        bottomSheat.setCancelable(false);
        bottomSheat.show(getActivity().getSupportFragmentManager(), "bottomSheatGlobal");
    }

    /**
     * Returns how many stored transactions the database reports for this string; any exception
     * yields 0, so the check sequence then starts at 1.
     */
    private int countTransactions(String trx) {
        int hasil = 0;
        try {
            hasil = transactionApi.countTransactions(trx);
        } catch (Exception e) {
        }
        return hasil;
    }

    /**
     * Besides returning the product at the tagged position, it pushes the code to the debt view,
     * switches the keyboard to text for codes containing "maf" (number otherwise), and refreshes
     * hasOutage. It returns null until onItemSelected has set the tag.
     */
    private ProductItem getSelectedProduct() {
        // The spinner tag holds the selected position as text
        Object value = productSpinner.getTag();

        if (value != null) {
            int posisi = Integer.parseInt(value.toString());
            String kodeProduk = menuItems.get(posisi).getKodeTransaksi();
            String status = menuItems.get(posisi).getStatus();
            mDebtPayment.setTransactionCode(kodeProduk);
            // This overrides any keyboard type chosen earlier by applyInputConfig each time a
            // handler reads the selection.
            targetInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            if (kodeProduk.toLowerCase().contains("maf")) {
                targetInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // The match ignores case, so a status such as "Gangguan" also marks an outage.
            if (status.toLowerCase().contains("gangguan")) {
                hasOutage = true;
            } else {
                hasOutage = false;
            }
            return menuItems.get(posisi);
        }
        return null;
    }

    /**
     * Clearing the field makes a second call a no-op; parseProducts and onDestroy both call this.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * One LocalStore and one OrderHolder serve the whole screen; each handler refills spekData
     * through routerSpekData before it reads the template.
     */
    private void initHelpers() {
        routerSpekData = new LocalStore();
        spekData = new OrderHolder();

    }

    /**
     * Packs mapKirim, the payment-method JSON, a debt flag and the transaction string into the
     * intent. It starts the activity only when no outage is flagged; otherwise it shows an info
     * dialog. pindah is passed as pindahHalaman, and mungkinVoucher decides whether the static
     * voucher flag survives.
     */
    private void openTransactionValidation(String formats, String kodetrx, boolean pindah, boolean mungkinVoucher) {
        Intent intent = new Intent(getContext(), ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", mapKirim);
        intent.putExtra("data_metode_pembayaran", metodePembayaran);
        try {
            // The debt cache is read from the static DebtPaymentView field, not from mDebtPayment,
            // so it holds whatever was cached last.
            HashMap balasan = DebtPaymentView.debtCache;
            String hutangStatus;
            if (balasan == null) {
                intent.putExtra("hutang_status", "0");
                hutangStatus = "0";
            } else if (((HashMap) balasan.get("pelanggan")).get("idPelanggan") != null && mDebtPayment.checked) {
                hutangStatus = "1";
            } else {
                hutangStatus = "0";
            }
            intent.putExtra("hutang_status", hutangStatus);

            intent.putExtra("kodetrx", kodetrx);
        } catch (Exception ex) {
            intent.putExtra("hutang_status", "0");
            String err = ex + "";
        }
        // The outage notice replaces the transaction entirely, so none of the remaining extras
        // matter in that branch.
        if (hasOutage) {
            Dialog infoDialog = new InfoDialog(getActivity(), getString(StringIds.productOutage), "Upss");
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.show();
        } else {
            // With mungkinVoucher false, the flag is reset here before it is written, so the extra
            // is false. The pay handler calls with false and carries any voucher code inside the
            // formats string instead.
            if (!mungkinVoucher)
                gunakanVoucher = false;
            intent.putExtra("formats", formats);
            intent.putExtra("pindahHalaman", pindah);
            intent.putExtra("gunakanVoucher", gunakanVoucher);
            startActivity(intent);
        }
    }

    /**
     * Clearing the stored method and clicking pay makes the pay handler reopen the method sheet,
     * as long as the session enables method choice.
     */
    private void onVoucherClick(View v) {
        ProductItem item = getSelectedProduct();
        if (item != null) {
            String kode = item.getKodeTransaksi();
            if (kode.length() > 0) {
                metodePembayaran = null;
                payButton.callOnClick();
            }
        }
    }

    /**
     * Reads all five keys before touching any view, so a missing key makes getString throw and
     * leaves the labels, hint and keyboard unchanged. Null input is ignored.
     */
    private void applyInputConfig(String config) {
        if (config != null) {
            try {
                JSONObject inputConfig = new JSONObject(config);
                String tipe = inputConfig.getString("tipe");
                String hintTitle = inputConfig.getString("hintTitle");
                String hint = inputConfig.getString("hint");
                String keyboard = inputConfig.getString("keyboard");
                String spinTitle = inputConfig.getString("spinTitle");
                hintTitleText.setText(hintTitle);
                targetInput.setHint(hint);
                if (keyboard.equalsIgnoreCase("number")) {
                    targetInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (keyboard.equalsIgnoreCase("numberPhone")) {
                    targetInput.setInputType(InputType.TYPE_CLASS_PHONE);
                } else {
                    targetInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                spinTitleText.setText(spinTitle);

            } catch (Exception ex) {
                String err = (ex.getMessage() + "*");
            }
        }
    }

    /**
     * Records the attempt in local history under the activity title, with the current spaced
     * timestamp and the group read from the menu.
     */
    private void requestTransaction(String trx, String name, String tujuan, String product, String aksi, String harga) {
        String time = DateUtils.formatDateSpaced();
        transactionApi.insertTransaction(getActivity().getTitle().toString(), trx, tujuan, name, time, harga, product, groupMenu, aksi);
    }

    /**
     * Opens the save-favourite dialog with a fixed label and category, passing the no-PIN
     * transaction string as the name.
     */
    private void showBpjsDialog(String name, String product, String target) {
        Dialog favoriteDialog = new SaveFavoriteDialog(getActivity(), null, name, product, "BPJS Kesehatan", target, "BPJS");
        favoriteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        favoriteDialog.show();
    }


    /**
     * Walks the "data" entries in order and applies each one's input config and info text. It
     * stops after the first entry whose operator is "KESEHATAN", and only that entry's "detail"
     * items become products. If parsing fails partway, the products gathered so far are returned.
     */
    public ArrayList<ProductItem> parseProducts(String arraysData) {
        ArrayList<ProductItem> menu = new ArrayList<>();
        try {
            JSONObject responseJson = new JSONObject(arraysData);
            JSONArray dataArray = responseJson.getJSONArray("data");
            groupMenu = responseJson.getString("groupMenu");

            for (int k = 0; k < dataArray.length(); k++) {
                JSONObject entry = dataArray.getJSONObject(k);
                String operator = entry.getString("operator");
                String keterangan = entry.getString("keterangan");
                String textField = entry.getString("textField");
                // Overwritten per entry, so the value kept is the one from the KESEHATAN entry, or
                // from the last entry read if none matches.
                trxFormat = JsonHelper.getJsonString("formatTrx", entry);
                applyInputConfig(textField);
                // The literal "kosong" hides the info panel; any other text is rendered as HTML.
                if (keterangan.equalsIgnoreCase("kosong")) {
                    infoLayout.setVisibility(View.GONE);
                } else {
                    infoText.setText(Html.fromHtml(keterangan));
                }
                if (operator.equalsIgnoreCase("KESEHATAN")) {
                    JSONArray array = entry.getJSONArray("detail");
                    int index = 0;
                    while (index < array.length()) {
                        JSONObject object = array.getJSONObject(index);
                        String codeTrx = object.getString("kodeCek");
                        String kodeTransaksi = object.getString("kodeTransaksi");
                        String name = object.getString("nama");
                        String harga = object.getString("harga");
                        String fee = object.getString("fee");
                        String poin = object.getString("poin");
                        String kodeOperator = object.getString("kode_operator");
                        String status = object.getString("status");
                        ProductItem product = new ProductItem();
                        product.setFormatTrx(trxFormat);
                        product.setPoin(poin);
                        product.setHarga(harga);
                        product.setKomisi(fee);
                        product.setNominal(name);
                        product.setImage(kodeOperator);
                        product.setKodeTransaksi(kodeTransaksi);
                        product.setKodeCek(codeTrx);
                        product.setStatus(status);
                        menu.add(product);
                        // shortcutKode is set in onCreateView before this runs; a case-insensitive
                        // match records that product's index for the initial selection.
                        if (isShortcut && kodeTransaksi.equalsIgnoreCase(shortcutKode)) {
                            posisi = index;
                        }
                        ++index;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            String err = (e.getMessage() + "*");
        }
        // Runs even after a parse failure, so the loading dialog opened in onCreateView is always
        // closed.
        dismissLoading();
        return menu;
    }

    /**
     * When visible, it shows the fixed slow-product string from resources rather than the message
     * argument.
     */
    public void setLoadingVisible(String message, boolean isVisible) {
        if (isVisible) {
            progressText.setText(getResources().getString(StringIds.productSlow));
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Read from the launching intent only for shortcuts whose operator is KESEHATAN; the pay
     * handler sets shortcutKode back to null.
     */
    String shortcutKode, shortcutTujuan;

    /**
     * Keeps the raw JSON as the chosen method, shows its name and icon, and puts its code into
     * mapKirim under "kode_pembyaran". A null result changes nothing, which leaves the method
     * unset.
     */
    @Override
    public void onMethodSelected(String dataresult) {
        if (dataresult != null) {
            Gson gson = new Gson();
            metodePembayaran = dataresult;
            DataMetodePembayaran data = gson.fromJson(dataresult, DataMetodePembayaran.class);
            String kode = data.getKode();
            String img = data.getImg();
            String nama_pembayaran = data.getNama();
            String ket = data.getKeterangan();
            paymentNameText.setText(nama_pembayaran);
            mapKirim.put("kode_pembyaran", kode);
            Glide.with(this).load(img).into(paymentIcon);
        }
    }

    /**
     * Binds the views and shows a blocking loading dialog, which parseProducts closes. It reads
     * the launch extras before parsing, because parsing needs the shortcut code to find the start
     * position. It then wires suggestions, payment method, the four action buttons, the voucher
     * controls, the PIN field and the debt view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragmentBpjs, container, false);
        session = new UserSessionHelper(getContext());
        transactionApi = new DatabaseHelper(getActivity());
        progressLayout = v.findViewById(ViewIds.progressLayout);
        progressText = v.findViewById(ViewIds.progressText);
        scheduleLayout = v.findViewById(ViewIds.scheduleLayout);

        inquiryLayout = v.findViewById(ViewIds.inquiryLayout);
        headerText = v.findViewById(ViewIds.headerText);
        payButton = v.findViewById(ViewIds.payButton);
        statusText = v.findViewById(ViewIds.statusText);
        targetInput = v.findViewById(ViewIds.targetInput);
        pinInput = v.findViewById(ViewIds.pinInput);
        checkButton = v.findViewById(ViewIds.checkButton);
        productSpinner = v.findViewById(ViewIds.productSpinner);
        hintTitleText = v.findViewById(ViewIds.hintTitleText);
        spinTitleText = v.findViewById(ViewIds.spinTitleText);
        infoLayout = v.findViewById(ViewIds.infoLayout);
        infoText = v.findViewById(ViewIds.infoText);
        voucherLayout = v.findViewById(ViewIds.voucherLayout);
        voucherIcon = v.findViewById(ViewIds.voucherIcon);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        initHelpers();
        if (getActivity() != null) {
            homeMenu = getActivity().getIntent().getStringExtra("homeMenu");
            title = getActivity().getIntent().getStringExtra("judul");
            // The launch extra key is read exactly as written.
            isShortcut = getActivity().getIntent().getBooleanExtra("isSrotcut", false);
            if (isShortcut) {
                productName = getActivity().getIntent().getStringExtra("operator");
                if (productName != null && productName.equalsIgnoreCase("KESEHATAN")) {
                    shortcutKode = getActivity().getIntent().getStringExtra("kode");
                    shortcutTujuan = getActivity().getIntent().getStringExtra("tujuan");
                }
            }
        }
        productSpinner.setOnItemSelectedListener(this);
        // The menu JSON comes from a cache file named after the screen title.
        menuJson = CacheFiles.readFile(getContext(), title);
        menuItems = parseProducts(menuJson);
        menuAdapter = new HistoryAdapter(getActivity(), menuItems);
        productSpinner.setAdapter(menuAdapter);
        if (isShortcut) {
            if (shortcutTujuan != null) {
                String tujuan = "";
                try {
                    // Keeps the part before the first literal ".[pin].", for example
                    // "0001234.[pin].x" gives "0001234"; a target without that marker is used
                    // whole.
                    tujuan = shortcutTujuan.split(Pattern.quote(".[pin]."))[0];
                } catch (Exception e2) {
                }
                targetInput.setText(tujuan);
                shortcutCode = shortcutKode;
                productSpinner.setSelection(posisi);
            }
        } else {
            // Suggestions are wired only for non-shortcut launches; a shortcut prefills the target
            // instead.
            favorites = transactionApi.getSuggestions(getActivity().getTitle().toString());
            ListView suggestionList = v.findViewById(ViewIds.suggestionList);
            suggestionCard = v.findViewById(ViewIds.suggestionCard);
            final SuggestionAdapter suggestionAdapter = new SuggestionAdapter(getActivity(), favorites);
            suggestionList.setAdapter(suggestionAdapter);
            targetInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // A value set from a suggestion click arrives with this flag false, so the
                        // list is not reopened for it.
                        if (suppressFilter) {
                            // Filtering starts at four characters; shorter input hides the list
                            // and its card.
                            if (s.toString().length() >= 4) {
                                suggestionAdapter.getFilter().filter(s.toString());
                                // Only this second filter call has a listener; it shows the list
                                // and sizes it to the match count, or hides both when nothing
                                // matches.
                                suggestionAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
                                    @Override
                                    public void onFilterComplete(int count) {
                                        if (count > 0) {
                                            suggestionList.setVisibility(View.VISIBLE);
                                            suggestionCard.setVisibility(View.VISIBLE);
                                            try {
                                                ListViewHeightUtils.sizeListViewToContent(suggestionList, count);
                                            } catch (Exception exe) {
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
                        suppressFilter = true;
                    } catch (Exception e) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                    try {
                        // Must be cleared before setText, because setText fires onTextChanged
                        // synchronously and would refilter.
                        suppressFilter = false;
                        TextView txt = v.findViewById(ViewIds.suggestionText);
                        targetInput.setText(txt.getText());
                        targetInput.setSelection(txt.getText().length());
                        suggestionList.setVisibility(View.GONE);
                        suggestionCard.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        }

        final LinearLayout layoutVoucher = v.findViewById(ViewIds.paymentMethodLayout);
        final RelativeLayout addPaket = (RelativeLayout) v.findViewById(ViewIds.paymentMethodButton);
        paymentIcon = v.findViewById(ViewIds.paymentIcon);
        paymentNameText = v.findViewById(ViewIds.paymentNameText);
        // With method choice on, the saved method is restored at once and the method row routes
        // through onVoucherClick to reopen the sheet. Otherwise the row is hidden.
        boolean modPilihMetodePembayaran = session.isPilihMetodePembayaran();
        if (modPilihMetodePembayaran) {
            onMethodSelected(session.getMetodePembayaranJson());
            layoutVoucher.setVisibility(View.VISIBLE);
            addPaket.setOnClickListener(clickedView -> {
                onVoucherClick(clickedView);
            });
        } else {
            layoutVoucher.setVisibility(View.GONE);

        }
        // Builds the paid transaction string and fills mapKirim. If a method is still needed it
        // opens the sheet; otherwise it validates that target and PIN are present, opens
        // validation and logs history.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ProductItem item = getSelectedProduct();
                if (item != null) {
                    String kode = item.getKodeTransaksi(), harga = item.getHarga();
                    if (kode.length() > 0) {
                        String tujuan = targetInput.getText().toString(),
                                pin = pinInput.getText().toString(),
                                voucherCode = tvVoucher.getText().toString(),
                                format = "",
                                tipe = "KESEHATAN";
                        // Fills spekData from the template, target and product code; isFilled then
                        // decides between the template message and the fallback.
                        routerSpekData.fill(spekData, trxFormat, tujuan, kode);
                        transaksi = spekData.getTemplate();
                        // Fallback example: code "BPJS1" and target "8888" give "BPJS1.8888", and
                        // the PIN is appended later.
                        if (transaksi.isFilled(trxFormat)) {
                            format = transaksi.getFullMessage();
                        } else {
                            format = kode + "." + tujuan;
                        }
                        // Written before the sheet check, so the sheet and the validation screen
                        // both see the current inputs.
                        mapKirim.put("pin", pin);
                        mapKirim.put("tujuan", tujuan);
                        mapKirim.put("kode_produk", kode);
                        mapKirim.put("nama_produk", productName);
                        mapKirim.put("total_harga", String.valueOf(harga));
                        if (metodePembayaran == null && session.isPilihMetodePembayaran())
                            showPaymentSheet();
                        else {
                            // Clearing the shortcut code here means a later re-parse finds no
                            // shortcut match.
                            shortcutKode = null;
                            try {
                                if (kode.length() > 0 && tujuan.length() > 0 && pin.length() > 0) {
                                    if (format.length() > 0) {
                                        String tujuanTemplate = tujuan + ".[pin].", design = "Pembayaran BPJS Kesehatan";
                                        // With a validated voucher the string becomes, for
                                        // example, "BPJS1.8888.1234#PROMO"; without one it ends at
                                        // the PIN.
                                        if (gunakanVoucher)
                                            openTransactionValidation(format + "." + pin + "#" + voucherCode, kode, true, false);
                                        else
                                            openTransactionValidation(format + "." + pin, kode, true, false);
                                        // History stores the target with a "[pin]" placeholder, so
                                        // the PIN itself is not written there.
                                        requestTransaction(format, design, tujuanTemplate, tipe + " " + kode, "favorit, proses", harga);
                                    } else {
                                        Dialog dialog;
                                        if (pin.length() < 1) {
                                            dialog = new InfoDialog(getActivity(), "Masukkan pin transaksi anda", "Upss");
                                        } else {
                                            dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                                        }
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.show();
                                    }
                                } else {
                                    Dialog dialog;
                                    if (pin.length() < 1) {
                                        dialog = new InfoDialog(getActivity(), "Masukkan pin transaksi anda", "Upss");
                                    } else {
                                        dialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                                    }
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getActivity(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });


        // Saves the selection as a favourite instead of paying; no PIN is needed, and mapKirim is
        // not touched.
        inquiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductItem item = getSelectedProduct();
                if (item != null) {
                    String kode = item.getKodeTransaksi();
                    if (kode.length() > 0) {
                        String tujuan = targetInput.getText().toString(),
                                format = "";

                        routerSpekData.fill(spekData, trxFormat, tujuan, kode);
                        transaksi = spekData.getTemplate();
                        if (transaksi.isFilled(trxFormat)) {
                            format = transaksi.getNoPinMessage();
                        } else {
                            // Fallback example: "BPJS1" and "8888" give "BPJS1.8888.pin" with the
                            // literal word pin.
                            format = kode + "." + tujuan + "." + "pin";
                        }

                        try {
                            if (kode.length() > 0 && tujuan.length() > 0 && format.length() > 0) {
                                String tujuanTemplate = tujuan + ".[pin].";
                                showBpjsDialog(format, kode, tujuanTemplate);
                            } else {
                                Dialog infoDialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                infoDialog.show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Hands a no-PIN transaction string and a display name to the scheduling screen.
        scheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductItem item = getSelectedProduct();
                if (item != null) {
                    String kode = item.getKodeTransaksi(), nominal = item.getNominal();
                    if (kode.length() > 0) {
                        String namaProduk = productName + " " + nominal,
                                tujuan = targetInput.getText().toString(),
                                format = "";
                        routerSpekData.fill(spekData, trxFormat, tujuan, kode);
                        transaksi = spekData.getTemplate();
                        if (transaksi.isFilled(trxFormat)) {
                            format = transaksi.getNoPinMessage();
                        } else {
                            // This fallback uses the "[pin]" placeholder, for example
                            // "BPJS1.8888.[pin]".
                            format = kode + "." + tujuan + ".[pin]";
                        }
                        try {
                            if (kode.length() > 0 && tujuan.length() > 0 && format.length() > 0) {
                                Intent scheduleIntent = new Intent(getActivity(), aksiShedule.class);
                                scheduleIntent.putExtra("format", format);
                                scheduleIntent.putExtra("namaProduk", namaProduk);
                                startActivity(scheduleIntent);
                            } else {
                                Dialog infoDialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                infoDialog.show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        // Runs a bill check with the product's check code and a zero price. The check string
        // carries a sequence prefix taken from how many matching transactions are already stored.
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductItem item = getSelectedProduct();
                if (item != null) {
                    String kodeCek = item.getKodeCek();
                    String tujuan = targetInput.getText().toString(),
                            pin = pinInput.getText().toString(),
                            des = "Cek BPJS Kesehatan",
                            format = "",
                            baseFormat = "";
                    // Overwrites any pay-time values in mapKirim, so a later pay click writes its
                    // own values again.
                    mapKirim.put("pin", pin);
                    mapKirim.put("tujuan", tujuan);
                    mapKirim.put("kode_produk", kodeCek);
                    mapKirim.put("nama_produk", "CEK");
                    mapKirim.put("total_harga", "0");
                    routerSpekData.fill(spekData, trxFormat, tujuan, kodeCek);
                    transaksi = spekData.getTemplate();
                    if (transaksi.isFilled(trxFormat)) {
                        baseFormat = transaksi.getFullMessage();
                    } else {
                        baseFormat = kodeCek + "." + tujuan;
                    }
                    // Prefix the check with the next sequence number stored for this format
                    int sequence = countTransactions(baseFormat);
                    // Example: 4 stored checks for "CEK1.8888" give "5.CEK1.8888", and the PIN is
                    // then appended.
                    sequence = sequence + 1;
                    if (sequence > 0) {
                        format = sequence + "." + baseFormat;
                    } else {
                        format = baseFormat;
                    }

                    try {
                        if (tujuan.length() > 0 && format.length() > 0 && pin.length() > 0) {
                            // Passing true keeps any validated voucher flag set in the intent for
                            // the check.
                            openTransactionValidation(format + "." + pin, kodeCek, false, true);
                            String tujuanTemplate = tujuan + ".[pin].";
                            // The history row stores baseFormat without the sequence prefix, the same
                            // string passed to countTransactions above.
                            requestTransaction(baseFormat, des, tujuanTemplate, "Cek id : " + tujuan, "!favorit, proses", "0");
                        } else {
                            Dialog infoDialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            infoDialog.show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "Mohon Data Diisi Dengan Benar", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        SwitchCompat pinSwitch = (SwitchCompat) v.findViewById(ViewIds.pinSwitch);
        tvVoucher = v.findViewById(ViewIds.voucherCode);
        tvVoucherMessage = v.findViewById(ViewIds.voucherMessage);

        RelativeLayout layoutGunakanVoucher = v.findViewById(ViewIds.useVoucherLayout);
        // Opens the voucher entry dialog only when both a target and a product code are present.
        layoutGunakanVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tujuan = targetInput.getText().toString();
                ProductItem item = getSelectedProduct();
                if (item != null) {
                    String kode = item.getKodeTransaksi();
                    if (tujuan.length() > 0 && kode.length() > 0) {
                        VoucherHelper voucherHelper = new VoucherHelper();
                        voucherHelper.showVoucherInput(getActivity(), tujuan, kode);
                    } else {
                        Dialog infoDialog = new InfoDialog(getActivity(), "Mohon data dilengkapi", "Upss");
                        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        infoDialog.show();
                    }
                }
            }
        });
        // The session setting hides or shows the voucher row.
        boolean hideVoucher = session.isHidenVoucher();
        if (hideVoucher) {
            layoutGunakanVoucher.setVisibility(View.GONE);
        } else {
            layoutGunakanVoucher.setVisibility(View.VISIBLE);
        }
        // When launched with a voucher, it validates that code automatically after a short delay,
        // using an empty customer number.
        if (getActivity().getIntent().getBooleanExtra("isVoucher", false)) {
            try {
                final ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setMessage("Validasi kode promo");
                progress.setCancelable(false);
                progress.show();
                // After 700 ms the spinner tag must already be set; otherwise getSelectedProduct
                // returns null and no voucher is applied.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                ProductItem item = getSelectedProduct();
                                if (item != null) {
                                    String kode = item.getKodeTransaksi();
                                    if (kode.length() > 0) {
                                        layoutGunakanVoucher.setVisibility(View.VISIBLE);
                                        String codeVoucher = getActivity().getIntent().getStringExtra("voucher");
                                        VoucherHelper voucherHelper = new VoucherHelper();
                                        voucherHelper.applyVoucher(getActivity(), kode, codeVoucher);
                                    }
                                }
                            }
                        }, 700);
            } catch (Exception ex) {
                layoutGunakanVoucher.setVisibility(View.VISIBLE);
            }
        }

        // A missing saved PIN forces the editable mode. Either way the switch is set checked
        // before its listener is attached, so these initial calls show no dialog.
        try {
            String pinGet = session.getEnip();
            if (pinGet == null) {
                session.setEnipStatus(true);
            }
            boolean status = session.isEnipAplikasi();
            // Checked means the user types the PIN each time; otherwise the saved PIN is shown in
            // a locked field.
            if (status || pinGet == null) {
                pinInput.setText("");
                pinInput.setVisibility(View.VISIBLE);
                pinSwitch.setChecked(true);
            } else {
                pinInput.setEnabled(false);
                pinInput.setFocusable(false);
                pinInput.setText(pinGet);
                pinInput.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            pinInput.setText("");
            pinInput.setVisibility(View.VISIBLE);
            pinSwitch.setChecked(true);
        }
        // Toggling the switch either forgets the saved PIN or stores the current one; a PIN
        // shorter than three characters is refused.
        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private void showSwitchMessage(String status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String pesan = "";
                if (status.equalsIgnoreCase("on")) {
                    pesan = getResources().getString(StringIds.pinSavedInfo);
                } else {
                    pesan = getResources().getString(StringIds.pinSaveFailed);
                }
                builder.setMessage(pesan);
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int count = pinInput.getText().toString().length();
                // Example: "12" shows the failure message and forces the switch back on; "123" is
                // accepted.
                if (count > 2) {
                    // Turning it on clears the stored PIN and unlocks the field so the PIN is
                    // typed each time.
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
                        showSwitchMessage("on");
                        pinInput.setVisibility(View.VISIBLE);
                        session.setEnipStatus(false);
                        session.saveEnip(pinInput.getText().toString());
                        pinInput.setText(pinInput.getText().toString());
                    }
                } else {
                    showSwitchMessage("gagal");
                    pinSwitch.setChecked(true);
                }
            }
        });

        // Binds the debt view to the target field under the fixed key "bpjskesehatan", with the
        // hint title as its label.
        mDebtPayment = new DebtPaymentView();
        debtKey = "bpjskesehatan";
        mDebtPayment.setLabelView(hintTitleText);
        mDebtPayment.setCustomerName(debtKey);
        mDebtPayment.bind(getActivity(), targetInput, v, null);
        return v;
    }


    /**
     * Closes the loading dialog if parsing never ran to dismiss it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    /**
     * Clears the debt cache so that a later screen's openTransactionValidation does not read this
     * customer's debt; failures are ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            mDebtPayment.clearDebtCache();
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the position in the spinner tag and in selectedIndex, then derives the outage and
     * slow states from the status text shown in the selected row.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == ViewIds.productSpinner) {
            hasOutage = false;
            if (view != null) {
                View rootView = view.getRootView();
                if (rootView != null) {
                    selectedIndex = position;
                    // The tag holds the position as a string, which getSelectedProduct parses back
                    // with Integer.parseInt.
                    productSpinner.setTag(String.valueOf(position));
                    TextView productStatusView = (TextView) rootView.findViewById(ViewIds.productStatusText);
                    String s = productStatusView.getText().toString();
                    if (s.toLowerCase().contains("gangguan")) {
                        hasOutage = true;
                        // Outage gets a distinct button background; the pay handler still runs and
                        // is stopped later in openTransactionValidation.
                        payButton.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.buttonOutage, null));
                    } else {
                        hasOutage = false;
                        payButton.setBackground(ResourcesCompat.getDrawable(getResources(), DrawableIds.buttonNormal, null));
                    }
                    try {
                        // A status containing "lambat" shows the slow-product notice, and any
                        // failure hides it.
                        setLoadingVisible("", s.toLowerCase().contains("lambat"));
                    } catch (Exception ex) {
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
     * -1 until the user selects something; onResume then falls back to posisi.
     */
    private int selectedIndex = -1;

    /**
     * Rebuilds the adapter on return and restores the last selection, or the shortcut position if
     * nothing was selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            Spinner spinner = getView().findViewById(ViewIds.productSpinner);
            if (spinner != null) {
                menuAdapter = new HistoryAdapter(getActivity(), menuItems);
                spinner.setAdapter(menuAdapter);
                spinner.setSelection(selectedIndex >= 0 ? selectedIndex : posisi);
            }
        }
    }


    /**
     * Shows the voucher entry dialog and validates codes against the server on a background task.
     */
    private class VoucherHelper {
        /**
         * builder stays null unless showVoucherInput ran, which is how handleResponse knows
         * whether an input dialog is open to close.
         */
        AlertDialog.Builder builder;
        AlertDialog dialog;

        /**
         * Posts the account, voucher, product and target with the voucher-check action, then shows
         * the result on the voucher row.
         */
        private void validateVoucher(Activity activity, final String codeVoucher, final String codeProduct, final String customerNumber) {
            final ProgressDialog progress = new ProgressDialog(activity);
            class ValidateVoucherTask extends AsyncTask<String, Void, String> {

                @Override
                protected void onPreExecute() {
                    progress.setMessage("Validasi kode promo");
                    progress.setCancelable(false);
                    progress.show();
                }

                @Override
                protected String doInBackground(String... params) {
                    // Parameters arrive in the order passed to execute: voucher, product, target.
                    String codeVoucher = params[0], codeProduct = params[1], tujuan = params[2];
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("a", new UserSessionHelper(activity).getAcUpper());
                    data.put("kodeVoucher", codeVoucher);
                    data.put("kodeProduk", codeProduct);
                    data.put("tujuan", tujuan);
                    data.put("aksi", AppConstants.cekVoucher);
                    ApiClient2 apiClient = new ApiClient2();
                    return apiClient.request(data, activity);
                }

                @Override
                protected void onPostExecute(String result) {
                    handleResponse(result);
                }

                /**
                 * Expects a JSON array of objects with "status" and "pesan" fields. A status
                 * containing "true" shows the code and message and sets the static voucher flag;
                 * any other status styles the row as invalid and shows the message.
                 */
                protected void handleResponse(String result) {
                    super.onPostExecute(result);
                    try {
                        String successMessage = "", status = "";
                        JSONArray jsonArray = new JSONArray(result);
                        // Each element is handled in turn, so with several elements the last one
                        // decides the final styling.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            status = jsonObject.getString("status");
                            successMessage = jsonObject.getString("pesan");
                            if (status.toLowerCase().contains("true")) {
                                tvVoucher.setText(codeVoucher);
                                tvVoucherMessage.setText(successMessage);
                                tvVoucherMessage.setVisibility(View.VISIBLE);
                                gunakanVoucher = true;
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucherValid), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, DrawableIds.voucherValidBackground));
                            } else {
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucherInvalid), PorterDuff.Mode.SRC_IN);
                                voucherLayout.setBackground(ContextCompat.getDrawable(activity, DrawableIds.voucherInvalidBackground));
                                Dialog dialog = new InfoDialog(activity, successMessage, "Laporan");
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        Dialog dialog = new InfoDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();
                    }
                    progress.dismiss();
                    // Closes the entry dialog after any response; the automatic path never built
                    // it, so builder is null there.
                    if (builder != null) {
                        dialog.dismiss();
                    }

                }
            }
            ValidateVoucherTask voucherTask = new ValidateVoucherTask();
            voucherTask.execute(codeVoucher, codeProduct, customerNumber);
        }

        /**
         * Shows the entry dialog and keeps it in dialog so that the close button and
         * handleResponse can dismiss it.
         */
        private void showVoucherInput(final Activity activity, final String customerNumber, final String codeProduct) {
            builder = new AlertDialog.Builder(activity, StyleIds.voucherDialog);
            LayoutInflater inflater = getLayoutInflater();
            final View layoutVoucher = inflater.inflate(LayoutIds.dialogVoucher, null);
            final EditText edVoucher = layoutVoucher.findViewById(ViewIds.voucherCode);
            final Button btnVoucher = layoutVoucher.findViewById(ViewIds.voucherSubmitButton);
            builder.setView(layoutVoucher);
            dialog = builder.show();
            ImageView exit = (ImageView) layoutVoucher.findViewById(ViewIds.voucherCloseButton);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String codeVoucher = edVoucher.getText().toString();
                    // An empty code is ignored; the dialog stays open with no request sent.
                    if (codeVoucher.length() > 0) {
                        validateVoucher(activity, codeVoucher, codeProduct, customerNumber);
                    }
                }
            });
            edVoucher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String codeVoucher = edVoucher.getText().toString();
                        if (codeVoucher.length() > 0) {
                            validateVoucher(activity, codeVoucher, codeProduct, customerNumber);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Validates a code supplied without user input, with an empty customer number and no entry
         * dialog.
         */
        private void applyVoucher(Activity activity, String codeProduct, String codeVoucher) {
            validateVoucher(activity, codeVoucher, codeProduct, "");
        }
    }

}
