package com.jalravo.qris_static;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.utils.CurrencyFormatter;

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

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    @Test
    public void theMerchantBalanceListsThePeriodsPayments() throws Exception {
        MutasiSaldoQRIS screen = AccountPage.open().tap(R.id.rl_qris, MutasiSaldoQRIS.class);
        RecyclerView list = screen.findViewById(R.id.rv_mutasi);
        TestApp.waitFor(() -> list.getAdapter() != null ? list : null);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView saldo = screen.findViewById(R.id.saldo_qris);
        TestApp.waitFor(() -> saldo.length() > 0 ? saldo : null);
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
        assertEquals("TUKARQR.50000.1234", send.getStringExtra("formats"));
        assertTrue(AccountPage.answer(send).startsWith("SUKSES Tukar saldo QRIS Rp 50.000"));
        assertEquals(300000, backend.agent("AG0001").saldo);
    }
}
