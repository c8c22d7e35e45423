/*
 * Tests kirim, which sends the command text passed in its formats extra. A purchase that is
 * accepted returns to MainActivity, finishes the screen and charges the agent's balance on the
 * backend. Refused commands show the server's reason in an AlertDialog: a wrong PIN, too little
 * balance for a bill, and a token the server rejects. The dialog for the rejected token logs the
 * app out and leaves the balance as it was.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.jalravo.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Sending a command text (apiPay): the reply closes the screen or is shown; a session the server no longer knows may log out. */
@RunWith(RobolectricTestRunner.class)
public class kirimTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    static Intent send(String text) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), kirim.class);
        // The command is dot-separated: product code, destination number and PIN.
        i.putExtra("formats", text);
        return i;
    }

    private static AlertDialog alert() throws InterruptedException {
        // Polls until the latest dialog is an AlertDialog that is showing, so a dialog that was
        // already dismissed is never returned.
        return TestApp.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
    }

    @Test
    public void aPurchaseSentAsTextIsPaidAndTheScreenReturnsToTheMainScreen() throws Exception {
        kirim screen = Robolectric.buildActivity(kirim.class, send("CK10.081299998888.1234")).setup().get();

        assertNotNull(TestApp.started(screen, MainActivity.class));
        assertTrue(screen.isFinishing());
        // The agent starts with 250000, and the CK10 purchase costs 10500.
        assertEquals(250000 - 10500, backend.agent("AG0001").saldo);
    }

    @Test
    public void aRefusedCommandIsShownAndAnUnknownSessionOffersToLogOut() throws Exception {
        // The same purchase with PIN 9999 is refused for the wrong PIN.
        Robolectric.buildActivity(kirim.class, send("CK10.081299998888.9999")).setup();
        AlertDialog refused = alert();
        assertEquals("PIN yang anda masukkan salah",
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Dismissing it makes the next alert() wait for the next refusal's dialog instead of
        // returning this one.
        refused.dismiss();
        // too little balance for a bill: the refusal names what paying it costs (bill + admin)
        backend.agent("AG0001").saldo = 100000;
        Robolectric.buildActivity(kirim.class, send("BYRPLN.531234567890.1234")).setup();
        AlertDialog poor = alert();
        assertTrue(((TextView) poor.findViewById(android.R.id.message)).getText().toString().contains("(Rp 190.000). Sal: 100.000,"));
        poor.dismiss();
        // The balance is restored, so the third command can fail only on its token.
        backend.agent("AG0001").saldo = 250000;

        // After fr is changed on the backend's agent record, the same valid command is refused
        // with the login-again message.
        backend.agent("AG0001").fr = "654321";
        Robolectric.buildActivity(kirim.class, send("CK10.081299998888.1234")).setup();
        AlertDialog gagal = alert();
        assertEquals("Token transaksi tidak valid, silakan login ulang",
                ((TextView) gagal.findViewById(android.R.id.message)).getText().toString());
        gagal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the button click run before the session
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After that logout the stored session has no "ac" value.
        assertEquals(null, new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("ac"));
        // None of the refused commands changed the balance.
        assertEquals(250000, backend.agent("AG0001").saldo);
    }
}
