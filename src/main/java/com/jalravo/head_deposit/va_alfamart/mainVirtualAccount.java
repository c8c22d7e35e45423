/*
 * Lets the user pick a deposit channel for a top-up amount and sends the top-up request. The
 * starting intent supplies the amount and request data under "data" and a "kategori" value that
 * selects one of two paths. For "va", a server bank list fills the list view and a tap submits the
 * request. For "indomart1" and "alfamart2", a merchant list is fetched and the first usable
 * merchant entry may route on its own: it submits directly, or opens a Doku or Indomart screen. A
 * successful submit writes a local transaction record and opens detailTopUpVA. The blocking
 * progress dialog opened in onCreate is closed once a list loader finishes or the activity is
 * destroyed.
 */
package com.jalravo.head_deposit.va_alfamart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.head_deposit.Indomart.Indomart;
import com.jalravo.head_deposit.model.DataBank;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CurrencyFormatter;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.ThousandSeparatorWatcher;
import com.jalravo.utils.UserSessionHelper;

import app.database.DatabaseHelper;

import app.dialog.InfoDialog;
import app.dialog.FinishDialog;

import app.network.ApiClient2;

import app.topup.BankListAdapter;

import app.resources2.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.resources2.ResourceIds;

import androidx.appcompat.app.AppCompatActivity;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen state is shared by the background tasks below: their onPostExecute methods run on the UI
 * thread and write into banks, the adapter and the error views.
 */
public class mainVirtualAccount extends AppCompatActivity {

    /**
     * Backing list for the adapter; loaders append to it and notify the adapter, and the merchant
     * path clears it before leaving for another screen.
     */
    private List<DataBank> banks = new ArrayList<DataBank>();
    BankListAdapter adapter;
    /**
     * Top-up amount parsed from the AMOUNT entry of the intent data; it is added to each admin fee
     * for the shown totals and sent as "nominal" in the merchant request.
     */
    int amount = 0;
    /**
     * Stored as the purchase type of every transaction record written by saveTopUpRecord.
     */
    String defaultCategory = "virtualAccount";
    /**
     * Read from the "kategori" extra; it picks the loader in onCreate and the prefix on the bank
     * name that is passed to detailTopUpVA.
     */
    String category = "";
    private ProgressDialog progressDialog;
    private RelativeLayout loadingLayout;
    LinearLayout errorLayout;
    ImageView errorIcon;
    TextView errorTitle, errorMessage;

    /**
     * Nulls the field after dismissing, so a second call from onDestroy after a loader has
     * finished does nothing.
     */
    private void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(LayoutRes.activity_main_virtual_account);

        loadingLayout = findViewById(ResourceIds.loading_layout);
        errorLayout = findViewById(ResourceIds.error_layout);
        errorIcon = findViewById(ResourceIds.error_icon);
        errorTitle = findViewById(ResourceIds.error_title);
        errorMessage = findViewById(ResourceIds.error_message);
        errorMessage.setText(getResources().getString(StringRes.general_error_message));
        errorIcon.setImageResource(DrawableRes.ic_default_state);
        errorLayout.setVisibility(View.GONE);

        // Non-cancelable, so the list cannot be used until a loader's onPostExecute calls
        // dismissLoading.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Unchecked cast; the same map object is later written to with BANKCD in onBankSelected
        // and passed on to the submit task.
        final HashMap<String, String> passedData = (HashMap<String, String>) getIntent().getSerializableExtra("data");

        if (passedData.get("AMOUNT") != null) {
            String amountString = (String) passedData.get("AMOUNT");
            // AMOUNT must be a plain integer string such as "50000"; Integer.parseInt accepts no
            // separators or decimals.
            if (amountString != null) {
                amount = Integer.parseInt(amountString);
            }
        }

        ListView listView = (ListView) findViewById(ResourceIds.bank_list);
        adapter = new BankListAdapter(this, banks);
        listView.setAdapter(adapter);

        Intent i = getIntent();
        category = i.getStringExtra("kategori");

        // Any category other than the three known values, or no category, ends the screen with a
        // toast that points to balance transfer.
        if (category != null) {
            if (category.equalsIgnoreCase("va")) {
                setTitle("Virtual Account");
                loadBankVA();
            } else if (category.equalsIgnoreCase("indomart1")) {
                loadMerchantDeposit("indomaret");
                setTitle("Indomaret");
            } else if (category.equalsIgnoreCase("alfamart2")) {
                setTitle("Alfa Group");
                loadMerchantDeposit("alfamart");
            } else {
                Toast.makeText(this, "Gunakan transfer saldo", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "Gunakan transfer saldo", Toast.LENGTH_SHORT).show();
            finish();
        }

        // The handler is set even when finish() was called above, since finish() does not stop the
        // rest of onCreate.
        listView.setOnItemClickListener((parent, v, position, id) -> onBankSelected(passedData, parent, v, position, id));
    }

