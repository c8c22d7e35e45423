/*
 * Exercises MainActivity2 when the session is in SMS mode. The drawer items downline, produk,
 * reward and pusat_informasi show the online-only toast. Transaction history and customer service
 * open screens whose submissions start Kirim with dot-separated text commands. Without SEND_SMS, a
 * drawer pick only requests that permission. The last test opens the screen, switches it to SMS
 * from the toolbar menu and picks a server from the "Pilih Server" list.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.jalravo.koneksi.Kirim;

import java.text.SimpleDateFormat;
import java.util.Date;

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

/** The older main screen in SMS mode: what its drawer refuses, what it sends as text commands, and the mode switch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2SmsTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        // mode is a static field and would survive into the next test in the same JVM, so it is
        // cleared here.
        MainActivity2.mode = null;
        TestApp.stop(backend);
    }

    /** MainActivity2 in SMS mode, its server number chosen, with SEND_SMS granted or not. */
    private MainActivity2 smsMode(boolean permitted) {
        SessionStore session = new SessionStore(context);
        session.setMode("sms");
        session.setServer("087700000002");
        // When permitted is false nothing is granted, so the activity takes its permission-request
        // path.
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        return Robolectric.buildActivity(MainActivity2.class, new Intent()).setup().get();
    }

    private static void pick(MainActivity2 main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOnlinePagesAreRefused() {
        MainActivity2 main = smsMode(true);
        for (int item : new int[]{R.id.downline, R.id.produk, R.id.reward}) {
            ShadowToast.reset();
            pick(main, item);
            assertEquals("Hanya Tersedia Di Mode Online", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        // The title is first set to something else, so the check that it reads "Home" proves the
        // refused pick resets it.
        main.setTitle("Favorit");
        pick(main, R.id.pusat_informasi);
        assertEquals("Hanya Tersedia Di Mode Online", ShadowToast.getTextOfLatestToast());
        assertEquals("Home", main.getTitle().toString());
        // no balance is asked for in SMS mode
        assertEquals("", ((TextView) main.findViewById(R.id.nama)).getText().toString());
    }

    @Test
    public void theDaysReportIsAskedByText() throws Exception {
        MainActivity2 main = smsMode(true);
        pick(main, R.id.history_transaksi);
        Cek_Transaksi report = Robolectric.buildActivity(Cek_Transaksi.class, TestApp.started(main, Cek_Transaksi.class)).setup().get();
        report.findViewById(R.id.button1).performClick();
        // The command is "LAP." followed by today's date formatted ddMMyyyy, computed on the test
        // side with the default time zone.
        assertEquals("LAP." + new SimpleDateFormat("ddMMyyyy").format(new Date()),
                TestApp.started(report, Kirim.class).getStringExtra("formats"));
    }

    @Test
    public void aComplaintTicketIsSentByTextAndAnEmptyOneRefused() throws Exception {
        MainActivity2 main = smsMode(true);
        pick(main, R.id.layanan_pelanggan);
        Komplain ticket = Robolectric.buildActivity(Komplain.class, TestApp.started(main, Komplain.class)).setup().get();
        ((TextView) ticket.findViewById(R.id.Nomer)).setText("081234567890");
        ticket.findViewById(R.id.button1).performClick();
        // With the complaint text still empty, the send is refused by a toast and no screen
        // starts.
        assertEquals("Mohon Data Dilengkapi.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ticket).getNextStartedActivity());

        ((TextView) ticket.findViewById(R.id.isi_kmp)).setText("Saldo belum masuk");
        // The counter shows characters typed over the limit of 150: "Saldo belum masuk" is 17
        // characters long.
        assertEquals("17/150", ((TextView) ticket.findViewById(R.id.count)).getText().toString());
        ticket.findViewById(R.id.button1).performClick();
        // The ticket command is "info." + complaint text + "." + number.
        assertEquals("info.Saldo belum masuk.081234567890", TestApp.started(ticket, Kirim.class).getStringExtra("formats"));
        assertTrue(ticket.isFinishing());
    }

    @Test
    public void withoutTheSmsPermissionAPickOnlyAsksForIt() {
        MainActivity2 main = smsMode(false);
        // Clears activities started during setup, so the following assertNull only sees what the
        // drawer pick starts.
        shadowOf(main).clearNextStartedActivities();
        pick(main, R.id.history_transaksi);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theModeIsSwitchedFromTheOptionsMenuAndSmsModeAsksForItsServer() throws Exception {
        MainActivity2 main = MainActivity2Test.open();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The hidden online item and the visible SMS item show that the screen opened in online
        // mode.
        assertFalse(menu.findItem(R.id.mode_online).isVisible());
        assertTrue(menu.findItem(R.id.mode_sms).isVisible());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        menu.performIdentifierAction(R.id.mode_sms, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sms", new SessionStore(context).getUserDetails().get("online"));
        assertEquals("Beralih Ke Mode SMS", ShadowToast.getTextOfLatestToast());
        assertEquals("sms", MainActivity2.mode);

        // no server number yet: the screen asks for one, and keeps it
        AlertDialog servers = null;
        // Several dialogs may have been shown, so the server chooser is found by its title; if
        // more than one matches, the last one in the list is kept.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Pilih Server".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) servers = (AlertDialog) d;
        }
        assertNotNull(servers);
        // The item at index 1 is the one whose number the session must hold afterwards, along with
        // the toast naming that server.
        shadowOf(servers).clickOnItem(1);
        assertEquals("087700000002", new SessionStore(context).getUserDetails().get("server"));
        assertEquals("Server XL di aktifkan", ShadowToast.getTextOfLatestToast());
    }
}
