/*
 * Confirms a money transfer built from a server check reply. onCreate picks a regex config for the
 * reply, extracts destination, name, bill, admin fee, total and product code, and matches the
 * product code against a cached product list for name, fee and transfer limits. The process button
 * writes these into the shared requestParams map, checks the bill against the limits, builds a
 * transaction string and starts ValidasiTransaksi with it. A payment method sheet reports back
 * through onMethodSelected, a voucher check runs on a background task and sets useVoucher, and a
 * switch stores or clears a saved PIN in the session.
 */
package app.dialog;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.MessageTemplate;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;
import app.network.ApiClient2;
import app.order.LocalStore;
import app.order.OrderHolder;
import app.parser.RegexParser;
import app.listener.PaymentMethodListener;
import app.payment2.PaymentMethodSheet;
import app.resources2.ColorIds;
import app.resources2.LayoutIds;
import com.jalravo.R;
import app.resources2.ResourceIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentMethodListener so the sheet opened by showPinSheet can hand the chosen method
 * back through onMethodSelected.
 */
public class TransferDialog extends Dialog implements PaymentMethodListener {
    TextView voucherCodeView, voucherMessageView;
    /**
     * Set once a voucher is validated in this dialog.
     */
    boolean useVoucher;
    UserSessionHelper sessionManager;
    DatabaseHelper database;
    /**
     * Regex patterns read from the loaded config in onCreate, one per field of the reply, each
     * later passed to RegexParser.extractFirstGroup.
     */
    String agentCode, codeRaw, destinationRaw, nameRaw, billRaw, adminRaw, totalRaw, priceRaw, receiptRaw;
    Button processButton, cancelButton;
    TextView amountView, destinationView, feeView, statusView, totalView, customerNameView, labelView, adminFeeView;
    LinearLayout bottomLayout, voucherLayout;
    ImageView voucherStatusIcon, logoView;
    String billAmount, destinationNumber, customerName, responseText, productCode, adminFee, totalAmount;
    // transactionCode stays empty, the "no product" state its checks look for, when no product
    // list could be read.
    String  productName, checkCode, transactionCode = "", minTransferText, maxTransferText, transactionStatus, fee;
    String formatTrx;
    String paymentMethodJson;
    /**
     * Both stay 0 until parseProductList matches a product, and with 0 and 0 only a bill of 0
     * passes the range check in the process click.
     */
    int minTransfer, maxTransfer;
    Map cachedData;
    TextView titleView, paymentMethodView;
    String transferTitle = "Transfer uang", transferLabel = "Transfer uang";
    Boolean loggingEnabled = false;
    EditText pinField;
    /**
     * One map is reused for the dialog's whole life: the process click overwrites its keys on each
     * press, onMethodSelected adds the method code, and the same object goes to the sheet and the
     * started activity.
     */
    HashMap requestParams = new HashMap();
    DebtPaymentView debtManager = new DebtPaymentView();
    boolean hasError = false;
    MessageTemplate paymentResult;
    LocalStore paymentService;
    OrderHolder paymentRequest;
    Activity activity;
    FragmentManager fragmentManager;
    /**
     * result is the raw reply text; nothing is parsed until onCreate.
     */
    public TransferDialog(Activity activity, FragmentManager fm, String result) {
        super(activity, R.style.AppCompatAlertCustomDialog);
        this.activity = activity;
        this.responseText = result;
        this.fragmentManager = fm;

    }