    /**
     * Entries the loaders marked "gangguan" are blocked with an info dialog. Any other entry puts
     * its bank code under BANKCD in the intent's data map and submits that map.
     */
    private void onBankSelected(HashMap<String, String> passedData, AdapterView<?> parent, View v, int position, long id) {
        if (banks.get(position).getStatus().equalsIgnoreCase("gangguan")) {
            Dialog dialog = new InfoDialog(mainVirtualAccount.this, banks.get(position).getNamaBank() + " sedang gangguan, pilih bank lain atau gunakan metode top up lainnya.\nInfo selengkapnya hubungi cs kami", "Upss");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        } else {
            String kodeBank = banks.get(position).getKodeBank();
            String namaBank = banks.get(position).getNamaBank();

            // pass is not a copy. Both names point to one map, so the BANKCD from the last tap
            // stays in it.
            HashMap<String, String> pass = passedData;
            pass.put("BANKCD", kodeBank);

            submitTopUp(pass, namaBank);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Expects formattedData as "amount|bankName", for example "50000|BCA", which splits into the
     * tokens 50000 and BCA. If the name is empty, the second nextToken throws; the catch swallows
     * it and no record is written. If the name itself holds "|", only its first part is stored.
     */
    private void saveTopUpRecord(String formattedData) {
        DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        // Opens a writable database before the insert; the finally block closes the helper whether
        // or not the insert ran.
        db.getWritableDatabase();

        String createdDate = DateUtils.formatDateSpaced();
        try {
            StringTokenizer tokens = new StringTokenizer(formattedData, "|");
            String amount = tokens.nextToken();
            String judul = "Virtual Account";
            String token_pln = "";
            String keterangan = "Top Up Saldo";
            String namaBank = tokens.nextToken();
            String tcd = "";
            String descrMsg = "Requset top up saldo Rp. " + amount + " Virtual Account " + namaBank;
            String pembelian = this.defaultCategory;
            String hashtag_str = "!favorit, !proses";

            db.insertTransaction(judul, amount, token_pln, keterangan, createdDate, tcd, descrMsg, pembelian, hashtag_str);
        } catch (Exception e) {
            // ignore
        } finally {
            db.close();
        }
    }

    /**
     * Runs the top-up request on a background thread and shows loadingLayout instead of the
     * progress dialog. The loadingLayout is hidden again at the end of onPostExecute on every
     * path.
     */
    private void submitTopUp(final HashMap<String, String> data, final String namaBank) {
        class SubmitTopUpTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... arg0) {
                // Returns the raw response text. onPostExecute parses it as JSON and reads
                // resultMsg.
                return new ApiClient2().request(data, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                try {
                    JSONObject json = new JSONObject(response);
                    String resultMsg = json.getString("resultMsg");

                    // Only SUCCESS writes a local record. DOUBLE and PAYED still open the detail
                    // screen below, without a new record.
                    if (resultMsg.equalsIgnoreCase("SUCCESS")) {
                        String formattedData = amount + "|" + namaBank;
                        saveTopUpRecord(formattedData);
                    }

                    if (resultMsg.equalsIgnoreCase("SUCCESS") || resultMsg.equalsIgnoreCase("DOUBLE") || resultMsg.equalsIgnoreCase("PAYED")) {
                        String namaBankToSend = namaBank;

                        // The prefix tells detailTopUpVA which flow produced the response.
                        // Example: category "va" and bank "BCA" give "va|BCA". For "indomart1" the
                        // plain bank name is sent.
                        if (category.equalsIgnoreCase("va")) {
                            namaBankToSend = "va|" + namaBank;
                        } else if (category.equalsIgnoreCase("alfamart2")) {
                            namaBankToSend = "alfamart2|" + namaBank;
                        }

                        Intent i = new Intent(mainVirtualAccount.this, detailTopUpVA.class);
                        i.putExtra("namaBank", namaBankToSend);
                        i.putExtra("respon", response);
                        i.putExtra("data", data);
                        startActivity(i);
                        // Finishing here removes this list from the back stack once the detail
                        // screen is open.
                        finish();
                    } else {
                        // Any other resultMsg is shown as the dialog's message.
                        Dialog dialog = new FinishDialog(mainVirtualAccount.this, resultMsg, "Laporan");
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } catch (Exception e) {
                    Dialog dialog = new FinishDialog(mainVirtualAccount.this, "Terjadi kesalahan, silakan coba lagi", "Ups");
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.show();
                }
                loadingLayout.setVisibility(View.GONE);
            }
        }

        new SubmitTopUpTask().execute();
    }

    /**
     * Builds the payment request for the Doku screen from the session and the amount, then
     * replaces this activity with AlfamartDoku.
     */
    private void openDokuPayment() {
        UserSessionHelper userSession = new UserSessionHelper(this);
        String aktor = userSession.getAcUpper();
        String tanggal = DateUtils.formatCompactDateTime();
        // Merchant reference: "AX", the upper-cased account code, "X", then the compact date-time.
        // The same value goes under both TRANSIDMERCHANT and REFF.
        String reff = "AX" + aktor.toUpperCase() + "X" + tanggal;

        // amount is a plain int, so there are no separators to strip here. For example, 50000
        // stays "50000".
        String nom = ThousandSeparatorWatcher.stripSeparators(String.valueOf(amount));

        HashMap<String, String> paymentData = new HashMap<>();
        paymentData.put("AMOUNT", nom);
        paymentData.put("PURCHASEAMOUNT", nom);
        paymentData.put("TRANSIDMERCHANT", reff);
        paymentData.put("SESSIONID", generateSessionId());
        paymentData.put("NAME", userSession.getAcUpper() + "-" + userSession.getNama());
        paymentData.put("MOBILEPHONE", userSession.getHp());
        paymentData.put("AGENT", userSession.getAc());
        paymentData.put("FRAGMENT", userSession.getFb());
        paymentData.put("REFF", reff);
        // With account code AC and amount 50000 this gives "ISI SALDO SAMPLEPAY
        // AC,50000.00,1,50000.00".
        paymentData.put("BASKET", "ISI SALDO SAMPLEPAY  " + userSession.getAcUpper() + "," + nom + ".00,1," + nom + ".00");
        paymentData.put("aksi", AppConstants.depAlfa);

        Intent i = new Intent(this, AlfamartDoku.class);
        i.putExtra("data", paymentData);
        startActivity(i);
        finish();
    }

    /**
     * Forwards the original intent data unchanged to the Indomart screen, with kategori fixed to
     * "indomart1", and closes this one.
     */
    private void openWinpayPayment() {
        final HashMap<?, ?> passedData = (HashMap<?, ?>) getIntent().getSerializableExtra("data");
        Intent i = new Intent(this, Indomart.class);
        i.putExtra("data", passedData);
        i.putExtra("kategori", "indomart1");
        startActivity(i);
        finish();
    }

    /**
     * Fetches the virtual-account bank list and turns each JSON entry into a DataBank row. Rows
     * are only added when the response is valid JSON with a "data" array.
     */
    private void loadBankVA() {
        class BankListLoader extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... ar) {
                UserSessionHelper userSession = new UserSessionHelper(getApplicationContext());
                String aktor = userSession.getAcUpper();

                HashMap<String, String> data = new HashMap<>();
                // The session account code is sent trimmed under key "a", together with the action
                // constant for the VA bank list.
                data.put("a", aktor.trim());
                data.put("aksi", AppConstants.listBankVA);

                return new ApiClient2().request(data, getApplicationContext());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // ApiClient2 reports network failures as these literal strings rather than JSON,
                // so they are checked before parsing.
                if (result.equalsIgnoreCase("no internet connections")) {
                    errorTitle.setText(getResources().getString(StringRes.no_connection_title));
                    errorMessage.setText(getResources().getString(StringRes.no_connection_message));
                    errorIcon.setImageResource(DrawableRes.ic_error);
                    errorLayout.setVisibility(View.VISIBLE);
                } else if (result.equalsIgnoreCase("connection time out")) {
                    errorTitle.setText(getResources().getString(StringRes.timeout_title));
                    errorMessage.setText(getResources().getString(StringRes.timeout_message));
                    errorIcon.setImageResource(DrawableRes.ic_error);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray data = json.getJSONArray("data");

                        // A non-empty response is cached under "listBankVA". An empty array shows
                        // the empty-data state, and the loop below then adds nothing.
                        if (data.length() > 0) {
                            CacheFiles.writeFile(getApplicationContext(), result, "listBankVA");
                        } else {
                            errorTitle.setText(getResources().getString(StringRes.empty_data_title));
                            errorMessage.setText(getResources().getString(StringRes.empty_data_message));
                            errorIcon.setImageResource(DrawableRes.ic_empty_data);
                            errorLayout.setVisibility(View.VISIBLE);
                        }

                        // Every field read with getString, getBoolean or getInt must be present.
                        // One missing key throws into the catch, which shows the general error but
                        // keeps the rows already added.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject bank = data.getJSONObject(i);
                            String kodeBank = bank.getString("kode");
                            String namaBank = bank.getString("namaBank");
                            String keterangan = bank.getString("keterangan");

                            String status = "";
                            boolean gangguan = bank.getBoolean("gangguan");
                            String linkImage = bank.getString("img2");
                            String panduan = bank.getString("panduan");
                            Integer admin = bank.getInt("admin");

                            DataBank bankItem = new DataBank();
                            // Total shown is admin plus amount. Example: admin 4000 and amount
                            // 50000 give formatRupiah("54000").
                            bankItem.setKeterangan("Total pembayaran " + CurrencyFormatter.formatRupiah(String.valueOf(admin + amount)));
                            // For a disrupted bank, the server's keterangan replaces the total.
                            // The "gangguan" status makes onBankSelected refuse the row.
                            if (gangguan) {
                                bankItem.setKeterangan(keterangan);
                                status = "gangguan";
                            }

                            bankItem.setNamaBank(namaBank);
                            bankItem.setStatus(status);
                            bankItem.setKodeBank(kodeBank);
                            bankItem.setLinkImage(linkImage);
                            bankItem.setPanduan(panduan);
                            bankItem.setAdmin(String.valueOf(admin));

                            banks.add(bankItem);

                        }

                    } catch (Exception ex) {
                        errorTitle.setText(getResources().getString(StringRes.general_error_title));
                        errorMessage.setText(getResources().getString(StringRes.general_error_message));
                        errorIcon.setImageResource(DrawableRes.ic_error);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Runs on every path, so the list shows whatever was added and the progress dialog
                // from onCreate is always dismissed.
                adapter.notifyDataSetChanged();
                dismissLoading();
            }
        }

        new BankListLoader().execute();
    }

