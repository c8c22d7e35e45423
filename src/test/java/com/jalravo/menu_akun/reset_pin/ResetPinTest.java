/*
 * Tests PIN reset from the account page against the BackendServer. A phone number that is not the
 * agent's own is refused with an InfoDialog and the PIN stays 1234. The agent's own number ends in
 * a FinishDialog and a new six-digit PIN stored by the backend.
 */
package com.jalravo.menu_akun.reset_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import app.dialog.FinishDialog;
import app.dialog.InfoDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Reset PIN from the account page: the new PIN goes to the agent's own phone, and is the PIN from then on. */
@RunWith(RobolectricTestRunner.class)
public class ResetPinTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    private static Dialog send(Reset_pin screen, String hp) throws InterruptedException {
        // The dialog already showing is remembered so the wait returns only the one the send
        // opens.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(hp);
        screen.findViewById(R.id.layout_send_wa).performClick();
        return TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void aNewPinIsSentToTheAgentsPhoneOnly() throws Exception {
        Reset_pin screen = AccountPage.open().tap(R.id.layoutMenuResetPin, Reset_pin.class);

        assertTrue(send(screen, "089999999999") instanceof InfoDialog);
        // The refused number leaves the stored PIN untouched.
        assertEquals("1234", backend.agent("AG0001").pin);

        assertTrue(send(screen, "081234567890") instanceof FinishDialog);
        assertNotEquals("1234", backend.agent("AG0001").pin);
        // After the reset the PIN differs from 1234 and has six digits.
        assertEquals(6, backend.agent("AG0001").pin.length());
    }
}
