/*
 * Dialog that shows the result of a bill inquiry and lets the user pay it. onCreate takes field
 * patterns for requestId from RegexParser, pulls the name, bill, admin fee, total, date and
 * transaction code out of errorText, and fills the views. It then derives productCode from the
 * part of rawProductCode before the first dot, with CEK replaced by BYR. The pay button gathers
 * PIN, destination and product into requestParams, opens PaymentMethodSheet when a method still
 * has to be chosen, and otherwise starts ValidasiTransaksi through openValidation and logs the
 * transaction. The inner VoucherDialog checks a promo code with the server and sets the static
 * voucherApplied flag that openValidation reads, while the PIN switch saves or clears a stored PIN
 * in the session.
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
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.Dataset_inbox;
import com.jalravo.utils.NumberValidator;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;
import app.listener.PaymentMethodListener;
import app.network.ApiClient2;
import app.parser.RegexParser;
import app.payment2.PaymentMethodSheet;
import app.resources2.ColorIds;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;
import app.resources2.StringIds;
import app.resources2.StyleIds;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentDialog extends Dialog implements PaymentMethodListener {

    EditText pinInput;
    Map details;
    UserSessionHelper session;
    String productCode;
    RegexParser regexParser = new RegexParser();
    androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Request map that grows across calls: onMethodSelected adds kode_pembyaran, and the pay
     * button adds pin, tujuan, kode_produk, nama_produk and total_harga. The same map goes to
     * PaymentMethodSheet and to ValidasiTransaksi.
     */
    HashMap requestParams = new HashMap();
    /**
     * First capture of the kode pattern in errorText; it is the key for the last-transaction
     * lookup and the product code when a voucher comes from the intent.
     */
    String trxCode = null;
    TextView promoCodeView;
    /**
     * Static, so one value is shared by every PaymentDialog instance; onCreate resets it to false,
     * a successful voucher check sets it to true, and openValidation reads it.
     */
    static boolean voucherApplied;
    TextView promoStatusView;
    ImageView voucherIcon;
    ImageView paymentIcon;
    TextView paymentName;
    /**
     * JSON of the chosen payment method; null means none is chosen yet, which makes the pay button
     * open the method sheet when method selection is on.
     */
    String paymentMethodJson;
    DatabaseHelper transactionService;
    private String productName = "";
    /**
     * Total shown on screen and sent as total_harga; it stays "0" if parsing in onCreate fails
     * before the total is stored.
     */
    private String totalPrice = "0";
    private String rawProductCode;
    private String errorText;
    private String requestId;
    DebtPaymentView debtHelper;
    /**
     * Taken from the last stored transaction for trxCode with Cek removed, or set to trxCode when
     * that value is kosong; written to the local transaction log.
     */
    String paymentCode;
    String extraJson;

    private Activity activity;

    public PaymentDialog(Activity activity,
            androidx.fragment.app.FragmentManager fragmentManager, String errorText, String rawProductCode, String productCode,
            String requestId, String extraJson) {
        super(activity, StyleIds.f);
        this.errorText = errorText;
        this.activity = activity;
        this.rawProductCode = rawProductCode;
        this.requestId = requestId;
        this.extraJson = extraJson;
        this.fragmentManager = fragmentManager;
    }

    /**
     * setCancelable(false) keeps back presses and outside touches from closing the sheet; this
     * dialog is passed as the listener that receives the chosen method.
     */
    private void showPinSheet() {
        DialogFragment pinSheet = new PaymentMethodSheet(requestParams, this);
        pinSheet.setCancelable(false);
        pinSheet.show(fragmentManager, "bottomSheatGlobal");
    }

    /**
     * Starts ValidasiTransaksi with the request map and the chosen payment method. When keepVoucher is
     * false the shared voucher flag is cleared first, so gunakanVoucher is then sent as false.
     */
    private void openValidation(String formats, boolean pindahHalaman, boolean keepVoucher) {
        Intent intent = new Intent(this.activity, ValidasiTransaksi.class);
        intent.putExtra("hasmap_kirim", this.requestParams);
        intent.putExtra("data_metode_pembayaran", this.paymentMethodJson);
        if (!keepVoucher)
            this.voucherApplied = false;
        try {
            // Status is "1" only when a debt cache exists and the debt view is checked. If this
            // block throws, the exception is discarded and launch goes on without hutang_status
            // and kodetrx.
            String hutang_status = DebtPaymentView.debtCache != null && debtHelper.checked ? "1" : "0";
            intent.putExtra("hutang_status", hutang_status);
            intent.putExtra("kodetrx", productCode);
        } catch (Exception e) {
            new StringBuilder().append(e).append("");
        }
        // formats is the command built by the pay button, for example "BYRX.555.1234", or
        // "BYRX.555.1234#PROMO" with a voucher.
        intent.putExtra("formats", formats.trim());
        intent.putExtra("pindahHalaman", pindahHalaman);
        intent.putExtra("gunakanVoucher", voucherApplied);
        this.activity.startActivity(intent);
    }

    /**
     * Clearing the method and clicking pay makes the click handler rebuild requestParams and
     * reopen the method sheet when selection is on; nothing happens while productCode is empty.
     */
    private void triggerPayment(Button button, View view) {
        if (productCode.length() > 0) {
            paymentMethodJson = null; // Setel metode pembayaran ke null
            button.callOnClick(); // Panggil callOnClick pada tombol
        }
    }

    /**
     * Stores a local record stamped with the current spaced-format date; paymentCode and produk
     * each fill two argument positions of insertTransaction.
     */
    private void logTransaction(String format, String tujuan, String produk, String aksi) {
        String formattedDateTk = DateUtils.formatDateSpaced();
        transactionService.insertTransaction(paymentCode, format, tujuan, produk, formattedDateTk, "", produk, paymentCode,
                aksi);
    }

    /**
     * Called by the method sheet, and by onCreate with the method saved in the session. A null
     * item is ignored, so any earlier choice is kept. Otherwise the JSON is kept and parsed with
     * Gson; the method's name is shown, its code goes into requestParams as kode_pembyaran, and
     * Glide loads its image. paymentName and paymentIcon must already be looked up.
     */
    @Override
    public void onMethodSelected(String jsonItem) {
        if (jsonItem != null) {
            Gson gson = new Gson();
            paymentMethodJson = jsonItem;
            DataMetodePembayaran dataMetodePembayaran = gson.fromJson(jsonItem, DataMetodePembayaran.class);

            String kode = dataMetodePembayaran.getKode();
            String img = dataMetodePembayaran.getImg();
            String nama = dataMetodePembayaran.getNama();
            dataMetodePembayaran.getKeterangan();

            paymentName.setText(nama);
            requestParams.put("kode_pembyaran", kode);
            // Memuat gambar menggunakan Glide
            Glide.with(activity)
                    .load(img)
                    .into(paymentIcon);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or those lookups find no views.
        setContentView(LayoutIds.p2);

        this.session = new UserSessionHelper(activity);
        this.transactionService = new DatabaseHelper(activity);
        this.debtHelper = new DebtPaymentView();

        TextView titleView = (TextView) findViewById(ResourceIds.he);
        TextView dateView = (TextView) findViewById(ResourceIds.Se);
        TextView detailsView = (TextView) findViewById(ResourceIds.P5);
        RelativeLayout topupSection = (RelativeLayout) findViewById(ResourceIds.Jb);
        TextView nameView = (TextView) findViewById(ResourceIds.ni);
        TextView billView = (TextView) findViewById(ResourceIds.Yh);
        TextView adminView = (TextView) findViewById(ResourceIds.Xh);
        TextView totalView = (TextView) findViewById(ResourceIds.Zh);
        Button payButton = (Button) findViewById(ResourceIds.fb);
        Button closeButton = (Button) findViewById(ResourceIds.g0);
        SwitchCompat enipSwitch = (SwitchCompat) findViewById(ResourceIds.R8);
        this.pinInput = (EditText) findViewById(ResourceIds.Ma);
        promoCodeView = (TextView) findViewById(ResourceIds.c6);
        promoStatusView = (TextView) findViewById(ResourceIds.S5);
        // Reset for each dialog, since the static flag may still hold true from an earlier one.
        voucherApplied = false;
        voucherIcon = (ImageView) findViewById(ResourceIds.M3);
        RelativeLayout voucherLayout = (RelativeLayout) findViewById(ResourceIds.m7);

        // Any exception in this block lands in the catch, which shows the raw errorText; fields
        // assigned after the failing step keep their defaults, such as an empty productName and
        // totalPrice "0".
        try {
            // Map from field name to regex for this requestId; details keeps a reference to it.
            Map types = regexParser.loadRegexConfig(activity, requestId);
            details = types;
            String tglPattern = (String) types.get("tgl");
            String namaPattern = (String) types.get("nama");
            String bulanPattern = (String) types.get("periode_tagihan");
            String jblnPattern = (String) types.get("jbln");
            String tagihanPattern = (String) types.get("tagihan");
            String adminPattern = (String) types.get("admin");
            String totalPattern = (String) types.get("total");
            String kodePattern = (String) types.get("kode");

            // Each value is the first capture group of its pattern applied to errorText.
            String tgl = RegexParser.extractFirstGroup(errorText, tglPattern);
            String nama = RegexParser.extractFirstGroup(errorText, namaPattern);
            String bulan = RegexParser.extractFirstGroup(errorText, bulanPattern);
            String jbln = RegexParser.extractFirstGroup(errorText, jblnPattern);
            String tagihan = RegexParser.extractFirstGroup(errorText, tagihanPattern);
            String admin = RegexParser.extractFirstGroup(errorText, adminPattern);
            String total = RegexParser.extractFirstGroup(errorText, totalPattern);
            trxCode = RegexParser.extractFirstGroup(errorText, kodePattern);

            // The date falls back first to a value tagged in the text, then to the current date.
            if (tgl == null) {
                tgl = regexParser.extractByTag(errorText, "[TGL@]");
            }
            if (tgl == null) {
                tgl = DateUtils.formatDateSpaced();
            }
            // A name of "Array", in any case, is shown as "-".
            if (nama.equalsIgnoreCase("Array")) {
                nama = "-";
            }
            // Only numeric amounts are reformatted as currency; any other text is shown as it
            // came.
            if (NumberValidator.isNumeric(tagihan)) {
                tagihan = CurrencyFormatter.formatAmountString(tagihan);
            }
            if (NumberValidator.isNumeric(admin)) {
                admin = CurrencyFormatter.formatAmountString(admin);
            }
            if (NumberValidator.isNumeric(total)) {
                total = CurrencyFormatter.formatAmountString(total);
            }

            transactionService = new DatabaseHelper(activity);
            // Cek is stripped from the stored value, so "Cek X1" becomes "X1"; exceptions from the
            // lookup are ignored.
            try {
                paymentCode = transactionService.findLastTransaction(trxCode);
                paymentCode = paymentCode.replace("Cek", "").trim();
            } catch (Exception e) {
            }

            // Struktur untuk tagihan biasa
            String info = "NAMA : " + nama + "\nTAGIHAN : " + tagihan + "\nADMIN : " + admin
                    + "\nTOTAL TAGIHAN : " + total;

            // Jika ada bulan dan jbln maka tampilkan
            if (bulan != null && jbln != null && jbln.length() > 0) {
                // The period line is added only when bulan and a non-empty jbln were both found;
                // the top-up section is then hidden and the text block shown.
                info += "\nPERIODE : " + bulan + " (" + jbln + " bulan)";
                topupSection.setVisibility(View.GONE);
                detailsView.setVisibility(View.VISIBLE);
            }

            // Jika paymentCode bernilai "kosong" maka gunakan trxCode
            if (paymentCode.equalsIgnoreCase("kosong")) {
                this.paymentCode = trxCode;
            }

            nameView.setText(nama);
            billView.setText(tagihan);
            adminView.setText(admin);
            totalView.setText(total);
            detailsView.setText(info);
            titleView.setText("INFORMASI");
            dateView.setText(tgl);
            // Kept for the pay button: total becomes total_harga and nama goes into nama_produk.
            totalPrice = total;
            productName = nama;

        } catch (Exception e) {
            detailsView.setText(errorText);
            new StringBuilder().append(e.getMessage()).append("*");
        }
        // Runs outside the try, so rawProductCode must be non-null here. For example, "CEKX.555"
        // gives productCode "BYRX"; with no dot, the whole string is used.
        String[] codeParts = rawProductCode.split(Pattern.quote("."));
        productCode = codeParts[0];
        productCode = productCode.replace("CEK", "BYR");

        LinearLayout paymentContainer = (LinearLayout) findViewById(ResourceIds.w7);
        RelativeLayout paymentLayout = (RelativeLayout) findViewById(ResourceIds.La);
        // These views are looked up before the stored method is restored below, because
        // onMethodSelected writes into them.
        this.paymentIcon = (ImageView) findViewById(ResourceIds.K4);
        this.paymentName = (TextView) findViewById(ResourceIds.q9);

        // With method selection on, the method saved in the session is restored, and tapping the
        // method row reopens the choice through triggerPayment.
        if (session.isPilihMetodePembayaran()) {
            String storedMetodePembayaranItem = session.getMetodePembayaranJson();
            onMethodSelected(storedMetodePembayaranItem);

            paymentContainer.setVisibility(View.VISIBLE);
            Button finalButton = payButton;
            paymentLayout.setOnClickListener(view -> triggerPayment(finalButton, view));
        } else {
            paymentContainer.setVisibility(View.GONE);
        }

        // Closing also finishes the host activity, not only this dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A code without a dot has no destination part, so automatic payment is refused;
                // this path still reaches the dismiss and finish at the end.
                if (rawProductCode == null || !rawProductCode.contains(".")) {
                    Toast.makeText(activity, "Lakukan pembayaran manual", Toast.LENGTH_SHORT).show();
                } else {
                    String[] parts = rawProductCode.split(Pattern.quote("."));
                    // For example, "CEKX.555.9" gives tujuan "555"; later parts are ignored.
                    String tujuan = parts[1];

                    productCode = productCode.replace("CEK", "BYR");
                    String pin = pinInput.getText().toString();
                    String promo = promoCodeView.getText().toString();

                    // The map is filled before the method check, so the sheet gets the current PIN
                    // and product.
                    requestParams.put("pin", pin);
                    requestParams.put("tujuan", tujuan);
                    requestParams.put("kode_produk", productCode);
                    requestParams.put("nama_produk", productCode + " (" + productName + ")");
                    requestParams.put("total_harga", String.valueOf(totalPrice));

                    // With method selection on and no method chosen yet, the sheet is shown and
                    // the dialog stays open. The sheet reports back through
                    // onMethodSelected, and the next click proceeds.
                    if (paymentMethodJson == null && session.isPilihMetodePembayaran()) {
                        // Show bottom sheet to choose payment method
                        showPinSheet();
                        return;
                    } else {
                        String codeValidated = productCode.trim();
                        // Spaces are removed from the joined code, so productCode "BYR X" with
                        // tujuan "555" gives "BYRX.555".
                        String totalCodeValidated = (codeValidated + "." + tujuan).replace(" ", "").trim();

                        // All three parts must be non-empty. Otherwise an InfoDialog asks for the
                        // PIN when it is empty, or for complete data, and the payment dialog stays
                        // open.
                        if (codeValidated.length() > 0 && tujuan.length() > 0 && pin.length() > 0) {
                            if (voucherApplied) {
                                // With a voucher, the promo code from promoCodeView follows a #
                                // after the PIN.
                                openValidation(totalCodeValidated + "." + pin + "#" + promo, true, false);
                            } else {
                                openValidation(totalCodeValidated + "." + pin, true, false);
                            }
                            // Logged after the validation screen starts, with paymentCode as the
                            // product.
                            logTransaction(totalCodeValidated, tujuan, paymentCode, "!favorit, proses");
                        } else {
                            Dialog dialog;
                            if (pin.length() < 1) {
                                dialog = new InfoDialog(activity, "Masukkan pin transaksi anda", "Upss");
                            } else {
                                dialog = new InfoDialog(activity, "Mohon data dilengkapi", "Upss");
                            }
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                            return;
                        }
                    }
                }
                // Every path except the method-sheet and incomplete-data returns ends here,
                // closing the dialog and finishing the activity.
                dismiss();
                activity.finish();
            }
        });

        View.OnClickListener applyVoucherListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination may be missing here; without a dot it becomes empty, and the
                // info dialog is shown instead of the voucher input.
                String[] voucherParts = rawProductCode.split(Pattern.quote("."));
                String tempCode = voucherParts[0];
                String destination = voucherParts.length > 1 ? voucherParts[1] : "";
                tempCode = tempCode.replace("CEK", "BYR");
                if (destination.length() > 0 && tempCode.length() > 0) {
                    // A new VoucherDialog is made on each tap, so its builder and dialog fields
                    // belong only to that input window.
                    VoucherDialog VoucherDialog = new VoucherDialog();
                    VoucherDialog.showVoucherInput(activity, destination, tempCode);
                } else {
                    Dialog infoDialog = new InfoDialog(activity, "Mohon data dilengkapi", "Upss");
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    infoDialog.show();
                }
            }
        };

        RelativeLayout finalVoucherLayout = voucherLayout;
        voucherLayout.setOnClickListener(applyVoucherListener);

        // With no stored PIN, PIN entry is turned on first. When isEnipAplikasi is true or no PIN
        // is stored, the field is left empty and editable and the switch checked; otherwise the
        // saved PIN is shown in a locked field. Any exception falls back to the editable state.
        try {
            if (session.getEnip() == null) {
                session.setEnipStatus(Boolean.valueOf(true)); // enip ON
            }

            if (session.isEnipAplikasi() || session.getEnip() == null) {
                this.pinInput.setText("");
                this.pinInput.setVisibility(View.VISIBLE);
                enipSwitch.setChecked(true);
            } else {
                this.pinInput.setEnabled(false);
                this.pinInput.setFocusable(false);
                this.pinInput.setText(session.getEnip());
                this.pinInput.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            this.pinInput.setText("");
            this.pinInput.setVisibility(View.VISIBLE);
            enipSwitch.setChecked(true);
        }

        SwitchCompat finalEnipSwitch = enipSwitch;
        // The listener is attached after the initial setChecked calls, so those calls do not
        // trigger it.
        enipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            // Any state other than on, in any case, gets the second message, so "gagal" uses it
            // too.
            private void showSwitchMessage(String state) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                if (state.equalsIgnoreCase("on")) {
                    builder.setMessage(activity.getResources().getString(StringIds.i));
                } else {
                    builder.setMessage(activity.getResources().getString(StringIds.j));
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

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Validasi panjang minimal pin (3 karakter atau lebih)
                if (pinInput.getText().toString().length() > 2) {
                    // On: the field is reopened and emptied, and the saved PIN is cleared. Off:
                    // the typed PIN is saved to the session, and the field is locked with its text
                    // kept.
                    if (isChecked) {
                        // Mengaktifkan kembali input PIN
                        pinInput.setClickable(true);
                        pinInput.setFocusableInTouchMode(true);
                        pinInput.setEnabled(true);
                        pinInput.setFocusable(true);
                        pinInput.setVisibility(View.VISIBLE);
                        pinInput.setText("");
                        session.setEnipStatus(Boolean.valueOf(true));

                        session.saveEnip("");
                        finalEnipSwitch.setEnabled(true);
                    } else {
                        // Menonaktifkan input PIN dan menyimpan PIN yang dimasukkan
                        pinInput.setEnabled(false);
                        pinInput.setFocusable(false);
                        showSwitchMessage("on");
                        pinInput.setVisibility(View.VISIBLE);
                        session.setEnipStatus(Boolean.valueOf(false));

                        session.saveEnip(pinInput.getText().toString());
                        pinInput.setText(pinInput.getText().toString());
                    }
                } else {
                    // Menampilkan pesan jika PIN kurang dari 3 karakter
                    showSwitchMessage("gagal");
                    finalEnipSwitch.setChecked(true);
                }
            }
        });

        // The voucher row is shown or hidden by the session setting; the isVoucher path below can
        // show it again.
        if (session.isHidenVoucher()) {
            finalVoucherLayout.setVisibility(View.GONE);
        } else {
            finalVoucherLayout.setVisibility(View.VISIBLE);
        }

        // When the host activity was started with isVoucher, the voucher extra is checked against
        // trxCode after 700 ms behind a progress dialog, and the voucher row is made visible
        // either way.
        if (activity.getIntent().getBooleanExtra("isVoucher", false)) {
            try {
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Validasi kode promo");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        finalVoucherLayout.setVisibility(View.VISIBLE);
                        String voucher = activity.getIntent().getStringExtra("voucher");
                        VoucherDialog VoucherDialog = new VoucherDialog();
                        // applyVoucher sends an empty destination to the check.
                        VoucherDialog.applyVoucher(activity, trxCode, voucher);
                    }
                }, 700);
            } catch (Exception e) {
                finalVoucherLayout.setVisibility(View.VISIBLE);
            }
        }

        // extraJson is read as an inbox record that sets up the debt view, with its destination as
        // the default nominal and its product code as the transaction code; if parsing fails, the
        // debt view is left unbound.
        if (extraJson != null) {
            try {
                Gson gson = new Gson();
                Dataset_inbox inbox = gson.fromJson(extraJson, Dataset_inbox.class);

                this.debtHelper.bind(
                        activity,
                        null,
                        null,
                        this);
                this.debtHelper.setDefaultNominal(inbox.getTujuan());
                this.debtHelper.setTransactionCode(inbox.getKode_produk());

                this.debtHelper.setLabelView((TextView) findViewById(ResourceIds.Wf));
            } catch (Exception e) {
                new StringBuilder().append(e.getMessage()).append("*");
            }
        }

    }

    /**
     * Setting a dismiss listener also clears the debt cache, which openValidation checks when it
     * builds hutang_status.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        this.debtHelper.clearDebtCache();
    }

    /**
     * Voucher entry window plus the server check. builder is set only by showVoucherInput, so
     * handleResult closes the entry window only for a check started from there.
     */
    private class VoucherDialog {
        private AlertDialog dialog;
        private AlertDialog.Builder builder;

        private void checkVoucher(Activity activity, String voucherCode, String productCode, String tujuan) {
            ProgressDialog progressDialog = new ProgressDialog(activity);

            // onPreExecute shows the progress dialog, doInBackground calls the server off the UI
            // thread, and onPostExecute passes the reply to handleResult on the UI thread.
            class CheckVoucherTask extends AsyncTask<String, Void, String> {

                @Override
                protected void onPreExecute() {
                    progressDialog.setMessage("Validasi kode promo");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(String... strings) {
                    return responseVoucher(strings);
                }

                protected void handleResult(String response) {
                    super.onPostExecute(response);
                    try {
                        // The reply is a JSON array of objects with status and pesan, and each
                        // entry is handled. A status containing "true" fills the promo views, sets
                        // voucherApplied and tints the icon; any other status tints it with the
                        // other color and shows pesan. A reply that cannot be parsed shows a
                        // generic error instead.
                        JSONArray results = new JSONArray(response);
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.getJSONObject(i);
                            String status = result.getString("status");
                            String pesan = result.getString("pesan");
                            if (status.toLowerCase().contains("true")) {
                                promoCodeView.setText(voucherCode);
                                promoStatusView.setText(pesan);
                                promoStatusView.setVisibility(View.VISIBLE);
                                voucherApplied = true;
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.B),
                                        PorterDuff.Mode.SRC_IN);
                            } else {
                                voucherIcon.setColorFilter(ContextCompat.getColor(activity, ColorIds.o),
                                        PorterDuff.Mode.SRC_IN);
                                Dialog infoDialog = new InfoDialog(activity, pesan, "Laporan");
                                infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                infoDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        new StringBuilder().append(e.getMessage()).append("*");
                        Dialog infoDialog = new InfoDialog(activity, "Terjadi kesalahan, silakan coba lagi", "Laporan");
                        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        infoDialog.show();
                    }
                    // Both paths close the progress dialog and, when the check came from the input
                    // window, that window as well.
                    progressDialog.dismiss();
                    if (builder != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                protected void onPostExecute(String response) {
                    handleResult(response);
                }

                /**
                 * Keys sent: a from the session, the three task arguments in the order voucher,
                 * product, destination, and aksi set to AppConstants.cekVoucher.
                 */
                protected String responseVoucher(String... strings) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("a", session.getAcUpper());
                    hashMap.put("kodeVoucher", strings[0]);
                    hashMap.put("kodeProduk", strings[1]);
                    hashMap.put("tujuan", strings[2]);
                    hashMap.put("aksi", AppConstants.cekVoucher);
                    return (new ApiClient2()).request(hashMap, activity);
                }
            }

            CheckVoucherTask checkVoucherTask = new CheckVoucherTask();
            // Argument order must match the indices read in responseVoucher.
            checkVoucherTask.execute(new String[] { voucherCode, productCode, tujuan });
        }

        /**
         * Builds and shows the input window at once. Both the submit button and the keyboard Done
         * action run checkVoucher only for a non-empty code. Done returns true even when the input
         * is empty, so the event is consumed.
         */
        private void showVoucherInput(Activity activity, String tujuan, String productCode) {
            builder = new AlertDialog.Builder(activity, StyleIds.c);
            // getLayoutInflater here belongs to the outer dialog, since VoucherDialog is an inner
            // class.
            View dialogView = getLayoutInflater().inflate(LayoutIds.O1, null);
            EditText voucherCodeInput = (EditText) dialogView.findViewById(ResourceIds.c6);
            Button submitVoucherButton = (Button) dialogView.findViewById(ResourceIds.v1);

            builder.setView(dialogView);
            dialog = builder.show();
            ImageView closeDialogButton = (ImageView) dialogView.findViewById(ResourceIds.H1);

            closeDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View dialogView) {
                    dialog.dismiss();
                }
            });

            submitVoucherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View dialogView) {
                    String voucherCode = voucherCodeInput.getText().toString();
                    if (voucherCode.length() > 0) {
                        checkVoucher(activity, voucherCode, productCode, tujuan);
                    }
                }
            });

            voucherCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        String voucherCode = voucherCodeInput.getText().toString();
                        if (voucherCode.length() > 0) {
                            checkVoucher(activity, voucherCode, productCode, tujuan);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * The parameter order differs from checkVoucher: product comes before voucher here.
         */
        private void applyVoucher(Activity activity, String productCode, String voucherCode) {
            checkVoucher(activity, voucherCode, productCode, "");
        }
    }

}
