/*
 * Collects the PIN, and a payment method when the session enables method choice, for repeating a
 * transaction. It sends the repeat request in the background and routes the result. onCreate
 * builds the views, preloads the saved payment method when method choice is on, and binds a
 * DebtPaymentView. The send button calls repeatTransaction, whose task posts the request and then
 * does one of three things: opens ValidasiTransaksi with the collected data, shows the
 * PaymentMethodSheet first, or reports the failure in a TrxSuccessDialog. trxData is shared by
 * onMethodSelected, the task and the sheet, so a chosen payment code and the transaction fields
 * travel together.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.database.DatabaseHelper;
import app.network.ApiClient2;
import app.listener.PaymentMethodListener;
import app.payment2.PaymentMethodSheet;
import app.resources2.IdsA;
import app.resources2.IdsD;
import app.resources2.ResourceIds;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jalravo.hutang.DebtPaymentView;
import com.jalravo.transaksi.data.DataMetodePembayaran;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.FontLoader;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepeatDialog extends Dialog implements PaymentMethodListener {
    private String title;
    private String message;
    private String productCode;
    private String destination;
    private Activity activity;
    ImageView logoimg;
    private boolean finishActivity;
    String trxcode;
    String chn;
    String debt_custid;
    private String historyType = "perulangan";
    private ProgressDialog progressDialog;
    FragmentManager fmanager;
    DatabaseHelper db;
    UserSessionHelper session;
    String paymentmethod;
    TextView paymentname;

    /**
     * Nothing here clears this map, so values from an earlier selection or response stay until a
     * later put overwrites them.
     */
    HashMap trxData = new HashMap();

    public RepeatDialog(Activity activity, FragmentManager fmanager, String message, String productCode, String destination, String title, boolean finishActivity,
                        String trxcode, String chn, String debt_custid) {
        super(activity, IdsD.dialogTheme);
        this.message = message;
        this.title = title;
        this.productCode = productCode;
        this.destination = destination;
        this.activity = activity;
        this.finishActivity = finishActivity;
        this.trxcode = trxcode;
        this.chn = chn;
        this.debt_custid = debt_custid;
        this.fmanager = fmanager;
    }

    /**
     * The sheet cannot be cancelled, so a method must be picked. The choice comes back through
     * onMethodSelected.
     */
    private void showPaymentSheet(){
        PaymentMethodSheet bottomSheetFragment = new PaymentMethodSheet(trxData, this);
        bottomSheetFragment.setCancelable(false);
        bottomSheetFragment.show(this.fmanager, "bottomSheatGlobal");
    }
    /**
     * A null progressDialog, before any task has started, is skipped, and any exception from
     * dismiss is swallowed so it cannot escape into onPostExecute, which calls this from two
     * places.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ignore) {}
    }

    /**
     * Used by the payment-method picker. With a non-empty trxcode it clears the chosen method and
     * clicks send, so when a PIN is present the request runs again and, with method choice
     * enabled, ends in the payment sheet. An empty trxcode makes the tap do nothing.
     */
    private void onRetryClick(Button sendButton, View view) {
        if (trxcode.length() > 0){
            paymentmethod = null;
            sendButton.callOnClick();
        }
    }

    private void onCancelClick(View view) {
        // The host is finished only when the caller asked for it through finishActivity; the debt
        // cache is cleared in both cases.
        debt.clearDebtCache();
        if (finishActivity) {
            activity.finish();
        }
        dismiss();
    }

    private void onSendClick(EditText editText, View view) {
        // An empty PIN leaves the dialog open and sends nothing. Otherwise the dialog is dismissed
        // right after the task starts, so the task's progress and result dialogs appear over the
        // host activity.
        String pin = editText.getText().toString();
        if (pin.length() > 0) {
            repeatTransaction(productCode, destination, pin);
            dismiss();
        }
    }

    private void saveFavorite(String jenis, String value) {
        // Stores the repeat in the local database with historyType and the current date; jenis is
        // the product.destination pair and value is the destination.
        String tanggal = DateUtils.formatDateSpaced();
        db.insertTransaction("Perulangan", jenis, value, "Perulangan Transaksi", tanggal, "",
                "Perulangan transaksi ke Nomor Tujuan : " + value, historyType, "favorit, proses");
    }

    private void repeatTransaction(final String productCode, final String destination, final String pin) {
        // Only doInBackground runs off the main thread. The params arrive in the order
        // productCode, destination, pin.
        class RepeatTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Loading, mohon tunggu...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<>();
                data.put("a", session.getAcUpper());
                // p carries the destination cut at its first dot, e.g. "0812.S10" becomes "0812".
                // The product code is read from the field rather than from params[0].
                data.put("p", params[1].contains(".")
                        ? params[1].split(Pattern.quote("."))[0]
                        : params[1]);
                data.put("kd", RepeatDialog.this.productCode);
                data.put("aksi", AppConstants.perulangan);
                return new ApiClient2().request(data, activity);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                try {
                    // Any failure while parsing falls to the catch below, which shows the raw
                    // response. That includes a response that is not JSON or an item missing one
                    // of the keys read here.
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.getJSONArray("data");
                    // Each item of the data array is handled on its own. Items whose status
                    // contains sukses, in any case, continue the flow; the others show their
                    // keteragan text in a report dialog.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String repeatKe = item.getString("perulanganke");
                        String status = item.getString("status");
                        String harga = item.getString("harga_produk");
                        String namaproduk = item.getString("nama_produk");
                        if (status.toLowerCase().contains("sukses")) {
                            // Example: perulanganke "ke-3", product S10, destination 0812 and PIN
                            // 1234 give "3.S10.0812.1234"; only the digits of perulanganke are
                            // kept.
                            String fullFormat = repeatKe.replaceAll("[^0-9]", "") + "." +
                                    productCode + "." +
                                    destination + "." +
                                    pin;
                            // When the joined text has a .[pin]. segment in any case, that segment
                            // collapses to one dot and the whole string is upper-cased, e.g.
                            // "3.s10.[pin].x" becomes "3.S10.X". Otherwise the case is left as
                            // built.
                            if(fullFormat.toLowerCase().contains(String.valueOf(".[pin]."))){
                                fullFormat = fullFormat.toLowerCase().replace(".[pin].", ".").toUpperCase();
                            }
                            saveFavorite(productCode + "." + destination, destination);
                            ShareHelper.shareTextWithContext("Transaksi Perulangan", "Perulangan -> "+productCode, "Transaksi Perulangan", activity);
                            Intent intent = new Intent(activity, ValidasiTransaksi.class);

                            try{
                                // hutang_status is 1 only when a debt cache exists and the debt
                                // view is checked. An exception here is ignored, and the intent
                                // then goes on without some of these extras.
                                String hutang_status = "0";
                                if (DebtPaymentView.debtCache != null) {
                                    if (debt.checked) {
                                        hutang_status = "1";
                                    }
                                }
                                intent.putExtra("hutang_status" , hutang_status);
                                intent.putExtra("kodetrx" , trxcode);

                            }catch (Exception e){
                                e.getMessage();
                            }

                            trxData.put("tujuan",RepeatDialog.this.destination);
                            trxData.put("kode_produk",RepeatDialog.this.productCode);
                            trxData.put("total_harga",harga);
                            trxData.put("nama_produk",namaproduk);
                            trxData.put("format",fullFormat);
                            trxData.put("pin",pin);

                            // With method choice enabled and no method picked yet, the sheet is
                            // shown instead of the validation screen. The return also skips any
                            // remaining items and the final dismissProgress, which is why the
                            // progress dialog is dismissed here.
                            if(paymentmethod == null && session.isPilihMetodePembayaran()){
                                showPaymentSheet();
                                dismissProgress();
                                return;
                            }
                            // The method JSON stays null when method choice is off, since only the
                            // preload and the sheet set it.
                            intent.putExtra("hasmap_kirim", trxData );
                            intent.putExtra("data_metode_pembayaran", paymentmethod);
                            intent.putExtra("formats", fullFormat);
                            activity.startActivity(intent);
                            if (finishActivity) {
                                activity.finish();
                            }
                        } else {
                            String msg = item.getString("keteragan");
                            Dialog reportDialog = new TrxSuccessDialog(activity, msg, "Laporan", null);
                            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            reportDialog.show();
                        }
                    }
                } catch (Exception e) {
                    Dialog reportDialog = new TrxSuccessDialog(activity, "Tidak dapat diproses " + productCode + "." + destination + "\n" + response, "Laporan", null);
                    reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    reportDialog.show();
                }
                dismissProgress();
            }
        }
        new RepeatTask().execute(productCode, destination, pin);
    }

    /**
     * A field initializer, so the view exists before onCreate binds it and before onCancelClick or
     * the task read it.
     */
    DebtPaymentView debt  = new DebtPaymentView();

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(IdsA.dialogRepeat);
        db = new DatabaseHelper(activity);
        session = new UserSessionHelper(activity);
        TextView tc = (TextView)findViewById(ResourceIds.headerText);
        TextView trxdet = (TextView)findViewById(ResourceIds.messageText);
        EditText pinInput = (EditText)findViewById(ResourceIds.pinInput);
        RelativeLayout tv_3 = (RelativeLayout)findViewById(ResourceIds.extraLayout);
        tv_3.setVisibility(View.GONE);
        tc.setText(title);
        trxdet.setText(message);
        tc.setTypeface(FontLoader.loadRoboto(activity));
        trxdet.setTypeface(FontLoader.loadRoboto(activity));
        Button cancel = (Button)findViewById(ResourceIds.cancelButton);
        Button send = (Button)findViewById(ResourceIds.sendButton);
        send.setText("KIRIM");
        LinearLayout mp_layout = (LinearLayout)findViewById(ResourceIds.paymentMethodLayout);
        RelativeLayout mp_click = (RelativeLayout)findViewById(ResourceIds.paymentMethodPicker);
        logoimg = (ImageView)findViewById(ResourceIds.paymentMethodLogo);
        paymentname = (TextView)findViewById(ResourceIds.paymentMethodName);

        // onMethodSelected writes paymentname and logoimg, so the lookups above must come first.
        // It preloads the method saved in the session, and tapping the picker goes through
        // onRetryClick.
        if(session.isPilihMetodePembayaran()){
            onMethodSelected(session.getMetodePembayaranJson());
            mp_layout.setVisibility(View.VISIBLE);
            mp_click.setOnClickListener(view -> onRetryClick(send,view));
        }else {
            mp_layout.setVisibility(View.GONE);
        }

        try {
            // The PIN field is hidden and prefilled from the session when the app-level flag is
            // off or a stored value exists. If reading the session throws, the field is shown
            // empty so the PIN must be typed.
            if (!session.isEnipAplikasi() || session.getEnip() != null) {
                pinInput.setVisibility(View.GONE);
                pinInput.setText(session.getEnip());
            }
        } catch (Exception e) {
            pinInput.setVisibility(View.VISIBLE);
            pinInput.setText("");
        }
        cancel.setOnClickListener(this::onCancelClick);
        send.setOnClickListener(view -> onSendClick(pinInput,view));

        // The cache is cleared before binding. chn becomes the default nominal, and debt_custid is
        // applied only when it is non-null and is not the literal text null, since callers may
        // pass either.
        debt.clearDebtCache();
        debt.bind(activity, null, null, this);
        debt.setDefaultNominal(chn);
        debt.setTransactionCode(trxcode);
        if (debt_custid != null && !debt_custid.equalsIgnoreCase("null")) {
            debt.setCustomerId(debt_custid);
        }
    }

    @Override
    public void onMethodSelected(String data) {
        // A null string changes nothing and leaves any earlier choice in place. Otherwise the JSON
        // is parsed as DataMetodePembayaran, its name and logo are shown, and its code goes into
        // trxData.
        if (data!= null){
            Gson gson = new Gson();
            paymentmethod = data;
            DataMetodePembayaran mp = gson.fromJson(data, DataMetodePembayaran.class);

            String kode = mp.getKode();
            String img = mp.getImg();
            String nama = mp.getNama();
            mp.getKeterangan();

            paymentname.setText(nama);
            trxData.put("kode_pembyaran" , kode);
            Glide.with(activity).load(img).into(logoimg);

        }
    }
}