    /**
     * Fetches the deposit merchants for a channel and either lists them or hands off to a payment
     * path picked from the first usable entry.
     */
    private void loadMerchantDeposit(final String merchant) {
        class MerchantListLoader extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... ar) {
                // The channel comes in as the first execute() argument, "indomaret" or "alfamart".
                String channel = ar[0];
                UserSessionHelper userSession = new UserSessionHelper(getApplicationContext());
                String aktor = userSession.getAcUpper();

                HashMap<String, String> data = new HashMap<>();
                data.put("a", aktor.trim());
                data.put("nominal", String.valueOf(amount));
                data.put("channel", channel);
                data.put("aksi", AppConstants.listAllMerchantDeposit);

                return new ApiClient2().request(data, getApplicationContext());
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (result.equalsIgnoreCase("no internet connections")) {
                    errorTitle.setText(getResources().getString(StringRes.no_connection_title));
                    errorMessage.setText(getResources().getString(StringRes.no_connection_message));
                    errorIcon.setImageResource(DrawableRes.ic_error);
                    errorLayout.setVisibility(View.VISIBLE);
                } else if (result.equalsIgnoreCase("connection time out")) {
                    errorTitle.setText(getResources().getString(StringRes.timeout_title));
                    errorMessage.setText(getResources().getString(StringRes.timeout_message));
                    errorIcon.setImageResource(DrawableRes.ic_error);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONArray data = json.getJSONArray("data");
                        String rc = json.getString("rc");
                        String rd = json.getString("rd");

                        // Only rc "00" is processed. Any other rc shows the server's rd text as a
                        // warning.
                        if (rc.equalsIgnoreCase("00")) {
                            if (data.length() > 0) {
                                // A non-empty response is cached under "listAllMerchantDeposit".
                                CacheFiles.writeFile(getApplicationContext(), result, "listAllMerchantDeposit");
                            } else {
                                errorTitle.setText(getResources().getString(StringRes.empty_data_title));
                                errorMessage.setText(getResources().getString(StringRes.empty_data_message));
                                errorIcon.setImageResource(DrawableRes.ic_empty_data);
                                errorLayout.setVisibility(View.VISIBLE);
                            }

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject bank = data.getJSONObject(i);
                                boolean gangguan = bank.getBoolean("gangguan");
                                String keterangan = bank.getString("keterangan");
                                String merchantName = bank.getString("merchant");
                                String kodeBank = bank.getString("kode");
                                String namaBank = bank.getString("namaBank");
                                String admin = bank.getString("admin");
                                String linkImage = bank.getString("img2");

                                DataBank bankItem = new DataBank();
                                // admin is a string here and must parse as an int. Example: "2500"
                                // with amount 100000 shows the total for "102500".
                                bankItem.setKeterangan("Total pembayaran " + CurrencyFormatter.formatRupiah(String.valueOf(Integer.parseInt(admin) + amount)));

                                String status = gangguan ? "gangguan" : "";
                                if (gangguan) {
                                    bankItem.setKeterangan(keterangan);
                                }

                                bankItem.setNamaBank(namaBank);
                                bankItem.setStatus(status);
                                bankItem.setKodeBank(kodeBank);
                                bankItem.setLinkImage(linkImage);
                                // Unlike the VA list, every merchant row gets the literal guide
                                // text "panduan".
                                bankItem.setPanduan("panduan");
                                bankItem.setAdmin(String.valueOf(admin));

                                banks.add(bankItem);

                                new StringBuilder().append(banks.size()).append("*");
                                new StringBuilder().append(gangguan).append("*");

                                // A disrupted entry shows the warning and the loop moves on to the
                                // next entry. The first entry that is not disrupted and names
                                // nicepay, doku or winpay stops the loop and leaves the screen.
                                // Entries with any other merchant stay listed for manual
                                // selection.
                                if (gangguan) {
                                    errorTitle.setText("Upss");
                                    errorMessage.setText(keterangan);
                                    errorIcon.setImageResource(DrawableRes.ic_warning);
                                    errorLayout.setVisibility(View.VISIBLE);
                                } else if (merchantName.equalsIgnoreCase("nicepay")) {
                                    if (banks.size() > 0) {
                                        // The reference is "VX", the upper-cased account code,
                                        // "X", then the compact date-time with seconds. It is
                                        // written into a fresh copy of the intent data together
                                        // with this entry's bank code.
                                        String reff = "VX" + new UserSessionHelper(mainVirtualAccount.this).getAcUpper().toUpperCase() + "X" + DateUtils.formatCompactDateTimeSeconds();
                                        HashMap<String, String> paymentData = (HashMap<String, String>) getIntent().getSerializableExtra("data");
                                        paymentData.put("BANKCD", kodeBank);
                                        paymentData.put("REFF", reff);
                                        // Clearing before submitTopUp keeps the list empty while
                                        // the request runs, so the entry cannot be tapped again.
                                        banks.clear();
                                        adapter.notifyDataSetChanged();
                                        submitTopUp(paymentData, namaBank);
                                        break;
                                    }
                                } else if (merchantName.equalsIgnoreCase("doku")) {
                                    banks.clear();
                                    adapter.notifyDataSetChanged();
                                    openDokuPayment();
                                    break;
                                } else if (merchantName.equalsIgnoreCase("winpay")) {
                                    banks.clear();
                                    adapter.notifyDataSetChanged();
                                    openWinpayPayment();
                                    break;
                                }
                            }
                        } else {
                            errorTitle.setText("Upss");
                            errorMessage.setText(rd);
                            errorIcon.setImageResource(DrawableRes.ic_warning);
                            errorLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception ex) {
                        errorTitle.setText(getResources().getString(StringRes.general_error_title));
                        errorMessage.setText(getResources().getString(StringRes.general_error_message));
                        errorIcon.setImageResource(DrawableRes.ic_error);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Also covers the paths that broke out of the loop, so the adapter sees the
                // cleared list and the progress dialog is dismissed.
                adapter.notifyDataSetChanged();
                dismissLoading();
            }
        }

        new MerchantListLoader().execute(merchant);
    }

    // Digits of the account code, "UTD", then random characters filling up to 20 characters
    public String generateSessionId() {
        // Only the digits of the account code are kept in the result, but the random part is sized
        // from the full code length. Example: "AB123" has length 5, so 15 random characters follow
        // "123UTD", giving 21 characters in total.
        UserSessionHelper userSession = new UserSessionHelper(this);
        String aktor = userSession.getAcUpper();

        // The table holds 61 characters, so nextInt(61) can pick any of them.
        String SALTCHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz";
        StringBuilder salt = new StringBuilder();
        Random random = new SecureRandom();
        int length = aktor.length();
        while (salt.length() < (20 - length)) {
            int index = random.nextInt(61);
            salt.append(SALTCHARS.charAt(index));
        }
        String randomPart = String.valueOf(salt);
        // A code of exactly 20 characters gives an empty random part and takes this branch. A
        // longer code leaves the loop with a negative target, so the fixed string is returned
        // instead.
        if (randomPart.length() == (20 - length)) {
            return aktor.replaceAll("[^0-9]", "") + "UTD" + randomPart;
        } else {
            return "123456789123456789E";
        }
    }

}
