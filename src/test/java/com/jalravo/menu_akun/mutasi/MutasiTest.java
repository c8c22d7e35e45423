package com.jalravo.menu_akun.mutasi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.menu_akun.mutasi.data.ModelhistoriMutasiv2;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/** The balance statement from the account page: what the agent's transactions took, and an empty statement. */
@RunWith(RobolectricTestRunner.class)
public class MutasiTest {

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
    public void theStatementListsTheAgentsTransactions() throws Exception {
        BackendServer.Trx t = new BackendServer.Trx();   // a purchase the checkout recorded earlier today
        t.id = "1001";
        t.kodeAgen = "AG0001";
        t.produk = "S10";
        t.tujuan = "081298765432";
        t.status = "Sukses";
        t.harga = 10500;
        t.tanggal = LocalDateTime.now(ZoneId.of("Asia/Jakarta")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        backend.transactions.add(t);

        akunMutasiv2 screen = AccountPage.open().tap(R.id.layoutMenuMutasi, akunMutasiv2.class);
        ListView list = screen.findViewById(R.id.list_mutasi);
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0 ? list : null);
        assertEquals(1, list.getAdapter().getCount());
        ModelhistoriMutasiv2 row = (ModelhistoriMutasiv2) list.getAdapter().getItem(0);
        assertEquals("S10 081298765432 Sukses", row.getKeterangan());
        assertEquals("-10500", row.getJumlah());
        assertEquals("10,500", ((TextView) screen.findViewById(R.id.saldo_transaksi)).getText().toString());
    }

    @Test
    public void noTransactionsShowTheEmptyStatement() throws Exception {
        akunMutasiv2 screen = AccountPage.open().tap(R.id.layoutMenuMutasi, akunMutasiv2.class);
        View empty = screen.findViewById(R.id.empty_state_layout);
        TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE ? empty : null);
        assertEquals("Belum Ada Mutasi", ((TextView) screen.findViewById(R.id.empty_state_title)).getText().toString());
    }
}
