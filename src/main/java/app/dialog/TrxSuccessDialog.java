/*
 * Shows the outcome of a transaction and offers receipt actions: print, save as PDF and share.
 * onCreate loads the "sukses" regex config, extracts the destination number and other fields from
 * the message, and fills the status, time, balance and detail views. When a usable kode is
 * present, every receipt button opens MainStruk. Otherwise requestReceipt fetches receipt data in
 * the background and, depending on the action, shows a print prompt, a share chooser or the PDF
 * activity. loadingLayout and the resultLayout overlay are shared by requestReceipt, showError and
 * onBackPressed, and the views they touch must be bound in onCreate before any button is tapped.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalravo.printBluetooth.MainStruk;
import com.jalravo.printBluetooth.PrintGoogle;
import com.jalravo.printBluetooth.StartPrintImage;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NumberValidator;
import com.jalravo.utils.ShareHelper;
import com.jalravo.utils.UserSessionHelper;

import app.network.ApiClient2;
import app.parser.RegexParser;
import app.resources2.DrawableRes;
import resources.LayoutIds;
import app.resources2.ResourceIds;
import resources.StringIds;
import resources.StyleIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrxSuccessDialog extends Dialog {

    private String message;
    private String detail;
    private Activity activity;
    /**
     * Receipt code given by the caller; null or the text "null" means receipt data must be fetched
     * from the server.
     */
    String kode = null;
    /**
     * Product code taken from the message in onCreate and passed to MainStruk as kd_p; null when
     * neither the pattern nor the tag matched.
     */
    String product = null;
    /**
     * Regex patterns keyed tujuan, tgl, kode, sn, harga and saldo; an empty map switches onCreate
     * to tagged extraction.
     */
    Map trxData;
    /**
     * Holds the tujuan pattern, not a number; destinationNumber is that pattern's first capture
     * group from the message.
     */
    String destination;
    /**
     * Sent as tujuan in receipt requests and used to name saved PDFs; null when the pattern does
     * not match.
     */
    String destinationNumber;
    TextView messageText;
    ImageView iconImage;
    LinearLayout loadingLayout;
    LinearLayout resultLayout;
    AnimationDrawable loadingAnimation;
    /**
     * These three are filled from the latest receipt response that parses, and overwritten by each
     * later one.
     */
    JSONArray printData = null;
    String shareText = null;
    String pdfJson = null;
    TextView titleText;

    public TrxSuccessDialog(Activity a, String message, String detail, String kode) {
        super(a, StyleIds.themeTrx);
        this.message = message;
        this.detail = detail;
        this.activity = a;
        this.kode = kode;
    }

    /**
     * aksi is one of cetakStruk, bagikan or simpanpdf and only decides what happens with the
     * response. The request is the same for all three: the account from the session, the
     * destination number, the full message and the action struk_realtime.
     */
    private void requestReceipt(final String aksi) {
        // Run on THREAD_POOL_EXECUTOR, so this task runs alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new AsyncTask<String, Integer, String>(){

            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the background work, so the spinner shows while the
                // request is in flight.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            protected String doInBackground(String... params) {
                Map data = new HashMap();
                data.put("a", new UserSessionHelper(activity).getAcUpper());
                data.put("tujuan", destinationNumber);
                data.put("pesan", message);
                data.put("aksi", "struk_realtime");
                // Runs off the UI thread; the returned string is either a JSON body or one of the
                // two connection messages checked in onPostExecute.
                return new ApiClient2().request(data, activity);
            }

            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // Connection failures come back as plain text, so they are matched before any JSON
                // parsing.
                if(response.equalsIgnoreCase("no internet connections")){
                    titleText.setText(activity.getResources().getString(StringIds.titleNoInternet));
                    messageText.setText(activity.getResources().getString(StringIds.messageNoInternet));
                    iconImage.setImageResource(DrawableRes.errorIcon);
                    resultLayout.setVisibility(View.VISIBLE);
                } else if(response.equalsIgnoreCase("connection time out")){
                    titleText.setText(activity.getResources().getString(StringIds.titleTimeout));
                    messageText.setText(activity.getResources().getString(StringIds.messageTimeout));
                    iconImage.setImageResource(DrawableRes.errorIcon);
                    resultLayout.setVisibility(View.VISIBLE);
                }else{
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // rc 01 marks a refusal from the server, and its rd text is shown as the
                        // error message.
                        if(responseJson.getString("rc").equalsIgnoreCase("01")){
                            String rd = responseJson.getString("rd");
                            showError(rd);
                        }else{
                            // Only the first entry of data is used. A missing array, entry or key
                            // throws JSONException, which shows the default error below.
                            JSONArray data = responseJson.getJSONArray("data");
                            JSONObject receiptData = data.getJSONObject(0);
                            printData = receiptData.getJSONArray("cetakIOS");
                            shareText = receiptData.getString("bagikan");
                            pdfJson = receiptData.getString("jsonPDF");
                            if(aksi.equalsIgnoreCase("cetakStruk")){
                                if(printData != null){
                                    showPrintDialog(printData);
                                } else {
                                    showError("0");
                                }
                            }else if(aksi.equalsIgnoreCase("bagikan")){
                                if(shareText != null){
                                    share(shareText);
                                }else {
                                    showError("0");
                                }
                            }else if (aksi.equalsIgnoreCase("simpanpdf")){
                                Intent intent = new Intent(activity, PrintGoogle.class);
                                intent.putExtra("jsonFile", pdfJson);
                                // Spaces and colons are stripped from the timestamp, and the
                                // destination number plus a dash is put in front, to form the tgl
                                // extra.
                                String tgl = DateUtils.formatDateTimeShort().replace(" ", "").replace(":", "");
                                intent.putExtra("tgl", destinationNumber+"-"+tgl);
                                intent.putExtra("activity", "dialogsukses");
                                activity.startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        showError("0");
                    } catch (Exception e){
                        e.getMessage();
                    }
                }
                // Reached on every path through onPostExecute, so the spinner is hidden even after
                // an error overlay is shown.
                loadingLayout.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * CETAK calls ShareHelper with fixed labels and then starts StartPrintImage with the print
     * array serialized as the isi extra. BATAL only closes the prompt, and back or an outside
     * touch also closes it.
     */
    private void showPrintDialog(final JSONArray data){
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(StringIds.printConfirmMessage)).setPositiveButton("CETAK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                ShareHelper.shareTextWithContext("Klik Cetak", "Cetak Histori Transaksi", "Histori App",activity);
                Intent intent = new Intent(activity.getApplicationContext(), StartPrintImage.class);
                intent.putExtra("isi", data.toString());
                activity.startActivity(intent);
                dialog.dismiss();
            }
        })
                .setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reads the balance after "sal:" or, failing that, "saldo:", case ignored. After "sal:" the
     * number ends at the first comma, so "Sal: 12.500, Ref 7" gives "12500". After "saldo:" only the
     * first number is kept, up to its decimal comma. Returns null when there is no marker, no
     * valid number, or any exception.
     */
    private String parseBalance(String message){
        String parsedSaldo = null;
        try {
            // "sal:" is tested before "saldo:", and the two never overlap because "saldo:" has no
            // colon right after "sal".
            if(message.toLowerCase().contains("sal:")) {
                String parseMsgSaldo = message.toLowerCase().split("sal:")[1];
                String saldo = parseMsgSaldo.split(",")[0];
                saldo = saldo.replaceAll("[^0-9-]", "");
                if (NumberValidator.isNumeric(saldo)) {
                    parsedSaldo = CurrencyFormatter.formatAmountString(saldo);
                }
            }else if(message.toLowerCase().contains("saldo:")){
                String parseMsgSaldo = message.toLowerCase().split("saldo:")[1];
                String saldo = CurrencyFormatter.firstNumberDigits(parseMsgSaldo);
                if (NumberValidator.isNumeric(saldo)) {
                    parsedSaldo = CurrencyFormatter.formatAmountString(saldo);
                }
            }
        }catch (Exception e){
            parsedSaldo = null;
        }
        return parsedSaldo;
    }

    /**
     * Opens the system chooser for plain text, after the same kind of ShareHelper call that the
     * print prompt makes.
     */
    private void share(String text)
    {
        ShareHelper.shareTextWithContext("Klik Bagikan", "Bagikan Histori Transaksi", "Histori App",activity);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);

        activity.startActivity(Intent.createChooser(share, "Sharing  Option"));
    }

    /**
     * Hands receipt display to MainStruk; tjn is the trimmed destination number or an empty
     * string, and isUrlReceipt is passed as the text true.
     */
    public void openReceipt(){
        Intent intent = new Intent(activity, MainStruk.class);
        intent.putExtra("kd", kode);
        intent.putExtra("tjn", destinationNumber == null ? "" : destinationNumber.trim());
        intent.putExtra("isUrlReceipt", "true");
        intent.putExtra("buttonName", "Bukti Trx");
        intent.putExtra("kd_p", product);
        activity.startActivity(intent);
    }

    /**
     * The value 0 selects the default error string, and any other text is shown as is. Also hides
     * the spinner, since it can be called while a request is loading.
     */
    public void showError(String msg){
        titleText.setText("Oops");
        if(msg.equalsIgnoreCase("0")){
            messageText.setText(activity.getResources().getString(StringIds.defaultErrorMessage));
        }else{
            messageText.setText(msg);
        }
        iconImage.setImageResource(DrawableRes.errorIcon);
        resultLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        // The dialog is made non-cancelable in onCreate, so this super call does not close it; the
        // branches below decide.
        super.onBackPressed();
        try {
            // The first back press hides an open result overlay; the next one dismisses the dialog
            // and finishes the host activity.
            if(resultLayout.getVisibility() == View.VISIBLE){
                resultLayout.setVisibility(View.GONE);
            }else{
                dismiss();
                activity.finish();
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The regex config must load before destinationNumber is computed, because the tujuan
        // pattern comes from it.
        setContentView(LayoutIds.trxSuksesLayout);
        String debug = kode+"dialogTrxSukses_new*";
        RegexParser parser = new RegexParser();
        this.setCancelable(false);
        trxData = parser.loadRegexConfig(activity, "sukses");
        destination = (String) trxData.get("tujuan");
        destinationNumber = RegexParser.extractFirstGroup(this.message, destination);
        loadingLayout = (LinearLayout) findViewById(ResourceIds.loadingLayout);
        resultLayout = (LinearLayout) findViewById(ResourceIds.resultLayout);
        // Hidden at start; only requestReceipt and showError make it visible.
        resultLayout.setVisibility(View.GONE);
        iconImage = (ImageView) findViewById(ResourceIds.resultIcon);
        titleText = (TextView) findViewById(ResourceIds.resultTitle);
        messageText = (TextView) findViewById(ResourceIds.resultMessage);

        final UserSessionHelper userSessionHelper = new UserSessionHelper(activity);
        TextView statusView = (TextView) findViewById(ResourceIds.statusText);
        TextView timeView = (TextView) findViewById(ResourceIds.timeText);
        TextView messageView = (TextView) findViewById(ResourceIds.messageText);
        TextView balanceView = (TextView) findViewById(ResourceIds.balanceText);
        TextView idTransactionView = (TextView) findViewById(ResourceIds.idTransactionText);
        RelativeLayout shareButton = (RelativeLayout) findViewById(ResourceIds.shareButton);
        RelativeLayout openReceipt = (RelativeLayout) findViewById(ResourceIds.printButton);
        RelativeLayout saveReceipt = (RelativeLayout) findViewById(ResourceIds.savePdfButton);
        ImageView smallLoading = (ImageView) findViewById(ResourceIds.smallLoading);

        // The animation drawable must be set as background before getBackground can be cast to
        // AnimationDrawable.
        smallLoading.setBackgroundResource(DrawableRes.loadingAnimation);

        loadingAnimation = (AnimationDrawable) smallLoading.getBackground();
        loadingAnimation = (AnimationDrawable) smallLoading.getBackground();

        Thread animationThread = new Thread() {
            @Override
            public void run() {
                try{
                    loadingAnimation.start();
                }catch(Exception e){}
            }
        };
        animationThread.start();

        openReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, so a kode of "NULL" also counts as absent and sends
                // the tap to the server request.
                if(kode != null && !kode.equalsIgnoreCase("null")){
                    openReceipt();
                }else{
                    requestReceipt("cetakStruk");
                }
            }
        });

        // Same rule as the print button: a usable kode opens MainStruk whatever action was tapped.
        saveReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(kode != null && !kode.equalsIgnoreCase("null")){
                    openReceipt();
                } else{
                    requestReceipt("simpanpdf");
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(kode != null && !kode.equalsIgnoreCase("null")){
                    openReceipt();
                } else {
                    requestReceipt("bagikan");
                }
            }
        });

        String saldo = parseBalance(this.message);
        String idTransaction = userSessionHelper.getAcUpper();
        String rawMessage = message.toUpperCase();
        // A null status shows as empty, since TextView treats null text as empty.
        String status = rawMessage.contains("SUKSES") ? "SUKSES" : null;
        // The parsed balance is used when present; null or empty falls back to the formatted
        // commission from the session.
        balanceView.setText("Saldo : "+(saldo == null || saldo.length() == 0 ? CurrencyFormatter.formatAmountString(userSessionHelper.getKomisi()) : saldo));

        String time;
        String sn;
        String price;
        // Local variable that shadows the destination field; here it holds the extracted
        // destination, not the pattern.
        String destination;

        // With a regex config, every field comes from its pattern, including the balance, which
        // replaces the text set above when its pattern matches. Otherwise tagged extraction is
        // used and destination stays null.
        if(trxData.size() > 0) {
            String tglPattern = (String) trxData.get("tgl");
            String kodePattern = (String) trxData.get("kode");
            String snPattern = (String) trxData.get("sn");
            String hargaPattern = (String) trxData.get("harga");
            String tujuanPattern = (String) trxData.get("tujuan");
            String saldoPattern = (String) trxData.get("saldo");
            time = RegexParser.extractFirstGroup(this.message, tglPattern);
            product = RegexParser.extractFirstGroup(this.message, kodePattern);
            sn = RegexParser.extractFirstGroup(this.message, snPattern);
            price = RegexParser.extractFirstGroup(this.message, hargaPattern);
            destination = RegexParser.extractFirstGroup(this.message, tujuanPattern);
            String patternSaldo = RegexParser.extractFirstGroup(this.message, saldoPattern);
            if (patternSaldo != null) {
                saldo = patternSaldo;
                balanceView.setText("Saldo : " + saldo);
            }
        } else {
            RegexParser customParser = new RegexParser();
            time = customParser.extractByTag(this.message, "[TGL]");
            product = customParser.extractByTag(this.message, "[PRODUK]");
            sn = customParser.extractByTag(this.message, "[SN]");
            price = customParser.extractByTag(this.message, "[HARGA]");
            destination = null;
        }

        String detail = null;
        // The short summary needs all five values, otherwise the full message is shown; with tags,
        // destination is null, so that branch always shows the raw message. For sn 123, product "
        // PLN20 ", destination 0812 and price 20.000 it reads SN : 123, a line break, then
        // PLN20.0812 | Harga : 20.000.
        if(time != null && sn != null && product != null && price != null && destination != null){
            detail = "SN : "+sn+"\n"+product.trim()+"."+destination+" | Harga : "+price;
        }else{
            detail = this.message;
        }

        messageView.setText(detail);
        statusView.setText(status);
        timeView.setText(time);
        idTransactionView.setText(idTransaction);

        RelativeLayout okButton = (RelativeLayout) findViewById(ResourceIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and then finishes the host activity.
                dismiss();
                activity.finish();
            }
        });
    }
}
