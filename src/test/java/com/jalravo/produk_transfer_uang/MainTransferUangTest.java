/*
 * Exercises the bank-transfer screen against a fresh backend per test. open builds the screen with
 * the home menu's extras and waits for the bank list to load, then pickBank and fill set the bank,
 * destination, amount and third field. A valid inquiry starts kirim with a dotted command, and
 * invalid input shows a dialog whose whole text is read through text, a helper the other transfer
 * tests reuse. The inquiry-reply tests instead run the regex config service, feed the backend's
 * answer into HanldeDialogCekTrxActivity, and follow its transfer dialog to the checkout and the
 * drop in balance.
 */
package com.jalravo.produk_transfer_uang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.KtpVerificationDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.allServiceIntent.get_regex;
import com.jalravo.hutang.HanldeDialogCekTrxActivity;
import com.jalravo.kirim;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.ProductDetail;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Money transfer to a bank account: the bank list, the inquiry sent through kirim, the inquiry reply's dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainTransferUangTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** The screen as the home menu "transfer uang" opens it, once the bank list is in. */
    private MainTransferUang open() throws InterruptedException {
        Intent i = new Intent(context, MainTransferUang.class);
        i.putExtra("groupMenu", "transfer uang");
        i.putExtra("judul", "transfer uang");
        i.putExtra("homeMenu", "transfer uang");
        i.putExtra("keterangan", "Kirim uang ke rekening bank");
        MainTransferUang activity = Robolectric.buildActivity(MainTransferUang.class, i).setup().get();
        TextView poweredBy = activity.findViewById(R.id.txt_powered_by);
        // The "powered by" label gets text once the bank list has loaded, so it serves as the
        // ready signal.
        assertNotNull(TestApp.waitFor(() -> poweredBy.getText().length() > 0 ? poweredBy : null));
        return activity;
    }

    private static void pickBank(MainTransferUang activity, String name) throws InterruptedException {
        activity.findViewById(R.id.txt_bank_name).performClick();
        // Waits until the picker is the newest dialog; dialogs shown earlier, such as the notice
        // at open, are still around.
        Dialog picker = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof productpicker.ProductPickerDialog
                ? ShadowDialog.getLatestDialog() : null);
        ListView list = picker.findViewById(R.id.lv_product);
        // populateItems lays out the list's rows so that item clicks reach the adapter.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are compared exactly; the assertion below confirms that the label then shows
            // the picked bank.
            if (((ProductDetail) list.getAdapter().getItem(i)).getName().equals(name)) shadowOf(list).performItemClick(i);
        }
        assertEquals(name, ((TextView) activity.findViewById(R.id.txt_bank_name)).getText().toString());
    }

    /**
     * The third value goes into edt_account_number, the field whose emptiness is reported with
     * account_required_message in the refusal test.
     */
    private static void fill(MainTransferUang activity, String rekening, String nominal, String pin) {
        ((EditText) activity.findViewById(R.id.edt_destination)).setText(rekening);
        ((EditText) activity.findViewById(R.id.edt_amount)).setText(nominal);
        ((EditText) activity.findViewById(R.id.edt_account_number)).setText(pin);
    }

    /** All the text a dialog shows. */
    public static String text(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        // Walking from the decor view includes the title, message and button text.
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Buttons are TextViews, so their labels are collected too; every text ends with a
        // newline, and tests use only contains.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            // Children are visited depth-first in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void aBankAccountInquiryGoesToKirim() throws Exception {
        MainTransferUang activity = open();
        // the bank the stand-in lists as disturbed is announced; its confirm button unlocks after 6 s
        Dialog notice = ShadowDialog.getLatestDialog();
        // Opening the screen shows a KtpVerificationDialog notice first.
        assertTrue(notice instanceof KtpVerificationDialog);
        // Advancing the main looper's clock by 6 seconds runs the delayed unlock without waiting
        // in real time.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(notice.findViewById(R.id.confirmButton).isClickable());

        pickBank(activity, "BANK BCA");
        fill(activity, "1234567890", "50000", "1234");
        activity.findViewById(R.id.btn_next).performClick();

        Intent sent = TestApp.started(activity, kirim.class);
        assertNotNull(sent);
        // The inquiry command is "1.", then the bank's check code, account, amount and PIN.
        assertEquals("1.CEKBCA.1234567890.50000.1234", sent.getStringExtra("formats"));
        // Defaulting to true means the check passes only if the extra is present and false.
        assertFalse(sent.getBooleanExtra("gunakanVoucher", true));
    }

    @Test
    public void aPullToRefreshLoadsTheBankListAgain() throws Exception {
        MainTransferUang activity = open();
        // Called directly, as the pull-to-refresh gesture would call it.
        activity.onRefresh();
        // Done only when banks are back in bankList and the loader is hidden again.
        assertNotNull(TestApp.waitFor(() -> activity.bankList.size() > 0
                && activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE ? true : null));
    }

    /** A shortcut that names no menu title: the bank list request fails, and the load-failed page replaces the loader. */
    @Test
    public void aBankListRequestThatFailsShowsTheLoadFailedPage() throws Exception {
        Intent i = new Intent(context, MainTransferUang.class);
        // The intent carries no "judul" or "homeMenu" extras, which is what makes the bank list
        // request fail here.
        i.putExtra("isSrotcut", true);
        i.putExtra("tujuan", "1234567890");
        i.putExtra("groupMenu", "transfer uang");
        MainTransferUang activity = Robolectric.buildActivity(MainTransferUang.class, i).setup().get();
        View error = activity.findViewById(R.id.layout_error);
        assertNotNull(TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE ? true : null));
        // The loader is hidden, so the error page replaces it rather than sitting on top of it.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
    }

    /** A voucher validated on a screen the user left is not sent with a transfer made on a new one. */
    @Test
    public void aVoucherOfAScreenLeftIsNotSentFromTheNextOne() throws Exception {
        MainTransferUang first = open();
        pickBank(first, "BANK BCA");
        fill(first, "1234567890", "50000", "1234");
        first.findViewById(R.id.layout_voucher).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.txt_voucher_code)).setText("HEMAT5");
        // Submits the voucher code through the entry dialog; a non-empty message below marks it as
        // validated.
        entry.findViewById(R.id.btn_submit_voucher).performClick();
        TextView message = first.findViewById(R.id.txt_voucher_message);
        assertNotNull(TestApp.waitFor(() -> message.getText().length() > 0 ? message : null));
        // Leaves the first screen with the voucher still validated there.
        first.onBackPressed();

        MainTransferUang second = open();
        pickBank(second, "BANK BCA");
        fill(second, "1234567890", "50000", "1234");
        second.findViewById(R.id.btn_next).performClick();
        // The second screen's command matches the one sent without any voucher.
        assertEquals("1.CEKBCA.1234567890.50000.1234", TestApp.started(second, kirim.class).getStringExtra("formats"));
    }

    @Test
    public void anIncompleteOrOutOfRangeTransferIsRefused() throws Exception {
        MainTransferUang activity = open();
        fill(activity, "1234567890", "50000", "1234");
        activity.findViewById(R.id.btn_next).performClick();
        // With no bank picked yet, the refusal mentions the maximum transfer.
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("Maximal Transfer"));

        pickBank(activity, "BANK BCA");
        // With the bank now picked, 5000 is refused as below the minimum, while 50000 passes.
        fill(activity, "1234567890", "5000", "1234");
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("Minimal Transfer"));

        fill(activity, "1234567890", "50000", "");
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog()).contains(context.getString(R.string.account_required_message)));
        // Drains every intent started during the test; other screens may have started, but kirim
        // must not be among them.
        for (Intent s; (s = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(kirim.class.getName().equals(s.getComponent().getClassName()));
        }
    }

    /** What the centre reports to the agent for a BCA inquiry, opened as the chat connection does. */
    private HanldeDialogCekTrxActivity inquiryReply() throws Exception {
        // Runs the regex config service and waits for its "config_regex" cache before the reply
        // screen opens.
        Robolectric.buildService(get_regex.class).create().startCommand(0, 1);
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "config_regex")));
        Intent i = new Intent(context, HanldeDialogCekTrxActivity.class);
        // The response comes from the backend's own handling of the same inquiry command the
        // screen sends.
        i.putExtra("respon", backend.money.command(backend.agent("AG0001"), "1.CEKBCA.1234567890.50000.1234"));
        i.putExtra("aksi", "byrtrf");
        return Robolectric.buildActivity(HanldeDialogCekTrxActivity.class, i).setup().get();
    }

    private static Dialog transferDialog() throws InterruptedException {
        // Waits until the transfer dialog is the newest dialog.
        return TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof app.dialog.TransferDialog
                ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void theInquiryReplyOpensTheTransferToCheckout() throws Exception {
        open();
        HanldeDialogCekTrxActivity host = inquiryReply();
        Dialog dialog = transferDialog();
        // The reply carries the account holder's name into the dialog.
        assertTrue(text(dialog).contains("BUDI SANTOSO"));

        ((EditText) dialog.findViewById(R.id.et_pin)).setText("1234");
        ((Button) dialog.findViewById(R.id.btn_process)).performClick();
        Intent pay = TestApp.started(host, ValidasiTransaksi.class);
        assertNotNull(pay);
        // The payment command drops the "1." prefix and the check code, keeping bank code,
        // account, amount and PIN.
        assertEquals("BCA.1234567890.50000.1234", pay.getStringExtra("formats"));
        HashMap<?, ?> order = (HashMap<?, ?>) pay.getSerializableExtra("hasmap_kirim");
        assertEquals("BCA", order.get("kode_produk"));
        assertEquals("1234567890", order.get("tujuan"));
        assertEquals("50000", order.get("total_harga"));

        // paid at the checkout: the money leaves the balance with the bank's fee
        long before = backend.agent("AG0001").saldo;
        ValidasiTransaksi paying = Robolectric.buildActivity(ValidasiTransaksi.class, pay).setup().get();
        assertNotNull(TestApp.waitFor(() -> backend.agent("AG0001").saldo < before ? true : null));
        // The agent's first checkout report records the successful transfer of 50.000.
        assertTrue(backend.checkout.reports("AG0001").get(0).startsWith("SUKSES Transfer Rp 50.000"));
    }

    /** With no bank list cached, the transfer dialog's voucher row asks for the missing data instead of crashing. */
    @Test
    public void theVoucherRowWithoutACachedBankListAsksForTheData() throws Exception {
        // open() is not called, so no bank list is cached when the voucher row is tapped.
        inquiryReply();
        transferDialog().findViewById(R.id.container_voucher).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        // The tap shows an ErrorDialog instead of throwing.
        assertTrue(error instanceof app.dialog.ErrorDialog);
        assertTrue(text(error).contains("Mohon data dilengkapi"));
    }
}
