/*
 * Shows a bottom sheet that records a customer's debt (hutang) for one product. It loads price and
 * debt settings from the server, lets the user type the amount received, and writes the result
 * into the shared cart store. On view creation it checks a cached key file: when that file is
 * dated today and not empty, it requests the price data directly; otherwise it first requests a
 * new key, caches it and then requests the price data. Both requests run on the IO scheduler and
 * deliver to observers on the main thread, which fill the views and hide the shimmer placeholder.
 * The amount input is reformatted with grouping separators, capped at the sale price and used to
 * compute the remaining debt.
 */
package com.jalravo.hutang;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalravo.hutang.model.ModelCustData;
import com.jalravo.hutang.model.ModelHargaJualData;
import com.jalravo.hutang.model.ModelHargaJualResponse;
import com.jalravo.menu_home.setSellingPrice.WebviewTentukanHargaJual;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.StringHasher;
import com.jalravo.utils.UserSessionHelper;

import app.dialog.InfoDialog;
import app.network.ApiClient2;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StringIds;
import resources.StyleIds;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import viewmodel.CartStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * State such as maxAmount and the latest server response is shared between the response handlers,
 * the text watcher and submitHutang. The sheet only does work when built with the full
 * constructor.
 */
public class HutangBottomSheet extends BottomSheetDialogFragment {

    TextView hutangText, adminFeeText, extraText, fee_txt, productNameText, keterangan_txt, destinationText;
    Button send_Button;
    EditText nominal_input;
    ShimmerFrameLayout shimmerLayout;
    RelativeLayout contentLayout, setPriceLayout, hutangInfoLayout, hutangLayout, keteranganLayout, cancelLayout;
    /**
     * productCode is rewritten by the price request, and that rewritten code is the key used in
     * the cart map and the cache lookups. savedKey holds the date string of the cached key file
     * and deviceId holds today's compact date; the two are compared to decide whether the cached
     * key is current.
     */
    String destination, productCode, kategori, kodeProduk, deviceId, authForm, keterangan, savedKey, customerId;
    ModelCustData customer;
    CheckBox checkbox_remaining;
    UserSessionHelper userSession;
    CustomerDebtSheet customerDebtSheet;
    DebtPaymentView debtPaymentView;
    /**
     * Optional price sent as hrg with only its digits kept. Null or the text "null" leaves it out
     * of the request.
     */
    String priceOverride;
    /**
     * Latest price response. submitHutang and the cancel handler read its isSettingHutang flag, so
     * both rely on a response having arrived.
     */
    ModelHargaJualResponse model_hargaJualResponse;

    /**
     * Static, so each construction replaces the store seen by every instance.
     */
    private static CartStore cartStore;
    TextView nominalText;

    /**
     * Collects the request subscriptions so onDestroy can stop late responses from reaching the
     * fragment's views.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only keeps references; no view or network work happens until onViewCreated.
     */
    public HutangBottomSheet(DebtPaymentView debtPaymentView, ModelCustData customer, String destination, String productCode, CustomerDebtSheet customerDebtSheet, CartStore cartStore, CheckBox checkbox_remaining, String priceOverride) {
        this.customer = customer;
        this.destination = destination;
        this.productCode = productCode;
        this.customerDebtSheet = customerDebtSheet;
        this.cartStore = cartStore;
        this.checkbox_remaining = checkbox_remaining;
        this.debtPaymentView = debtPaymentView;
        this.priceOverride = priceOverride;
    }

    public HutangBottomSheet() {
        this(null, null, null, null, null, null, null, null);
    }

    String kytKey;
    /**
     * Sale price in whole units, parsed from the price data. It stays 0 until fillPriceData
     * succeeds, and while it is 0 the text watcher does not cap the input.
     */
    int maxAmount;
    int adminFee;
    CardView settingAdminCard;
    TextView settingAdminText;

