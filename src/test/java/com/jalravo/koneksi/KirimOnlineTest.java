/*
 * Tests the older Kirim screen in online mode, with Robolectric's Conscrypt provider turned off.
 * Before each test the agent is logged in, the backend's XMPP side is set up, the mode is set to
 * online and broadcasts are reset. In every test Cek_Saldo is given a PIN and starts Kirim. When
 * connected, the balance report comes back from center as a ServiceDialog start, and that popup
 * closes Kirim. An agent the server does not know gets "Transaksi Gagal" and loses the session. An
 * unreachable server gives "Time Out" and keeps the session.
 */
package com.jalravo.koneksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import app.chat2.ChatConnection;
import app.database.DatabaseHelper2;
import app.network.ApiClient2;
import com.jalravo.Cek_Saldo;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.TestApp;
import com.jalravo.utils.SessionManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.BackendServer;

/** The older send screen in online mode: the session is checked (cek), the command goes to center over XMPP. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class KirimOnlineTest {

    private BackendServer backend;
    /**
     * Only the connected test assigns this, so in the other tests it is still null when passed to
     * TestApp.disconnect.
     */
    private ServiceController<NotifyService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        TestApp.xmpp(backend);
        new SessionStore(app).setMode("online");
        TestApp.freshBroadcasts();
    }

    @After
    public void stopBackend() {
        TestApp.disconnect(service);
        TestApp.stop(backend);
    }

    /** The balance check of the older main screen, with the PIN typed: the Kirim it starts. */
    private Intent checkBalance(String pin) throws Exception {
        // The older main screen's balance check; the typed PIN goes into the Nomer field, and
        // button1 sends it.
        Activity cekSaldo = Robolectric.buildActivity(Cek_Saldo.class).setup().get();
        ((EditText) cekSaldo.findViewById(R.id.Nomer)).setText(pin);
        cekSaldo.findViewById(R.id.button1).performClick();
        return TestApp.started(cekSaldo, Kirim.class);
    }

    @Test
    public void aBalanceCheckGoesToCenterAndItsAnswerIsShown() throws Exception {
        // Connects the notify service before the check, so Kirim sends over XMPP rather than
        // taking the unconnected path.
        service = TestApp.connect();
        assertTrue(ChatConnection.loggedIn);

        Activity kirim = Robolectric.buildActivity(Kirim.class, checkBalance("1234")).setup().get();
        Intent popup = null;
        // Up to three waitFor rounds. Each round empties the started-service queue, looking for
        // the ServiceDialog start that carries the answer.
        for (int n = 0; n < 3 && popup == null; n++) popup = TestApp.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && ServiceDialog.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        assertNotNull(popup);
        assertTrue(popup.getStringExtra("notif").startsWith("Saldo AG0001 Sal: 250.000, "));
        // The answer also stores the balance in the session, in the form Rp. followed by the plain
        // digits.
        assertEquals("Rp.250000", new SessionManager(app).getUserDetails().get(SessionManager.KEY_SALDO));
        // the report's popup closes the send screen
        Robolectric.buildService(ServiceDialog.class, popup).create().get().onHandleIntent(popup);
        // Building myDialog and idling the main looper lets the popup close the send screen.
        Robolectric.buildActivity(myDialog.class, TestApp.started(kirim, myDialog.class)).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(kirim.isFinishing());
    }

    @Test
    public void anAgentTheServerDoesNotKnowMustActivateAgain() throws Exception {
        // Replaces the login with an agent id the backend has no record of.
        new SessionStore(app).setLogin("AG9999", "123456");
        Activity kirim = Robolectric.buildActivity(Kirim.class, checkBalance("1234")).setup().get();
        // without a connection the check runs after the screen's 2 s wait
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        AlertDialog gagal = TestApp.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Other alert dialogs may be showing, so the test waits for the one whose title is
            // "Transaksi Gagal".
            return d != null && "Transaksi Gagal".contentEquals(shadowOf(d).getTitle()) ? d : null;
        });
        assertNotNull(gagal);
        gagal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(kirim.isFinishing());
        // the session is gone and the lock key is back to its first value
        assertNull(new SessionStore(app).getUserDetails().get("ac"));
        // Besides the session, the stored lock password goes back to "1234".
        assertEquals("1234", new DatabaseHelper2(app).getPassword());
    }

    @Test
    public void withoutTheServerTheSendTimesOut() throws Exception {
        Intent send = checkBalance("1234");
        // nothing answers on the server's address
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, "http://127.0.0.1:9/api2/public/");
        Activity kirim = Robolectric.buildActivity(Kirim.class, send).setup().get();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);

        AlertDialog timeOut = TestApp.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && "Time Out".contentEquals(shadowOf(d).getTitle()) ? d : null;
        });
        assertNotNull(timeOut);
        timeOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(kirim.isFinishing());
        // A time-out is not treated as a refusal, so the agent stays logged in.
        assertEquals("AG0001", new SessionStore(app).getUserDetails().get("ac"));
    }
}
