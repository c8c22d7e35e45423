/*
 * Covers the top-ups the hub hands to mainVirtualAccount. The setup signs in AG0001 and caches the
 * methods through serviceLevel; the channels helper submits 50000 for a method and returns the
 * intent the hub started, and each test builds mainVirtualAccount from it. The virtual-account
 * case picks a bank, opens detailTopUpVA and pays it. The Alfamart case opens AlfamartDoku and
 * checks the kept ticket. The Indomaret cases wait for a payment code and countdown under another
 * zone, or leave the screen while the code is still being fetched.
 */
package com.jalravo.head_deposit.va_alfamart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.head_deposit.Indomart.Indomart;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.head_deposit.MainDepositTest;
import com.jalravo.produk_transfer_uang.MainTransferUangTest;
import com.jalravo.utils.CacheFiles;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Top-up by virtual account, at Alfamart and at Indomaret: from the hub to the channel list and the payment page. */
@RunWith(RobolectricTestRunner.class)
public class mainVirtualAccountTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is made, which JUnit does for each test, and restored in the
     * After method because indomaretGetsAPaymentCode changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        Robolectric.buildIntentService(serviceLevel.class, new Intent()).create().handleIntent();
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "metodeTopUpSaldo")));
    }

    @After
    public void stopBackend() {
        TimeZone.setDefault(zone);
        TestApp.stop(backend);
    }

    /** The channel screen the hub opens for the method, with 50.000. */
    private Intent channels(String method) throws InterruptedException {
        MainDeposit hub = Robolectric.buildActivity(MainDeposit.class).setup().get();
        // topUp with an empty PIN still starts mainVirtualAccount for these methods, as the next
        // line requires.
        MainDepositTest.topUp(hub, method, "50000", "");
        Intent i = TestApp.started(hub, mainVirtualAccount.class);
        // The amount travels as "AMOUNT", the string "50000", inside the HashMap extra "data".
        assertEquals("50000", ((HashMap<?, ?>) i.getSerializableExtra("data")).get("AMOUNT"));
        return i;
    }

    private static ListView banks(mainVirtualAccount screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.bank_list);
        // The supplier returns null until the adapter has rows; populateItems then makes the row
        // views, so performItemClick has children to click.
        assertNotNull(TestApp.waitFor(() -> list.getAdapter().getCount() > 0 ? list : null));
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void aVirtualAccountIsIssuedAndStoredAsATicket() throws Exception {
        Intent i = channels("Virtual Account");
        assertEquals("va", i.getStringExtra("kategori"));
        mainVirtualAccount screen = Robolectric.buildActivity(mainVirtualAccount.class, i).setup().get();
        ListView list = banks(screen);

        // a bank the stand-in marks as disturbed is refused
        shadowOf(list).performItemClick(1);
        // Row 1 is refused with a dialog containing "sedang gangguan".
        assertTrue(MainTransferUangTest.text(ShadowDialog.getLatestDialog()).contains("sedang gangguan"));

        shadowOf(list).performItemClick(0);
        Intent detail = TestApp.started(screen, detailTopUpVA.class);
        // namaBank joins the category and the bank name with a pipe: "va|Mandiri Virtual Account".
        assertEquals("va|Mandiri Virtual Account", detail.getStringExtra("namaBank"));
        detailTopUpVA va = Robolectric.buildActivity(detailTopUpVA.class, detail).setup().get();
        assertEquals("8808081234567890", ((TextView) va.findViewById(R.id.payment_number_text)).getText().toString());
        // The amount to pay is 54000, which is 4000 above the 50000 requested.
        assertEquals(54000, Long.parseLong(((TextView) va.findViewById(R.id.amount_text)).getText().toString().replaceAll("[^0-9]", "")));
        assertNotNull(TestApp.waitFor(() -> new app.database.TicketDatabase(context).getDeposits().isEmpty() ? null : true));
        // The stored ticket's server time must read as "yyyy-MM-dd HH:mm:ss" with a year starting
        // with 20.
        assertTrue(((com.jalravo.head_deposit.model.DataDeposit) new app.database.TicketDatabase(context).getDeposits().get(0))
                .getWaktuServer().matches("20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // paid: the hub's ticket row shows it
        assertTrue(backend.money.transferReceived(54000));
        assertEquals("sukses", MainDepositTest.status(MainDepositTest.tickets(Robolectric.buildActivity(MainDeposit.class).setup().get())));
    }

    @Test
    public void alfamartOpensItsPaymentPageAndKeepsTheTicket() throws Exception {
        Intent i = channels("Alfamart");
        mainVirtualAccount screen = Robolectric.buildActivity(mainVirtualAccount.class, i).setup().get();
        Intent page = TestApp.started(screen, AlfamartDoku.class);
        // The payment page receives the HashMap extra "data" with aksi "depAlfamart".
        assertEquals("depAlfamart", ((HashMap<?, ?>) page.getSerializableExtra("data")).get("aksi"));
        AlfamartDoku doku = Robolectric.buildActivity(AlfamartDoku.class, page).setup().get();
        // the page is posted to the stand-in (Robolectric's WebView keeps no record of a post); the ticket is kept
        assertNotNull(TestApp.waitFor(() -> {
            java.util.ArrayList<?> rows = new app.database.TicketDatabase(context).getDeposits();
            // The wait ends only when exactly one deposit is stored and its category is
            // "alfamart".
            return rows.size() == 1 && "alfamart".equals(((com.jalravo.head_deposit.model.DataDeposit) rows.get(0)).getKategori()) ? rows : null;
        }));
    }

    @Test
    public void indomaretGetsAPaymentCode() throws Exception {
        // The default zone is set to Asia/Makassar before any screen is built, and the After
        // method restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Makassar"));
        Intent i = channels("Indomaret");
        mainVirtualAccount screen = Robolectric.buildActivity(mainVirtualAccount.class, i).setup().get();
        Intent page = TestApp.started(screen, Indomart.class);
        Indomart store = Robolectric.buildActivity(Indomart.class, page).setup().get();
        TextView code = store.findViewById(R.id.paymentCode);
        // The supplier returns null until the code is exactly twelve digits.
        assertNotNull(TestApp.waitFor(() -> code.getText().toString().matches("\\d{12}") ? code : null));
        // the top-up is kept in the local transaction list
        try (android.database.Cursor c = new app.database.DatabaseHelper(store).getReadableDatabase().rawQuery(
                "SELECT format FROM tbloutbox WHERE kategori = ?", new String[]{"Top Up Indomart"})) {
            // moveToFirst is true only if tbloutbox holds a row with kategori "Top Up Indomart";
            // the cursor closes at the end of the try block.
            assertTrue(c.moveToFirst());
        }
        // the six hours left count down the same on a phone set to another zone
        TextView left = store.findViewById(R.id.countdown);
        assertNotNull(TestApp.waitFor(() -> left.length() > 0 ? left : null));
        // Either 05:59:ss or 06:00:ss passes, which allows the first tick to come before the read;
        // the shown text serves as the failure message.
        assertTrue(left.getText().toString(), left.getText().toString().matches("0(5:59|6:00):\\d\\d"));
    }

    @Test
    public void leavingIndomaretWhileItsPaymentCodeLoadsEndsQuietly() throws Exception {
        // The Indomart intent is taken from the channel screen, but the activity itself is built
        // only after the executor is held.
        Intent page = TestApp.started(Robolectric.buildActivity(mainVirtualAccount.class, channels("Indomaret")).setup().get(), Indomart.class);
        // the payment request waits behind a held task until the agent has left the screen
        CountDownLatch left = new CountDownLatch(1), answered = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time in order, so this task holds every
        // later AsyncTask, the payment request among them, until left is counted down or 40 s
        // pass.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { left.await(40, TimeUnit.SECONDS); } catch (InterruptedException e) { }
        });
        // The screen goes through pause, stop and destroy while its request still waits behind the
        // held task.
        Robolectric.buildActivity(Indomart.class, page).setup().pause().stop().destroy();
        // Releasing the held task lets the request run only after the activity is destroyed.
        left.countDown();
        // Queued after the request, this task runs only once the request's background work is
        // done, so answered counting down marks that point.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown); // runs once the request has posted its reply
        assertTrue(answered.await(40, TimeUnit.SECONDS));
        // Idling the main looper delivers whatever the request posted to the main thread to the
        // screen that has already gone.
        shadowOf(Looper.getMainLooper()).idle();
        // no failure dialog pops up for the screen that has gone
        assertFalse(MainTransferUangTest.text(ShadowDialog.getLatestDialog()).contains("Gagal"));
    }
}
