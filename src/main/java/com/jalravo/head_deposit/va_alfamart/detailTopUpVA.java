/*
 * Shows one pending deposit ticket, either a bank virtual account or an Alfamart payment code,
 * built from a raw server reply passed in the launching Intent. onCreate binds the views, then
 * hands the reply to parseVaResponse or parseAlfamartResponse. These fill the screen, start an
 * ExpiryCountDown from the remaining time, register the ticket through addTicket and ask for the
 * channel's status through loadBankStatus. Both network calls run on an RxJava io thread, report
 * back on the main thread to onTicketSaved and applyBankStatus, and share one CompositeDisposable
 * that onDestroy clears. Cancelling goes from the dialog to requestPayment, which sends the
 * request with CancelTicketSender and gets the reply in onResult.
 */
package com.jalravo.head_deposit.va_alfamart;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.jalravo.head_deposit.model.DataBank_Gangguan;
import com.jalravo.head_deposit.model.ModelResponTiketVA;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;
import com.jalravo.webview.webview_url;

import app.database.TicketDatabase;

import app.dialog.ErrorDialog;
import app.dialog.KtpVerificationDialog;

import app.chat.CancelTicketSender;
import app.chat.ResultCallback;

import app.network.ApiClient2;

import app.resources2.ColorIds;
import resources.LayoutIds;
import app.resources2.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Acts as the ResultCallback for its own cancel request, so onResult is where CancelTicketSender's
 * reply arrives.
 */
public class detailTopUpVA extends AppCompatActivity implements ResultCallback {
    TextView bankNameText;
    RelativeLayout actionLayout;
    TextView expiryText;
    TextView amountText;
    TextView adminText;
    TextView adminTronikText;
    TextView nominalText;
    TextView descriptionText;
    TextView statusText;
    ImageView logoImage;
    TextView paymentNumberText;
    /**
     * Kept so that a new parse can cancel the previous timer and onDestroy can stop it; it stays
     * null until a reply not marked paid has been parsed.
     */
    ExpiryCountDown countDownTimer;
    TextView countdownText;
    TextView referenceText;
    LinearLayout guideLayout;
    RelativeLayout cancelLayout;
    UserSessionHelper sessionHelper;
    TicketDatabase ticketDatabase;
    Gson gson;

    /**
     * Gson copy of the parsed reply; it stays null if the reply could not be read as JSON, and
     * then the cancel button does nothing.
     */
    ModelResponTiketVA ticketResponse;
    /**
     * Raw reply from the "respon" Intent extra; onTicketSaved stores this same string in the local
     * database.
     */
    String response;
    String ticketId;
    /**
     * First token of the "namaBank" extra; it picks both the parser in onCreate and the cancel
     * category in requestPayment.
     */
    String paymentType;
    String category;
    String referenceNumber;
    String bankCode;
    String referenceId;

    LinearLayout guideButtonLayout;
    /**
     * Empty until a parser reads linkPanduan; openGuide sends whatever value it holds at click
     * time.
     */
    String guideUrl = "";
    TextView paymentLabelText;
    TextView serviceFeeLabel;
    TextView amountValueText;

    /**
     * Set when the ticket has been saved or when the screen was opened from the list;
     * onBackPressed checks it.
     */
    boolean canFinish = false;
    /**
     * Amount sent with a cancel request; requestPayment overwrites it from the ticket, so "0" is
     * only the value before that.
     */
    String amountValue = "0";

    /**
     * Holds every network subscription made here so onDestroy can drop them all together.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Shared error handler for both network subscriptions; the Throwable is not shown, and every
     * failure gets the same fixed message.
     */
    private void showErrorDialog(Throwable error) {
        ErrorDialog errorDialog = new ErrorDialog(this, "Terjadi kesalahan saat mengambil data", "Upss");
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.show();
    }


    /**
     * Must run before either parser, which uses gson, and before any network call, which reads the
     * account from sessionHelper.
     */
    private void initServices() {
        gson = new Gson();
        ticketDatabase = new TicketDatabase(this);
        sessionHelper = new UserSessionHelper(this);
    }


    /**
     * Blocking request wrapped by fromCallable in loadBankStatus, so it runs on the io scheduler
     * and not on the main thread.
     */
    private String fetchBankStatus(ApiClient2 apiClient, HashMap params) {
        return apiClient.request(params, this);
    }

