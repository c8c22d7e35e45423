/*
 * Checks the member balance screen's two buttons against a fresh backend per test. Transfer and
 * balance check each build a dotted command and start kirim with it in the "formats" extra, while
 * an empty field is refused with a dialog.
 */
package com.jalravo.produk_transfer_saldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;
import com.jalravo.produk_transfer_uang.MainTransferUangTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Balance to a member and a member's balance check, both through kirim. */
@RunWith(RobolectricTestRunner.class)
public class transferSaldoMemberTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /**
     * Sets all three inputs; an empty string leaves that field blank for the validation test.
     */
    private static void fill(transferSaldoMember activity, String number, String nominal, String pin) {
        ((EditText) activity.findViewById(R.id.inputNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.inputNominal)).setText(nominal);
        ((EditText) activity.findViewById(R.id.inputPin)).setText(pin);
    }

    @Test
    public void sendingAndCheckingGoToKirim() throws Exception {
        transferSaldoMember activity = Robolectric.buildActivity(transferSaldoMember.class).setup().get();
        fill(activity, "081298765432", "50000", "1234");
        activity.findViewById(R.id.btnTransfer).performClick();
        // Here the nominal comes before the number, followed by the PIN.
        assertEquals("TD.50000.081298765432.1234", TestApp.started(activity, kirim.class).getStringExtra("formats"));

        activity.findViewById(R.id.btnCheck).performClick();
        // The check sends only number and PIN after "csal", with no nominal.
        assertEquals("csal.081298765432.1234", TestApp.started(activity, kirim.class).getStringExtra("formats"));
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        transferSaldoMember activity = Robolectric.buildActivity(transferSaldoMember.class).setup().get();
        // Only the nominal is empty, and that alone blocks the transfer.
        fill(activity, "081298765432", "", "1234");
        activity.findViewById(R.id.btnTransfer).performClick();
        assertTrue(MainTransferUangTest.text(ShadowDialog.getLatestDialog()).contains("Mohon data dilengkapi"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
