package com.jalravo.head_deposit.Indomart;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ListTagHandler;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;
import app.database.TicketDatabase;

import app.network.ApiClient2;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.MessageDialog3;

import app.resources2.DrawableRes;
import resources.LayoutIds;
import resources.StringIds;
import app.resources2.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the details of a pending store payment and follows its progress. onCreate either parses a
 * ready JSON reply from the "json" extra or, given amount, name and phone in the "data" map, asks
 * the server for one through requestPayment. parsePaymentResponse fills the views and starts a
 * countdown to expiry, then fires three follow-ups: saveTicket posts and stores a ticket,
 * saveTransaction writes a local history row, and checkPaymentStatus asks the server for the
 * current status. The dataLoaded flag is set on the JSON path or once the ticket reply arrives,
 * and it decides whether Back also calls finish().
 */
public class Indomart extends AppCompatActivity {
    ImageView statusIcon;

    /**
     * Created in parsePaymentResponse. It is cancelled in onDestroy and when the status check
     * reports success.
     */
    Indomart.PaymentCountdown countdownTimer;
    TextView amountView, totalView, grandTotalView, adminFeeView, unitedFeeView, paymentCodeView, expiryView, statusView, instructionsView;
    TextView countdownView;
    ImageView merchantImage;


    /**
     * Read on every tick to hide or show the countdown text.
     */
    private boolean timerHidden;

    boolean dataLoaded = false;

    private RelativeLayout loadingLayout;

    String customerName, mobilePhone, amount;

    /**
     * Counts down to the payment expiry and writes the remaining time into countdownView as
     * HH:MM:SS.
     */
    public class PaymentCountdown extends CountDownTimer {

        public PaymentCountdown(long miliSecond, long countDown) {
            super(miliSecond, countDown);

        }

        @Override
        public void onFinish() {
            // Also called directly after a successful status check, so the display reads zero at
            // once.
            countdownView.setText("00:00:00");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the partial second, so 3725999 ms gives 3725 s.
            long second = millisUntilFinished / 1000;

            if (timerHidden) {
                countdownView.setVisibility(View.INVISIBLE);
            } else {
                countdownView.setVisibility(View.VISIBLE);
            }

            // For example, 3725 s splits into 1 hour, (3725 % 3600) / 60 = 2 minutes and 3725 % 60
            // = 5 seconds, shown as 01:02:05. Hours are not capped at 24.
            long jam = second / 3600;
            long menit = (second % 3600) / 60;
            long detik = second % 60;

            countdownView
                    .setText(String.format("%02d", jam) + ":"
                            + String.format("%02d", menit) + ":"
                            + String.format("%02d", detik));
        }
    }

    @Override
    public void onBackPressed() {

        if (dataLoaded) {
            finish();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.indomart);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Detail Pembayaran");

        loadingLayout = (RelativeLayout) findViewById(ResourceIds.loadingLayout);
        statusIcon = (ImageView) findViewById(ResourceIds.statusIcon);

        merchantImage = (ImageView) findViewById(ResourceIds.merchantImage);
        amountView = (TextView) findViewById(ResourceIds.amount);
        totalView = (TextView) findViewById(ResourceIds.total);
        grandTotalView = (TextView) findViewById(ResourceIds.grandTotal);
        adminFeeView = (TextView) findViewById(ResourceIds.adminFee);
        unitedFeeView = (TextView) findViewById(ResourceIds.unitedFee);
        paymentCodeView = (TextView) findViewById(ResourceIds.paymentCode);
        expiryView = (TextView) findViewById(ResourceIds.expiryDate);
        countdownView = (TextView) findViewById(ResourceIds.countdown);
        statusView = (TextView) findViewById(ResourceIds.paymentStatus);
        instructionsView = (TextView) findViewById(ResourceIds.paymentInstructions);
        // Lets the user tap links in the HTML payment instructions.
        instructionsView.setMovementMethod(LinkMovementMethod.getInstance());

        // Each value read below is cast to String, so the cast throws if a key holds any other
        // type.
        HashMap dataMap = (HashMap) getIntent().getSerializableExtra("data");


        // Only AMOUNT gates this block. NAME and MOBILEPHONE can still come out null, which the
        // request branch below checks.
        if (dataMap != null && dataMap.get("AMOUNT") != null) { //2 method :  1. full parameter di dalam model, 2. cuman json doang
            amount = (String) dataMap.get("AMOUNT");
            customerName = (String) dataMap.get("NAME");
            mobilePhone = (String) dataMap.get("MOBILEPHONE");
        }

        String json = getIntent().getStringExtra("json");
        if (json != null) {

            // Keeps only the text from the first "{" through the last "}", dropping anything
            // wrapped around the object. The string must contain a "{".
            json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
            parsePaymentResponse(json);
            // Set even when parsing failed, because parsePaymentResponse catches its own errors.
            dataLoaded = true;

        } else if (amount != null && customerName != null && mobilePhone != null) {
            // With no JSON, a request is sent only when all three values are present; otherwise
            // the screen stays empty.
            requestPayment(amount, customerName, mobilePhone);
        }

    }