    /**
     * Main-thread landing point for the status request; it carries bankType and bankCode from the
     * call that started it.
     */
    private void onBankStatusLoaded(String bankType, String bankCode, String response) {
        applyBankStatus(bankType, bankCode, response);
    }

    /**
     * Starts the cancel request and closes the dialog at once; the outcome is handled later in
     * onResult.
     */
    private void confirmCancel(ModelResponTiketVA m, DialogInterface dialog, int which) {
        requestPayment(m);
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openGuide(View v) {
        Intent intent = new Intent(this, webview_url.class);
        intent.putExtra("link", guideUrl);
        intent.putExtra("title", "Panduan");
        startActivity(intent);
    }

    private void copyVaNumber(View v) {
        copyNumber(paymentNumberText);
    }

    /**
     * Ignores taps while ticketResponse is null, that is, before a reply has been parsed or when
     * it could not be.
     */
    private void onCancelClick(View v) {
        if (ticketResponse != null) {
            showCancelDialog(ticketResponse);
        }
    }

    /**
     * Blocking add-ticket request, run on the io scheduler by addTicket.
     */
    private String requestAddTicket(ApiClient2 apiClient, HashMap params) {
        return apiClient.request(params, this);
    }

    private void parseAlfamartResponse(String response) {
        try {
            // Cuts from the first "{" to the last "}" inclusive, so text around the JSON body is
            // dropped. With no braces, or a null reply, this throws, and the outer catch ends the
            // method with the screen unfilled.
            String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            JSONObject root = new JSONObject(json);

            ticketResponse = gson.fromJson(String.valueOf(root), ModelResponTiketVA.class);

            // Each getString below throws if its key is missing. The outer catch then ends the
            // method, so the screen stays partly filled and neither addTicket nor loadBankStatus
            // is called.
            String respCode = root.getString("resultCd");
            String respMsg = root.getString("resultMsg");
            String tid = root.getString("tXid");
            String referenceNo = root.getString("referenceNo");
            String amount = root.getString("amt");
            String transDate = root.getString("transDt");
            String transTime = root.getString("transTm");
            String description = root.getString("description");
            String bankCode = root.getString("kode");
            String vaNumber = root.getString("vacctNo");
            String merchantCode = root.getString("mitraCd");
            String paymentCode = root.getString("payNo");
            String currency = root.getString("currency");
            String userName = root.getString("goodsNm");
            String billingUserName = root.getString("billingNm");
            String paymentExpiryDate = root.getString("payValidDt");
            String paymentExpiryTime = root.getString("payValidTm");
            String expiryDate = root.getString("tglKadaluarsa");
            String countdownTime = root.getString("sisaWaktu");

            // Defaults to the text "null", so a reply without metode_pembayaran gets the fixed
            // Alfamart label below.
            String paymentMethod = "null";
            try {
                paymentMethod = root.getString("metode_pembayaran");
            } catch (Exception e) {
            }

            String nominal = root.getString("nominal");
            String admin = root.getString("admin");
            String adminTronik = root.getString("adminTronik");
            guideUrl = root.getString("linkPanduan");

            // Update UI
            paymentNumberText.setText(paymentCode); // Use payNo for payment code

            if (paymentMethod.equalsIgnoreCase("null")) {
                bankNameText.setText("Alfamart Group (NICEPay + Examplecorp)");
            } else {
                bankNameText.setText(paymentMethod);
            }

            // The logo is optional: a missing img2 skips it and parsing goes on.
            try {
                String logoUrl = root.getString("img2");
                loadLogo(logoUrl);
            } catch (Exception e) {
            }

            referenceText.setText(referenceNo);
            // Alfamart keeps the currency prefix on this value, while the VA parser strips "Rp"
            // from the same field.
            amountValueText.setText(CurrencyFormatter.formatRupiah(amount));
            nominalText.setText(CurrencyFormatter.formatRupiah(nominal));
            adminTronikText.setText(CurrencyFormatter.formatRupiah(adminTronik));
            adminText.setText(CurrencyFormatter.formatRupiah(admin));
            amountText.setText(CurrencyFormatter.formatRupiah(amount));

            // Handle countdown
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both times below are parsed in this zone with the same date text, so their
            // difference is only the time of day.
            fmt.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));

            // A reply marked "payed" sets only the description; no countdown starts and the expiry
            // text keeps its layout value.
            if (respMsg.equalsIgnoreCase("payed")) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(description);
                try {
                    Date start, end;
                    // A remaining time passed in the "cuntdown" extra takes priority over
                    // sisaWaktu from the reply.
                    String cachedTime = getIntent().getStringExtra("cuntdown");

                    // The remaining time (HH:mm:ss) is turned into a duration against midnight of a fixed day
                    if (cachedTime == null) {
                        start = fmt.parse("20-10-2017 " + countdownTime);
                        end = fmt.parse("20-10-2017 00:00:00");
                    } else {
                        start = fmt.parse("20-10-2017 " + cachedTime);
                        end = fmt.parse("20-10-2017 00:00:00");
                    }

                    // Example: "01:30:15" gives 5415 seconds, so the timer below runs for
                    // 5,415,000 ms and ticks once a second.
                    long seconds = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(Math.abs(start.getTime() - end.getTime()));

                    // Cancelled first so that a second parse never leaves two timers writing to
                    // countdownText.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    countDownTimer = new ExpiryCountDown(seconds * 1000, 1000);
                    countDownTimer.start();

                    // The " WIB" suffix is removed before DateUtils formats the date, then added
                    // back to the shown text.
                    String formattedExpiry = DateUtils.formatDisplayDate(expiryDate.replace(" WIB", "")) + " WIB";
                    expiryText.setText(formattedExpiry);
                } catch (Exception e) {
                }
            }

