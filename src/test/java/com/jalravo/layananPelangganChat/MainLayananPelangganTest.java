/*
 * Tests the customer-service page, its pending complaint entry, and the way into a new complaint
 * chat. Screens are opened with HomeFragmentTest's open() and closed together in tearDown by
 * closeScreens(), and TestApp.started reads the intent a screen starts. Agent AG0001 is logged in
 * before each test; some tests replace the session with another agent code to get a different
 * answer from the backend. Anything loaded in the background is awaited with TestApp.waitFor
 * before it is asserted.
 */
package com.jalravo.layananPelangganChat;

import static app.home.HomeFragmentTest.closeScreens;
import static app.home.HomeFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.ChatDatabase;
import app.dialog.InfoDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.koneksi.ActivityCannotConnect;
import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;
import com.jalravo.layananPelangganChat.liveChat.MainKategoriChatKomplain;
import com.jalravo.layananPelangganChat.pendingChat.PendingChat;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The customer-service page: the agent's pending complaints, and the complaint topics of a new chat. */
@RunWith(RobolectricTestRunner.class)
public class MainLayananPelangganTest {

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

    @Test
    public void pendingComplaintsAndTheTopicsOfANewChat() throws Exception {
        MainLayananPelanggan page = open(MainLayananPelanggan.class, null);
        TextView pending = page.findViewById(R.id.pendingCount);
        // The count loads in the background; "1" is AG0001's one pending complaint.
        TestApp.waitFor(() -> "1".contentEquals(pending.getText()) ? true : null);

        assertEquals("1", pending.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pendingBadge).getVisibility());
        assertEquals("Mulai Percakapan", ((TextView) page.findViewById(R.id.chatButtonText)).getText().toString());
        assertFalse(page.findViewById(R.id.errorTitle).isShown());
        // By now two chats are stored in the local chat database.
        assertEquals(2, new ChatDatabase(page).countAllChats());

        page.findViewById(R.id.pendingChat).performClick();
        Intent open = TestApp.started(page, PendingChat.class);
        // The "MyClass" extra carries the pending complaint, which includes "S-100".
        assertTrue(open.getStringExtra("MyClass").contains("S-100"));

        page.findViewById(R.id.liveChat).performClick();
        Intent chat = TestApp.started(page, MainKategoriChatKomplain.class);
        MainKategoriChatKomplain topics = open(MainKategoriChatKomplain.class, chat);
        ViewPager pager = topics.findViewById(R.id.viewpager);
        // The topic list lives inside the pager's page, so it can only be found once the pager has
        // an adapter.
        RecyclerView list = TestApp.waitFor(() -> pager.getAdapter() == null ? null : pager.findViewById(R.id.recyclerView));
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? true : null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Two complaints in the first topic, and three topic pages in the pager.
        assertEquals(3, pager.getAdapter().getCount());

        // a complaint of the first topic opens the chat about it, with a customer-service account on duty
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measured and laid out by hand at 1080×1920, so that the list binds its rows;
        // findViewHolderForAdapterPosition only finds rows that are laid out.
        list.layout(0, 0, 1080, 1920);
        TextView complaint = TestApp.waitFor(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            // The first child of a row's childContainer is the complaint text.
            return row == null ? null : (TextView) ((ViewGroup) row.itemView.findViewById(R.id.childContainer)).getChildAt(0);
        });
        assertEquals("Pulsa belum masuk ke nomor tujuan", complaint.getText().toString());
        complaint.performClick();
        Intent about = TestApp.started(topics, AksiChatKomplain.class);
        assertEquals("Transaksi belum masuk", about.getStringExtra("topik"));
        assertEquals("transaksi", about.getStringExtra("kategori"));
        AksiChatKomplain room = open(AksiChatKomplain.class, about);
        EditText input = room.findViewById(R.id.messageInputId);
        // The input is enabled once a customer-service account is on duty for the chat.
        TestApp.waitFor(() -> input.isEnabled() ? true : null);
        assertTrue(input.isEnabled());
        assertEquals(View.GONE, room.findViewById(R.id.offlinePanelId).getVisibility());
    }

    @Test
    public void theDeskThatAnsweredALiveChatIsTheOneTheAgentWritesTo() throws Exception {
        // Replaces AG0001's session with AG0050's before the page opens.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("AG0050", "123456");
        open(MainLayananPelanggan.class, null);
        assertEquals("cs_transaksi", TestApp.waitFor(() -> {
            String cs = new UserSessionHelper(RuntimeEnvironment.getApplication()).getCsTransaksi();
            // "-" means nothing has been stored yet, so returning null keeps the wait going.
            return cs.equals("-") ? null : cs;
        }));
    }

    @Test
    public void aChatThatCannotReachTheServerSaysSo() throws Exception {
        // Stopped before the chat opens, so the chat cannot reach the server.
        backend.stop();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AksiChatKomplain.class);
        i.putExtra("live_chat", true);
        i.putExtra("kategori", "transaksi");
        AksiChatKomplain room = open(AksiChatKomplain.class, i);
        Intent cannot = TestApp.started(room, ActivityCannotConnect.class);
        // The chat hands over to ActivityCannotConnect and finishes itself.
        assertTrue(room.isFinishing());

        ActivityCannotConnect screen = open(ActivityCannotConnect.class, cannot);
        assertEquals("Tidak ada koneksi internet, periksa jaringan Anda",
                ((TextView) screen.findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndThePendingTapSaysSo() throws Exception {
        // An agent code whose data the page cannot load, which leads to the error layout below.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("AG9999", "123456");
        MainLayananPelanggan page = open(MainLayananPelanggan.class, null);
        View error = page.findViewById(R.id.errorLayout);
        TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE ? true : null);

        assertEquals(View.VISIBLE, error.getVisibility());
        page.findViewById(R.id.pendingChat).performClick();
        // With the load failed, tapping the pending entry shows an InfoDialog in place of opening
        // the list.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        assertEquals("Gagal mengambil data",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.P5)).getText().toString());
    }
}