    /**
     * Expects an object with "rc", "rd" and a "data" object. A missing required key throws inside
     * the try, and the catch shows the generic error dialog.
     */
    private void parsePaymentResponse(String json) {
        try {
            JSONObject response = new JSONObject(json);
            String rc = response.getString("rc");
            String rd = response.getString("rd");

            // Any code other than "00" (case-insensitive) shows the server's "rd" text in a dialog
            // that can't be cancelled. Nothing else is filled in or started.
            if (!rc.equalsIgnoreCase("00")) {
                Dialog d = new MessageDialog3(Indomart.this, rd, "Gagal", true);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.setCancelable(false);
                d.show();
                return;
            }

            JSONObject data = response.getJSONObject("data");
            String reff_id = data.getString("reff_id");
            String payment_code = data.getString("payment_code");
            String order_id = data.getString("order_id");
            String request_key = data.getString("request_key");
            String url_listener = data.getString("url_listener");
            String paymentMethod = data.getString("payment_method");
            String payment_method_code = data.getString("payment_method_code");
            String tot_amount = data.getString("amount");
            String fee_admin = data.getString("fee_admin");
            String fee_united = data.getString("fee_united");
            String total_amount = data.getString("total_amount");

            // Used below as the time left on the countdown when no extra overrides it.
            String sisaWaktu = data.getString("sisaWaktu");

            String tglAkhir = data.getString("tglAkhir");
            String imgMerchant = data.getString("imgMerchant");
            String spi_status_url = data.getString("spi_status_url");
            String caraBayar = data.getString("cara_bayar");

            // Below Android N, the three-argument fromHtml with a tag handler is used; from N on,
            // legacy mode parses the markup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                instructionsView.setText(Html.fromHtml(caraBayar, null, new ListTagHandler()));
            } else {
                instructionsView.setText(Html.fromHtml(caraBayar, Html.FROM_HTML_MODE_LEGACY));

            }

            Glide.with(this)
                    .load(imgMerchant)
                    .into(merchantImage);

            paymentCodeView.setText(payment_code);
            // Total and grand total both show "total_amount". The "amount" field is the base,
            // shown apart from the two fees.
            amountView.setText(CurrencyFormatter.formatRupiah(tot_amount));
            unitedFeeView.setText(CurrencyFormatter.formatRupiah(fee_united));
            adminFeeView.setText(CurrencyFormatter.formatRupiah(fee_admin));
            totalView.setText(CurrencyFormatter.formatRupiah(total_amount));
            grandTotalView.setText(CurrencyFormatter.formatRupiah(total_amount));

            String tglIndo;
            // "tglIndo" is optional: getString throws when the key is missing, and the expiry text
            // then falls back to "tglAkhir".
            try {
                tglIndo = data.getString("tglIndo");
            } catch (Exception e) {
                tglIndo = null;
            }

            if (tglIndo != null) {
                expiryView.setText(tglIndo);
            } else {
                expiryView.setText(tglAkhir);
            }


            long seconds_left;
            // A "cuntdown" extra, when present, replaces the server's "sisaWaktu" as the remaining
            // time. Both are parsed as HH:mm:ss.
            String countdown = getIntent().getStringExtra("cuntdown");

            // Both strings get the same fixed prefix and time zone, so subtracting the two parses
            // leaves only the time part. For example, "01:30:00" gives 5400 s.
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf_date.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));

            if (countdown == null) {
                // A value that doesn't fit HH:mm:ss throws a ParseException whose message contains
                // "Unparseable date". The catch turns that into the amount-specific message.
                Date d1 = sdf_date.parse("20-10-2017 " + sisaWaktu);
                Date d2 = sdf_date.parse("20-10-2017 00:00:00");
                // Get msec from each, and subtract.
                long diff = Math.abs(d1.getTime() - d2.getTime());
                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                long diffHours = diffSeconds / 3600;
                long diffMinutes = (diffSeconds % 3600) / 60;
                long diffMil = diffSeconds / 1000 % 60;

                seconds_left = diffSeconds;
            } else {
                Date d1 = sdf_date.parse("20-10-2017 " + countdown);
                Date d2 = sdf_date.parse("20-10-2017 00:00:00");
                // Get msec from each, and subtract.
                long diff = Math.abs(d1.getTime() - d2.getTime());
                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                long diffHours = diffSeconds / 3600;
                long diffMinutes = (diffSeconds % 3600) / 60;
                long diffMil = diffSeconds / 1000 % 60;
                String diffTime = String.format("%02d:%02d:%02d", diffHours, diffMinutes, diffMil);

                seconds_left = diffSeconds;
            }


            // The timer ticks once a second; 5400 s becomes 5400000 ms.
            countdownTimer = new PaymentCountdown(seconds_left * 1000L, 1000L);
            countdownTimer.start();

            // A fixed prefix and the payment code, joined by "|", go to the ticket as its merchant
            // key.
            String kodePyment = "WINPAYINDOMART" + "|" + payment_code;

            // The three follow-ups start only after every required field above has parsed.
            saveTicket(paymentMethod, json, kodePyment, order_id);

            // saveTransaction reads "amount|reference"; the payment code is the reference.
            saveTransaction(paymentMethod, tot_amount + "|" + payment_code);


            // Asks once for the current status. Its reply may mark success and stop the timer.
            checkPaymentStatus(total_amount, payment_code, paymentMethod);


        } catch (Exception e) {

            new StringBuilder().append(e.getMessage()).append("*");
            new StringBuilder().append(json).append("*");


            Dialog d;
            // A null message gets the generic error. Only a date-parse failure, which can come
            // only from the remaining-time strings, produces the message about the chosen amount.
            if (e.getMessage() == null || !e.getMessage().toLowerCase().contains("unparseable date")) {
                d = new MessageDialog3(Indomart.this, getResources().getString(StringIds.errorMessage), "Gagal", true);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);

            } else {
                d = new MessageDialog3(Indomart.this, "Maaf nominal " + amount + " tidak tersedia untuk sementara waktu. Gunakan nominal lain", "Gagal", true);
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);

            }

            d.setCancelable(false);
            d.show();

        }

    }

    /**
     * Writes a local top-up record. The second parameter carries "amount|reference", and only the
     * amount part goes into the row.
     */
    private void saveTransaction(String method, String amount) {
        DatabaseHelper objDBHelper = new DatabaseHelper(getApplicationContext());
        objDBHelper.getWritableDatabase();

        String now = DateUtils.formatDateSpaced();

        try {
            // If the string has no second token, nextToken throws, the empty catch swallows it and
            // no row is inserted. For example, "50000|" with an empty payment code yields one
            // token.
            StringTokenizer tokenizer = new StringTokenizer(amount, "|");
            String amoutString = tokenizer.nextToken();
            String reff = tokenizer.nextToken();

            objDBHelper.insertTransaction(method, amoutString, "", "Top Up Saldo", now, "", "Requset top up saldo Rp. " + amoutString + " via " + method, "Top Up Indomart", "!favorit, !proses");
        } catch (Exception e) {

        }
    }

    /**
     * Posts a ticket to the server in the background, then stores each ticket in the reply locally
     * with idOrder attached.
     */
    private void saveTicket(String method, String ticketMessage, final String merchantKey, String idOrder) {
        class SubmitTicket extends AsyncTask<String, Void, String> {


            protected String sendTicket(String... params) {

                UserSessionHelper usersession = new UserSessionHelper(getApplicationContext());

                HashMap<String, String> data = new HashMap<String, String>();

                String kodeAgen = usersession.getAcUpper();

                // The params follow the execute order: category (the payment method), message (the
                // raw JSON), then merchant key.
                data.put("kategori", params[0]);
                data.put("pesan", params[1]);
                data.put("marchant", params[2]);
                data.put("a", kodeAgen.trim());
                data.put("aksi", AppConstants.add_tiket);

                ApiClient2 api = new ApiClient2();
                return api.request(data, getApplicationContext());

            }


            protected void handleTicketResult(String response) {
                super.onPostExecute(response);

                try {
                    // The reply must hold a "data" array. A missing field in any entry ends the
                    // loop in the catch, and entries already inserted stay.
                    JSONObject rslt = new JSONObject(response);

                    JSONArray det = rslt.getJSONArray("data");

                    TicketDatabase dbHelper = new TicketDatabase(Indomart.this);
                    dbHelper.getWritableDatabase();
                    dbHelper.close();

                    for (int i = 0; i < det.length(); i++) {
                        JSONObject c = det.getJSONObject(i);


                        String masaBerlaku = c.getString("sisaWaktu");
                        String idMarchant = c.getString("idMarchant");
                        String kategori = c.getString("kategori");
                        String pesan = c.getString("pesan");
                        String tanggal = c.getString("tanggalAkhir");
                        String nominal = c.getString("nominal");

                        dbHelper.insertTicket(pesan, nominal, "0", kategori, tanggal, idMarchant, idOrder);

                    }

                } catch (Exception er) {


                    new StringBuilder().append(er.getMessage()).append("*");


                }

                // Set whether or not the reply parsed, so Back then also calls finish().
                dataLoaded = true;
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                return sendTicket(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                handleTicketResult(s);
            }
        }

        SubmitTicket task = new SubmitTicket();
        // AsyncTask runs doInBackground off the main thread and onPostExecute back on it, where
        // the views and dataLoaded are changed.
        task.execute(new String[]{method, ticketMessage, merchantKey});

    }

    /**
     * Asks the server for a new payment code; the reply goes through parsePaymentResponse on the
     * main thread.
     */
    private void requestPayment(String amount, String customerName, String noHpMitra) {
        class LoadingDeposit extends AsyncTask<String, Void, String> {


            protected String loadTopUp(String... params) {

                ApiClient2 api = new ApiClient2();
                UserSessionHelper usersession = new UserSessionHelper(getApplicationContext());

                HashMap<String, String> data = new HashMap<String, String>();
                String kodeAgen = usersession.getAcUpper();
                data.put("a", kodeAgen.trim());
                data.put("nama_agen", params[1]);
                data.put("kode_agen", kodeAgen);
                // The params follow the execute order: amount, customer name, then phone.
                data.put("amount", params[0]);
                data.put("phone", params[2]);
                data.put("index", "payload");
                data.put("aksi", AppConstants.depWinpayInomart);

                return (api.request(data, getApplicationContext()));
            }


            protected void handleDeposit(String response) {
                super.onPostExecute(response);
                // A reply that arrives after the screen has gone is dropped: it would start a
                // timer and dialogs on the destroyed screen.
                if (isDestroyed()) return;

                parsePaymentResponse(response);

                // Hidden after parsing, including when parsing showed an error dialog.
                loadingLayout.setVisibility(View.GONE);

            }

            protected void onPreExecute() {
                super.onPreExecute();
                // The loading overlay stays visible until the reply is handled.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... strings) {
                return loadTopUp(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                handleDeposit(s);
            }
        }

        LoadingDeposit task = new LoadingDeposit();

        task.execute(new String[]{amount, customerName, noHpMitra});

    }

    /**
     * Asks the server for the payment's current status and, on success, marks the screen as paid.
     */
    private void checkPaymentStatus(String total_bayar, String payment_code, String method) {
        class ChekStatusDeposit extends AsyncTask<String, Void, String> {


            protected String check(String... params) {

                ApiClient2 api = new ApiClient2();
                UserSessionHelper usersession = new UserSessionHelper(getApplicationContext());

                HashMap<String, String> data = new HashMap<String, String>();
                String kodeAgen = usersession.getAcUpper();
                data.put("a", kodeAgen.trim());
                // The params follow the execute order: total at 0, payment code at 1 and method at
                // 2.
                data.put("payment_code", params[1]);
                data.put("kode_agen", kodeAgen);
                data.put("total_amount", params[0]);
                data.put("payment_method", params[2]);
                data.put("index", "status");
                data.put("aksi", AppConstants.depWinpayInomart);

                return (api.request(data, getApplicationContext()));
            }


            protected void handleDeposit(String response) {
                super.onPostExecute(response);

                try {

                    JSONObject json = new JSONObject(response);

                    String rc = json.getString("rc");

                    String rd = json.getString("rd");

                    // The status text is set only when rc is "00". Any other reply leaves the
                    // "..." from onPreExecute in place.
                    if (rc.equalsIgnoreCase("00")) {
                        String status = rd;
                        statusView.setText(status);
                        // A status containing "sukses" in any case switches the icon, stops the
                        // timer and forces the 00:00:00 display.
                        if (status.toLowerCase().contains("sukses")) {


                            statusIcon.setImageResource(DrawableRes.paymentSuccess);

                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                                countdownTimer.onFinish();
                            }

                        }

                    }


                } catch (Exception er) {

                }

                // Runs even after a failed parse, so the overlay is always hidden once a status
                // reply is handled.
                loadingLayout.setVisibility(View.GONE);

            }

            protected void onPreExecute() {
                super.onPreExecute();
                statusView.setText("...");
            }

            @Override
            protected String doInBackground(String... strings) {
                return check(strings);
            }

            @Override
            protected void onPostExecute(String s) {
                handleDeposit(s);
            }
        }

        ChekStatusDeposit task = new ChekStatusDeposit();

        task.execute(new String[]{total_bayar, payment_code, method});

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they don't write to views of the destroyed screen.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, acts as Back.
        onBackPressed();
        return true;
    }
}
