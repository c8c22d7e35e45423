/*
 * Shows a full-screen activity that turns one report text, passed in the launching intent, into a
 * matching popup dialog or hands it on to another screen. onCreate registers a local broadcast
 * receiver, reads the report and calls showMessage. showMessage unwraps JSON reports, then picks
 * keyword matching in showDialogByText or the cached config_regex rules in showDialogByType.
 * showDialogByType falls back to showDialogByText on any exception or when the matched rule is not
 * a regex rule. Reports broadcast while the screen is open are queued, and onResume relaunches the
 * screen with the newest one; onDestroy dismisses whichever dialog fields were set and unregisters
 * the receiver.
 */
package com.jalravo.koneksi;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.jalravo.head_deposit.qris.QrcodeDeposit;
import com.jalravo.hutang.HanldeDialogCekTrxActivity;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.zplugin_firebase.CloseAppMain;

import app.database.DatabaseHelper;

import app.dialog.InfoDialog;
import app.dialog.PaymentResultDialog;
import app.dialog.CustomerServiceDialog;
import app.dialog.TransactionResultDialog;
import app.dialog.RepeatOfferDialog;
import app.dialog.TrxSuccessDialog;
import app.dialog.PlnSuccessDialog;
import app.dialog.TransferDialog;
import app.dialog.TransactionResultDialog2;
import app.dialog.ReceiptDialog;
import app.dialog.BillDialog;
import app.dialog.ImageMessageDialog;

import app.inbox.InboxParser;
import app.parser.RegexParser;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * Activity whose only visible content is the dialog that showDialogByText or showDialogByType
 * opens; most branches make the dialog non-cancelable, so the dialog's own buttons or a finish
 * broadcast end it.
 */
public class myDialog extends AppCompatActivity {


    /**
     * Each dialog kind shown through a field is kept here so dismissDialogs can close it when the
     * activity is destroyed; a later branch that reuses a field replaces the earlier reference.
     */
    PaymentResultDialog checkDialog;
    TrxSuccessDialog reportDialog;
    PlnSuccessDialog plnCheckDialog;
    BillDialog ppobCheckDialog;
    TransactionResultDialog messageDialog;
    RepeatOfferDialog doubleDialog;
    TransferDialog extraDialog;
    ReceiptDialog transactionDialog;
    TransactionResultDialog2 failDialog;
    InfoDialog registrationDialog;

    /**
     * Raw list of report strings received by messageReceiver since the screen opened; onResume
     * uses only the last element and then empties the list.
     */
    ArrayList pendingMessages = new ArrayList();
    /**
     * Built in onCreate from the application context and used by the repeat-transaction branches
     * to look up earlier transaction formats.
     */
    DatabaseHelper databaseHelper;
    /**
     * Taken from the "idPesan" extra and passed to every TrxSuccessDialog; it may be null when the
     * extra is absent.
     */
    String messageId = null;

    Context appContext;
    /**
     * Filled only in showDialogByType case 3 with the regex config loaded for the "sdh pernah"
     * key, from which the "kode" and "tujuan" patterns are read.
     */
    Map cekParams;


