/*
 * Tests the downline screens opened from AccountPage against the BackendServer that
 * TestApp.loggedIn starts for agent AG0001. start() writes a level session for a referral agent.
 * uplineList() writes it again with only the fourth flag changed from true to false, then reopens
 * the list. Those tests drive the transfer, withdraw, status and markup forms, each of which hands
 * a command string to kirim. The reply comes back through AccountPage.answer, and the downline's
 * state is read again from a freshly opened list. action() opens the first row's menu and the
 * chosen form. send(), names() and row() fill the forms and poll the list until the backend's
 * answer arrives.
 */
package com.jalravo.menu_akun.downline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;

import app.dialog.InfoDialog;
import app.dialog.MessageDialog3;
import com.jalravo.kirim;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.downline.DownlineItem;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.menu_akun.akunDownline;
import com.jalravo.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/**
 * Downlines from the account page: the list of the agent's downlines, a referral agent adding one, and an upline
 * registering one, transferring balance to a downline, withdrawing it, switching the downline off or setting its markup
 * (through kirim, to the stand-in's reply and the list after it).
 */
@RunWith(RobolectricTestRunner.class)
public class DownlineTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        // the spinner tells its listener of a selection once laid out, with the row's view, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The backend is kept so stop() can shut it down and tests can read agents' saldo and pin
        // directly.
        backend = TestApp.loggedIn("AG0001");
        // what the level check stores for a referral agent (cekappnew: userReferal, kodeReferal)
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLVLSession("Agen", false, false, true, false, true, "0", "AG0001", "0", false, false, "0", "A1");
    }

    @After
    public void stop() {
        // System properties outlive a test in the same JVM, so the spinner flag is cleared after
        // each test rather than left for other classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        TestApp.stop(backend);
    }

    /**
     * Polls until the adapter holds at least one item, then reads names in adapter order, so
     * assertions on the list also fix that order.
     */
    private static List<String> names(akunDownline screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.downline_list);
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0 ? list : null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((DownlineItem) list.getAdapter().getItem(i)).getNama());
        return names;
    }

    private static String register(agenBaru form, String nama, String hp) throws InterruptedException {
        // The dialog showing before submit is remembered so the wait only ends on a new dialog,
        // not on the answer to an earlier registration.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_nama)).setText(nama);
        ((EditText) form.findViewById(R.id.et_alamat)).setText("Jl. Melati 3");
        ((EditText) form.findViewById(R.id.et_hp)).setText(hp);
        form.findViewById(R.id.btn_submit).performClick();
        Dialog d = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
        assertTrue(d instanceof MessageDialog3);
        // Returns the answer dialog's title, which the test compares with SUKSES or GAGAL.
        return ((TextView) d.findViewById(R.id.dialog_title_text)).getText().toString();
    }

    @Test
    public void aDownlineAddedIsListed() throws Exception {
        AccountPage account = AccountPage.open();
        akunDownline screen = account.tap(R.id.layoutMenuDownline, akunDownline.class);
        // The list holds the two downlines the backend starts with.
        assertEquals(List.of("Cell Barokah", "Toko Sinar Abadi"), names(screen));

        screen.findViewById(R.id.fab_new_agent).performClick();
        agenBaru form = AccountPage.startedFrom(screen, agenBaru.class);
        assertEquals("SUKSES", register(form, "Pulsa Amanah", "085700001111"));
        // Submitting the same name and phone a second time is refused with GAGAL.
        assertEquals("GAGAL", register(form, "Pulsa Amanah", "085700001111"));

        akunDownline again = account.tap(R.id.layoutMenuDownline, akunDownline.class);
        // The list is reopened from the account page to fetch it again; the new downline appears
        // once, despite the repeated submit.
        assertEquals(List.of("Cell Barokah", "Pulsa Amanah", "Toko Sinar Abadi"), names(again));
    }

    /** Taps a downline's row, picks the action from its menu and starts the screen it opens. */
    private static <T extends android.app.Activity> T action(akunDownline screen, String label, Class<T> form) throws InterruptedException {
        ListView list = screen.findViewById(R.id.downline_list);
        // Waits until rows are laid out as child views, not just counted by the adapter, before
        // clicking. The click always goes to row 0, which is Cell Barokah (AG0101) in these tests.
        TestApp.waitFor(() -> list.getChildCount() > 0 ? list : null);
        shadowOf(list).performItemClick(0);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The loop does not stop at a match; if no label matches, nothing is clicked.
            if (label.equals(menu.getAdapter().getItem(i).toString())) shadowOf(menu).performItemClick(i);
        }
        return AccountPage.startedFrom(screen, form);
    }

    /**
     * The amount goes in amount_input and the second value in account_input, where the tests pass
     * the PIN: 1234 is accepted and 4321 refused.
     */
    private static void send(android.app.Activity form, String amount, String enip) {
        ((EditText) form.findViewById(R.id.amount_input)).setText(amount);
        ((EditText) form.findViewById(R.id.account_input)).setText(enip);
        form.findViewById(R.id.submit_button).performClick();
    }

    /** The list's row of the downline with this name, as the stand-in answered it. */
    private static DownlineItem row(akunDownline screen, String nama) throws InterruptedException {
        ListView list = screen.findViewById(R.id.downline_list);
        return TestApp.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                DownlineItem d = (DownlineItem) list.getAdapter().getItem(i);
                if (d.getNama().equals(nama)) return d;
            }
            return null;
        });
    }

    /** The downline list as an agent without referral opens it (its downline menu holds every action). */
    private static akunDownline uplineList() throws InterruptedException {
        // Same session as start() but with the fourth flag false, which gives the downline menu
        // every action that action() looks for.
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLVLSession("Agen", false, false, false, false, true, "0", "AG0001", "0", false, false, "0", "A1");
        return AccountPage.open().tap(R.id.layoutMenuDownline, akunDownline.class);
    }

    @Test
    public void aDownlinesBalanceIsTransferredAndWithdrawnThroughKirim() throws Exception {
        akunDownline screen = uplineList();

        transferSaldo transfer = action(screen, "Transfer Saldo", transferSaldo.class);
        send(transfer, "", "1234");
        // An empty amount is stopped on the form itself with an InfoDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        send(transfer, "20000", "1234");
        Intent sent = TestApp.started(transfer, kirim.class);
        // The command is TD, amount, downline code and PIN, joined by dots.
        assertEquals("TD.20000.AG0101.1234", sent.getStringExtra("formats"));
        assertTrue(AccountPage.answer(sent).startsWith("SUKSES Transfer saldo Rp 20.000 ke AG0101 (Cell Barokah)"));

        tarikSaldo tarik = action(screen, "Tarik Saldo", tarikSaldo.class);
        send(tarik, "5000", "1234");
        sent = TestApp.started(tarik, kirim.class);
        // Withdrawing addresses the downline by its phone number, not its agent code, followed by
        // amount and PIN.
        assertEquals("TARIK.081311112222.5000.1234", sent.getStringExtra("formats"));
        // The agent's own balance is 250,000 − 20,000 + 5,000 = 235,000.
        assertEquals("SUKSES Tarik saldo AG0101 (Cell Barokah), saldo Rp 5.000 ditambahkan. Sal: 235.000,", AccountPage.answer(sent));

        // The downline's balance goes from 45,000 to 45,000 + 20,000 − 5,000 = 60,000.
        assertEquals("60000", row(uplineList(), "Cell Barokah").getSaldo());
    }

    @Test
    public void aDownlineIsSwitchedOffAndItsMarkupSetThroughKirim() throws Exception {
        akunDownline screen = uplineList();

        aktifNonaktif status = action(screen, "Aktif/Nonaktif", aktifNonaktif.class);
        ((Spinner) status.findViewById(R.id.spinner_selisih)).setSelection(1);
        // The looper idles after the selection so the spinner's listener runs before submit;
        // position 1 yields the "off" command.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) status.findViewById(R.id.et_kode_referensi_input)).setText("1234");
        status.findViewById(R.id.btn_submit).performClick();
        Intent sent = TestApp.started(status, kirim.class);
        assertEquals("off.AG0101.1234", sent.getStringExtra("formats"));
        assertEquals("SUKSES Status downline AG0101 (Cell Barokah) menjadi nonaktif", AccountPage.answer(sent));

        // the row carries the markup set before (Rp 100): the form starts at it
        settingKomisi komisi = action(screen, "Setting Komisi", settingKomisi.class);
        Spinner markup = komisi.findViewById(R.id.markup_spinner);
        // Position 4 is the existing Rp 100 markup.
        assertEquals(4, markup.getSelectedItemPosition());
        markup.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) komisi.findViewById(R.id.account_input)).setText("1234");
        komisi.findViewById(R.id.submit_button).performClick();
        sent = TestApp.started(komisi, kirim.class);
        // Position 6 is sent as the number 6 and reported back as Rp 150.
        assertEquals("INFO.Markup AG0101=6.1234", sent.getStringExtra("formats"));
        assertEquals("SUKSES Selisih harga downline AG0101 (Cell Barokah) menjadi Rp 150", AccountPage.answer(sent));

        DownlineItem after = row(uplineList(), "Cell Barokah");
        assertEquals("nonaktif", after.getStatus());
        assertEquals("Rp 150", after.getLevel());
    }

    @Test
    public void anUplineRegistersADownlineThroughKirim() throws Exception {
        akunDownline screen = uplineList();
        screen.findViewById(R.id.fab_new_agent).performClick();
        agenBaru form = AccountPage.startedFrom(screen, agenBaru.class);
        ((EditText) form.findViewById(R.id.et_kode_referensi_input)).setText("1234");
        ((Spinner) form.findViewById(R.id.spinner_selisih)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.et_nama)).setText("Pulsa Amanah");
        ((EditText) form.findViewById(R.id.et_alamat)).setText("Jl. Melati 3");
        ((EditText) form.findViewById(R.id.et_hp)).setText("085700001111");
        form.findViewById(R.id.btn_submit).performClick();
        Intent sent = TestApp.started(form, kirim.class);
        // Fields are joined by asterisks: name, address, phone, the spinner value, then PIN.
        assertEquals("REG*Pulsa Amanah*Jl. Melati 3*085700001111*2*1234", sent.getStringExtra("formats"));
        assertTrue(AccountPage.answer(sent).startsWith("SUKSES Pendaftaran downline Pulsa Amanah dengan kode agen"));

        assertEquals("Rp 50", row(uplineList(), "Pulsa Amanah").getLevel());
    }

    @Test
    public void aWrongPinOrTooLittleBalanceIsRefusedAndMovesNothing() throws Exception {
        akunDownline screen = uplineList();

        tarikSaldo tarik = action(screen, "Tarik Saldo", tarikSaldo.class);
        // 50,000 is more than Cell Barokah's 45,000, so the withdrawal is refused.
        send(tarik, "50000", "1234");
        assertEquals("Tarik saldo GAGAL, saldo Cell Barokah tidak cukup. Saldo: Rp 45.000",
                AccountPage.answer(TestApp.started(tarik, kirim.class)));

        send(tarik, "5000", "4321");
        assertEquals("PIN yang anda masukkan salah", AccountPage.answer(TestApp.started(tarik, kirim.class)));

        // Neither refusal moved money: the agent still holds 250,000 and the downline 45,000.
        assertEquals(250000, backend.agent("AG0001").saldo);
        assertEquals(45000, backend.agent("AG0101").saldo);
    }
}
