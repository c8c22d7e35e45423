/*
 * Drives the QRIS merchant-balance screen, opened from the account page, against a stub backend
 * logged in as AG0001. Each test edits the backend's stored payments before the screen loads them,
 * so what the screen lists depends only on those edits. One test checks paging: 20 rows come
 * first, and the rest arrive once the list is scrolled to its end. The other checks the current
 * period's rows and balance. It then exchanges 50000 through the PIN dialog and checks the command
 * text sent and the agent's new balance.
 */
package com.jalravo.qris_static;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.utils.CurrencyFormatter;

import java.lang.reflect.Field;
import java.time.YearMonth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The QRIS merchant balance from the account page: the period's balance and payments, and its exchange to balance. */
@RunWith(RobolectricTestRunner.class)
public class MutasiSaldoQRISTest {

    /**
     * A fresh stub backend for each test, created in start and stopped in stop, so edits to its
     * payments never reach another test.
     */
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    /** The agent's QRIS payments as the backend keeps them. */
    private JsonArray payments() throws Exception {
        // The payments sit in a private data field, so reflection reads it; the path qris, AG0001,
        // mutasi must exist in the fixture or the chain below throws.
        Field data = backend.account.getClass().getDeclaredField("data");
        data.setAccessible(true);
        return ((JsonObject) data.get(backend.account)).getAsJsonObject("qris").getAsJsonObject("AG0001").getAsJsonArray("mutasi");
    }

    @Test
    public void aLongListLoadsItsNextPageAtItsEnd() throws Exception {
        JsonArray payments = payments();
        for (int n = 1; n <= 25; n++) {
            // Copies the fixture's first payment, so the fixture needs at least one; deepCopy
            // keeps the re-dating below from touching that original.
            JsonObject p = payments.get(0).getAsJsonObject().deepCopy();
            // Minutes run from 11 to 35 (n = 1 gives 08:11, n = 25 gives 08:35), all on day 01 of
            // the current month; the fixture's own entries keep their older dates, so the period
            // holds just these 25.
            p.addProperty("tanggal", YearMonth.now() + "-01 08:" + (10 + n) + ":00");
            payments.add(p);
        }
        MutasiSaldoQRIS screen = AccountPage.open().tap(R.id.rl_qris, MutasiSaldoQRIS.class);
        RecyclerView list = screen.findViewById(R.id.rv_mutasi);
        TestApp.waitFor(() -> list.getAdapter() != null ? list : null);
        assertEquals(20, list.getAdapter().getItemCount());
        // An explicit measure and layout at 1080 by 1920 give the list a size, so the scroll to
        // row 19 binds the last row of the first page and the next page is asked for.
        list.scrollToPosition(19);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // 20 rows already shown plus the 5 left gives 25.
        assertNotNull(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 25 ? list : null));
    }

    @Test
    public void theMerchantBalanceListsThePeriodsPayments() throws Exception {
        // The screen asks for the current month: the fixture's January payments move into it and
        // its February one into the month before.
        for (JsonElement e : payments()) {
            String day = e.getAsJsonObject().get("tanggal").getAsString();
            // The first 7 characters of the stored date are year and month; substring(7) keeps the
            // day and time and puts them under the chosen month.
            YearMonth month = day.startsWith("2023-01") ? YearMonth.now() : YearMonth.now().minusMonths(1);
            e.getAsJsonObject().addProperty("tanggal", month + day.substring(7));
        }
        MutasiSaldoQRIS screen = AccountPage.open().tap(R.id.rl_qris, MutasiSaldoQRIS.class);
        RecyclerView list = screen.findViewById(R.id.rv_mutasi);
        TestApp.waitFor(() -> list.getAdapter() != null ? list : null);
        // Only the rows moved into the current month are listed, so the one moved to the month
        // before is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView saldo = screen.findViewById(R.id.saldo_qris);
        TestApp.waitFor(() -> saldo.length() > 0 ? saldo : null);
        // Compared through the app's own CurrencyFormatter, so the test does not depend on its
        // exact format.
        assertEquals(CurrencyFormatter.formatRupiah("125000"), saldo.getText().toString());

        screen.findViewById(R.id.btn_tukar_saldo).performClick();
        TukarSaldoQRIS exchange = AccountPage.startedFrom(screen, TukarSaldoQRIS.class);
        TextView nominal = exchange.findViewById(R.id.inputNominal);
        assertEquals("0", nominal.getText().toString());
        nominal.setText("50000");
        exchange.findViewById(R.id.btnSendPin).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.editPin)).setText("1234");
        pin.findViewById(R.id.btnSend).performClick();
        Intent send = TestApp.started(exchange, kirim.class);
        // The exchange is sent as TUKARQR, then the amount, then the PIN, joined by dots.
        assertEquals("TUKARQR.50000.1234", send.getStringExtra("formats"));
        assertTrue(AccountPage.answer(send).startsWith("SUKSES Tukar saldo QRIS Rp 50.000"));
        // AG0001 starts at 250000 (the balance-payment case in the checkout test subtracts from
        // that figure), so the exchanged 50000 makes 300000.
        assertEquals(300000, backend.agent("AG0001").saldo);
    }
}
