/*
 * Robolectric tests of the PDAM bill screen against a backend logged in as AG0001: choosing a
 * product by name, checking a bill, then paying it. open() builds the screen with the home menu's
 * extras and waits for product names. chooseProduct() types a name and moves focus on, and order()
 * reads the order map from a checkout Intent. The last test builds the bill dialog straight from
 * the check's answer, as it arrives pushed.
 */
package com.jalravo.produk_pdam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.hutang.HanldeDialogCekTrxActivity;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.backend.Bills;

/** The PDAM screen from the home menu "pdam" (category autocomplete): a water bill checked, then paid. */
@RunWith(RobolectricTestRunner.class)
public class menuAutocompleteTest {

    /**
     * A fresh server for each test, also holding the bills read for expected values.
     */
    private BackendServer backend;
    /**
     * The application context, used to build the Intents.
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

    private menuAutocomplete open() throws InterruptedException {
        // The extras groupMenu "autocomplete", judul, homeMenu and keterangan mirror what the home
        // menu sends.
        Intent intent = new Intent(context, menuAutocomplete.class);
        intent.putExtra("groupMenu", "autocomplete");
        intent.putExtra("judul", "pdam");
        intent.putExtra("homeMenu", "pdam");
        intent.putExtra("keterangan", "Tagihan air PDAM");
        menuAutocomplete activity = Robolectric.buildActivity(menuAutocomplete.class, intent).setup().get();
        AutoCompleteTextView product = activity.findViewById(R.id.productInput);
        // Waits until the product field's adapter holds at least one name.
        assertNotNull(TestApp.waitFor(() -> product.getAdapter() != null && product.getAdapter().getCount() > 0 ? product : null));
        return activity;
    }

    /** Types the product's name and moves on to the customer number, as the user does. */
    private static void chooseProduct(menuAutocomplete activity, String name) {
        AutoCompleteTextView product = activity.findViewById(R.id.productInput);
        product.requestFocus();
        product.setText(name);
        activity.findViewById(R.id.destinationInput).requestFocus();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> order(Intent checkout) {
        // The order map is a HashMap of strings under "hasmap_kirim"; the cast is unchecked.
        return (HashMap<String, String>) checkout.getSerializableExtra("hasmap_kirim");
    }

    @Test
    public void aWaterBillIsCheckedThenPaid() throws Exception {
        menuAutocomplete activity = open();
        chooseProduct(activity, "PDAM Kota Bandung");
        ((EditText) activity.findViewById(R.id.destinationInput)).setText("0101234567");
        ((EditText) activity.findViewById(R.id.pinInput)).setText("1234");

        activity.findViewById(R.id.checkButton).performClick();
        Intent check = TestApp.started(activity, ValidasiTransaksi.class);
        assertNotNull(check);
        // A check command starts with "1." then the check code, customer number and PIN.
        assertEquals("1.CEKPDAMBDG.0101234567.1234", check.getStringExtra("formats"));
        // The order names the check "CEK".
        assertEquals("CEK", order(check).get("nama_produk"));
        // the check goes out without its product code: the stand-in knows it by the command text and reports the bill
        // (myDialog opens its BillDialog through the served config_regex, as myDialogTest shows)
        Robolectric.buildActivity(ValidasiTransaksi.class, check).setup();
        // Building ValidasiTransaksi from the check Intent sends it; the wait ends once the agent
        // has a report.
        assertNotNull(TestApp.waitFor(() -> backend.checkout.reports("AG0001").isEmpty() ? null : true));
        // The first report equals the bill's inquiry answer for that customer.
        assertEquals(((Bills.Bill) backend.products.get("CEKPDAMBDG")).inquiry("0101234567"), backend.checkout.reports("AG0001").get(0));

        activity.findViewById(R.id.payButton).performClick();
        Intent pay = TestApp.started(activity, ValidasiTransaksi.class);
        // Payment uses the BYR code and has no "1." prefix.
        assertEquals("BYRPDAMBDG.0101234567.1234", pay.getStringExtra("formats"));
        assertEquals("BYRPDAMBDG", order(pay).get("kode_produk"));
        assertEquals("0101234567", order(pay).get("tujuan"));

        // paid from the balance: the bill plus the admin fee, and the bill is settled
        Bills.Bill bill = (Bills.Bill) backend.products.get("BYRPDAMBDG");
        // The amount due is read before paying, because paying settles the bill.
        long due = bill.due("0101234567");
        ValidasiTransaksi paying = Robolectric.buildActivity(ValidasiTransaksi.class, pay).setup().get();
        assertNotNull(TestApp.started(paying, com.jalravo.MainActivity.class));
        // The balance drops by exactly the amount due.
        assertEquals(250000 - due, backend.agent("AG0001").saldo);
        // A settled bill reports -1 as its amount due.
        assertEquals(-1, bill.due("0101234567"));
    }

    @Test
    public void aNameThatIsNoProductIsClearedAndNothingIsPaid() throws Exception {
        menuAutocomplete activity = open();
        // A name not in the product list.
        chooseProduct(activity, "PDAM Kota Atlantis");
        assertEquals("Data Tidak Ditemukan", ShadowToast.getTextOfLatestToast());
        // The field is emptied after the toast.
        assertEquals("", ((TextView) activity.findViewById(R.id.productInput)).getText().toString());

        ((EditText) activity.findViewById(R.id.destinationInput)).setText("0101234567");
        ((EditText) activity.findViewById(R.id.pinInput)).setText("1234");
        activity.findViewById(R.id.payButton).performClick();
        // Pay with no product starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The check's answer (the customer's bill, as the stand-in pushes it) opens the bill dialog, which pays it. */
    @Test
    public void theCheckedBillIsShownAndPaidFromItsDialog() throws Exception {
        // The inquiry answer for the customer, handed on as "respon".
        String answer = ((Bills.Bill) backend.products.get("CEKPDAMBDG")).inquiry("0101234567");
        Intent pushed = new Intent(context, HanldeDialogCekTrxActivity.class);
        pushed.putExtra("aksi", "dialogcek2");
        pushed.putExtra("respon", answer);
        // "rek" carries the check code and customer number joined by a dot, from which the pay
        // command is built.
        pushed.putExtra("rek", "CEKPDAMBDG.0101234567");
        HanldeDialogCekTrxActivity host = Robolectric.buildActivity(HanldeDialogCekTrxActivity.class, pushed).setup().get();

        // The bill dialog is the latest one shown.
        android.app.Dialog bill = ShadowDialog.getLatestDialog();
        String shown = ((TextView) bill.findViewById(R.id.P5)).getText().toString();
        assertEquals(answer, shown);
        // The shown text is the answer as given, including the customer's name and amount.
        assertEquals(true, shown.contains("NAMA:SRI MULYANI") && shown.contains("TTAG:86800."));

        ((EditText) bill.findViewById(R.id.Ma)).setText("1234");
        // With the PIN typed in Ma, fb pays from the dialog.
        bill.findViewById(R.id.fb).performClick();
        Intent pay = TestApp.started(host, ValidasiTransaksi.class);
        assertNotNull(pay);
        assertEquals("BYRPDAMBDG.0101234567.1234", pay.getStringExtra("formats"));
        assertEquals("BYRPDAMBDG", order(pay).get("kode_produk"));
        // The transaction code extra is the pay code.
        assertEquals("BYRPDAMBDG", pay.getStringExtra("kodetrx"));
    }
}
