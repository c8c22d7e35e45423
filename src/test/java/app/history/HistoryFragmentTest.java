package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_historitrx.detailHistoryTransaksi;
import com.jalravo.menu_historitrx.model.DataHistory;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/** The history page lists the transactions the backend recorded for the agent; a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    private void seed() {
        trx(backend, "T1", "AG0001", "S10", "081311112222", "SUKSES", "2026-12-16 09:15:00");
        trx(backend, "T2", "AG0001", "X25", "087755556666", "GAGAL", "2026-12-17 10:30:00");
        trx(backend, "T3", "AG0002", "S10", "081399998888", "SUKSES", "2026-12-17 11:00:00");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** A transaction the backend recorded (as the checkout does). */
    public static void trx(BackendServer backend, String id, String agen, String produk, String tujuan, String status, String tanggal) {
        BackendServer.Trx t = new BackendServer.Trx();
        t.id = id;
        t.kodeAgen = agen;
        t.produk = produk;
        t.tujuan = tujuan;
        t.status = status;
        t.tanggal = tanggal;
        t.sn = "SN" + id;
        t.harga = 10500;
        backend.transactions.add(t);
    }

    static RecyclerView list(MainActivity activity, int rows) throws InterruptedException {
        return TestApp.waitFor(() -> {
            RecyclerView rv = activity.findViewById(R.id.recyclerView);
            if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() != rows) return null;
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 1600);
            return rv.getChildCount() == rows ? rv : null;
        });
    }

    /** The main screen on its history page. */
    static MainActivity historyPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_history);
        return activity;
    }

    /** The detail screen of the newest transaction of the agent's history, opened from its row. */
    public static detailHistoryTransaksi openDetail() throws InterruptedException {
        MainActivity activity = historyPage();
        TestApp.waitFor(() -> {
            RecyclerView rv = activity.findViewById(R.id.recyclerView);
            if (rv == null || rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) return null;
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 1600);
            return rv.getChildCount() > 0 ? rv : null;
        }).getChildAt(0).findViewById(R.id.chatContainer).performClick();
        Intent detail = TestApp.started(activity, detailHistoryTransaksi.class);
        return Robolectric.buildActivity(detailHistoryTransaksi.class, detail).setup().get();
    }

    @Test
    public void historyListsTheAgentsTransactionsAndOpensTheDetail() throws Exception {
        seed();
        MainActivity activity = historyPage();

        RecyclerView rv = list(activity, 2);
        assertNotNull(rv);
        View newest = rv.getChildAt(0);
        assertEquals("087755556666", ((TextView) newest.findViewById(R.id.destination)).getText().toString());
        assertEquals("GAGAL", ((TextView) newest.findViewById(R.id.status)).getText().toString());
        assertEquals("081311112222", ((TextView) rv.getChildAt(1).findViewById(R.id.destination)).getText().toString());

        rv.getChildAt(1).findViewById(R.id.chatContainer).performClick();
        Intent detail = TestApp.started(activity, detailHistoryTransaksi.class);
        assertNotNull(detail);
        assertEquals("T1", ((DataHistory) detail.getSerializableExtra("DataHistory")).getKodeTransaksi());

        detailHistoryTransaksi screen = Robolectric.buildActivity(detailHistoryTransaksi.class, detail).setup().get();
        assertEquals("081311112222", ((TextView) screen.findViewById(R.id.text_tujuan)).getText().toString());
        assertEquals("SUKSES", ((TextView) screen.findViewById(R.id.text_status)).getText().toString());
        assertEquals("16 Desember 2026", ((TextView) screen.findViewById(R.id.text_tanggal)).getText().toString());
    }

    @Test
    public void noTransactionsShowTheEmptyPage() throws Exception {
        MainActivity activity = historyPage();
        assertNotNull(TestApp.waitFor(() -> {
            View empty = activity.findViewById(R.id.emptyLayout);
            return empty != null && empty.getVisibility() == View.VISIBLE ? empty : null;
        }));
        assertEquals("Histori Transaksi\nKosong :(\n. . . .", ((TextView) activity.findViewById(R.id.emptyTitle)).getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
