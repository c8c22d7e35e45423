package com.jalravo.qris_static;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.utils.CurrencyFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/** The QRIS merchant balance from the account page: the period's balance and payments, and the exchange screen. */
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
        assertEquals("0", ((TextView) exchange.findViewById(R.id.inputNominal)).getText().toString());
    }
}
