package com.jalravo.menu_akun.downline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
 * Downlines from the account page: the list of the agent's downlines, a referral agent adding one, and an agent
 * transferring balance to a downline, withdrawing it or switching the downline off (through kirim).
 */
@RunWith(RobolectricTestRunner.class)
public class DownlineTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        // the spinner tells its listener of a selection once laid out, with the row's view, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        backend = TestApp.loggedIn("AG0001");
        // what the level check stores for a referral agent (cekappnew: userReferal, kodeReferal)
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLVLSession("Agen", false, false, true, false, true, "0", "AG0001", "0", false, false, "0", "A1");
    }

    @After
    public void stop() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        TestApp.stop(backend);
    }

    private static List<String> names(akunDownline screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.downline_list);
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0 ? list : null);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((DownlineItem) list.getAdapter().getItem(i)).getNama());
        return names;
    }

    private static String register(agenBaru form, String nama, String hp) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_nama)).setText(nama);
        ((EditText) form.findViewById(R.id.et_alamat)).setText("Jl. Melati 3");
        ((EditText) form.findViewById(R.id.et_hp)).setText(hp);
        form.findViewById(R.id.btn_submit).performClick();
        Dialog d = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != before ? ShadowDialog.getLatestDialog() : null);
        assertTrue(d instanceof MessageDialog3);
        return ((TextView) d.findViewById(R.id.dialog_title_text)).getText().toString();
    }

    @Test
    public void aDownlineAddedIsListed() throws Exception {
        AccountPage account = AccountPage.open();
        akunDownline screen = account.tap(R.id.layoutMenuDownline, akunDownline.class);
        assertEquals(List.of("Cell Barokah", "Toko Sinar Abadi"), names(screen));

        screen.findViewById(R.id.fab_new_agent).performClick();
        agenBaru form = AccountPage.startedFrom(screen, agenBaru.class);
        assertEquals("SUKSES", register(form, "Pulsa Amanah", "085700001111"));
        assertEquals("GAGAL", register(form, "Pulsa Amanah", "085700001111"));

        akunDownline again = account.tap(R.id.layoutMenuDownline, akunDownline.class);
        assertEquals(List.of("Cell Barokah", "Pulsa Amanah", "Toko Sinar Abadi"), names(again));
    }

    /** Taps a downline's row, picks the action from its menu and starts the screen it opens. */
    private static <T extends android.app.Activity> T action(akunDownline screen, String label, Class<T> form) throws InterruptedException {
        ListView list = screen.findViewById(R.id.downline_list);
        TestApp.waitFor(() -> list.getChildCount() > 0 ? list : null);
        shadowOf(list).performItemClick(0);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i).toString())) shadowOf(menu).performItemClick(i);
        }
        return AccountPage.startedFrom(screen, form);
    }

    private static void send(android.app.Activity form, String amount, String enip) {
        ((EditText) form.findViewById(R.id.amount_input)).setText(amount);
        ((EditText) form.findViewById(R.id.account_input)).setText(enip);
        form.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void aDownlinesMenuTransfersWithdrawsAndSwitchesOffThroughKirim() throws Exception {
        // an agent without referral: its downline menu holds withdrawing too
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLVLSession("Agen", false, false, false, false, true, "0", "AG0001", "0", false, false, "0", "A1");
        akunDownline screen = AccountPage.open().tap(R.id.layoutMenuDownline, akunDownline.class);

        transferSaldo transfer = action(screen, "Transfer Saldo", transferSaldo.class);
        send(transfer, "", "ENIP01");
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        send(transfer, "20000", "ENIP01");
        assertEquals("TD.20000.AG0101.ENIP01", TestApp.started(transfer, kirim.class).getStringExtra("formats"));

        tarikSaldo tarik = action(screen, "Tarik Saldo", tarikSaldo.class);
        send(tarik, "5000", "ENIP01");
        assertEquals("TARIK.081311112222.5000.ENIP01", TestApp.started(tarik, kirim.class).getStringExtra("formats"));

        aktifNonaktif status = action(screen, "Aktif/Nonaktif", aktifNonaktif.class);
        ((Spinner) status.findViewById(R.id.spinner_selisih)).setSelection(1);
        AccountPage.settle();
        ((EditText) status.findViewById(R.id.et_kode_referensi_input)).setText("ENIP01");
        status.findViewById(R.id.btn_submit).performClick();
        assertEquals("off.AG0101.ENIP01", TestApp.started(status, kirim.class).getStringExtra("formats"));
    }
}
