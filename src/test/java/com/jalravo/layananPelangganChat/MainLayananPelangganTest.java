package com.jalravo.layananPelangganChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.database.ChatDatabase;
import app.dialog.InfoDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.layananPelangganChat.liveChat.MainKategoriChatKomplain;
import com.jalravo.layananPelangganChat.pendingChat.PendingChat;
import com.jalravo.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    public void tearDown() {
        TestApp.stop(backend);
    }

    @Test
    public void pendingComplaintsAndTheTopicsOfANewChat() throws Exception {
        MainLayananPelanggan page = Robolectric.buildActivity(MainLayananPelanggan.class).setup().get();
        TextView pending = page.findViewById(R.id.pendingCount);
        TestApp.waitFor(() -> "1".contentEquals(pending.getText()) ? true : null);

        assertEquals("1", pending.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pendingBadge).getVisibility());
        assertEquals("Mulai Percakapan", ((TextView) page.findViewById(R.id.chatButtonText)).getText().toString());
        assertEquals(2, new ChatDatabase(page).countAllChats());

        page.findViewById(R.id.pendingChat).performClick();
        Intent open = TestApp.started(page, PendingChat.class);
        assertTrue(open.getStringExtra("MyClass").contains("S-100"));

        page.findViewById(R.id.liveChat).performClick();
        Intent chat = TestApp.started(page, MainKategoriChatKomplain.class);
        MainKategoriChatKomplain topics = Robolectric.buildActivity(MainKategoriChatKomplain.class, chat).setup().get();
        ViewPager pager = topics.findViewById(R.id.viewpager);
        RecyclerView list = TestApp.waitFor(() -> pager.getAdapter() == null ? null : pager.findViewById(R.id.recyclerView));
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? true : null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndThePendingTapSaysSo() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("AG9999", "123456");
        MainLayananPelanggan page = Robolectric.buildActivity(MainLayananPelanggan.class).setup().get();
        View error = page.findViewById(R.id.errorLayout);
        TestApp.waitFor(() -> error.getVisibility() == View.VISIBLE ? true : null);

        assertEquals(View.VISIBLE, error.getVisibility());
        page.findViewById(R.id.pendingChat).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        assertEquals("Gagal mengambil data",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.P5)).getText().toString());
    }
}
