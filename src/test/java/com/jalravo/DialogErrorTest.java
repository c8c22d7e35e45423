/*
 * Covers the failure report screen Dialog_error. The first test logs in, switches the session to
 * SMS mode with an empty server number and sends a balance check from Cek_Saldo. It follows the
 * Kirim screen this starts to the Service_Kirim_SMS intent that Kirim starts, runs that service,
 * and checks that it starts Dialog_error, which shows "Gagal Terkirim" and makes Kirim finish. The
 * second test turns the "laporan" setting OFF and checks that Dialog_error then closes without a
 * dialog.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.jalravo.database.AppSettings;
import com.jalravo.koneksi.Kirim;
import com.jalravo.koneksi.Service_Kirim_SMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** In SMS mode a text that cannot leave the phone is reported by Dialog_error, which closes the send screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogErrorTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // Here the backend starts with no login; the first test sets the session up itself.
        backend = TestApp.startBackend();
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    @Test
    public void withoutAServerNumberTheTextFailsAndIsReported() throws Exception {
        SessionStore session = new SessionStore(context);
        session.setLogin("AG0001", "123456");
        session.setMode("sms");
        session.setServer("");

        Activity cekSaldo = Robolectric.buildActivity(Cek_Saldo.class).setup().get();
        ((android.widget.EditText) cekSaldo.findViewById(R.id.Nomer)).setText("1234");
        cekSaldo.findViewById(R.id.button1).performClick();
        Activity sending = Robolectric.buildActivity(Kirim.class, TestApp.started(cekSaldo, Kirim.class)).setup().get();
        // Drains the services Kirim started until one targets Service_Kirim_SMS. Other services
        // taken from the queue are passed over and are gone from it.
        Intent sms = TestApp.waitFor(() -> {
            for (Intent i; (i = shadowOf(sending).getNextStartedService()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(Service_Kirim_SMS.class.getName())) return i;
            return null;
        });
        // handleIntent runs the intent service's work on the test thread, so the activity it
        // started can be read on the next line.
        Service_Kirim_SMS service = Robolectric.buildIntentService(Service_Kirim_SMS.class, sms).create().handleIntent().get();
        Intent error = shadowOf(service).getNextStartedActivity();
        assertEquals(Dialog_error.class.getName(), error.getComponent().getClassName());

        Robolectric.buildActivity(Dialog_error.class, error).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertEquals("Gagal Terkirim", ((TextView) shown.findViewById(R.id.text)).getText().toString());
        // the close it broadcast ends the send screen
        assertTrue(TestApp.waitFor(() -> sending.isFinishing() ? true : null));
    }

    @Test
    public void withReportsOffTheReportScreenCloses() {
        ContentValues off = new ContentValues();
        off.put("value", "OFF");
        // Sets the value column to OFF in the tblalaram row whose isi is "laporan".
        new AppSettings(context).getWritableDatabase().update("tblalaram", off, "isi = ?", new String[]{"laporan"});

        Activity report = Robolectric.buildActivity(Dialog_error.class,
                new Intent(context, Dialog_error.class).putExtra("kirim", "Gagal Terkirim")).setup().get();
        // With reports off, Dialog_error finishes during setup and no dialog is ever shown.
        assertTrue(report.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