    /**
     * Rereads the cached key before each price request. The request is subscribed on the IO
     * scheduler and its results are delivered on the main thread.
     */
    private void fetchKyt() {
        kytKey = CacheFiles.readFile(getActivity(), "kyt");
        Observable observable = requestCatatanHutang();
        DisposableObserver observer = requestCatatanHutangObserver();
        disposables.add((Disposable) observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
    }

    /**
     * Requests a fresh key. Its observer caches the key and then chains into fetchKyt.
     */
    private void callKy() {
        Observable observable = requestKy();
        DisposableObserver observer = requestKyObserver();
        disposables.add((Disposable) observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
    }

    /**
     * The observable is cold, so the headers are built and the network call is made at
     * subscription time on the IO thread.
     */
    private Observable requestCatatanHutang() {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                authForm = userSession.getFr();
                authForm = StringHasher.md5(authForm);
                HashMap<String, String> headers = new HashMap<>();
                UserSessionHelper appData = new UserSessionHelper(getActivity());
                // Changes the field itself, so later uses such as the cart key and the cache
                // lookups see the converted code; for example "xcek1" becomes "XBYR1".
                productCode = productCode.toUpperCase().replace("CEK", "BYR");
                headers.put("a", appData.getAcUpper());
                headers.put("tujuan", destination);
                headers.put("kode_produk", productCode);
                headers.put("id_pelanggan", customerId);
                // For example, "Rp 25.000" is sent as 25000.
                if(priceOverride != null && !priceOverride.equalsIgnoreCase("null")){
                    headers.put("hrg", priceOverride.replaceAll("[^0-9]", "").trim());
                }
                headers.put("auth", authForm);
                headers.put("aksi", AppConstants.harga_jual_catatan_hutang);
                ApiClient2 apiClient = new ApiClient2();
                // Emits one raw response string, and completion is skipped when the subscriber is
                // already disposed.
                emitter.onNext(apiClient.request(headers, getActivity()));
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Follows the same pattern as requestCatatanHutang, but sends the hashed value under t and
     * asks for a key instead of price data.
     */
    private Observable requestKy() {
        return Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                authForm = userSession.getFr();
                authForm = StringHasher.md5(authForm);
                HashMap<String, String> headers = new HashMap<>();
                UserSessionHelper appData = new UserSessionHelper(getActivity());
                headers.put("a", appData.getAcUpper());
                headers.put("t", authForm);
                headers.put("aksi", AppConstants.key_catatan_hutang);
                ApiClient2 apiClient = new ApiClient2();
                emitter.onNext(apiClient.request(headers, getActivity()));
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }
        });
    }