    /**
     * Receives the two local actions registered in onCreate: a show action queues a report for
     * onResume, and a finish action closes this screen.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase(AppConstants.SHOW_DIALOG_MESSAGE)) {
                        // Reports arrive in the same "kirim" extra that onCreate reads from the
                        // launching intent.
                        String messageText = intent.getStringExtra("kirim");
                        // Only reports containing "gagal" or "sukses" in any letter case are
                        // queued; null and all other texts are dropped, so they never replace the
                        // current dialog.
                        if (messageText != null && messageText.toLowerCase().contains("gagal") || messageText != null && messageText.toLowerCase().contains("sukses")) {
                            pendingMessages.add(messageText);
                        }
                    } else if (intent.getAction().equalsIgnoreCase(AppConstants.FINISH_DIALOG_MESSAGE)) {
                        // The dialog is dismissed afterwards by onDestroy through dismissDialogs.
                        finish();
                    }
                }

            } catch (Exception e) {
                // Any failure while handling a broadcast closes the screen instead of leaving a
                // half-updated dialog.
                finish();
            }
        }
    };
    /**
     * JSON body from the "ResponBodyJson" extra; it is forwarded only by showDialogByType case 9
     * to the check-transaction screen.
     */
    private String responseBodyJson = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar has to be removed before super.onCreate and before any content is set,
        // because Android rejects window feature requests after the content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // The filter matches both actions, so one receiver covers queueing and closing; the
        // matching unregister call is in onDestroy.
        IntentFilter messageFilter = new IntentFilter(AppConstants.SHOW_DIALOG_MESSAGE);
        messageFilter.addAction(AppConstants.FINISH_DIALOG_MESSAGE);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);
        // the report closes the older send screen (koneksi.Kirim) that waited for it, as the older report screen did
        sendBroadcast(new Intent("yourPackageName.ACTION_CLOSE"));

        // Raised for every instance that is created; nothing in this class lowers the flag again.
        dialogActive = true;
        appContext = getApplicationContext();
        databaseHelper = new DatabaseHelper(appContext);

        // A missing "kirim" extra gives null, and showMessage then returns without showing
        // anything, leaving a blank screen.
        String messageToDisplay = getIntent().getStringExtra("kirim");
        messageId = getIntent().getStringExtra("idPesan");
        responseBodyJson = getIntent().getStringExtra("ResponBodyJson");


        // Exceptions from the whole display path are caught here so a malformed report cannot
        // crash onCreate.
        try {
            showMessage(messageToDisplay, false);
        } catch (Exception e) {
            new StringBuilder().append(e).append("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing before the window goes away closes every dialog held in the fields.
        dismissDialogs();
        // Pairs with the register call in onCreate; without it the local broadcast manager would
        // keep calling into a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // show the latest message that arrived while this dialog was open
            if (pendingMessages.size() > 0) {
                // The screen restarts itself: finish closes this instance and the same intent,
                // with its "kirim" extra replaced, opens a fresh one that runs onCreate again.
                finish();
                // Zero animations on both sides make the restart look like the dialog content
                // simply changed.
                overridePendingTransition(0, 0);
                Intent intent = getIntent();
                // Only the newest queued report is shown; with three queued reports, for example,
                // index 2 is used and the first two are discarded by the clear below.
                intent.putExtra("kirim", (String) pendingMessages.get(pendingMessages.size() - 1));
                // getIntent returns the intent just modified, so "idPesan" and "ResponBodyJson"
                // carry over unchanged to the new instance.
                startActivity(getIntent());
                overridePendingTransition(0, 0);
                pendingMessages.clear();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Each field is checked for null because at most one branch of the show methods sets a given
     * field.
     */
    private void dismissDialogs() {
        if (extraDialog != null) extraDialog.dismiss();
        if (messageDialog != null) messageDialog.dismiss();
        if (plnCheckDialog != null) plnCheckDialog.dismiss();
        if (doubleDialog != null) doubleDialog.dismiss();
        if (registrationDialog != null) registrationDialog.dismiss();
        if (reportDialog != null) reportDialog.dismiss();
        if (checkDialog != null) checkDialog.dismiss();
        if (failDialog != null) failDialog.dismiss();
        if (transactionDialog != null) transactionDialog.dismiss();
        if (ppobCheckDialog != null) ppobCheckDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole screen rather than only the dialog, so the user never lands on the
        // empty activity behind it.
        finish();
    }


    /**
     * Decides how one report is displayed: after an optional JSON unwrap, the config_regex cache
     * decides whether keyword matching or config rules pick the dialog; the shouldFinish argument
     * is not read here.
     */
    public void showMessage(String messageText, boolean shouldFinish) {
        new StringBuilder().append(messageText).append("");
        // A null report shows nothing and leaves the screen open.
        if (messageText == null) {
            return;
        }
        try {


            // JSON reports are converted to text by InboxParser; when the parser returns null the
            // raw JSON text is matched as is.
            if (AppConstants.isValidJson(messageText)) {
                String processedMessage = InboxParser.parsePesan(messageText);
                if (processedMessage != null) {
                    messageText = processedMessage;
                }
            }

            // The rule config is re-read from the file cache on every call; showDialogByType reads
            // the same file again.
            String regexConfig = CacheFiles.readFile(getApplicationContext(), "config_regex");
            new StringBuilder().append(regexConfig).append(" dataFile");
            JSONObject configJson = new JSONObject(regexConfig);
            // getBoolean and getJSONObject throw when the key is missing, which lands in the catch
            // below and uses keyword matching.
            boolean useTypeMode = configJson.getBoolean("useRegex");

            JSONObject configData = configJson.getJSONObject("data");

            // Rules are used only when useRegex is true and the data object has at least one
            // entry, for example {"useRegex":true,"data":{}} still goes to keyword matching.
            if (configData.length() == 0 || useTypeMode == false) {
                showDialogByText(messageText, "calldialog");

            } else {
                showDialogByType(messageText);
            }

        } catch (Exception e) {
            new StringBuilder().append(e).append("");
            // The second argument only tags which path led here; showDialogByText uses it for
            // nothing visible.
            showDialogByText(messageText, "catch_calldialog");
        }
    }

    /**
     * Public static flag raised in onCreate; no code in this class reads it.
     */
    public static boolean dialogActive = false;


    /**
     * Chooses a dialog by fixed keywords, checked in order with the first match winning, so
     * reordering changes results; a report with both "gagal" and "sukses sn:", for example, gets
     * the failure branch because "gagal" is tested earlier.
     */
    public void showDialogByText(String d, String source) {

        new StringBuilder().append("dialog_lama").append(source);

        // "segera diproses" is tested first, so a report containing it gets the processing title
        // even when it also contains failure words.
        if (d.toLowerCase().contains("segera diproses")) {
            messageDialog = new TransactionResultDialog(myDialog.this, d, "TRANSAKSI DIPROSES");
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCancelable(false);
            messageDialog.show();
        } else if (d.toLowerCase().contains("suspend by sistem")) {
            // This dialog is kept only in a local, so dismissDialogs does not reach it.
            Dialog suspendDialog = new CustomerServiceDialog(myDialog.this, "AKUN ANDA TELAH DI SUSPEND", d, true);
            suspendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            suspendDialog.setCancelable(false);
            suspendDialog.show();
        } else if (d.toLowerCase().contains("pendaftaran sedang diproses") || d.toLowerCase().contains("pendaftaran gagal")) {

            // Both registration phrases are matched before the generic "gagal" test, so a failed
            // registration gets the registration dialog rather than a transaction failure.
            registrationDialog = new InfoDialog(myDialog.this, d, "Pendaftaran");
            registrationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            registrationDialog.setCancelable(false);
            registrationDialog.show();

        } else if (d.toLowerCase().contains("cektrf") && d.toLowerCase().contains("bank")) {

            // A bank transfer check that was already done shows a failure dialog; otherwise the
            // report is handed off with aksi "byrtrf" and this screen closes.
            if (d.toLowerCase().contains("sdh pernah")) {
                messageDialog = new TransactionResultDialog(myDialog.this, d, "GAGAL");
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                messageDialog.setCancelable(false);
                messageDialog.show();

            } else {
                Intent newIntent = new Intent(myDialog.this, HanldeDialogCekTrxActivity.class);
                newIntent.putExtra("respon", d);
                newIntent.putExtra("aksi", "byrtrf");
                startActivity(newIntent);

                finish();
            }
        } else if (d.toLowerCase().contains("gangguan") && d.toLowerCase().contains("gagal")) {
            // Requires both words, so a plain "gagal" report without "gangguan" falls through to
            // the later generic failure branch.
            messageDialog = new TransactionResultDialog(myDialog.this, d, "TRANSAKSI GAGAL");
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCancelable(false);
            messageDialog.show();
        } else if (d.toLowerCase().contains("sdh pernah") && d.toLowerCase().contains("gunakan")) {
            // Stays true only when the earlier transaction lookup and its split both succeed; any
            // exception below turns it false and a plain failure dialog is shown.
            Boolean sudahPernah = true;
            String isi = "";
            String isi2 = "";
            String isiSaran = "";

            try {
                // Takes the text before the first "sdh" as the transaction reference; for example
                // "Trx 5.0812 sdh pernah ..." gives "Trx 5.0812".
                isi = (d.split("sdh")[0]).trim();

                StringTokenizer st2 = new StringTokenizer(isi, ".");

                // Continuing the example, the first token "Trx 5" becomes "5" and the second
                // "0812"; fewer than two tokens throws and sets sudahPernah false.
                String awalan = st2.nextToken().toLowerCase().replace("trx", "").trim();
                String nomor = st2.nextToken();
                // Only digits are kept from both parts, so the lookup key in the example is
                // "5.0812".
                awalan = awalan.replaceAll("[^0-9]", "");
                nomor = nomor.replaceAll("[^0-9]", "");

                // The stored format string found for that key is what the retry hint shows after
                // "format :".
                String kodeTujuan = databaseHelper.findLastTransaction(awalan + "." + nomor);

                isiSaran = kodeTujuan;
                try {
                    // A null lookup result or one with fewer than two dot-separated tokens throws
                    // here, which marks the report as not repeatable but keeps isiSaran.
                    st2 = new StringTokenizer(kodeTujuan, ".");
                    isi = st2.nextToken();
                    isi2 = st2.nextToken();

                    // For reports containing "kirim." a third token is appended to the second; for
                    // "A.B.C" that gives isi "A" and isi2 "B.C", and a missing third token leaves
                    // isi2 as "B".
                    if (d.toLowerCase().contains("kirim.")) {

                        try {
                            isi2 = isi2 + "." + st2.nextToken();

                        } catch (Exception e) {

                        }
                    } else {

                        // token kedua yang pendek adalah kode produk, nomor tujuan ada di token berikutnya
                        if (isi2.length() <= 5) {
                            // For a stored format "A.B.C" with "B" at most five characters, isi
                            // becomes "B" and isi2 "C"; with no third token isi2 stays empty and
                            // the failure dialog is shown instead of the handoff.
                            isi = isi2;
                            isi2 = "";
                            try {
                                isi2 = st2.nextToken();
                            } catch (Exception e) {

                            }


                        }
                    }
                } catch (Exception e) {
                    sudahPernah = false;
                }

            } catch (Exception e) {
                // Failure before the lookup also clears the hint, so the plain report is shown.
                sudahPernah = false;
                isiSaran = "";
            }


            if (sudahPernah) {

                String isiMsgBody = d;

                // The retry hint is appended only when the lookup returned a non-empty format.
                if (isiSaran.length() > 0) {
                    isiMsgBody = d + "\n\n" + "Klik tombol 'Proses Ulang' untuk melakukan transaksi perulangan dengan format : " + isiSaran;
                }

                new StringBuilder().append(isi2.length()).append("!");
                // A non-empty destination part means a repeat can be offered, so the report and
                // its parsed parts go to the check-transaction screen with aksi "trxdouble" and
                // this screen closes.
                if (isi2.length() > 0) {
                    Intent newIntent = new Intent(myDialog.this, HanldeDialogCekTrxActivity.class);
                    newIntent.putExtra("respon", isiMsgBody);
                    newIntent.putExtra("aksi", "trxdouble");
                    newIntent.putExtra("kodeProduk", isi);
                    newIntent.putExtra("nomorTujuan", isi2);
                    newIntent.putExtra("nominal", isi);
                    startActivity(newIntent);

                    finish();
                } else {


                    // Without a destination part the report, with the hint when there is one, is
                    // shown as a plain failure.
                    messageDialog = new TransactionResultDialog(myDialog.this, isiMsgBody, "TRANSAKSI GAGAL");
                    messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    messageDialog.setCancelable(false);
                    messageDialog.show();

                }
            } else {
                messageDialog = new TransactionResultDialog(myDialog.this, d, "TRANSAKSI GAGAL");
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                messageDialog.setCancelable(false);
                messageDialog.show();
            }
        } else if (d.toLowerCase().contains("gagal")) {
            // The four failure titles differ only in wording; cancelability and showing are
            // applied once after the title is chosen.
            if (d.toLowerCase().contains("tambah nomor")) {
                messageDialog = new TransactionResultDialog(myDialog.this, d, "GAGAL");
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            } else if (d.toLowerCase().contains("belum tersedia")) {
                messageDialog = new TransactionResultDialog(myDialog.this, d, "BELUM TERSEDIA");
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else if (d.toLowerCase().contains("ambil tiket")) {
                messageDialog = new TransactionResultDialog(myDialog.this, d, "GAGAL");
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                messageDialog = new TransactionResultDialog(myDialog.this, d, "TRANSAKSI GAGAL");
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            messageDialog.setCancelable(false);
            messageDialog.show();
        } else if (d.toLowerCase().contains("dibatalkan")) {
            // Reached only by reports that matched none of the failure checks above.
            messageDialog = new TransactionResultDialog(myDialog.this, d, "TRANSAKSI DIBATALKAN");
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCancelable(false);
            messageDialog.show();
        } else if (d.toLowerCase().contains("menunggu jawaban")) {
            messageDialog = new TransactionResultDialog(myDialog.this, d, "GAGAL DIPROSES");
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCancelable(false);
            messageDialog.show();
        } else if (d.toUpperCase().contains("CEKTKN.")) {

            // The upper-case test matches "cektkn." in any letter case.
            plnCheckDialog = new PlnSuccessDialog(myDialog.this, d, "CEK PLN");
            plnCheckDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            plnCheckDialog.setCancelable(false);
            plnCheckDialog.show();
        } else if (d.toLowerCase().contains("cek") && d.toLowerCase().contains("ttag:") && !(d.toLowerCase().contains("cekrek"))) {

            // Builds the title passed to PaymentResultDialog from the report; reports containing
            // "cekrek" are excluded here and fall through to later tests.
            String cekResult = "";

            try {
                // Splitting is case-sensitive: for "CEK ABC 123 SUKSES TTAG:..." the text before
                // "SUKSES" is "CEK ABC 123", after "CEK" it is "ABC 123", and when that contains
                // "sdh" only its first word is kept.
                cekResult = (d.split("SUKSES")[0]).trim();
                cekResult = (cekResult.split("CEK")[1]).trim();
                if (cekResult.contains("sdh")) {
                    cekResult = (cekResult.split(" ")[0]).trim();
                }
            } catch (Exception e) {

            }

            // Continuing the example, the result is "CEKABC 123", and the space removal below
            // gives "CEKABC123"; when the upper-case "CEK" is absent the split throws, and the
            // text before "SUKSES" is used as is.
            cekResult = "CEK" + cekResult;
            checkDialog = new PaymentResultDialog(myDialog.this, d, cekResult.replace(" ", ""), "ppob");
            checkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            checkDialog.setCancelable(false);
            checkDialog.show();


        } else if (d.toLowerCase().contains("sukses") && d.toLowerCase().contains("sn:") && !(d.toLowerCase().contains("cek:"))) {
            // Success reports that carry "sn:" but not "cek:" use the success dialog, which also
            // receives the message id.
            reportDialog = new TrxSuccessDialog(myDialog.this, d, "Laporan", messageId);
            reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            reportDialog.setCancelable(false);
            reportDialog.show();
        } else if (d.toLowerCase().contains("saldo") && d.toLowerCase().contains("ditambahkan")) {
            // Reached only when no earlier keyword matched, so a balance report containing "gagal"
            // gets a failure title instead.
            messageDialog = new TransactionResultDialog(myDialog.this, d, "SALDO DITAMBAHKAN");
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCancelable(false);
            messageDialog.show();
        } else if (d.toLowerCase().contains("format salah")) {
            messageDialog = new TransactionResultDialog(myDialog.this, d, "FORMAT SALAH");
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCancelable(false);
            messageDialog.show();
        } else if (d.toLowerCase().contains("update")) {

            // Any remaining report mentioning "update" shows no dialog; after a 4000 ms delay on
            // this thread's looper CloseAppMain is started with the report.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        Intent loginIntent = new Intent(myDialog.this, CloseAppMain.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity of the task, so
                        // CloseAppMain becomes the only screen.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginIntent.putExtra("From", "closeApp");
                        loginIntent.putExtra("laporan", d);
                        overridePendingTransition(0, 0);
                        startActivity(loginIntent);
                        finish();
                    } catch (Exception e) {
                        finish();
                    }

                }
            }, 4000);

        } else {
            // Fallback for reports matching no keyword: a generic dialog titled "LAPORAN".
            messageDialog = new TransactionResultDialog(myDialog.this, d, "LAPORAN");
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCancelable(false);
            messageDialog.show();
        }

    }


    /**
     * Chooses a dialog from the config_regex rules: the first rule, in "urutan" order, whose key
     * appears in the report decides the popup type; any exception falls back to showDialogByText.
     */
    public void showDialogByType(String laporanLower) {

        String jenis = "";
        // The parameter is used unchanged; laporanAsli is the copy every branch below shows or
        // forwards.
        String laporanAsli = laporanLower;
        try {

            String regexConfig = CacheFiles.readFile(this, "config_regex");
            JSONObject configJson = new JSONObject(regexConfig);
            JSONObject configData = configJson.getJSONObject("data");
            int jumlahItem = configData.length();
            // Each rule's "urutan" value must lie between 0 and the rule count minus one; a value
            // outside that range throws and the outer catch uses keyword matching.
            String[] configDataSorted = new String[jumlahItem];
            if (configData.length() == 0) {
                return;
            }

            String keyJson = "default";
            JSONObject data;
            // Places each key at its urutan slot: rules {"a":{"urutan":1},"b":{"urutan":0}} give
            // ["b","a"], so "b" is tested first; two rules with the same urutan leave the later
            // key and an empty slot.
            Iterator<String> keys = configData.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                data = configData.getJSONObject(key);
                configDataSorted[data.getInt("urutan")] = key;
            }
            String key = "";

            new StringBuilder().append(configDataSorted).append("");
            // Stays true when no key matches, so an unmatched report keeps jenis empty and reaches
            // the default branch of the second switch.
            boolean langsungCheck = true;
            for (int x = 0; x < jumlahItem; x++) {
                key = configDataSorted[x];
                new StringBuilder().append(key).append("");
                if (key != null) {
                    // Keys match as case-insensitive substrings of the report, and the loop stops
                    // at the first hit.
                    if (laporanLower.toLowerCase().contains(key.toLowerCase())) {
                        data = configData.getJSONObject(key);
                        keyJson = key;
                        try {
                            jenis = data.getString("tipePopup");
                            // A rule without "tipePopup" leaves jenis empty; a rule without
                            // "isRegex" keeps its popup type but is treated as a regex rule.
                            langsungCheck = data.getBoolean("isRegex");
                        } catch (Exception e) {
                            langsungCheck = true;
                            new StringBuilder().append(e).append("");
                        }
                        new StringBuilder().append(jenis).append("");
                        new StringBuilder().append(key).append("");
                        break;

                    }

                }
            }

            /// jika key tidak memakai regex, langsung ke penangan popup by teks
            if (!langsungCheck) {
                // A matched rule whose isRegex is false uses keyword matching.
                showDialogByText(laporanAsli, "use_key_dialog");
                return;
            }

            // Maps the popup type name to a branch number; an unknown or empty type keeps -1 and
            // goes to the default branch, which differs from the "default" type mapped to 5.
            int selectedIndex = -1;
            switch (jenis) {
                case "dialog_suspend":
                    selectedIndex = 1;
                    break;
                case "dialog_sukses":
                    selectedIndex = 10;
                    break;
                case "dialog_gagal":
                    selectedIndex = 6;
                    break;
                case "dialog_perulangan":
                    selectedIndex = 3;
                    break;
                case "dialog_perulangan_transfer_uang":
                    selectedIndex = 2;
                    break;
                case "dialog_selamat":
                    selectedIndex = 4;
                    break;
                case "cekbayar":
                    selectedIndex = 8;
                    break;
                case "cekbayar2":
                    selectedIndex = 9;
                    break;
                case "dialog_tiket_qris":
                    selectedIndex = 0;
                    break;
                case "dialog_cek_trf":
                    selectedIndex = 7;
                    break;
                case "default":
                    selectedIndex = 5;
                    break;
            }

            switch (selectedIndex) {
                case 0:
                    new StringBuilder().append(laporanAsli).append("response : ");

                    // QRIS ticket reports open QrcodeDeposit with the report and matched key, and
                    // this screen closes.
                    Intent i = new Intent(this, QrcodeDeposit.class);
                    i.putExtra("pesan", laporanAsli);
                    i.putExtra("keyjson", keyJson);
                    startActivity(i);

                    finish();
                    break;
                case 1:
                    // The title depends on the report: "blokir" wins over "suspend", and otherwise
                    // "LAPORAN" is used.
                    String judul = "LAPORAN";
                    if (laporanAsli.toLowerCase().contains("blokir")) {
                        judul = "AKUN ANDA TELAH DI BLOKIR";
                    } else if (laporanAsli.toLowerCase().contains("suspend")) {
                        judul = "AKUN ANDA TELAH DI SUSPEND";
                    }
                    Dialog suspendDialog = new CustomerServiceDialog(myDialog.this, judul, laporanAsli, true);
                    suspendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    suspendDialog.setCancelable(false);
                    suspendDialog.show();
                    break;
                case 8:
                    // Same title extraction as the PPOB check branch of showDialogByText, shown in
                    // a BillDialog that also receives the matched key; other reports get the
                    // success dialog below.
                    if (laporanAsli.toLowerCase().contains("cek") && laporanAsli.toLowerCase().contains("ttag:") && !(laporanAsli.toLowerCase().contains("cekrek"))) {

                        String cekResult = "";

                        try {
                            cekResult = (laporanAsli.split("SUKSES")[0]).trim();
                            cekResult = (cekResult.split("CEK")[1]).trim();
                            if (cekResult.contains("sdh")) {
                                cekResult = (cekResult.split(" ")[0]).trim();
                            }
                        } catch (Exception e) {

                        }

                        cekResult = "CEK" + cekResult;

                        // Returns right after showing, skipping the success dialog that would
                        // otherwise be built below.
                        ppobCheckDialog = new BillDialog(myDialog.this, laporanAsli, cekResult.replace(" ", ""), "ppob", keyJson);
                        ppobCheckDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        ppobCheckDialog.setCancelable(false);
                        ppobCheckDialog.show();

                        return;
                    }

                    reportDialog = new TrxSuccessDialog(myDialog.this, laporanAsli, "Laporan", messageId);
                    reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    reportDialog.setCancelable(false);
                    reportDialog.show();
                    break;
                case 9:
                    // Like case 8, but a matching check report is handed to
                    // HanldeDialogCekTrxActivity with aksi "dialogcek2" and the JSON body instead
                    // of a local dialog.
                    if (laporanAsli.toLowerCase().contains("cek") && laporanAsli.toLowerCase().contains("ttag:") && !(laporanAsli.toLowerCase().contains("cekrek"))) {

                        String cekResult = "";

                        try {
                            cekResult = (laporanAsli.split("SUKSES")[0]).trim();
                            cekResult = (cekResult.split("CEK")[1]).trim();
                            if (cekResult.contains("sdh")) {
                                cekResult = (cekResult.split(" ")[0]).trim();
                            }
                        } catch (Exception e) {

                        }

                        cekResult = "CEK" + cekResult;

                        Intent newIntent = new Intent(myDialog.this, HanldeDialogCekTrxActivity.class);
                        newIntent.putExtra("respon", laporanAsli);
                        newIntent.putExtra("rek", cekResult.replace(" ", ""));
                        newIntent.putExtra("key_json_1", keyJson);
                        newIntent.putExtra("aksi", "dialogcek2");
                        newIntent.putExtra("ResponBodyJson", responseBodyJson);

                        startActivity(newIntent);

                        finish();
                        return;
                    }

                    reportDialog = new TrxSuccessDialog(myDialog.this, laporanAsli, "Laporan", messageId);
                    reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    reportDialog.setCancelable(false);
                    reportDialog.show();
                    break;
                case 10:
                    // Success popups always use the success dialog, whatever the report text says.
                    reportDialog = new TrxSuccessDialog(myDialog.this, laporanAsli, "Laporan", messageId);
                    reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    reportDialog.setCancelable(false);
                    reportDialog.show();
                    break;
                case 6:
                    // Failure popups use "TRANSAKSI GAGAL" unless one of the three phrases below
                    // picks a shorter title, and the dialog receives the matched key.
                    String judul2 = "TRANSAKSI GAGAL";

                    if (laporanAsli.toLowerCase().contains("tambah nomor")) {
                        judul2 = "GAGAL";
                    } else if (laporanAsli.toLowerCase().contains("belum tersedia")) {
                        judul2 = "BELUM TERSEDIA";
                    } else if (laporanAsli.toLowerCase().contains("ambil tiket")) {
                        judul2 = "GAGAL";
                    }

                    failDialog = new TransactionResultDialog2(myDialog.this, laporanAsli, judul2, keyJson);
                    failDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    failDialog.setCancelable(false);
                    failDialog.show();
                    break;
                case 7:
                    // Mirrors the bank-transfer branch of showDialogByText, but the already-done
                    // case uses ReceiptDialog with the matched key.
                    if (laporanAsli.toLowerCase().contains("sdh pernah")) {
                        transactionDialog = new ReceiptDialog(myDialog.this, laporanAsli, "GAGAL", keyJson);
                        transactionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        transactionDialog.setCancelable(false);
                        transactionDialog.show();
                    } else {
                        Intent newIntent = new Intent(myDialog.this, HanldeDialogCekTrxActivity.class);
                        newIntent.putExtra("respon", laporanAsli);
                        newIntent.putExtra("aksi", "byrtrf");
                        startActivity(newIntent);

                        finish();
                    }

                    break;
                case 5:
                    // Repeats the title keywords of showDialogByText in its own order, so the
                    // first matching phrase chooses the title of the ReceiptDialog.
                    String judul3 = "LAPORAN";
                    if (laporanAsli.toLowerCase().contains("segera diproses")) {
                        judul3 = "TRANSAKSI DIPROSES";
                    } else if (laporanAsli.toLowerCase().contains("sdh pernah")) {
                        judul3 = "GAGAL";
                    } else if (laporanAsli.toLowerCase().contains("gangguan") && laporanAsli.toLowerCase().contains("gagal")) {
                        judul3 = "TRANSAKSI GAGAL";
                    } else if (laporanAsli.toLowerCase().contains("tambah nomor")) {
                        judul3 = "GAGAL";
                    } else if (laporanAsli.toLowerCase().contains("belum tersedia")) {
                        judul3 = "BELUM TERSEDIA";
                    } else if (laporanAsli.toLowerCase().contains("ambil tiket")) {
                        judul3 = "GAGAL";
                    } else if (laporanAsli.toLowerCase().contains("menunggu jawaban")) {
                        judul3 = "GAGAL DIPROSES";
                    } else if (laporanAsli.toLowerCase().contains("format salah")) {
                        judul3 = "FORMAT SALAH";
                    } else if (laporanAsli.toLowerCase().contains("dibatalkan")) {
                        judul3 = "TRANSAKSI DIBATALKAN";
                    } else if (laporanAsli.toLowerCase().contains("saldo") && laporanAsli.toLowerCase().contains("ditambahkan")) {
                        judul3 = "SALDO DITAMBAHKAN";
                    } else if (laporanAsli.toLowerCase().contains("mohon ditunggu trx")) {
                        judul3 = "TRANSAKSI GAGAL";
                    } else if (laporanAsli.toLowerCase().contains("berhasil menukar komisi")) {
                        judul3 = "SUKSES";
                    } else {
                        judul3 = "LAPORAN";
                    }

                    transactionDialog = new ReceiptDialog(myDialog.this, laporanAsli, judul3, keyJson);
                    transactionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    transactionDialog.setCancelable(false);
                    transactionDialog.show();
                    break;

                case 4:
                    // The image dialog is kept only in a local and setCancelable is not called, so
                    // it keeps its default and back presses can close it.
                    Dialog imageDialog = new ImageMessageDialog(myDialog.this, laporanAsli, "Upss");
                    imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    imageDialog.show();
                    break;
                case 3:
                    try {

                        // Repeat-transaction branch that uses the "kode" and "tujuan" patterns of
                        // the "sdh pernah" regex config instead of splitting the report text.
                        String nominal = "";
                        String isi = "";
                        String isi2 = "";
                        String isiSaran = "";
                        boolean sudahPernah = false;

                        try {
                            cekParams = new RegexParser().loadRegexConfig(myDialog.this, "sdh pernah");
                            nominal = RegexParser.extractFirstGroup(laporanAsli, (String) cekParams.get("kode"));
                            String nomor = RegexParser.extractFirstGroup(laporanAsli, (String) cekParams.get("tujuan"));
                            // For nominal "S10" and nomor "0812", filterKey is "10.0812" and isi
                            // is "S10.0812"; both go to findFormat.
                            String filterKey = nominal.replaceAll("[^0-9]", "") + "." + nomor;
                            isi = nominal + "." + nomor;

                            // A null format makes the tokenizer throw, so sudahPernah stays false
                            // and the failure dialog shows the report without a hint.
                            String kodeTujuan = databaseHelper.findFormat(filterKey, isi);

                            isiSaran = kodeTujuan;
                            StringTokenizer st2 = new StringTokenizer(kodeTujuan, ".");
                            // For "kirim." reports the product part is cleared and the destination
                            // becomes a dot followed by the first token, for example ".A" from
                            // "A.B".
                            if (laporanAsli.toLowerCase().contains("kirim.")) {

                                isi = "";
                                try {
                                    isi2 = "." + st2.nextToken();
                                } catch (Exception e) {
                                    new StringBuilder().append(e.getMessage()).append("2.0");
                                }
                                sudahPernah = true;

                            } else {
                                // countTokens is read before any token is taken, so a two-part
                                // format "A.B" gives isi "A", isi2 "B", and a three-part "A.B.C"
                                // gives isi "A", isi2 "B.C".
                                if (st2.countTokens() == 2) {
                                    isi = st2.nextToken();
                                    isi2 = st2.nextToken();
                                    sudahPernah = true;
                                } else if (st2.countTokens() == 3) {
                                    // Any other token count leaves sudahPernah false and isi2
                                    // empty, which leads to the failure dialog.
                                    isi = st2.nextToken();

                                    isi2 = st2.nextToken();
                                    isi2 = isi2 + "." + st2.nextToken();
                                    sudahPernah = true;

                                }
                            }

                        } catch (Exception e) {
                            new StringBuilder().append(e).append("2.1");
                        }

                        String isiMsgBody = laporanAsli;

                        // The retry hint is appended only when the format was parsed.
                        if (sudahPernah) {
                            isiMsgBody = laporanAsli + "\n\n" + "Klik tombol 'Proses Ulang' untuk melakukan transaksi perulangan dengan format : " + isiSaran;
                        }

                        // Unlike the text path, the extracted nominal travels in its own extra.
                        if (isi2.length() > 0) {
                            Intent newIntent = new Intent(myDialog.this, HanldeDialogCekTrxActivity.class);
                            newIntent.putExtra("respon", isiMsgBody);
                            newIntent.putExtra("aksi", "trxdouble");
                            newIntent.putExtra("kodeProduk", isi);
                            newIntent.putExtra("nomorTujuan", isi2);
                            newIntent.putExtra("nominal", nominal);
                            startActivity(newIntent);

                            finish();
                        } else {
                            // Without a destination the report is shown as a failure in a
                            // ReceiptDialog with the matched key.
                            transactionDialog = new ReceiptDialog(myDialog.this, isiMsgBody, "TRANSAKSI GAGAL", keyJson);
                            transactionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            transactionDialog.setCancelable(false);
                            transactionDialog.show();
                        }
                    } catch (Exception e) {

                        new StringBuilder().append(e).append("2.2");
                    }
                    break;


                case 2:
                    // Money-transfer repeats are handled by RepeatOfferDialog, which receives the
                    // fragment manager and the matched key.
                    doubleDialog = new RepeatOfferDialog(myDialog.this, getSupportFragmentManager(), laporanAsli, keyJson, "TRANSAKSI DOUBLE");
                    doubleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    doubleDialog.setCancelable(false);
                    doubleDialog.show();
                    break;


                default:
                    // Unmatched reports mentioning "update" close the app the same way as in
                    // showDialogByText, after the same 4000 ms delay.
                    if (laporanAsli.toLowerCase().contains("update")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Intent loginIntent = new Intent(myDialog.this, CloseAppMain.class);
                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    loginIntent.putExtra("From", "closeApp");
                                    loginIntent.putExtra("laporan", laporanAsli);
                                    overridePendingTransition(0, 0);
                                    startActivity(loginIntent);
                                    finish();
                                } catch (Exception e) {
                                    finish();
                                }
                            }
                        }, 4000);

                        return;
                    }

                    // Everything else gets the generic "LAPORAN" dialog.
                    messageDialog = new TransactionResultDialog(myDialog.this, laporanAsli, "LAPORAN");
                    messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    messageDialog.setCancelable(false);
                    messageDialog.show();
            }
        } catch (Exception e) {
            // Errors from reading the config, sorting rules or any branch end in keyword matching
            // of the original report.
            showDialogByText(laporanAsli, "use_key_dialog");
        }

    }


}
