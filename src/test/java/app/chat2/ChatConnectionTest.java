/*
 * Robolectric tests that drive the XMPP report flow against the backend of TestApp. The setup logs
 * in as AG0001, and each test connects NotifyService and sends commands through the kirim screen.
 * The tests then check the popup that center's answer opens and the balance kept in
 * SessionManager. The first test finds its popup among the services the app started; the second
 * builds each popup screen from the intent TestApp.reported returns.
 */
package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.koneksi.ServiceDialog;
import com.jalravo.koneksi.pinTransaksiSalah;
import com.jalravo.koneksi.popUpCekHarga;
import com.jalravo.koneksi.popUpSuksesBayar;
import com.jalravo.koneksi.saldoTidakCukup;
import com.jalravo.utils.SessionManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ServiceController;

import stub.backend.BackendServer;

/** Transaction reports over XMPP: the connection logs in as the agent, and a report from "center" is shown and updates the balance. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatConnectionTest {

    private BackendServer backend;
    /**
     * Set by each test when it connects, and disconnected in stopBackend.
     */
    private ServiceController<NotifyService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // Sets up the XMPP side of the backend before any test connects.
        TestApp.xmpp(backend);
    }

    @After
    public void stopBackend() {
        // The connection is closed before the backend stops.
        TestApp.disconnect(service);
        TestApp.stop(backend);
    }

    @Test
    public void aReportFromCenterIsShownAndUpdatesTheBalance() throws Exception {
        service = TestApp.connect();
        assertTrue(ChatConnection.loggedIn);

        Robolectric.buildActivity(kirim.class, new Intent(app, kirim.class).putExtra("formats", "CK10.081299998888.1234")).setup();
        Intent popup = null;
        // Tries the wait up to three times. Each round drains the started services and keeps the
        // first ServiceDialog intent whose notif extra equals the first report the backend
        // recorded for AG0001.
        for (int n = 0; n < 3 && popup == null; n++) popup = TestApp.waitFor(() -> {
            // getNextStartedService removes each intent it returns, so intents that do not match
            // are dropped and not seen again.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                List<String> sent = backend.checkout.reports("AG0001");
                if (i.getComponent() != null && ServiceDialog.class.getName().equals(i.getComponent().getClassName())
                        && !sent.isEmpty() && sent.get(0).equals(i.getStringExtra("notif"))) return i;
            }
            return null;
        });
        assertNotNull(popup);
        // The session keeps the balance as "Rp." followed by the plain number, with no grouping.
        assertEquals("Rp.239500", new SessionManager(app).getUserDetails().get(SessionManager.KEY_SALDO));
    }

    /** Sends a command as kirim does, and returns the report popup of the given class that center's answer opens. */
    private AppCompatActivity popup(String command, Class<? extends AppCompatActivity> screen) throws InterruptedException {
        Robolectric.buildActivity(kirim.class, new Intent(app, kirim.class).putExtra("formats", command)).setup();
        return Robolectric.buildActivity(screen, TestApp.reported(screen)).setup().get();
    }

    @Test
    public void aPriceCheckOpensItsPopupAndBuyingItTheReceiptAWrongPinOrALowBalanceTheirOwn() throws Exception {
        service = TestApp.connect();
        AppCompatActivity check = popup("TESTCEK.531234567890.1234", popUpCekHarga.class);
        // The title sits in the custom action bar view, not in the layout, so it is found through
        // getSupportActionBar.
        assertEquals("Konfirmasi", ((TextView) check.getSupportActionBar().getCustomView().findViewById(R.id.titleText)).getText().toString());
        assertEquals("Rp 190,000", ((TextView) check.findViewById(R.id.textPrice)).getText().toString());

        check.findViewById(R.id.btnBuy).performClick();
        Intent buy = TestApp.started(check, kirim.class);
        // Only the shape is checked: the middle field may be any run of digits, and the last is
        // the same 1234 as in the check.
        assertTrue(buy.getStringExtra("formats").matches("TESTBAYAR\\.\\d+\\.1234"));
        AppCompatActivity receipt = popup(buy.getStringExtra("formats"), popUpSuksesBayar.class);
        assertEquals("Rp 190,000 (INCL. PPN)", ((TextView) receipt.findViewById(R.id.textPrice)).getText().toString());
        // The backend balance drops by the price shown, 250000 - 190000 = 60000, and the session
        // copy follows it as "Rp.60000".
        assertEquals(250000 - 190000, backend.agent("AG0001").saldo);
        assertEquals("Rp.60000", new SessionManager(app).getUserDetails().get(SessionManager.KEY_SALDO));
        // a wrong PIN opens its own popup, and so does a purchase beyond the balance left
        popup("TESTCEK.531234567890.9999", pinTransaksiSalah.class);
        AppCompatActivity poor = popup("TC10.081299998888.1234", saldoTidakCukup.class);
        // The popup carries the 60000 left after the purchase, here grouped with a dot.
        assertEquals("60.000", poor.getIntent().getStringExtra("hasil"));
    }
}
