/*
 * Checks the screen that transfers balance to a phone number, opened with the same extras the home
 * menu passes, against a fresh backend per test. The open helpers first wait for the screen to
 * cache its product list under the menu name, then type the number and, in one variant, pick a
 * product from the spinner. Submitting and checking each start kirim with a dotted command in the
 * "formats" extra, which the tests read back. Invalid input instead shows a dialog or toast, and
 * no activity starts.
 */
package com.jalravo.produk_transferSaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;
import com.jalravo.produk_transfer_uang.MainTransferUangTest;
import com.jalravo.utils.CacheFiles;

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

/** Balance transfer to a number: the products of the number's operator, the transfer and the check through kirim. */
@RunWith(RobolectricTestRunner.class)
public class transferSaldoUserTest {

    private BackendServer backend;
    /**
     * The application context both builds the intent and reads the cache file the screen writes.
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

    /** The screen as the home menu "transfer saldo" opens it, with the number typed and a product picked. */
    private transferSaldoUser open(String number, int product) throws InterruptedException {
        transferSaldoUser activity = open(number);
        Spinner spinner = activity.findViewById(R.id.spinner_product);
        // The spinner has a selected view only once its products are in; selecting earlier could
        // select nothing.
        assertNotNull(TestApp.waitFor(() -> spinner.getSelectedView()));
        // false turns off the selection animation, and idling the main looper then delivers the
        // selection callback so the screen records the product.
        spinner.setSelection(product, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen with the number typed once its products are cached. */
    private transferSaldoUser open(String number) throws InterruptedException {
        Intent i = new Intent(context, transferSaldoUser.class);
        i.putExtra("groupMenu", "transfer saldo");
        i.putExtra("judul", "transfer saldo");
        i.putExtra("homeMenu", "transfer saldo");
        i.putExtra("keterangan", "Kirim saldo ke nomor lain");
        transferSaldoUser activity = Robolectric.buildActivity(transferSaldoUser.class, i).setup().get();
        // The cache file named after the menu appears once the product list has arrived, which
        // marks the screen as ready.
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "transfer saldo")));
        ((EditText) activity.findViewById(R.id.input_phone)).setText(number);
        return activity;
    }

    @Test
    public void aBalanceTransferAndANumberCheckGoToKirim() throws Exception {
        // Product index 1 is the one whose 50000 nominal appears in the command.
        transferSaldoUser activity = open("081298765432", 1);
        ((EditText) activity.findViewById(R.id.input_pin)).setText("1234");

        activity.findViewById(R.id.btn_submit).performClick();
        Intent sent = TestApp.started(activity, kirim.class);
        // The transfer command is code, number, nominal and PIN joined by dots.
        assertEquals("TS.081298765432.50000.1234", sent.getStringExtra("formats"));
        assertEquals("TS", sent.getStringExtra("kodetrx"));
        assertEquals("0", sent.getStringExtra("hutang_status"));

        activity.findViewById(R.id.btn_check).performClick();
        // The number check sends a different, "1."-prefixed command with no nominal.
        assertEquals("1.CTS.081298765432.1234", TestApp.started(activity, kirim.class).getStringExtra("formats"));
    }

    @Test
    public void aMissingPinOrNumberSendsNothing() throws Exception {
        transferSaldoUser activity = open("081298765432", 0);
        // The PIN is still empty, so submitting shows a dialog; its text is gathered through
        // MainTransferUangTest.text.
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(MainTransferUangTest.text(ShadowDialog.getLatestDialog()).contains("Masukkan pin transaksi anda"));

        ((EditText) activity.findViewById(R.id.input_phone)).setText("");
        ((EditText) activity.findViewById(R.id.input_pin)).setText("1234");
        activity.findViewById(R.id.btn_check).performClick();
        assertEquals("Nomor HP tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNumberOfNoOperatorAsksForTheMissingProduct() throws Exception {
        // "0000" matches no operator, so no product is chosen and submitting asks for the missing
        // data.
        transferSaldoUser activity = open("0000");
        ((EditText) activity.findViewById(R.id.input_pin)).setText("1234");
        activity.findViewById(R.id.btn_submit).performClick();
        assertTrue(MainTransferUangTest.text(ShadowDialog.getLatestDialog()).contains("Mohon data dilengkapi"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