    private DisposableObserver requestCatatanHutangObserver() {
        return new DisposableObserver() {
            // Parses the response with Gson. An rc of "00" counts as success; any other rc shows
            // rd in an error dialog.
            public void handleResponse(String nextResponse) {
                try {
                    Gson gson = new Gson();
                    model_hargaJualResponse = gson.fromJson(nextResponse, ModelHargaJualResponse.class);
                    if (model_hargaJualResponse.rc.equalsIgnoreCase("00")) {
                        ModelHargaJualData priceData = null;
                        boolean showCategory = model_hargaJualResponse.isSettingAdmin;

                        // Price fields are filled only when the debt setting is on. Otherwise the
                        // amount sections are hidden and the server's note is shown in their
                        // place.
                        if (model_hargaJualResponse.isSettingHutang) {
                            priceData = model_hargaJualResponse.data;
                            fillPriceData(priceData);
                        } else {
                            hutangInfoLayout.setVisibility(View.GONE);
                            hutangText.setVisibility(View.GONE);
                            adminFeeText.setVisibility(View.GONE);
                            hutangLayout.setVisibility(View.GONE);
                            keteranganLayout.setVisibility(View.VISIBLE);
                            keterangan = model_hargaJualResponse.keterangan;
                            keterangan_txt.setText(keterangan);
                            // With neither setting on there is nothing for the user to enter, so
                            // the entry is submitted and the sheet closes at once.
                            if (!showCategory) {
                                submitHutang();
                            }
                        }

                        // kategori and kodeProduk, which the selling-price screen needs, are set
                        // only when price data came back as well.
                        if (showCategory) {
                            settingAdminCard.setVisibility(View.VISIBLE);
                            settingAdminText.setText(model_hargaJualResponse.keteranganSettingAdmin);
                            if (priceData != null) {
                                kategori = priceData.kategori;
                                kodeProduk = priceData.kodeProduk;
                            }

                        }

                    } else {
                        InfoDialog errorDialog = new InfoDialog(getActivity(), model_hargaJualResponse.rd, "Upss");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                    }
                    hideShimmer();
                } catch (Exception e) {
                    // Any parsing or view failure shows a generic error and closes the sheet. A
                    // dismiss that throws is ignored.
                    e.getMessage();
                    e.toString();
                    hideShimmer();
                    InfoDialog errorDialog = new InfoDialog(getActivity(), getResources().getString(StringIds.error_message), "Upss");
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                    try {
                        dismiss();
                    } catch (Exception it) {
                        it.toString();
                    }
                }
            }

            @Override
            public void onNext(Object nextResponse) {
                // The raw observable delivers Object, so the response is cast back to String.
                String response = (String) nextResponse;
                handleResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                // A network failure only hides the shimmer and shows a fixed message; the sheet
                // stays open.
                e.getMessage();
                try {
                    hideShimmer();
                    InfoDialog errorDialog = new InfoDialog(getActivity(), "Terjadi kesalahan 304 - ", "Upss");
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                } catch (Exception e1) {
                    e1.getMessage();
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    private DisposableObserver requestKyObserver() {
        return new DisposableObserver() {
            public void handleResponse(String nextResponse) {
                String response = nextResponse;
                response.toString();
                try {
                    JSONObject json = new JSONObject(response);
                    String rc = json.getString("rc");
                    String rd = json.getString("rd");
                    // Both rc "00" and rd "sukses" are required before the key is read.
                    if (rc.equalsIgnoreCase("00") && rd.equalsIgnoreCase("sukses")) {
                        String key = json.getString("key");
                        if (key.length() > 0) {
                            // The key must be written before fetchKyt runs, because fetchKyt reads
                            // it back from the cache file.
                            CacheFiles.writeFile(getActivity(), key, "kyt");
                            fetchKyt();
                        }

                    } else {
                        hideShimmer();
                        InfoDialog errorDialog = new InfoDialog(getActivity(), rd, "Upss");
                        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        errorDialog.show();
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing rc, rd or key field ends up here.
                    e.toString();
                    hideShimmer();
                    InfoDialog errorDialog = new InfoDialog(getActivity(), "Error tkn001, Gagal Mengambil data", "Upss");
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                }
            }

            @Override
            public void onNext(Object nextResponse) {
                String response = (String) nextResponse;
                handleResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                e.getMessage();
                try {
                    hideShimmer();
                    InfoDialog errorDialog = new InfoDialog(getActivity(), "Error tkn001, Gagal Mengambil data", "Upss");
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                } catch (Exception e1) {
                    e1.getMessage();
                }
            }

            @Override
            public void onComplete() {
            }
        };
    }

    TextView remaining_txt;

    /**
     * Swaps the loading placeholder for the real content.
     */
    public void hideShimmer() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Set when the selling-price screen is opened, so that the next onResume reloads the data
     * once.
     */
    boolean refreshOnResume = false;

    public void submitHutang(){
        // The displayed texts are stored as they are, formatted strings included, and empty values
        // are replaced by "0".
        String sisa = remaining_txt.getText().toString();
        String nominalInput= nominal_input.getText().toString();
        String feeText = fee_txt.getText().toString();

        if (sisa.equalsIgnoreCase("")) sisa = "0";
        if (nominalInput.equalsIgnoreCase("")) nominalInput = "0";

        HashMap<String, Object> cartDataArray = new HashMap<>();
        HashMap<String, Object> productEntry = new HashMap<>();
        HashMap<String, Object> customerData = new HashMap<>();
        // Earlier entries are kept only when the payment view has a customer name. Otherwise the
        // new map replaces the whole debt data.
        if (debtPaymentView.getCustomerName() != null && cartStore.getDebtData().getValue() != null) {
            cartDataArray.putAll((Map) cartStore.getDebtData().getValue());
        }

        customerData.put("idPelanggan", customer.idPelanggan);
        customerData.put("nama", customer.nama);

        productEntry.put("isSettingHutang", String.valueOf(model_hargaJualResponse.isSettingHutang));
        productEntry.put("total_hutang", sisa);
        productEntry.put("uang_terima", nominalInput);
        productEntry.put("fee", feeText);
        productEntry.put("keterangan", keterangan);
        // Entries are keyed by the rewritten product code, so submitting the same product again
        // replaces its entry; pelanggan is overwritten on each submit.
        cartDataArray.put(productCode, productEntry);
        cartDataArray.put("pelanggan", customerData);
        cartStore.getDebtData().setValue(cartDataArray);
        // Also closes the customer sheet when one was passed in.
        if (customerDebtSheet != null) customerDebtSheet.dismiss();
        dismiss();
    }

    DebtDataReader cache;
    void fillPriceData(ModelHargaJualData priceData) {

        try {
            adminFee = priceData.admin;
            String nominalDigits = priceData.nominalJual;
            nominalDigits = nominalDigits.replaceAll("[^0-9]", "");
            // For example, a nominalJual of "150.000" keeps only the digits and gives 150000.
            maxAmount = Integer.parseInt(nominalDigits);
            String formattedNominal = CurrencyFormatter.formatAmountString("" + priceData.nominalJual);
            nominalText.setText(formattedNominal);
            productNameText.setText("" + priceData.namaProduk);
            // Only the digits of the input are used, and empty input counts as 0.
            String terimaText = nominal_input.getText().toString().replaceAll("[^0-9]", "");
            int uangterima = terimaText.length() == 0 ? 0 : Integer.parseInt(terimaText);
            // For example, a maxAmount of 150000 and an input of "50,000" give a remaining amount
            // of 100000.
            int sisasementara = maxAmount - uangterima;
            remaining_txt.setText(CurrencyFormatter.formatAmountString("" + sisasementara));
            fee_txt.setText(CurrencyFormatter.formatAmountString("" + adminFee));

            // Restoring an earlier received amount fires the text watcher, which recomputes the
            // remaining amount from the restored value.
            if(cache.readReceivedAmount(productCode) != null){
                nominal_input.setText(cache.readReceivedAmount(productCode));
            }

            // When a fee is cached for this product, the new admin fee is passed to the reader's
            // updateFee together with the cart store.
            if(cache.readFee(productCode) != null){

                String updatedFee = cache.updateFee(cartStore, productCode, "" + adminFee);
                updatedFee.toString();
            }

        }catch (Exception e){
            // A failure here leaves the views filled only up to the step that failed.
            e.toString();
        }
        
    }

    @Override
    public int getTheme() {
        return StyleIds.bottom_sheet_theme;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.bottom_sheet_hutang, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Disposing stops pending responses from reaching views after the fragment is gone.
            disposables.dispose();
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            contentLayout.setVisibility(View.GONE);
            // Clearing the flag makes the reload happen once per return from the selling-price
            // screen, not on every resume.
            refreshOnResume = false;
            // Uses the same cache check as onViewCreated.
            if (savedKey != null && savedKey.equalsIgnoreCase(deviceId) && kytKey.length() != 0) {
                fetchKyt();
            } else {
                callKy();
            }
        }

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // A sheet re-created by the system has no customer or payment view, so it is closed.
        if (debtPaymentView == null) {
            dismiss();
            return;
        }
        try {
            shimmerLayout = (ShimmerFrameLayout) v.findViewById(ResourceIds.shimmer_layout);
            shimmerLayout.setVisibility(View.VISIBLE);
            shimmerLayout.startShimmer();
            contentLayout = (RelativeLayout) v.findViewById(ResourceIds.content_layout);
            contentLayout.setVisibility(View.GONE);
            fee_txt = (TextView) v.findViewById(ResourceIds.fee_text);
            setPriceLayout = (RelativeLayout) v.findViewById(ResourceIds.set_price_layout);
            settingAdminCard = (CardView) v.findViewById(ResourceIds.setting_admin_card);
            settingAdminText = (TextView) v.findViewById(ResourceIds.setting_admin_text);
            hutangInfoLayout = (RelativeLayout) v.findViewById(ResourceIds.hutang_info_layout);
            hutangLayout = (RelativeLayout) v.findViewById(ResourceIds.hutang_layout);
            keteranganLayout = (RelativeLayout) v.findViewById(ResourceIds.keterangan_layout);
            keterangan_txt = (TextView) v.findViewById(ResourceIds.keterangan_text);
            destinationText = (TextView) v.findViewById(ResourceIds.destination_text);
            cancelLayout = (RelativeLayout) v.findViewById(ResourceIds.cancel_layout);
            remaining_txt = (TextView) v.findViewById(ResourceIds.remaining_text);
            nominalText = (TextView) v.findViewById(ResourceIds.nominal_text);
            send_Button = (Button) v.findViewById(ResourceIds.send_button);
            productNameText = (TextView) v.findViewById(ResourceIds.product_name_text);
            nominal_input = (EditText) v.findViewById(ResourceIds.nominal_input);
            hutangText = (TextView) v.findViewById(ResourceIds.hutang_text);
            adminFeeText = (TextView) v.findViewById(ResourceIds.admin_fee_text);
            extraText = (TextView) v.findViewById(ResourceIds.extra_text);
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                nominal_input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // The cached key is reused only when the file's date string matches today's compact
            // date and the key text is not empty.
            savedKey = CacheFiles.fileDate(getActivity(), "kyt");
            kytKey = CacheFiles.readFile(getActivity(), "kyt");
            deviceId = DateUtils.formatCompactDate();
            userSession = new UserSessionHelper(getActivity());

            destinationText.setText(destination);
            customerId = customer.idPelanggan;
            // Hands the customer to the payment view before loading starts.
            debtPaymentView.customerData = customer;
            cache = new DebtDataReader();
            if (savedKey != null && savedKey.equalsIgnoreCase(deviceId) && kytKey.length() != 0) {
                //already have kyt
                fetchKyt();
            } else {
                //notyet get kyt
                callKy();
            }

            send_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitHutang();
                }
            });

        } catch (Exception e) {
            e.toString();
        }

        setPriceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the activity starts, so onResume reloads the data when
                // the user returns.
                refreshOnResume = true;
                Intent i = new Intent(getActivity(), WebviewTentukanHargaJual.class);
                i.putExtra("menu", "Tentukan Harga Jual");
                // kategori and kodeProduk stay null unless the admin setting returned price data.
                i.putExtra("kategori", kategori);
                i.putExtra("kodeProduk", kodeProduk);
                i.putExtra("TambahHutang", kodeProduk);
                startActivity(i);
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the debt setting, the whole debt data is cleared, not just this
                // product's entry.
                if (!model_hargaJualResponse.isSettingHutang) {
                    cartStore.getDebtData().setValue(null);
                }
                dismiss();
            }
        });

        nominal_input.addTextChangedListener(new TextWatcher() {

            // Digits of the text before the latest edit. They are used to roll back an edit that
            // exceeds the cap or starts with a zero.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                current = String.valueOf(s).replaceAll("[^0-9]", "");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                try {
                    // The listener is removed while the text is rewritten so that setText does not
                    // re-enter this method. It is added back on both the success and the failure
                    // path.
                    nominal_input.removeTextChangedListener(this);
                    String replace = "";
                    replace = nominal_input.getText().toString().replace(".", "");
                    replace = replace.replace(",", "");

                    // Both separators are stripped so either grouping style parses; for example
                    // "12,345" becomes 12345 and is shown again with the default locale's
                    // grouping. Empty or non-numeric text throws and leaves the text unchanged.
                    Double parsed = Double.parseDouble(replace);
                    NumberFormat formatter = null;
                    if (replace != null && !replace.equals(""))
                        formatter = new DecimalFormat("#,###");

                    if (!replace.equals(""))
                        nominal_input.setText(formatter.format(parsed));

                    // set cursor position
                    nominal_input.setSelection(nominal_input.getText().toString().length());

                    nominal_input.addTextChangedListener(this);
                } catch (Exception e) {
                    nominal_input.addTextChangedListener(this);
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Empty input counts as 0. Too many digits overflow the long parse and become
                // Long.MAX_VALUE, which is larger than any int cap.
                String cleanString = String.valueOf(editable).replaceAll("[^0-9]", "");
                if (cleanString.length() == 0) {
                    cleanString = "0";
                }
                long parsed;
                try {
                    parsed = Long.parseLong(cleanString);
                } catch (NumberFormatException e) {
                    parsed = Long.MAX_VALUE;
                }
                if (maxAmount != 0) {
                    // For example, with maxAmount 150000, an edit that makes the digits read
                    // 1500001 restores the previous 150000, which onTextChanged then formats
                    // again.
                    if (parsed > maxAmount) {
                        nominal_input.setText(current);
                        nominal_input.setSelection(nominal_input.getText().length());
                    } else {
                        // For example, 150000 minus 40000 leaves 110000 shown as the remaining
                        // debt.
                        long sisa = maxAmount - parsed;
                        remaining_txt.setText(CurrencyFormatter.formatAmountString("" + sisa));
                    }
                }

                // A leading zero is dropped when the field holds two characters, so "05" becomes
                // "5". Longer text that starts with zero is rolled back to the previous digits.
                if (nominal_input.length() > 1 && cleanString.substring(0, 1).equalsIgnoreCase("0")) {

                    if (nominal_input.length() == 2) {
                        String isinya = "" + cleanString.substring(1);
                        nominal_input.setText(isinya);
                        nominal_input.setSelection(nominal_input.getText().length());
                    } else {
                        nominal_input.setText(current);
                    }
                }
            }
        });
    }
}
