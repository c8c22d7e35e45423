/*
 * Drives the top-up hub MainDeposit against the backend. The setup signs in AG0001 and runs
 * serviceLevel once, so the top-up methods and limits are cached before any hub is built. Shared
 * helpers find a hub page once its fragment has a view, fill and submit the top-up form, and read
 * the ticket tab. Another helper makes a bank-transfer ticket by passing the hub's kirim message
 * to the backend's money handler and opening the transfer detail with the reply. The tests cover
 * the kirim formats, the refusals, listing and paying a ticket, cancelling from the list or the
 * detail, and the detail's countdown under another zone.
 */
package com.jalravo.head_deposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.topup.DepositTicketFragment;
import app.topup.TopUpFragment;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.head_deposit.sync_sql.sync_get_list_bank;
import com.jalravo.head_deposit.transferBank.DetailTopUpTransferBank;
import com.jalravo.kirim;
import com.jalravo.produk_transfer_uang.MainTransferUangTest;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.DateUtils;

import java.util.TimeZone;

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

/** The top-up hub: a deposit by bank transfer or QRIS through kirim, the bank-transfer ticket, its list, payment, cancel. */
@RunWith(RobolectricTestRunner.class)
public class MainDepositTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // the level check at start-up caches the top-up methods and limits
        Robolectric.buildIntentService(serviceLevel.class, new Intent()).create().handleIntent();
        // The wait ends only once the cache file metodeTopUpSaldo exists, so each test starts with
        // the methods and limits already stored.
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "metodeTopUpSaldo")));
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /**
     * Returns the first fragment of the given type that has a view; the supplier returns null
     * while the fragment is missing or its view is not yet made, so callers get a page whose
     * findViewById works.
     */
    private static <T extends Fragment> T page(MainDeposit hub, Class<T> type) throws InterruptedException {
        return TestApp.waitFor(() -> {
            for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            }
            return null;
        });
    }

    /** Picks the method chip, types amount and PIN and taps TOP UP on the hub's first page. */
    public static void topUp(MainDeposit hub, String method, String nominal, String pin) throws InterruptedException {
        View page = page(hub, TopUpFragment.class).getView();
        ViewGroup chips = page.findViewById(R.id.flexMethod);
        // Every chip whose title equals the method is clicked; a name with no chip clicks nothing,
        // and the form is submitted with whatever method was chosen before.
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            if (((TextView) chip.findViewById(R.id.chip_title)).getText().toString().equals(method)) chip.performClick();
        }
        ((EditText) page.findViewById(R.id.txtNominal)).setText(nominal);
        ((EditText) page.findViewById(R.id.txtPin)).setText(pin);
        page.findViewById(R.id.btnTopUp).performClick();
    }

    /**
     * Each refusal check reads this right after its own submit, so the latest dialog belongs to
     * that submit.
     */
    private String lastDialog() {
        return MainTransferUangTest.text(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBankTransferOrQrisTopUpGoesToKirim() throws Exception {
        MainDeposit hub = Robolectric.buildActivity(MainDeposit.class).setup().get();
        // the amount chips: the methods' deposit limits; a tap sets the amount
        View first = page(hub, TopUpFragment.class).getView();
        ViewGroup amounts = first.findViewById(R.id.flexProduct);
        // Three amount chips are shown; the second sets the amount field to 5000000 once the
        // separators are stripped.
        assertEquals(3, amounts.getChildCount());
        amounts.getChildAt(1).performClick();
        // replaceAll("[^0-9]", "") drops grouping marks and the currency sign, so a text such as
        // "5.000.000" compares as "5000000".
        assertEquals("5000000", ((EditText) first.findViewById(R.id.txtNominal)).getText().toString().replaceAll("[^0-9]", ""));

        topUp(hub, "Transfer Bank", "50000", "1234");
        // For bank transfer the kirim format is "Tiket", the amount and the PIN joined by dots:
        // "Tiket.50000.1234".
        assertEquals("Tiket.50000.1234", TestApp.started(hub, kirim.class).getStringExtra("formats"));

        topUp(hub, "QRIS", "50000", "1234");
        // For QRIS it is "1", the method, a further number field, the amount and the PIN, again
        // joined by dots.
        assertEquals("1.QRIS.081234567890.50000.1234", TestApp.started(hub, kirim.class).getStringExtra("formats"));
    }

    @Test
    public void aTopUpOutsideTheRulesIsRefused() throws Exception {
        MainDeposit hub = Robolectric.buildActivity(MainDeposit.class).setup().get();
        topUp(hub, "QRIS", "25500", "1234");
        // Each bad input gets its own dialog message: 25500 is not a multiple of 1000, 5000 is
        // below the minimum, an empty PIN is asked for, and 999 gets "Nominal tidak tersedia".
        assertTrue(lastDialog().contains("Nominal harus kelipatan 1.000"));
        topUp(hub, "Transfer Bank", "5000", "1234");
        assertTrue(lastDialog().contains("Minimal deposit"));
        topUp(hub, "Transfer Bank", "50000", "");
        assertTrue(lastDialog().contains("Masukkan pin transaksi anda"));
        topUp(hub, "Transfer Bank", "999", "1234");
        assertTrue(lastDialog().contains("Nominal tidak tersedia"));
        // No refused top-up may start kirim or any other activity.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    /**
     * A bank-transfer top-up: the hub sends "Tiket", the centre's reply (a unique amount to transfer) opens the
     * transfer detail as the chat connection does, which stores the ticket.
     */
    private DetailTopUpTransferBank bankTicket() throws Exception {
        MainDeposit hub = Robolectric.buildActivity(MainDeposit.class).setup().get();
        topUp(hub, "Transfer Bank", "50000", "1234");
        String sent = TestApp.started(hub, kirim.class).getStringExtra("formats");
        // The format goes straight to the backend's money handler as agent AG0001, which returns
        // the reply text the chat connection would deliver.
        String reply = backend.money.command(backend.agent("AG0001"), sent);
        assertTrue(reply.contains("trf Rp"));
        hub.finish();

        Intent i = new Intent(context, DetailTopUpTransferBank.class);
        i.putExtra("isi", reply);
        // tgl carries a timestamp six hours ahead of now, formatted by DateUtils.
        i.putExtra("tgl", DateUtils.formatIsoDateTimePlusHours(6));
        DetailTopUpTransferBank detail = Robolectric.buildActivity(DetailTopUpTransferBank.class, i).setup().get();
        long total = total(detail);
        // The total is 50000 plus a code from 1 to 999, and that code is shown on its own line: a
        // total of 50123 must show "123".
        assertTrue(total > 50000 && total < 51000);
        assertEquals(String.valueOf(total - 50000),
                ((TextView) detail.findViewById(R.id.uniqueCodeText)).getText().toString().replaceAll("[^0-9]", ""));
        // The supplier returns null while TicketDatabase holds no deposit, so the wait ends once
        // the detail has stored the ticket.
        assertNotNull(TestApp.waitFor(() -> new app.database.TicketDatabase(context).getDeposits().isEmpty() ? null : true));
        return detail;
    }

    /** The amount the detail asks to transfer. */
    private static long total(DetailTopUpTransferBank detail) {
        // Every non-digit is stripped before parsing, so a text such as "Rp 50.123" gives 50123.
        return Long.parseLong(((TextView) detail.findViewById(R.id.nominalText)).getText().toString().replaceAll("[^0-9]", ""));
    }

    /** The ticket tab of a newly opened hub, once its first row shows its status. */
    public static RecyclerView tickets(MainDeposit hub) throws InterruptedException {
        ((com.google.android.material.tabs.TabLayout) hub.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting tab 1 brings up DepositTicketFragment; the wait then holds until a first row
        // exists and its status no longer contains "loading", so status reads a settled value.
        RecyclerView list = page(hub, DepositTicketFragment.class).getView().findViewById(R.id.recycler_view);
        assertNotNull(TestApp.waitFor(() -> {
            View row = list.getChildCount() == 0 ? null : list.getChildAt(0);
            return row != null && !((TextView) row.findViewById(R.id.status_text)).getText().toString().contains("loading") ? row : null;
        }));
        return list;
    }

    public static String status(RecyclerView list) {
        // Only row 0 is read, so callers rely on the ticket of interest being listed first.
        return ((TextView) list.getChildAt(0).findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void theTicketIsListedAndTheTransferOfItsAmountRaisesTheBalance() throws Exception {
        long total = total(bankTicket());
        RecyclerView list = tickets(Robolectric.buildActivity(MainDeposit.class).setup().get());
        // Exactly one ticket is listed, waiting ("menunggu"), with the same unique code the detail
        // showed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(status(list).startsWith("menunggu"));
        assertEquals(String.valueOf(total - 50000), ((TextView) list.getChildAt(0).findViewById(R.id.unique_code_text)).getText().toString());

        // A transfer of exactly the total is matched to the ticket; the balance rises from 250000
        // by the total, and a freshly built hub then shows "sukses".
        assertTrue(backend.money.transferReceived(total));
        assertEquals(250000 + total, backend.agent("AG0001").saldo);
        assertEquals("sukses", status(tickets(Robolectric.buildActivity(MainDeposit.class).setup().get())));
    }

    @Test
    public void aWaitingTicketIsCancelled() throws Exception {
        long total = total(bankTicket());
        MainDeposit hub = Robolectric.buildActivity(MainDeposit.class).setup().get();
        RecyclerView list = tickets(hub);
        // The pay button layout of a waiting row opens an AlertDialog, and its positive button
        // confirms the cancel.
        list.getChildAt(0).findViewById(R.id.pay_button_layout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotNull(TestApp.waitFor(() -> "Deposit dibatalkan".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // After the cancel the list is empty, a later transfer of the same total is not matched
        // and the balance stays at 250000.
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(backend.money.transferReceived(total));
        assertEquals(250000, backend.agent("AG0001").saldo);
    }

    @Test
    public void theTransferDetailShowsTheBanksLeadsToTheConfirmationAndCancels() throws Exception {
        // the bank list the hub's sync service keeps
        Robolectric.buildIntentService(sync_get_list_bank.class, new Intent()).create().handleIntent();
        // Running sync_get_list_bank once caches listBank before the detail is built; the detail
        // then lists 2 banks.
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "listBank")));
        DetailTopUpTransferBank detail = bankTicket();
        RecyclerView banks = detail.findViewById(R.id.bankList);
        assertEquals(2, banks.getAdapter().getItemCount());

        detail.findViewById(R.id.chatButton).performClick();
        assertEquals("TRANSFER BANK", TestApp.started(detail, KonfirmasiDeposit.class).getStringExtra("topik"));

        detail.findViewById(R.id.cancelLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cancelling finishes the detail; once isFinishing is true, the toast, the empty ticket
        // store and the unmatched transfer are checked.
        assertNotNull(TestApp.waitFor(() -> detail.isFinishing() ? true : null));
        assertEquals("Berhasil batalkan tiket", ShadowToast.getTextOfLatestToast());
        assertTrue(new app.database.TicketDatabase(context).getDeposits().isEmpty());
        assertFalse(backend.money.transferReceived(total(detail)));
    }

    @Test
    public void aTicketOpenedFromTheListCountsDownFromTheListsTimeOnAPhoneOutsideJakarta() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone becomes UTC and is restored in finally, so later tests keep the
        // original zone even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            bankTicket();
            MainDeposit hub = Robolectric.buildActivity(MainDeposit.class).setup().get();
            View row = tickets(hub).getChildAt(0);
            String left = ((TextView) row.findViewById(R.id.countdown_text)).getText().toString();
            // Tapping the row's container starts the detail, and the intent it started is replayed
            // into a built DetailTopUpTransferBank.
            row.findViewById(R.id.deposit_container).performClick();
            Intent open = TestApp.started(hub, DetailTopUpTransferBank.class);
            TextView timer = Robolectric.buildActivity(DetailTopUpTransferBank.class, open).setup().get().findViewById(R.id.timerText);
            // the same hours left as the list shows (05:59:xx), not shifted by the phone's offset from WIB
            assertNotNull(TestApp.waitFor(() -> timer.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") ? timer : null));
            // Only the first three characters, the hours and a colon such as "05:", are compared,
            // since minutes and seconds may tick between the two reads.
            assertEquals(left.substring(0, 3), timer.getText().toString().substring(0, 3));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
