/*
 * Tests the balance statement list against moves made on the BackendServer after logging in as
 * AG0001, and checks the empty state when there are none.
 */
package com.jalravo.menu_akun.mutasi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.menu_akun.mutasi.data.ModelhistoriMutasiv2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/** The balance statement from the account page: every move of the agent's balance, and an empty statement. */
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
    public void theStatementListsEveryMoveOfTheBalance() throws Exception {
        BackendServer.Agent a = backend.agent("AG0001");
        // A 10,500 debit, so the balance goes from 250,000 to 239,500.
        backend.move(a, -10500, "S10 081298765432 Sukses");   // a purchase the checkout made earlier today
        // The commission exchange adds 1,000, bringing the balance to 240,500.
        backend.account.command(a, "TUKAR.1000");              // commission to balance, as kirim sends it

        akunMutasiv2 screen = AccountPage.open().tap(R.id.layoutMenuMutasi, akunMutasiv2.class);
        ListView list = screen.findViewById(R.id.list_mutasi);
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0 ? list : null);
        assertEquals(2, list.getAdapter().getCount());
        // Item 0 is the exchange made after the purchase, so the newest move is listed first.
        ModelhistoriMutasiv2 tukar = (ModelhistoriMutasiv2) list.getAdapter().getItem(0), row = (ModelhistoriMutasiv2) list.getAdapter().getItem(1);
        assertEquals("Tukar komisi 1000 240500", tukar.getKeterangan() + " " + tukar.getJumlah() + " " + tukar.getSaldo());
        assertEquals("S10 081298765432 Sukses -10500 239500", row.getKeterangan() + " " + row.getJumlah() + " " + row.getSaldo());
        // The header shows 10,500, the purchase's amount without its sign; the 1,000 credit does
        // not count toward it.
        assertEquals("10,500", ((TextView) screen.findViewById(R.id.saldo_transaksi)).getText().toString());
    }

    @Test
    public void noTransactionsShowTheEmptyStatement() throws Exception {
        akunMutasiv2 screen = AccountPage.open().tap(R.id.layoutMenuMutasi, akunMutasiv2.class);
        View empty = screen.findViewById(R.id.empty_state_layout);
        TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE ? empty : null);
        // With no moves at all, the empty-state title is shown.
        assertEquals("Belum Ada Mutasi", ((TextView) screen.findViewById(R.id.empty_state_title)).getText().toString());
    }
}