            // Registers this ticket on the server with the raw reply and the reference number;
            // onTicketSaved stores the ticket locally once the server replies.
            addTicket("alfamart2|nicepay", response, referenceNo);
            // The Alfamart status list is matched against the reply's kode field.
            loadBankStatus("alfamart", bankCode);

        } catch (Exception e) {
        }
    }

    /**
     * Follows the same flow as parseAlfamartResponse, except that it shows vacctNo, takes the bank
     * code from bankCd, requires metode_pembayaran, labels the bank with bankName and registers
     * the ticket under "VA|" plus the bank name.
     */
    private void parseVaResponse(String response, String bankName) {
        try {
            String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
            JSONObject root = new JSONObject(json);

            ticketResponse = gson.fromJson(String.valueOf(root), ModelResponTiketVA.class);

            String respCode = root.getString("resultCd");
            String respMsg = root.getString("resultMsg");
            String tid = root.getString("tXid");
            String referenceNo = root.getString("referenceNo");
            String amount = root.getString("amt");
            String transDate = root.getString("transDt");
            String transTime = root.getString("transTm");
            String description = root.getString("description");
            String bankCode = root.getString("bankCd");
            String vaNumber = root.getString("vacctNo");
            String merchantCode = root.getString("mitraCd");
            String paymentCode = root.getString("payNo");
            String currency = root.getString("currency");
            String userName = root.getString("goodsNm");
            String billingUserName = root.getString("billingNm");
            String vaExpiryDate = root.getString("vacctValidDt");
            String vaExpiryTime = root.getString("vacctValidTm");
            String expiryDate = root.getString("tglKadaluarsa");
            String countdownTime = root.getString("sisaWaktu");
            // Unlike in the Alfamart parser this key is required; a reply without it ends parsing
            // here, before any text is set.
            String paymentMethod = root.getString("metode_pembayaran");

            // Read before the fee fields, so the logo can load even if a later key is missing.
            try {
                String logoUrl = root.getString("img2");
                loadLogo(logoUrl);
            } catch (Exception e) {
            }

            String nominal = root.getString("nominal");
            String admin = root.getString("admin");
            String adminTronik = root.getString("adminTronik");
            guideUrl = root.getString("linkPanduan");

            // Update UI
            paymentNumberText.setText(vaNumber);
            bankNameText.setText(bankName + " (Virtual Account)");
            referenceText.setText(referenceNo);
            // Shows the formatted amount without its "Rp" prefix, while amountText below keeps it.
            amountValueText.setText(CurrencyFormatter.formatRupiah(amount).replace("Rp", ""));
            nominalText.setText(CurrencyFormatter.formatRupiah(nominal));
            adminTronikText.setText(CurrencyFormatter.formatRupiah(adminTronik));
            adminText.setText(CurrencyFormatter.formatRupiah(admin));
            amountText.setText(CurrencyFormatter.formatRupiah(amount));

            // Handle countdown
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fmt.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));

            if (respMsg.equalsIgnoreCase("payed")) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(description);
                try {
                    Date start, end;
                    String cachedTime = getIntent().getStringExtra("cuntdown");

                    // The remaining time (HH:mm:ss) is turned into a duration against midnight of a fixed day
                    if (cachedTime == null) {
                        start = fmt.parse("20-10-2017 " + countdownTime);
                        end = fmt.parse("20-10-2017 00:00:00");
                    } else {
                        start = fmt.parse("20-10-2017 " + cachedTime);
                        end = fmt.parse("20-10-2017 00:00:00");
                    }

                    long seconds = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(Math.abs(start.getTime() - end.getTime()));

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }

                    countDownTimer = new ExpiryCountDown(seconds * 1000, 1000);
                    countDownTimer.start();

                    String formattedExpiry = DateUtils.formatDisplayDate(expiryDate.replace(" WIB", "")) + " WIB";
                    expiryText.setText(formattedExpiry);
                } catch (Exception e) {
                }
            }

            // The category is "VA|" followed by the bank name from the Intent, and bankCd selects
            // the row in the VA status list.
            addTicket("VA|" + bankName, response, referenceNo);
            loadBankStatus("virtualAccount", bankCode);

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Runs on the main thread with the add-ticket reply and saves the ticket locally.
     */
    private void onTicketSaved(String response) {
        try {
            JSONObject root = new JSONObject(response);
            JSONArray data = root.getJSONArray("data");
            // Stays empty if data has no elements; otherwise it ends as the kategori of the last
            // element, since each pass overwrites it.
            String ticketCategory = "";

            for (int i = 0; i < data.length(); i++) {
                JSONObject ticket = data.getJSONObject(i);
                ticketCategory = ticket.getString("kategori");
                ticketDatabase.getDeposits();
            }

            ticketDatabase.getWritableDatabase();
            // Stores the raw Intent reply, not the add-ticket reply, with fields from
            // ticketResponse and the fixed type "AlFAMART2", which is passed for VA tickets too. A
            // null ticketResponse or nominal throws here, and the catch skips the insert.
            ticketDatabase.insertTicket(this.response, ticketResponse.nominal.toString(), "0",
                    ticketCategory, ticketResponse.tglKadaluarsa, ticketResponse.referenceNo, "AlFAMART2");
        } catch (Exception e) {
        }

        // Set even when parsing or the insert failed, so back navigation is allowed after any
        // add-ticket reply.
        canFinish = true;
    }

    private void loadLogo(String logoUrl) {
        // URLs of five characters or fewer, including empty ones, are ignored, and the layout's
        // image stays.
        if (logoUrl != null && logoUrl.length() > 5) {
            // Background and padding are cleared so the loaded image fills the view.
            logoImage.setBackground(null);
            logoImage.setPadding(0, 0, 0, 0);
            com.bumptech.glide.Glide.with(this)
                    .load(logoUrl)
                    .into(logoImage);
        }
    }

    /**
     * Finds the row whose kode equals bankCode, ignoring case, and sets statusText from it. Rows
     * are read in order and the loop stops at the first match; if none matches, statusText keeps
     * "loading...". Any parse error is swallowed.
     */
    private void applyBankStatus(String bankType, String bankCode, String response) {
        if (Objects.equals(bankType, "alfamart")) {
            try {
                JSONObject root = new JSONObject(response);
                JSONArray data = root.getJSONArray("data");

                // Every key is read before the code check, so a row lacking any of them throws and
                // ends the search, even if a later row would match.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject bank = data.getJSONObject(i);
                    String code = bank.getString("kode");
                    String bankName = bank.getString("namaBank");
                    String status = bank.getString("keterangan");
                    boolean isDisrupted = bank.getBoolean("gangguan");
                    String logo = bank.getString("img");
                    // This local guideUrl shadows the field, so openGuide keeps the link from the
                    // ticket reply.
                    String guideUrl = bank.getString("panduan");
                    int adminFee = bank.getInt("admin");
                    // The popup fields come from the root object and are read again for each row;
                    // if any is missing, that also ends the search.
                    boolean showPopup = root.getBoolean("isPopup");
                    String popupTitle = root.getString("judul");
                    String popupSubtitle = root.getString("subJudul");

                    if (code.equalsIgnoreCase(bankCode)) {
                        if (isDisrupted) {
                            // A disrupted Alfamart channel hides the guide and shows the server's
                            // own keterangan text instead of a fixed label.
                            guideLayout.setVisibility(View.GONE);
                            statusText.setText(status);
                            statusText.setTextColor(getResources().getColor(ColorIds.color_disrupted));

                            // The dialog gets a one-item list holding only the matched bank's
                            // name.
                            List<DataBank_Gangguan> gangguanList = new ArrayList<>();
                            DataBank_Gangguan item = new DataBank_Gangguan();
                            item.setNamaBank(bankName);
                            gangguanList.add(item);

                            KtpVerificationDialog dialog = new KtpVerificationDialog(this, popupTitle, popupSubtitle, gangguanList);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.show();
                        } else {
                            statusText.setText("Online");
                            statusText.setTextColor(getResources().getColor(ColorIds.color_online));
                        }
                        break;
                    }
                }
            } catch (Exception e) {
            }
        } else {
            try {
                JSONObject root = new JSONObject(response);
                JSONArray data = root.getJSONArray("data");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject bank = data.getJSONObject(i);
                    String code = bank.getString("kode");
                    String bankName = bank.getString("namaBank");
                    String status = bank.getString("keterangan");
                    boolean isDisrupted = bank.getBoolean("gangguan");
                    String logo = bank.getString("img");
                    String guideUrl = bank.getString("panduan");
                    int adminFee = bank.getInt("admin");

                    if (code.equalsIgnoreCase(bankCode)) {
                        try {
                            // The logo URL is taken from the root of the status reply, not from
                            // the matched row's img field.
                            String logoUrl = root.getString("img2");
                            loadLogo(logoUrl);
                        } catch (Exception e) {
                        }

                        if (isDisrupted) {
                            // The VA branch shows a fixed label and opens no popup, unlike the
                            // Alfamart branch.
                            statusText.setText("Gangguan");
                            statusText.setTextColor(getResources().getColor(ColorIds.color_disrupted));
                        } else {
                            statusText.setText("Online");
                            statusText.setTextColor(getResources().getColor(ColorIds.color_online));
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }


    /**
     * Inner class so its callbacks can write to countdownText; it is created from the parsers on
     * the main thread.
     */
    public class ExpiryCountDown extends CountDownTimer {
        public ExpiryCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 5,415,000 ms left gives 5415 s, shown as 01:30:15. Hours are not wrapped at
            // 24, and 100 hours or more print three digits.
            long seconds = millisUntilFinished / 1000;
            // Made visible on the first tick, so the countdown stays hidden when no timer starts.
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText(
                    String.format("%02d", seconds / 3600) + ":" +
                            String.format("%02d", (seconds % 3600) / 60) + ":" +
                            String.format("%02d", (seconds % 3600) % 60)
            );
        }

        @Override
        public void onFinish() {
            // Shows a zero time when the timer ends; nothing else changes and the ticket is not
            // cancelled.
            countdownText.setText("00:00:00");
        }
    }

    /**
     * Sends the cancel request for the given ticket; the reply comes back through onResult because
     * this activity is passed as the callback.
     */
    public void requestPayment(ModelResponTiketVA m) {
        try {
            // Kept because onResult uses it to delete the local copy after a successful cancel.
            referenceNumber = m.referenceNo;
            amountValue = m.amt;
            bankCode = m.bankCd;
            // Shown while the request is in flight; onResult hides it again whatever the reply.
            actionLayout.setVisibility(View.VISIBLE);
            referenceId = ticketId;

            // Determine payment category
            if (paymentType.toLowerCase().contains("alfamart2|") ||
                    paymentType.toLowerCase().contains("alfa|") ||
                    paymentType.equalsIgnoreCase("alfa") ||
                    paymentType.toLowerCase().contains("alfamart2")) {
                // The tests run in order. Example: a paymentType of "alfa" passes the first test
                // and gives alfamart, while "va" fails the first two and gives va. A type matching
                // none leaves category as it was, which is null before the first cancel.
                category = "alfamart";
            } else if (paymentType.toLowerCase().contains("indomaret")) {
                category = "indomaret";
            } else if (paymentType.toLowerCase().contains("va")) {
                category = "va";
            } else if (paymentType.toLowerCase().contains("tiket")) {
                category = "transfer bank";
            }

            if (paymentType.equalsIgnoreCase("tiket")) {
                // Only an exact "tiket" type sends nominal instead of amt as the amount.
                amountValue = String.valueOf(m.nominal);
            }

        } catch (Exception e) {
            e.getMessage();
        }

        // Send cancellation request
        CancelTicketSender cancelTicketSender = new CancelTicketSender(this);
        // Sent even if the block above threw part way, with whatever values were set by then.
        cancelTicketSender.cancelTicket(amountValue, category, bankCode, sessionHelper.getAcUpper(), this);
    }


    /**
     * A bankType of "alfamart", in any case, picks the Alfamart list; any other value picks the VA
     * list. The reply goes to applyBankStatus on the main thread.
     */
    public void loadBankStatus(String bankType, String bankCode) {
        String endpoint;
        if (bankType.equalsIgnoreCase("alfamart")) {
            endpoint = AppConstants.listBankAlfa;
        } else {
            endpoint = AppConstants.listBankVA;
        }

        String accountId = sessionHelper.getAcUpper();
        HashMap<String, String> params = new HashMap<>();
        // The account id is trimmed here, while addTicket and requestPayment pass it without
        // trimming.
        params.put("a", accountId.trim());
        params.put("aksi", endpoint);

        ApiClient2 apiClient = new ApiClient2();
        io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.fromCallable(() -> fetchBankStatus(apiClient, params))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> onBankStatusLoaded(bankType, bankCode, response),
                        error -> showErrorDialog(error));

        // Kept so onDestroy can drop the subscription and a late reply does not update a destroyed
        // screen.
        disposables.add(disposable);
    }

    public void copyNumber(TextView textView) {
        // Only digits are copied; for example "8808 1234-56" becomes "8808123456".
        String paymentCode = textView.getText().toString().replaceAll("[^0-9]", "");
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", paymentCode);
        clipboard.setPrimaryClip(clip);

        Toast toast = Toast.makeText(this, "Nomor rekening virtual dicopy", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The positive button cancels through confirmCancel; the negative one only closes the dialog.
     */
    public void showCancelDialog(ModelResponTiketVA ticketRespon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Batalkan Tiket Deposit");
        builder.setMessage("Ingin membatalkan tiket deposit ?");
        builder.setPositiveButton("Ya", (dialog, which) -> confirmCancel(ticketRespon, dialog, which));
        builder.setNegativeButton("Tidak", detailTopUpVA::dismissDialog);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Success needs rc "00" and rd "sukses", both compared ignoring case; the local ticket with
     * referenceNumber is then deleted and the screen closes. Any other pair shows rd in an error
     * dialog, and unreadable JSON shows a failure toast.
     */
    @Override
    public void onResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String rc = json.getString("rc");
            String rd = json.getString("rd");

            if (rc.equalsIgnoreCase("00") && rd.equalsIgnoreCase("sukses")) {
                ticketDatabase.deleteByMerchantId(referenceNumber);
                Toast.makeText(this, "Berhasil batalkan tiket", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                ErrorDialog errorDialog = new ErrorDialog(this, rd, "Upss");
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Gagal batalkan tiket", Toast.LENGTH_SHORT).show();
            new StringBuilder().append(e).append("");
        }
        // Runs on every path, hiding the layout shown by requestPayment.
        actionLayout.setVisibility(View.GONE);
    }

    /**
     * finish() runs first when canFinish is set, and super.onBackPressed() runs in either case, so
     * back keeps its default behaviour when canFinish is false.
     */
    @Override
    public void onBackPressed() {
        if (canFinish) {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the up arrow, whose tap reaches onOptionsItemSelected and is handled as back.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(LayoutIds.activity_detail_top_up_va);

        initServices();
        serviceFeeLabel = findViewById(ResourceIds.service_fee_label);
        guideLayout = findViewById(ResourceIds.guide_layout);
        cancelLayout = findViewById(ResourceIds.cancel_layout);
        actionLayout = findViewById(ResourceIds.action_layout);

        // "namaBank" must be non-null and hold at least two tokens separated by "|", such as
        // "va|name", or the tokenizer calls below throw.
        response = getIntent().getStringExtra("respon");
        String bankInfo = getIntent().getStringExtra("namaBank");
        StringTokenizer tokenizer = new StringTokenizer(bankInfo, "|");
        ticketId = getIntent().getStringExtra("id");

        paymentType = tokenizer.nextToken();
        String bankName = tokenizer.nextToken();

        // "alfamart2" and "alfa" both count as Alfamart, compared ignoring case; any other type
        // puts the raw value in an error title.
        if (paymentType.equalsIgnoreCase("va")) {
            setTitle("Virtual Account");
        } else if (paymentType.equalsIgnoreCase("alfamart2") || paymentType.equalsIgnoreCase("alfa")) {
            setTitle("Alfamart");
            serviceFeeLabel.setText("Biaya layanan Alfamart");
        } else {
            setTitle("Error 404" + paymentType);
        }

        logoImage = findViewById(ResourceIds.logo_image);
        paymentNumberText = findViewById(ResourceIds.payment_number_text);
        statusText = findViewById(ResourceIds.status_text);
        descriptionText = findViewById(ResourceIds.description_text);
        bankNameText = findViewById(ResourceIds.bank_name_text);
        nominalText = findViewById(ResourceIds.nominal_text);
        adminTronikText = findViewById(ResourceIds.admin_tronik_text);
        adminText = findViewById(ResourceIds.admin_text);
        amountText = findViewById(ResourceIds.amount_text);
        expiryText = findViewById(ResourceIds.expiry_text);
        paymentLabelText = findViewById(ResourceIds.payment_label_text);
        referenceText = findViewById(ResourceIds.reference_text);
        LinearLayout copyLayout = findViewById(ResourceIds.copy_layout);
        amountValueText = findViewById(ResourceIds.amount_value_text);
        countdownText = findViewById(ResourceIds.countdown_text);
        guideButtonLayout = findViewById(ResourceIds.guide_button_layout);

        // Placeholder until applyBankStatus finds a matching row.
        statusText.setText("loading...");
        guideButtonLayout.setOnClickListener(v -> openGuide(v));
        copyLayout.setOnClickListener(v -> copyVaNumber(v));

        // Opening from the list allows back at once, without waiting for onTicketSaved.
        if (getIntent().getBooleanExtra("fromList", false)) {
            canFinish = true;
        }

        // All views are bound above because the parsers write to them directly. A type that is
        // neither VA nor Alfamart parses nothing, so the screen keeps its layout values.
        if (paymentType.equalsIgnoreCase("va")) {
            parseVaResponse(response, bankName);
        } else if (paymentType.equalsIgnoreCase("alfamart2") || paymentType.equalsIgnoreCase("alfa")) {
            paymentLabelText.setText("Kode Pembayaran");
            parseAlfamartResponse(response);
        }

        // A tap before ticketResponse is set is ignored in onCancelClick.
        cancelLayout.setOnClickListener(v -> onCancelClick(v));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so it no longer ticks into this screen's views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // clear() disposes the pending network calls while leaving the container usable.
        disposables.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, is handled as back.
        onBackPressed();
        return true;
    }


    /**
     * Registers the ticket on the server with its category, the raw reply as pesan and the
     * reference number as marchant. The reply goes to onTicketSaved, and failures go to the
     * generic error dialog.
     */
    public void addTicket(String kategori, String pesan, String marchant) {
        HashMap<String, String> params = new HashMap<>();
        params.put("kategori", kategori);
        params.put("pesan", pesan);
        params.put("marchant", marchant);
        params.put("a", sessionHelper.getAcUpper());
        params.put("aksi", AppConstants.add_tiket);

        ApiClient2 client = new ApiClient2();
        io.reactivex.disposables.Disposable disposable = io.reactivex.Observable
                .fromCallable(() -> requestAddTicket(client, params))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> onTicketSaved(response), error -> showErrorDialog(error));

        disposables.add(disposable);
    }


}
