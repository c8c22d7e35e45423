/*
 * Tests the Mulai splash's routing and the SMS path of the balance check under Robolectric, with a
 * BackendServer started before each test and stopped after it. Setup also registers
 * NotifyService's binder, so the splash's bindService call gets an answer. In the routing test,
 * one Application context holds the stored login and the lock-row change, so both carry into each
 * later splash() call in that test. The SMS test follows the command from Cek_Saldo through Kirim
 * to Service_Kirim_SMS, then reads what Robolectric's SmsManager shadow recorded.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.database.DatabaseHelper2;
import com.jalravo.a.Pendaftaran_member;
import com.jalravo.koneksi.Kirim;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.koneksi.Service_Kirim_SMS;
import com.jalravo.tutorial2.WelcomeActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import stub.backend.BackendServer;

/** The older generation's start (Mulai) and its SMS mode, from the splash to the text that leaves the phone. */
@RunWith(RobolectricTestRunner.class)
public class MulaiTest {

    private BackendServer backend;
    /**
     * SessionStore and DatabaseHelper2 both take this context, so the splash built later sees the
     * same preferences and database the test writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.startBackend();
        // the system binds the splash to NotifyService as the manifest declares it
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        // Registers the binder Robolectric delivers when anything binds to this component.
        // onBind(null) takes that binder straight from the service created on the line above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, NotifyService.class), service.onBind(null));
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** The screen the splash opens once its delay has passed. */
    private static Intent splash() {
        // setup() runs create, start and resume, which leaves the splash's delayed navigation
        // queued on the paused main looper.
        Activity mulai = Robolectric.buildActivity(Mulai.class).setup().get();
        // Moves the main looper's clock on by 2000 ms so the queued start runs. This only works if
        // the splash's delay is no longer than that.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // This is null when nothing was started, and the test's getComponent() call then throws.
        return shadowOf(mulai).getNextStartedActivity();
    }

    @Test
    public void theSplashRoutesByTheSessionAndTheLockRow() {
        // no agent code stored: registration
        assertEquals(Pendaftaran_member.class.getName(), splash().getComponent().getClassName());

        // Each later splash() call builds a new Mulai, and that new instance reads this stored
        // agent code.
        new SessionStore(context).setLogin("AG0001", "123456");
        // the lock row as first created (status "1", password "1234"): the tutorial
        assertEquals(WelcomeActivity.class.getName(), splash().getComponent().getClassName());

        ContentValues off = new ContentValues();
        off.put("status", "0");
        // A null where clause updates every row of dbuser, so any lock row ends up with status
        // "0".
        new DatabaseHelper2(context).getWritableDatabase().update("dbuser", off, null, null);
        assertEquals(MainActivity2.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void inSmsModeABalanceCheckIsTextedToTheServerNumber() throws Exception {
        // One session holds the login, the mode and the server number that the balance check and
        // Kirim read.
        SessionStore session = new SessionStore(context);
        session.setLogin("AG0001", "123456");
        session.setMode("sms");
        // This number is where the text must go; it is checked against the SMS destination at the
        // end.
        session.setServer("081200000000");

        Activity cekSaldo = Robolectric.buildActivity(Cek_Saldo.class).setup().get();
        ((EditText) cekSaldo.findViewById(R.id.Nomer)).setText("1234");
        cekSaldo.findViewById(R.id.button1).performClick();
        // The "formats" extra is the command: "S." followed by the number typed into the field.
        Intent kirim = TestApp.started(cekSaldo, Kirim.class);
        assertEquals("S.1234", kirim.getStringExtra("formats"));

        // Kirim is built from the very intent Cek_Saldo started, so it receives the same formats
        // extra.
        Activity sending = Robolectric.buildActivity(Kirim.class, kirim).setup().get();
        // Each round drains the started-service queue and skips other services until a
        // Service_Kirim_SMS intent appears, for up to 400 rounds of waitFor.
        Intent sms = TestApp.waitFor(() -> {
            for (Intent i; (i = shadowOf(sending).getNextStartedService()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(Service_Kirim_SMS.class.getName())) return i;
            return null;
        });
        assertNotNull(sms);
        // handleIntent runs the IntentService's work synchronously on the test thread, so the SMS
        // is recorded before the next line.
        Robolectric.buildIntentService(Service_Kirim_SMS.class, sms).create().handleIntent();

        ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("081200000000", sent.getDestinationAddress());
        // The texted command is lowercased: "S.1234" from Kirim arrives as "s.1234".
        assertEquals("s.1234", sent.getText());
    }
}
