/*
 * Tests that feed transaction report texts into the report popup activity and check which dialog,
 * receipt or follow-up screen each kind of report opens. Before each test, agent AG0001 is logged
 * in against the backend, the get_regex service runs once, and setup waits until the config_regex
 * cache file is readable, so every test can rely on that cache. buy() drives the checkout screen
 * until the backend records a new report, report() launches myDialog with a text, and dialog()
 * polls for the newest showing dialog of a type. Tests take report texts recorded or returned by
 * the backend and pass them back through report().
 */
package com.jalravo.koneksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.jalravo.produk_transfer_uang.MainTransferUangTest.text;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import app.database.DatabaseHelper;
import app.dialog.BillDialog;
import app.dialog.PlnSuccessDialog;
import app.dialog.ReceiptDialog;
import app.dialog.RepeatConfirmDialog;
import app.dialog.RepeatDialog;
import app.dialog.TransactionResultDialog;
import app.dialog.TrxSuccessDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.allServiceIntent.get_regex;
import com.jalravo.head_deposit.qris.QrcodeDeposit;
import com.jalravo.hutang.HanldeDialogCekTrxActivity;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.transaksi.main.ValidasiTransaksiTest;
import com.jalravo.utils.CacheFiles;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/**
 * A transaction's report, as the server pushes it, opens the popup of its kind (through the server's config_regex,
 * as the app caches it at start; a success shares its receipt); a repeat of the same product to the same number is
 * flagged, and the agent may send it again as a numbered repeat.
 */
@RunWith(RobolectricTestRunner.class)
public class myDialogTest {

    /**
     * Started by TestApp.loggedIn before each test and stopped after it; tests read its recorded
     * reports, agent balances and transactions.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // Runs the service once, with start id 1; the wait below holds the test until that run has
        // written its cache file.
        Robolectric.buildService(get_regex.class).create().startCommand(0, 1);
        // A null from waitFor fails setup here, so no test runs without the cached config_regex.
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(RuntimeEnvironment.getApplication(), "config_regex")));
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** Buys CK10 for 081299998888 on the checkout screen, and waits for the purchase's report. */
    private void buy() throws InterruptedException {
        // Counted before the purchase, so the wait below notices a report added by this purchase
        // and not one already recorded.
        int before = backend.checkout.reports("AG0001").size();
        Robolectric.buildActivity(ValidasiTransaksi.class, ValidasiTransaksiTest.purchase("1234")).setup();
        // The loop body is empty because the condition does the work: it repeats the wait up to
        // three times. If none of the three waits sees a new report, buy returns anyway and the
        // caller's own assertions decide.
        for (int n = 0; n < 3 && TestApp.waitFor(() -> backend.checkout.reports("AG0001").size() > before ? true : null) == null; n++) {
        }
    }

