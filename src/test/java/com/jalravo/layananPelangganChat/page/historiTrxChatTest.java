/*
 * Checks, under Robolectric, how a complaint about one transaction reaches a live chat. A
 * transaction is seeded in the backend, and the history entry on the complaint topics list is
 * tapped. The started intent is resolved to the history screen and opened with that same intent.
 * Tapping a history row's chat area must then start the chat screen with a first message, a
 * category and a live-chat flag built from that transaction. Each test logs agent AG0001 into a
 * fresh backend, and the screens and backend are closed after it.
 */
package com.jalravo.layananPelangganChat.page;

import static app.home.HomeFragmentTest.closeScreens;
import static app.home.HomeFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.history.HistoryFragmentTest;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;
import com.jalravo.layananPelangganChat.liveChat.MainKategoriChatKomplain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** A complaint about one of the agent's transactions: picked from its history, it opens the chat about it. */
@RunWith(RobolectricTestRunner.class)
public class historiTrxChatTest {

    /**
     * Created by setUp and stopped by tearDown, so each test sees only the transactions it seeds
     * itself.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
        TestApp.stop(backend);
    }

    /** The view holder at a position of a list, once the list has laid it out. */
    private static View row(RecyclerView list, int position) throws InterruptedException {
        // The supplier returns null while the holder is missing, which is how waitFor is told "not
        // yet" here. Each try re-measures and lays the list out at exactly 1080x1920, because a
        // RecyclerView only creates holders during layout, and a list nobody lays out in a test
        // has none.
        return TestApp.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    @Test
    public void aTransactionPickedFromTheHistoryOpensItsComplaintChat() throws Exception {
        // Seeds one successful transaction for AG0001 with product CK10 to 081299998888. These
        // values come back in the history row and in the chat's first message checked below.
        HistoryFragmentTest.trx(backend, "T7002", "AG0001", "CK10", "081299998888", "Sukses", "2026-12-17 09:00:00");

        MainKategoriChatKomplain topics = open(MainKategoriChatKomplain.class, null);
        ViewPager pager = topics.findViewById(R.id.viewpager);
        // The pager only builds its pages once it has an adapter, so the list is looked up only
        // after that. Until then the supplier yields null and waitFor tries again.
        RecyclerView list = TestApp.waitFor(() -> pager.getAdapter() == null ? null : pager.findViewById(R.id.recyclerView));
        // Waits for the list's items to arrive, so that row 0 exists before it is read.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? true : null);
        // Child 2 of the first row's childContainer is the entry that leads to the history. The
        // assertion below ties that index to its text, so a layout change fails here instead of
        // tapping the wrong child.
        TextView complaint = (TextView) ((ViewGroup) row(list, 0).findViewById(R.id.childContainer)).getChildAt(2);
        assertEquals("Pilih transaksi dari histori", complaint.getText().toString());
        complaint.performClick();

        // the complaint's link opens the agent's history
        Intent link = shadowOf(topics).getNextStartedActivity();
        // Resolving the intent through the package manager checks that the manifest routes this
        // link to historiTrxChat, not merely that some activity was started.
        assertEquals(historiTrxChat.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The history screen is built with the very intent the topics screen started, as the
        // system would start it.
        historiTrxChat history = open(historiTrxChat.class, link);
        View bought1 = row(history.findViewById(R.id.histori_transaksi_recycler), 0);
        assertEquals("081299998888", ((TextView) bought1.findViewById(R.id.destination)).getText().toString());

        // Tapping the chat area must start AksiChatKomplain. TestApp.started hands back the intent
        // it was started with, so its extras can be read.
        bought1.findViewById(R.id.chatContainer).performClick();
        Intent chat = TestApp.started(history, AksiChatKomplain.class);
        String first = chat.getStringArrayListExtra("pesanArray").get(0);
        // The first message joins topic, product code and destination ("CK10.081299998888"). It
        // then has a date line whose value is not checked, and it ends with the complaint text the
        // topics row showed.
        assertTrue(first, first.startsWith("Transaksi belum masuk-Kode : CK10.081299998888\nTanggal : "));
        assertTrue(first, first.endsWith("\nKeterangan : Pilih transaksi dari histori"));
        assertEquals("transaksi", chat.getStringExtra("kategori"));
        assertTrue(chat.getBooleanExtra("live_chat", false));
    }
}