    /**
     * The sheet gets the shared parameter map and this dialog as listener, and cannot be dismissed
     * by back press or an outside touch.
     */
    private void showPinSheet(){
        DialogFragment methodSheet = new PaymentMethodSheet(requestParams, this);
        methodSheet.setCancelable(false);
        methodSheet.show(fragmentManager, "bottomSheatGlobal");
    }
    private void initServices(){
        paymentService = new LocalStore();
        paymentRequest = new OrderHolder();
    }
    /**
     * formats is the finished transaction string from the process click. The map, the chosen
     * method JSON, the debt flag and the matched transaction code ride along as extras.
     */
    private void startTransaction(String formats){
        Intent intent = new Intent(activity, ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", requestParams);
        intent.putExtra("data_metode_pembayaran", paymentMethodJson);
        try {
            // The debt flag is "1" only when the static debt cache exists and the debt view is
            // checked; any exception while adding these extras is swallowed and the launch goes
            // on.
            String debtStatus = (DebtPaymentView.debtCache != null && debtManager.checked) ? "1" : "0";
            intent.putExtra("hutang_status", debtStatus);
            intent.putExtra("kodetrx", transactionCode);
        } catch(Exception ex){new StringBuilder().append(ex).append("");}
        if(hasError)
        {
            showErrorDialog(activity.getString(R.string.payment_hutang_dinonaktifkan));
        }
        else {
            if(useVoucher)
                useVoucher = false;
            intent.putExtra("formats", formats);
            intent.putExtra("gunakanVoucher", useVoucher);
            activity.startActivity(intent);
        }
    }
    // Finds the product entry whose check code or transaction code matches the product code and shows its fee.
    private void parseProductList(String jsonStr) {
        try {
            // A missing or malformed "data" array throws and ends the parse, leaving fee, name and
            // limits as they were.
            JSONObject responseJson = new JSONObject(jsonStr);
            JSONArray dataArray = responseJson.getJSONArray("data");
            // formatTrx is optional; it becomes null when the response lacks it, and the process
            // click then uses the plain dotted format.
            try {formatTrx = responseJson.getString("formatTrx");}catch(JSONException e) {formatTrx = null;new StringBuilder().append(e).append("");}
            if (dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject entry = dataArray.getJSONObject(i);
                    checkCode = entry.getString("kodeCek");
                    // Assigned before the match test, so once the loop runs, transactionCode holds
                    // the matched entry's code, or the last entry's when none matched.
                    transactionCode = entry.getString("kodeTransaksi");
                    // A null productCode (pattern not found in the reply) throws here, and the
                    // catch below leaves the list unread.
                    productCode = productCode.replace(" ", "");
                    // The match is case-insensitive on either code, and break keeps the first
                    // matching entry.
                    if (checkCode.equalsIgnoreCase(productCode) || transactionCode.equalsIgnoreCase(productCode)) {
                        productName = entry.getString("nama");
                        transactionStatus = entry.getString("status");
                        minTransferText = entry.getString("minTransfer");
                        maxTransferText = entry.getString("maxTransfer");
                        // getInt throws when a limit is not numeric, and that ends the parse
                        // before the fee and destination views are filled.
                        minTransfer = entry.getInt("minTransfer");
                        maxTransfer = entry.getInt("maxTransfer");
                        fee = entry.getString("fee");
                        // Only digits are kept before formatting, e.g. "Rp 2.500" becomes "2500";
                        // the process click strips it again to subtract it from the total.
                        fee = fee.replaceAll("[^0-9]", "");
                        fee = CurrencyFormatter.formatAmountString(fee);
                        String tujuanTitle = destinationNumber + " (" + productName + ")";
                        destinationView.setText(tujuanTitle);
                        // The debt view gets the destination and the matched code, replacing the
                        // product code set on it in onCreate.
                        debtManager.setDefaultNominal(destinationNumber);
                        debtManager.setTransactionCode(transactionCode);
                        feeView.setText(fee);
                        break;
                    }
                }
            }
        }catch (Exception ex){
            new StringBuilder().append(ex).append("");
        }
    }
    /**
     * The transferLabel and transferTitle parameters shadow the fields; the first and eighth
     * database arguments use the field through this. The price comes from the host activity's "hj"
     * intent extra.
     */
    private void logTransaction(String transactionCode, String destinationNumber, String transferLabel, String transferTitle){
        String tgl = DateUtils.formatDateSpaced();
        database.insertTransaction(this.transferLabel, transactionCode, destinationNumber, transferLabel, tgl, "Rp. "+activity.getIntent().getStringExtra("hj"), transferTitle, this.transferLabel, "!favorit, !proses");
    }
    // Shows the voucher input dialog and validates promo codes with the server.
    private class VoucherHelper {
        AlertDialog.Builder dialogBuilder;
        AlertDialog voucherDialog;
        /**
         * The progress dialog is shown in onPreExecute and dismissed after the response is
         * handled, whatever the outcome.
         */
        private void runVoucherCheck(Activity activity, String voucherCode, String productCode, String destinationNumber){
            ProgressDialog dialog = new ProgressDialog(activity);
            class PVAsync extends AsyncTask<String, Void, String> {
                @Override
                protected void onPreExecute() {
                    dialog.setMessage("Validasi kode promo");
                    dialog.setCancelable(false);
                    dialog.show();
                }
                @Override
                protected void onPostExecute(String result) {
                    handleResponse(result);
                }
                /**
                 * Expects a JSON array of objects with "status" and "pesan". A status containing
                 * "true" in any case marks the voucher valid. Every element is handled in order,
                 * so with several elements the icon colour left showing is the last one's.
                 */
                protected void handleResponse(String result) {
                    super.onPostExecute(result);
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String msgStatus = jsonObject.getString("status");
                            String msgContent = jsonObject.getString("pesan");
                            if (msgStatus.toLowerCase().contains("true")) {
                                voucherCodeView.setText(voucherCode);
                                voucherMessageView.setText(msgContent);
                                voucherMessageView.setVisibility(View.VISIBLE);
                                // This flag is what makes the process click append "#" and the
                                // voucher code to the transaction string.
                                useVoucher = true;
                                voucherStatusIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucher_valid), PorterDuff.Mode.SRC_IN);
                            } else {
                                voucherStatusIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.voucher_invalid), PorterDuff.Mode.SRC_IN);
                                Dialog reportDialog = new ErrorDialog(activity, msgContent, "Laporan");
                                reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                reportDialog.show();
                            }
                        }
                    } catch (Exception ex) {
                        // Unparsable or null results show one generic error dialog instead of
                        // per-element messages.
                        new StringBuilder().append(ex.getMessage()).append("*");
                        Dialog reportDialog = new ErrorDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        reportDialog.show();
                    }
                    dialog.dismiss();
                    // dialogBuilder is only set by showVoucherDialog; through applyVoucher it
                    // stays null, so there is no input dialog to close.
                    if (dialogBuilder != null) {
                        voucherDialog.dismiss();
                    }
                }
                @Override
                protected String doInBackground(String... params) {
                    return getDaftarBank(params);
                }
                /**
                 * Runs on the background thread and posts account, voucher code, product code,
                 * destination and the voucher-check action through ApiClient2; params follow the
                 * order passed to execute.
                 */
                protected String getDaftarBank(String[] params) {
                    java.util.HashMap<String, String> postDataParams = new java.util.HashMap<>();
                    postDataParams.put("a", sessionManager.getAcUpper());
                    postDataParams.put("kodeVoucher", params[0]);
                    postDataParams.put("kodeProduk", params[1]);
                    postDataParams.put("tujuan", params[2]);
                    postDataParams.put("aksi", AppConstants.cekVoucher);
                    return new ApiClient2().request(postDataParams, activity);
                }
            }
            PVAsync voucherTask = new PVAsync();
            voucherTask.execute(voucherCode, productCode, destinationNumber);
        }
        /**
         * The submit button and the keyboard Done action both start a check, and only for a
         * non-empty code; the close icon dismisses without checking.
         */
        private void showVoucherDialog(Activity activity, String destinationNumber, String productCode) {
            dialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertCustomDialog);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(LayoutIds.dialog_voucher, null);
            EditText voucherField = (EditText) dialogView.findViewById(ResourceIds.voucher_code);
            Button submitButton = (Button) dialogView.findViewById(ResourceIds.btn_apply_voucher);
            dialogBuilder.setView(dialogView);
            voucherDialog = dialogBuilder.show();
            ImageView closeImageView = (ImageView) dialogView.findViewById(ResourceIds.iv_close);
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    voucherDialog.dismiss();
                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String voucherCode = voucherField.getText().toString();
                    if(voucherCode.length()>0)
                        runVoucherCheck(activity, voucherCode, productCode, destinationNumber);
                }
            });
            voucherField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        String voucherCode = voucherField.getText().toString();
                        if(voucherCode.length()>0)
                            runVoucherCheck(activity, voucherCode, productCode, destinationNumber);
                        // Returning true consumes the Done action; other actions return false and
                        // keep their default handling.
                        return true;
                    }
                    return false;
                }
            });
        }
        /**
         * Used for a voucher passed in by the launching intent, so the check is sent with an empty
         * destination.
         */
        private void applyVoucher(Activity activity, String productCode, String voucherCode) {
            runVoucherCheck(activity, voucherCode, productCode, "");
        }
    }
    /**
     * Works only after a product matched. Clearing the chosen method sends the simulated process
     * click down the sheet branch again, but that click parses the total and fee first, so a
     * failure there shows an error instead.
     */
    private void refreshPaymentMethod(View v){
        if(transactionCode.length()>0) {
            paymentMethodJson = null;
            processButton.callOnClick();
        }
    }
    private void showErrorDialog(String message){
        Dialog errorDialog = new ErrorDialog(activity, message, "Upss");
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.show();
    }
    /**
     * Any listener assignment also clears the debt cache, so the cache does not outlive this
     * dialog's listener setup.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        debtManager.clearDebtCache();
    }
    /**
     * Null input is ignored, which leaves paymentMethodJson unchanged. Otherwise the JSON is kept
     * for the intent, parsed with Gson, and its code is stored as "kode_pembyaran" in the
     * parameter map, while its name and logo are shown.
     */
    @Override
    public void onMethodSelected(String jsonItem) {
        if(jsonItem!=null){
            com.google.gson.Gson gs = new com.google.gson.Gson();
            paymentMethodJson = jsonItem;
            DataMetodePembayaran metodePembayaran = gs.fromJson(jsonItem, DataMetodePembayaran.class);
            String kode = metodePembayaran.getKode();
            String img = metodePembayaran.getImg();
            String nama = metodePembayaran.getNama();
            metodePembayaran.getKeterangan();
            this.paymentMethodView.setText(nama);
            requestParams.put("kode_pembyaran", kode);
            Glide.with(activity).load(img).into(this.logoView);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.dialog_transfer);
        sessionManager = new UserSessionHelper(activity);
        database = new DatabaseHelper(activity);
        loggingEnabled = true;
        titleView = ((TextView) findViewById(ResourceIds.tv_title));
        amountView = ((TextView) findViewById(ResourceIds.tv_amount));
        destinationView = ((TextView) findViewById(ResourceIds.tv_destination));
        processButton = ((Button) findViewById(ResourceIds.btn_process));
        feeView = ((TextView) findViewById(ResourceIds.tv_fee));
        processButton.setText("PROSES");
        cancelButton = ((Button) findViewById(ResourceIds.btn_cancel));
        totalView = ((TextView) findViewById(ResourceIds.tv_total));
        customerNameView = ((TextView) findViewById(ResourceIds.tv_customer_name));
        labelView = ((TextView) findViewById(ResourceIds.tv_label));
        bottomLayout = ((LinearLayout) findViewById(ResourceIds.layout_bottom));
        statusView = ((TextView) findViewById(ResourceIds.tv_status));
        voucherLayout = ((LinearLayout) findViewById(ResourceIds.layout_voucher));
        adminFeeView = ((TextView) findViewById(ResourceIds.tv_admin_fee));
        pinField = ((EditText) findViewById(ResourceIds.et_pin));
        titleView.setText(R.string.dialog_transfer_title);
        voucherCodeView = ((TextView) findViewById(ResourceIds.voucher_code));
        voucherMessageView = ((TextView) findViewById(ResourceIds.tv_voucher_message));
        voucherStatusIcon = ((ImageView) findViewById(ResourceIds.iv_voucher_status));
        androidx.appcompat.widget.SwitchCompat saveEnip = (androidx.appcompat.widget.SwitchCompat) findViewById(ResourceIds.switch_save_pin);
        Boolean voucher = activity.getIntent().getBooleanExtra("isVoucher", false);
        RelativeLayout container_voucher = (RelativeLayout) findViewById(ResourceIds.container_voucher);
        initServices();
        RegexParser regexParser = new RegexParser();
        // A reply containing "sdh pernah" switches to the ".byrtrf" config, so every pattern below
        // comes from that set instead.
        cachedData = regexParser.loadRegexConfig(activity, "cektrf");
        cachedData = (responseText.toLowerCase().contains("sdh pernah")) ? regexParser.loadRegexConfig(activity, ".byrtrf") : cachedData;
        agentCode = (String) cachedData.get("agen");
        codeRaw = (String) cachedData.get("kode");
        destinationRaw = (String) cachedData.get("tujuan");
        nameRaw = (String) cachedData.get("nama");
        billRaw = (String) cachedData.get("tagihan");
        adminRaw = (String) cachedData.get("admin");
        totalRaw = (String) cachedData.get("total");
        priceRaw = (String) cachedData.get("harga");
        receiptRaw = (String) cachedData.get("receipt");
        // Each field is the first group of its pattern matched against the reply, or null when
        // nothing matches.
        customerName = RegexParser.extractFirstGroup(responseText, nameRaw);
        destinationNumber = RegexParser.extractFirstGroup(responseText, destinationRaw);
        billAmount = RegexParser.extractFirstGroup(responseText, billRaw);
        adminFee = RegexParser.extractFirstGroup(responseText, adminRaw);
        totalAmount = RegexParser.extractFirstGroup(responseText, totalRaw);
        productCode = RegexParser.extractFirstGroup(responseText, codeRaw);
        amountView.setText(CurrencyFormatter.formatAmountString(billAmount));
        totalView.setText(CurrencyFormatter.formatAmountString(totalAmount));
        adminFeeView.setText(CurrencyFormatter.formatAmountString(adminFee));
        customerNameView.setText(customerName);
        statusView.setText(R.string.status_pending);
        voucherLayout.setVisibility(View.GONE);

        if(sessionManager.isHidenVoucher()){
            container_voucher.setVisibility(View.GONE);
        }
        else{
            container_voucher.setVisibility(View.VISIBLE);
        }
        LinearLayout pay_co_card = (LinearLayout) findViewById(ResourceIds.layout_payment_method);
        RelativeLayout title_pay_card = (RelativeLayout) findViewById(ResourceIds.container_payment_method);
        logoView = (ImageView) findViewById(ResourceIds.iv_payment_logo);
        paymentMethodView = (TextView) findViewById(ResourceIds.tv_payment_method);
        // A saved method is preselected through onMethodSelected; when the session holds one,
        // paymentMethodJson is set and the first process click skips the sheet.
        if(sessionManager.isPilihMetodePembayaran()) {
            onMethodSelected(sessionManager.getMetodePembayaranJson());
            pay_co_card.setVisibility(View.VISIBLE);
            title_pay_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshPaymentMethod(v);
                }
            });
        }else
            pay_co_card.setVisibility(View.GONE);


        // Order matters: the debt view must be bound before parseProductList calls it, and
        // productCode, destinationNumber and the fee and destination views must already exist.
        String dataBilling = CacheFiles.readFile(activity, "kirim_uang");
        debtManager.bind(activity, null, null, this);
        debtManager.setLabelView((TextView) findViewById(ResourceIds.tv_title));
        debtManager.setTransactionCode(productCode);
        debtManager.setCustomerId(totalAmount);
        parseProductList(dataBilling);
        // Dismisses this dialog, then finishes the host activity.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });
        processButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View p1) {
                try {
                    String getDestination = destinationNumber;
                    String pinValue = pinField.getText().toString();
                    String namaProduk = productName + " (" + customerName + ")";
                    String voucherCodeValue = voucherCodeView.getText().toString();
                    // Sent total is the reply total minus the product fee, e.g. total "52.500" and
                    // fee "2.500" give 52500 - 2500 = 50000. A null fee (no product match) throws
                    // into the catch below.
                    String hargaBeli = totalAmount.replaceAll("[^0-9]", "");
                    String formatStr;
                    Integer harga_beli = Integer.parseInt(hargaBeli);
                    String tarif = fee.replaceAll("[^0-9]", "");
                    Integer tarifInteger = Integer.parseInt(tarif);
                    harga_beli = (harga_beli - tarifInteger);
                    hargaBeli= String.valueOf(harga_beli);
                    // These keys are written on every press, before the branch, so the sheet
                    // always sees the current PIN and destination.
                    requestParams.put("pin", pinValue);
                    requestParams.put("tujuan", getDestination);
                    requestParams.put("kode_produk", transactionCode);
                    requestParams.put("nama_produk", namaProduk);
                    requestParams.put("total_harga", hargaBeli);
                    // When method selection is on and none has been chosen, this click only opens
                    // the sheet. onMethodSelected then sets paymentMethodJson, so the next
                    // click goes on to the range check.
                    if (paymentMethodJson==null && sessionManager.isPilihMetodePembayaran()){
                        showPinSheet();

                    }else {
                        // pinField.length() is the length of its text, so an empty PIN goes to the
                        // else branch with the PIN notice.
                        if (billAmount.length() > 0 && getDestination.length() > 0 && pinField.length() > 0) {
                            // The bill is parsed as an int after its thousand separators are
                            // removed; non-numeric text throws into the catch below.
                            int biaya = Integer.parseInt(ThousandSeparatorWatcher.stripSeparators(billAmount));
                            // Both limits are inclusive, e.g. with limits 10000 and 5000000, a
                            // bill of 10000 passes and one of 9999 shows the minimum message.
                            if (biaya >= minTransfer && biaya <= maxTransfer) {
                                // The default string is code.destination.amount, e.g.
                                // "X.0812.50000". It is replaced by the template's full message
                                // when the template reports itself filled for formatTrx.
                                paymentService.fill(paymentRequest, formatTrx, getDestination, transactionCode);
                                formatStr = transactionCode + "." + getDestination + "." + biaya;
                                paymentRequest.setNominal("" + biaya);
                                paymentResult = paymentRequest.getTemplate();
                                formatStr = (paymentResult.isFilled(formatTrx)) ? paymentResult.getFullMessage() : formatStr;
                                // loggingEnabled is set true in onCreate, so the record is written
                                // here, before the PIN is appended, and never holds the PIN.
                                if (loggingEnabled)
                                    logTransaction(formatStr, getDestination, transferLabel, transferTitle);
                                // The PIN is appended after a dot, and after it "#" and the
                                // voucher code when a voucher was validated.
                                formatStr = (useVoucher) ? (formatStr + "." + pinValue + "#" + voucherCodeValue) : formatStr + "." + pinValue;

                                startTransaction(formatStr);
                            } else {
                                // Above the maximum names the maximum; any other out-of-range bill
                                // names the minimum.
                                String message = (biaya > maxTransfer) ? "Maximal " + CurrencyFormatter.formatRupiah(String.valueOf(maxTransfer)) : "Minimal Transfer " + CurrencyFormatter.formatRupiah(String.valueOf(minTransfer));
                                String errorMessage = message;
                                showErrorDialog(errorMessage);
                            }
                        } else {
                            String errorMessage = (pinField.length() <= 0) ? activity.getResources().getString(R.string.dialog_transfer_pin_notice) : "Mohon data dilengkapi";
                            showErrorDialog(errorMessage);
                        }
                    }
                }catch (Exception ex){
                    String errorMessage = ex.getMessage() + ".";
                    showErrorDialog(errorMessage);
                }
            }
        });
        container_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String destinationNumberValue = destinationNumber;
                // A voucher can only be checked once the reply gave a destination and a product
                // matched, since both are sent to the server.
                if(destinationNumberValue.length()>0 && (transactionCode.length()>0)){
                    VoucherHelper voucherHelper = new VoucherHelper();
                    voucherHelper.showVoucherDialog(activity, destinationNumberValue, transactionCode);

                }else{
                    Dialog errorDialog = new ErrorDialog(activity, "Mohon data dilengkapi", "Upss");
                    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    errorDialog.show();
                }
            }
        });
        try{
            // With no saved PIN, the session's PIN status is turned on first.
            if(sessionManager.getEnip()==null) {
                sessionManager.setEnipStatus(true);
            }
            // When app-level PIN entry is off and a PIN is saved, the field is filled and locked.
            // Otherwise it starts empty and the switch is checked. These setChecked calls come
            // before the listener is attached, so they fire no callback.
            if(!sessionManager.isEnipAplikasi() && sessionManager.getEnip()!=null) {
                pinField.setEnabled(false);
                pinField.setFocusable(false);
                pinField.setText(sessionManager.getEnip());
                pinField.setVisibility(View.VISIBLE);
            }else{
                pinField.setText("");
                pinField.setVisibility(View.VISIBLE);
                saveEnip.setChecked(true);
            }

        }catch (Exception ex){
            pinField.setText("");
            pinField.setVisibility(View.VISIBLE);
            saveEnip.setChecked(true);
        }
        saveEnip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            private void dialogEnip(String status){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(status.equalsIgnoreCase("on") ? activity.getResources().getString(R.string.enip_status_on) : activity.getResources().getString(R.string.dialog_transfer_pin_notice));
                builder.setNegativeButton("TUTUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
            @Override
            public void onCheckedChanged(CompoundButton p1, boolean isChecked) {
                String etVal = pinField.getText().toString();
                // Saving needs more than two characters in the field. Otherwise a notice is shown
                // and the switch is forced back on.
                if(etVal.length()>2) {
                    // Turning the switch on unlocks and empties the field, turns the session
                    // status on and clears the saved PIN.
                    if (isChecked) {
                        pinField.setClickable(true);
                        pinField.setFocusableInTouchMode(true);
                        pinField.setEnabled(true);
                        pinField.setFocusable(true);
                        pinField.setVisibility(View.VISIBLE);
                        pinField.setText("");
                        sessionManager.setEnipStatus(true);
                        sessionManager.saveEnip("");
                        saveEnip.setEnabled(true);
                    } else {
                        pinField.setEnabled(false);
                        pinField.setFocusable(false);
                        dialogEnip("on");
                        pinField.setVisibility(View.VISIBLE);
                        sessionManager.setEnipStatus(false);
                        sessionManager.saveEnip(pinField.getText().toString());
                        pinField.setText(pinField.getText().toString());
                    }
                }else {
                    dialogEnip("gagal");
                    saveEnip.setChecked(true);
                }
            }
        });
        if(sessionManager.isHidenVoucher()){
            container_voucher.setVisibility(View.GONE);
        }
        else{
            container_voucher.setVisibility(View.VISIBLE);
        }
        // When launched with the "isVoucher" extra, the voucher from the "voucher" extra is
        // checked 700 ms later. transactionCode is read when the runnable runs, so it holds the
        // value parseProductList set.
        if(voucher) {
            try {
                final ProgressDialog voucherProgress = new ProgressDialog(activity);
                voucherProgress.setMessage("Validasi kode promo");
                voucherProgress.setCancelable(false);
                voucherProgress.show();
                Handler handler = new Handler();
                Runnable voucherRunnable = new Runnable() {
                    @Override
                    public void run() {
                        voucherProgress.dismiss();
                        container_voucher.setVisibility(View.VISIBLE);
                        String voucher = activity.getIntent().getStringExtra("voucher");
                        VoucherHelper voucherHelper = new VoucherHelper();
                        voucherHelper.applyVoucher(activity, transactionCode, voucher);
                    }

                };
                // The Handler is made here on the calling thread, so the runnable and its dialog
                // changes run there after the delay.
                handler.postDelayed(voucherRunnable, 700);
            } catch (Exception ex) {
                container_voucher.setVisibility(View.VISIBLE);
            }
        }
    }
}
