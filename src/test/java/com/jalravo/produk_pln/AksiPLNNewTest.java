/*
 * Robolectric tests of the PLN screen's three tabs, token, postpaid bill and non-bill, each driven
 * up to the checkout Intent against a backend logged in as AG0001; some runs also complete the
 * payment on the server. open() builds the screen twice, because the tabs read products cached by
 * an earlier visit. tab() pages to a tab and returns its fragment, choose() selects a spinner item
 * and waits for the fragment to note it, and type() fills fields. Two tests build the dialog from
 * a pushed check answer, and one follows the bill dialog back to the bill tab.
 */
package com.jalravo.produk_pln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.InfoDialog;
import app.listener.NonTagihanPlnFragment;
import app.listener.PlnBillFragment;
import app.listener.PlnTokenFragment;
import app.resources2.IdsC;
import com.jalravo.R;
import com.jalravo.MainActivity;
import com.jalravo.TestApp;
import com.jalravo.utils.AppConstants;
import com.jalravo.koneksi.myDialog;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.CacheFiles;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;
import stub.backend.Bills;

/** The PLN screen from the home menu "pln": token, postpaid bill and non-bill tabs up to the checkout screen. */
@RunWith(RobolectricTestRunner.class)
public class AksiPLNNewTest {

    /**
     * A fresh server for each test, read for prices, bills and balances.
     */
    private BackendServer backend;
    /**
     * The application context, used for Intents and the cache files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /**
     * Opens the screen as the home menu does. The tabs show the products the screen keeps from its last fetch (after
     * a login, settingKunciApp fetched them), so a first visit fetches them and the user comes back.
     */
    private AksiPLNNew open() throws InterruptedException {
        Intent intent = new Intent(context, AksiPLNNew.class);
        intent.putExtra("groupMenu", "pln");
        intent.putExtra("judul", "pln");
        intent.putExtra("homeMenu", "pln");
        intent.putExtra("keterangan", "Token dan tagihan PLN");
        // The first visit fetches the products; the wait ends once the "pln" cache file can be
        // read.
        ActivityController<AksiPLNNew> first = Robolectric.buildActivity(AksiPLNNew.class, intent).setup();
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "pln")));
        // The first screen is torn down before the second one, which lists the cached products.
        first.pause().stop().destroy();
        return Robolectric.buildActivity(AksiPLNNew.class, intent).setup().get();
    }

    private static <T extends Fragment> T tab(AksiPLNNew activity, int position, Class<T> type) throws InterruptedException {
        // Paging the ViewPager creates the tab's fragment.
        activity.viewPager.setCurrentItem(position);
        return TestApp.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The fragment is returned only once its view exists.
                if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            }
            return null;
        });
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    private static void choose(Fragment f, int position) throws InterruptedException {
        // Token and bill tabs use productSpinner, while the non-bill tab passes its own spinner
        // id.
        choose(f, R.id.productSpinner, position);
    }

    private static void choose(Fragment f, int spinnerId, int position) throws InterruptedException {
        Spinner spinner = f.getView().findViewById(spinnerId);
        spinner.setSelection(position);
        // Waits until the spinner's tag equals the position as a string, for instance 2 becomes
        // "2", showing the fragment took the selection.
        TestApp.waitFor(() -> String.valueOf(position).equals(spinner.getTag()) ? spinner : null);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> order(Intent checkout) {
        // The order map is a HashMap of strings under "hasmap_kirim"; the cast is unchecked.
        return (HashMap<String, String>) checkout.getSerializableExtra("hasmap_kirim");
    }

    @Test
    public void buyingATokenOpensTheCheckoutWithTheTokenCommand() throws Exception {
        AksiPLNNew activity = open();
        PlnTokenFragment token = tab(activity, 0, PlnTokenFragment.class);
        choose(token, 0);
        type(token, R.id.destinationInput, "14123456789");
        type(token, R.id.customerIdInput, "081298765432");
        type(token, R.id.pinInput, "1234");
        token.getView().findViewById(R.id.submitButton).performClick();

        Intent checkout = TestApp.started(activity, ValidasiTransaksi.class);
        assertNotNull(checkout);
        // A token command puts the customer's phone after the PIN: code, meter, PIN, phone.
        assertEquals("PLN20.14123456789.1234.081298765432", checkout.getStringExtra("formats"));
        HashMap<String, String> order = order(checkout);
        assertEquals("PLN20", order.get("kode_produk"));
        assertEquals("14123456789", order.get("tujuan"));
        // The order's total is the product's price as plain digits.
        assertEquals("20500", order.get("total_harga"));
        assertEquals(backend.products.get("PLN20").harga, Long.parseLong(order.get("total_harga")));
        // paid at the token's price (the PIN before the phone is no amount)
        assertNotNull(TestApp.started(Robolectric.buildActivity(ValidasiTransaksi.class, checkout).setup().get(), MainActivity.class));
        // 250000 less 20500 leaves 229500.
        assertEquals(250000 - 20500, backend.agent("AG0001").saldo);
    }

    @Test
    public void aTokenInOutageIsNotSold() throws Exception {
        AksiPLNNew activity = open();
        PlnTokenFragment token = tab(activity, 0, PlnTokenFragment.class);
        choose(token, 2); // PLN100, "gangguan"
        type(token, R.id.destinationInput, "14123456789");
        type(token, R.id.pinInput, "1234");
        token.getView().findViewById(R.id.submitButton).performClick();
        // Waits for an InfoDialog, which is how the refusal is shown.
        Dialog refused = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog ? ShadowDialog.getLatestDialog() : null);
        // The dialog shows the app's product-disrupted string.
        assertEquals(activity.getString(IdsC.productDisrupted), ((TextView) refused.findViewById(R.id.P5)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTokenWithoutPinIsRefusedAndTheMeterCheckAsksNoPrice() throws Exception {
        AksiPLNNew activity = open();
        PlnTokenFragment token = tab(activity, 0, PlnTokenFragment.class);
        choose(token, 1);
        type(token, R.id.destinationInput, "14123456789");
        token.getView().findViewById(R.id.submitButton).performClick();
        // With no PIN the refusal dialog is already showing, so there is no wait.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("Masukkan pin transaksi anda", ((TextView) refused.findViewById(R.id.P5)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(token, R.id.pinInput, "1234");
        token.getView().findViewById(R.id.checkButton).performClick();
        Intent check = TestApp.started(activity, ValidasiTransaksi.class);
        // The meter check command carries no PIN: "1." plus check code and meter.
        assertEquals("1.CEKTKN.14123456789", check.getStringExtra("formats"));
        assertEquals("CEKTKN", order(check).get("kode_produk"));
        // A check has a total of "0".
        assertEquals("0", order(check).get("total_harga"));
    }

    @Test
    public void thePostpaidBillIsCheckedThenPaid() throws Exception {
        AksiPLNNew activity = open();
        PlnBillFragment bill = tab(activity, 1, PlnBillFragment.class);
        choose(bill, 0);
        type(bill, R.id.destinationInput, "531234567890");
        type(bill, R.id.pinInput, "1234");
        bill.getView().findViewById(R.id.checkButton).performClick();
        Intent check = TestApp.started(activity, ValidasiTransaksi.class);
        // The postpaid check carries the PIN after the customer number.
        assertEquals("1.CEKPLN.531234567890.1234", check.getStringExtra("formats"));
        assertEquals("CEK", order(check).get("nama_produk"));

        bill.getView().findViewById(R.id.payButton).performClick();
        Intent pay = TestApp.started(activity, ValidasiTransaksi.class);
        assertEquals("BYRPLN.531234567890.1234", pay.getStringExtra("formats"));
        assertEquals("BYRPLN", order(pay).get("kode_produk"));

        // paid; paid once more, the bill is told paid (not offered as a repeat)
        Robolectric.buildActivity(ValidasiTransaksi.class, pay).setup();
        // Building the checkout sends the payment; the first report marks it done.
        assertNotNull(TestApp.waitFor(() -> backend.checkout.reports("AG0001").size() == 1 ? true : null));
        // The same pay Intent is sent again, and a second report is awaited.
        Robolectric.buildActivity(ValidasiTransaksi.class, pay).setup();
        assertNotNull(TestApp.waitFor(() -> backend.checkout.reports("AG0001").size() == 2 ? true : null));
        // The second payment is refused as not found or already paid.
        assertEquals("GAGAL BYRPLN.531234567890 tidak ditemukan atau sudah dibayar", backend.checkout.reports("AG0001").get(1));
        // Only one payment left the balance: 250000 less 190000 leaves 60000.
        assertEquals(250000 - 190000, backend.agent("AG0001").saldo);
    }

    @Test
    public void aNonBillPaymentOpensTheCheckout() throws Exception {
        AksiPLNNew activity = open();
        NonTagihanPlnFragment nonBill = tab(activity, 2, NonTagihanPlnFragment.class);
        // The non-bill tab's spinner, customer field, PIN field and button have their own ids.
        choose(nonBill, R.id.spinner_product, 0);
        type(nonBill, R.id.edit_customer_number, "5392112345678");
        type(nonBill, R.id.edit_pin, "1234");
        nonBill.getView().findViewById(R.id.button_pay).performClick();
        Intent pay = TestApp.started(activity, ValidasiTransaksi.class);
        assertNotNull(pay);
        // Only the code and customer number at the start of the command are checked.
        assertTrue(pay.getStringExtra("formats").startsWith("BYRPLNNON.5392112345678"));
        assertEquals("BYRPLNNON", order(pay).get("kode_produk"));
    }

    /** The meter check's answer (as the stand-in pushes it) pops up the PLN dialog with the meter's owner and power. */
    @Test
    public void theMeterCheckAnswerShowsTheOwner() throws Exception {
        // The meter check answer for the meter, handed on under "kirim".
        String answer = ((Bills.Bill) backend.products.get("CEKTKN")).inquiry("14123456789");
        Intent pushed = new Intent(context, myDialog.class);
        pushed.putExtra("kirim", answer);
        Robolectric.buildActivity(myDialog.class, pushed).setup();
        Dialog popup = ShadowDialog.getLatestDialog();
        // This answer opens a PlnSuccessDialog.
        assertTrue(popup instanceof app.dialog.PlnSuccessDialog);
        // The message lists the owner's name, customer ID and meter number, one per line.
        assertEquals("NAMA : SITI AMINAH\nID PELANGGAN : 14123456789\nNO METERAN : 14123456789",
                ((TextView) popup.findViewById(R.id.messageText)).getText().toString());
        assertEquals("SUKSES", ((TextView) popup.findViewById(R.id.statusText)).getText().toString());
    }

    /** A promo code the stand-in accepts for the product goes into the command after "#"; one it refuses is told. */
    @Test
    public void aPromoCodeIsCheckedBeforeItIsUsed() throws Exception {
        AksiPLNNew activity = open();
        PlnTokenFragment token = tab(activity, 0, PlnTokenFragment.class);
        // Position 1 is the product whose code, PLN50, shows in the final command.
        choose(token, 1);
        type(token, R.id.destinationInput, "14123456789");
        type(token, R.id.pinInput, "1234");

        // Opens the voucher entry dialog.
        token.getView().findViewById(R.id.checkVoucherButton).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.voucherCode)).setText("GRATIS");
        // The first code is checked and refused.
        entry.findViewById(R.id.voucherCheckButton).performClick();
        // Waits for a dialog newer than the entry dialog, the refusal.
        Dialog refused = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != entry ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Kode promo GRATIS tidak berlaku untuk produk ini", ((TextView) refused.findViewById(R.id.P5)).getText().toString());

        ((EditText) entry.findViewById(R.id.voucherCode)).setText("HEMAT5");
        // The second code is accepted, and the tab fills voucherMessage.
        entry.findViewById(R.id.voucherCheckButton).performClick();
        TextView message = token.getView().findViewById(R.id.voucherMessage);
        assertNotNull(TestApp.waitFor(() -> message.getText().length() > 0 ? message : null));
        token.getView().findViewById(R.id.submitButton).performClick();
        Intent checkout = TestApp.started(activity, ValidasiTransaksi.class);
        // The accepted code follows the PIN after "#".
        assertEquals("PLN50.14123456789.1234#HEMAT5", checkout.getStringExtra("formats"));
    }

    /**
     * The postpaid check's answer (the customer's bill, as the stand-in pushes it) shows the bill; its pay button goes
     * back to the PLN screen on the bill tab with the customer's number, which pays it.
     */
    @Test
    public void theBillCheckAnswerLeadsBackToPayingTheBill() throws Exception {
        // Building MainActivity fetches the app menu; the wait ends once its cache file can be
        // read.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, AppConstants.menuApp)));
        // open() fetches and caches the PLN products, and the screen is then finished.
        open().finish();

        Intent pushed = new Intent(context, myDialog.class);
        pushed.putExtra("kirim", ((Bills.Bill) backend.products.get("CEKPLN")).inquiry("531234567890"));
        myDialog popup = Robolectric.buildActivity(myDialog.class, pushed).setup().get();
        Dialog bill = ShadowDialog.getLatestDialog();
        // Dots and commas are stripped before comparing, so "187.500" reads as 187500; the total
        // 190000 is bill 187500 plus admin 2500.
        assertEquals("NAMA : BUDI SANTOSO\nTAGIHAN : 187500\nADMIN : 2500\nTOTAL TAGIHAN : 190000\nPERIODE : DES 2026 (1 bulan)",
                ((TextView) bill.findViewById(R.id.P5)).getText().toString().replaceAll("[.,]", ""));
        // fb is the bill dialog's pay button.
        bill.findViewById(R.id.fb).performClick();

        // The popup starts the PLN screen again, carrying the customer's number.
        Intent back = TestApp.started(popup, AksiPLNNew.class);
        assertNotNull(back);
        AksiPLNNew activity = Robolectric.buildActivity(AksiPLNNew.class, back).setup().get();
        PlnBillFragment tab = tab(activity, 1, PlnBillFragment.class);
        // The bill tab arrives filled with the customer's number.
        assertEquals("531234567890", ((EditText) tab.getView().findViewById(R.id.destinationInput)).getText().toString());
        type(tab, R.id.pinInput, "1234");
        // Pay waits until the spinner's tag is set, which shows a product is selected.
        TestApp.waitFor(() -> tab.getView().findViewById(R.id.productSpinner).getTag());
        tab.getView().findViewById(R.id.payButton).performClick();
        Intent pay = TestApp.started(activity, ValidasiTransaksi.class);
        assertEquals("BYRPLN.531234567890.1234", pay.getStringExtra("formats"));
    }
}