    /** Opens the report as the XMPP connection does, and returns the activity. */
    private myDialog report(String text) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), myDialog.class);
        // The report text travels in the "kirim" extra.
        i.putExtra("kirim", text);
        // setup() takes the activity through create, start and resume, so the returned activity
        // has already handled the text.
        return Robolectric.buildActivity(myDialog.class, i).setup().get();
    }

    private static <T extends Dialog> T dialog(Class<T> type) throws InterruptedException {
        // the last one of its kind that shows (an earlier screen's reply may show a dialog of its own meanwhile)
        return TestApp.waitFor(() -> {
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Walking from the end finds the most recently shown dialog first; isShowing skips an
            // earlier instance of the same type that has been dismissed.
            for (int i = shown.size() - 1; i >= 0; i--)
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
            // Returning null keeps waitFor polling.
            return null;
        });
    }

    @Test
    public void aSuccessReportOpensTheReceiptAndAFailureTheResult() throws Exception {
        buy();
        // Only one purchase was made, so index 0 is its report.
        List<String> reports = backend.checkout.reports("AG0001");
        myDialog popup = report(reports.get(0));
        TrxSuccessDialog receipt = dialog(TrxSuccessDialog.class);
        // The agent's balance after one purchase: 250.000 − 10.500 = 239.500.
        assertEquals("Saldo : 239.500", ((android.widget.TextView) receipt.findViewById(R.id.balanceText)).getText().toString());
        assertTrue(text(receipt).contains("CK10.081299998888 | Harga : 10.500"));
        receipt.findViewById(R.id.shareButton).performClick();
        // Sharing goes through a chooser started from the popup activity; the poll skips any
        // started intent that is not a chooser.
        Intent share = TestApp.waitFor(() -> {
            Intent i = org.robolectric.Shadows.shadowOf(popup).getNextStartedActivity();
            return i != null && Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : null;
        });
        // The chooser wraps the real share intent in EXTRA_INTENT, and its EXTRA_TEXT carries the
        // destination number.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("Tujuan: 081299998888"));

        // A failure report is passed in directly, with no purchase behind it.
        report("CK10.081299998888 GAGAL, nomor tujuan salah");
        TransactionResultDialog failed = dialog(TransactionResultDialog.class);
        assertNotNull(failed);
        // Dismissed so the next dialog() call cannot return this instance and must wait for the
        // one the next report opens.
        failed.dismiss();
        // after "Saldo:" the balance is the first number alone, not every digit that follows
        report("CK10.081299998888 GAGAL, nomor tujuan salah. Saldo: 12.500 @10:20");
        // The result dialog shows the balance 12.500 with a comma separator, as 12,500.
        assertEquals("12,500", ((android.widget.TextView) dialog(TransactionResultDialog.class).findViewById(R.id.balanceText)).getText().toString());
    }

    @Test
    public void aRepeatIsFlaggedAndCanBeSentAgainAsTheNextRepeat() throws Exception {
        // what the product screen keeps of the purchase (its command without the PIN)
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertTransaction("Pulsa", "CK10.081299998888",
                "081299998888", "Pulsa Uji 10.000", "17 12 2026", "Rp. 10.500", "Pulsa", "pulsa", "!favorit, !proses");
        // Two identical purchases: the second one repeats the same product to the same number.
        buy();
        buy();
        // Only one price is taken, 250000 − 10500 = 239500, so the repeat was not charged.
        assertEquals(250000 - 10500, backend.agent("AG0001").saldo);
        String flagged = backend.checkout.reports("AG0001").get(1);
        assertTrue(flagged.contains("sdh pernah"));

        // Index 1 is the second purchase's report, the one that carries "sdh pernah".
        myDialog popup = report(flagged);
        Intent handle = TestApp.started(popup, HanldeDialogCekTrxActivity.class);
        assertEquals("trxdouble", handle.getStringExtra("aksi"));
        // The started intent is only recorded, so the test builds the handling activity itself
        // from it.
        HanldeDialogCekTrxActivity host = Robolectric.buildActivity(HanldeDialogCekTrxActivity.class, handle).setup().get();
        dialog(RepeatConfirmDialog.class).findViewById(R.id.confirmButton).performClick();
        RepeatDialog repeat = dialog(RepeatDialog.class);
        ((EditText) repeat.findViewById(R.id.pinInput)).setText("1234");
        repeat.findViewById(R.id.sendButton).performClick();

        Intent checkout = null;
        // Up to three tries for the host to start the checkout screen once the PIN is sent.
        for (int n = 0; n < 3 && checkout == null; n++) checkout = TestApp.started(host, ValidasiTransaksi.class);
        // The command is prefixed with the repeat number 2 and ends with the PIN: "2." +
        // "CK10.081299998888" + ".1234".
        assertEquals("2.CK10.081299998888.1234", checkout.getStringExtra("formats"));
        Robolectric.buildActivity(ValidasiTransaksi.class, checkout).setup();
        TestApp.waitFor(() -> backend.transactions.size() == 2 ? true : null);
        // Two charges are taken once the repeat goes through: 250000 − 2 × 10500 = 229000.
        assertEquals(250000 - 2 * 10500, backend.agent("AG0001").saldo);
    }

    @Test
    public void eachKindOfReportOpensItsOwnPopup() throws Exception {
        BackendServer.Agent a = backend.agent("AG0001");
        // Commands sent straight to the checkout backend, so their reports come back in this
        // order: token check, water bill check, electricity payment.
        for (String c : new String[]{"CEKTKN.14123456789.1234", "CEKPDAMBDG.0101234567.1234", "BYRPLN.531234567890.1234"}) backend.checkout.command(a, c);
        List<String> reports = backend.checkout.reports("AG0001");
        report(reports.get(0));
        assertNotNull(dialog(PlnSuccessDialog.class));
        report(reports.get(1));
        assertTrue(text(dialog(BillDialog.class)).contains("NAMA : SRI MULYANI"));
        report(reports.get(2));
        assertTrue(text(dialog(TrxSuccessDialog.class)).contains("BYRPLN.531234567890 | Harga : 190.000"));

        // Money commands return their report text, which goes straight to report(); a bank
        // transfer check hands over to HanldeDialogCekTrxActivity with the action "byrtrf".
        assertEquals("byrtrf", TestApp.started(report(backend.money.command(a, "CEKBCA.1234567890.50000.1234")),
                HanldeDialogCekTrxActivity.class).getStringExtra("aksi"));
        report(backend.money.command(a, "Tiket.50000.1234"));
        assertNotNull(dialog(ReceiptDialog.class));
        // A QRIS deposit opens QrcodeDeposit and names the "admin qris" entry in its "keyjson"
        // extra.
        assertEquals("admin qris", TestApp.started(report(backend.money.command(a, "1.QRIS.081234567890.50000.1234")),
                QrcodeDeposit.class).getStringExtra("keyjson"));
        // a number check and a member's balance check each show their report (not the purchase's receipt)
        report(backend.money.command(a, "CTS.081298765432.1234"));
        assertTrue(text(dialog(ReceiptDialog.class)).contains("SUKSES Cek nomor 081298765432 a.n. Toko Sinar Abadi"));
        report(backend.money.command(a, "csal.081298765432.1234"));
        assertTrue(text(dialog(ReceiptDialog.class)).contains("SUKSES Saldo 081298765432 (Toko Sinar Abadi) Rp 50.000"));
    }
}
