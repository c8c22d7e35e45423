/*
 * Tests the complaint chat end to end over XMPP against the backend's chat server. setUp logs
 * AG0001 in, points the app's XMPP at the backend and starts the chat server with data from the
 * "stubs" directory. connect() then starts NotifyService in the foreground and waits for
 * ChatConnection to authenticate; one test opens the chat before connecting, to check that a
 * queued message goes out later. bodies() decodes each listed chat item into its message text, and
 * waitForMessage polls for a message that starts with a prefix. tearDown closes screens, then the
 * stopped screens in behind, then the connection, the chat server and the backend, in that order.
 */
package com.jalravo.layananPelangganChat.liveChat;

import static app.home.HomeFragmentTest.closeScreens;
import static app.home.HomeFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jalravo.layananPelangganChat.rateChat.RateChatKomplainTest.tap;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.chat2.ChatConnection;
import com.google.gson.Gson;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.dialog.Act_open_image;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.layananPelangganChat.MainLayananPelanggan;
import com.jalravo.layananPelangganChat.pendingChat.PendingChat;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.ChatMessage;
import com.jalravo.utils.ProductItem2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import javax.imageio.ImageIO;

import stub.backend.BackendServer;
import stub.backend.Money;

/** The complaint chat over XMPP: the agent's messages reach the customer service on duty, which answers and closes it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AksiChatKomplainTest {

    private BackendServer backend;
    /**
     * Set by connect(), and disconnected through TestApp in tearDown.
     */
    private ServiceController<NotifyService> service;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        TestApp.xmpp(backend);
        // The chat server reads its data from the "stubs" directory.
        backend.chat.xmpp(Paths.get("stubs"));
    }

    /** The app's connection in the background, as it runs once the agent has logged in. */
    private void connect() throws InterruptedException {
        // Started with the foreground-start action and start id 1.
        service = Robolectric.buildService(NotifyService.class, new Intent(app, NotifyService.class).setAction(AppConstants.STARTFOREGROUND_ACTION))
                .create().startCommand(0, 1);
        // An empty loop body: up to three waits for ChatConnection's connection to be
        // authenticated.
        for (int n = 0; n < 3 && TestApp.waitFor(() -> ChatConnection.connection.isAuthenticated() ? true : null) == null; n++) {
        }
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
        closeBehind();
        TestApp.disconnect(service);
        backend.chat.stop();
        TestApp.stop(backend);
    }

    /** The bodies of the messages the chat screen lists, oldest first. */
    private static List<String> bodies(AksiChatKomplain room) {
        List<String> out = new ArrayList<>();
        // Each item is a ProductItem2 whose getIsi holds a ChatMessage as JSON; only the body is
        // kept, in list order.
        for (Object item : room.chatItems) out.add(new Gson().fromJson(((ProductItem2) item).getIsi(), ChatMessage.class).getBody());
        return out;
    }

    private static String waitForMessage(AksiChatKomplain room, String start) throws InterruptedException {
        String found = null;
        // Up to three waits. The whole body that matches is returned, so callers can use it, for
        // example as an image link.
        for (int n = 0; n < 3 && found == null; n++) found = TestApp.waitFor(() -> {
            for (String b : bodies(room)) if (b.startsWith(start)) return b;
            return null;
        });
        return found;
    }

    @Test
    public void aComplaintIsAnsweredFromTheAgentsTransactionAndClosed() throws Exception {
        connect();
        BackendServer.Trx bought = new BackendServer.Trx();
        bought.id = "T7001";
        bought.kodeAgen = "AG0001";
        bought.produk = "CK10";
        bought.tujuan = "081299998888";
        bought.status = "Sukses";
        bought.sn = "5512340000";
        bought.tanggal = "2026-12-17 09:00:00";
        bought.keterangan = "Pulsa 10.000";
        // Added before the chat opens, so the customer service can answer from it; its fields
        // appear in the answer asserted below.
        backend.transactions.add(bought);

        MainKategoriChatKomplain topics = open(MainKategoriChatKomplain.class, null);
        ViewPager pager = topics.findViewById(R.id.viewpager);
        RecyclerView list = TestApp.waitFor(() -> pager.getAdapter() == null ? null : pager.findViewById(R.id.recyclerView));
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? true : null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Laid out by hand at 1080×1920, so that the first topic row gets a view holder.
        list.layout(0, 0, 1080, 1920);
        TextView complaint = TestApp.waitFor(() -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row == null ? null : (TextView) ((ViewGroup) row.itemView.findViewById(R.id.childContainer)).getChildAt(0);
        });
        complaint.performClick();
        AksiChatKomplain room = open(AksiChatKomplain.class, TestApp.started(topics, AksiChatKomplain.class));

        // the complaint goes to the customer service on duty, which asks for the number, then answers from the transaction
        assertNotNull(waitForMessage(room, "Mohon kirimkan nomor tujuan"));
        // The chat opens with the topic and the complaint joined by "-".
        assertEquals("Transaksi belum masuk-Pulsa belum masuk ke nomor tujuan", bodies(room).get(0));
        room.messageInput.setText("081299998888");
        // sendLayoutId sends what is in messageInput.
        room.findViewById(R.id.sendLayoutId).performClick();
        assertNotNull(waitForMessage(room, "Terima kasih telah menghubungi kami"));
        assertTrue(bodies(room).contains("Transaksi Pulsa 10.000 ke 081299998888 tanggal 2026-12-17 09:00:00 berstatus Sukses, SN 5512340000."));
        assertTrue(((TextView) room.findViewById(R.id.statusTextId)).getText().toString().startsWith("Sesi chat "));
        // A closed session shows a "Sesi chat " status and disables the input.
        assertFalse(room.messageInput.isEnabled());

        // with no customer service online, going live again keeps the chat open
        room.csList.clear();
        room.findViewById(R.id.liveButtonId).performClick();
        assertTrue(room.messageInput.isEnabled());
    }

    /** Screens the agent went on from: stopped behind the chat, as Android stops them, destroyed at the end. */
    private final List<ActivityController<?>> behind = new ArrayList<>();

    /** From the customer-service page to the pending complaint, opened with the messages the stand-in keeps of it. */
    private AksiChatKomplain openPending() throws InterruptedException {
        // Each controller is kept in behind, so closeBehind can close it after the test.
        ActivityController<MainLayananPelanggan> pageScreen = Robolectric.buildActivity(MainLayananPelanggan.class).setup();
        behind.add(pageScreen);
        MainLayananPelanggan page = pageScreen.get();
        TextView count = page.findViewById(R.id.pendingCount);
        // Waits until the page has loaded its one pending complaint before tapping it.
        TestApp.waitFor(() -> "1".contentEquals(count.getText()) ? true : null);
        page.findViewById(R.id.pendingChat).performClick();
        ActivityController<PendingChat> pendingScreen = Robolectric.buildActivity(PendingChat.class, TestApp.started(page, PendingChat.class)).setup();
        behind.add(pendingScreen);
        // The page is paused and stopped once the next screen opens, as a screen behind another
        // would be.
        pageScreen.pause().stop();
        PendingChat pending = pendingScreen.get();
        RecyclerView rows = pending.findViewById(R.id.recycler_view);
        View row = TestApp.waitFor(() -> {
            // Measured and laid out again on every poll, because the rows arrive in the
            // background.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
            return first == null ? null : first.itemView;
        });
        assertEquals("Transaksi belum masuk", ((TextView) row.findViewById(R.id.tvPendingTopik)).getText().toString());
        row.performClick();
        AksiChatKomplain room = open(AksiChatKomplain.class, TestApp.started(pending, AksiChatKomplain.class));
        pendingScreen.pause().stop();
        return room;
    }

    private void closeBehind() {
        for (ActivityController<?> c : behind) c.close();
        behind.clear();
    }

    @Test
    public void aPendingComplaintReopensWithItsHistoryAndGoesOn() throws Exception {
        connect();
        AksiChatKomplain room = openPending();
        // The reopened chat lists the complaint's two earlier messages, oldest first.
        assertEquals(List.of("Pulsa 10rb ke 081298765432 belum masuk", "Baik, kami cek ke operator"), bodies(room));
        TestApp.waitFor(() -> room.messageInput.isEnabled() ? true : null);

        // the customer service looks up the number the complaint named: no such transaction of the agent
        room.messageInput.setText("Sudah dua hari");
        room.findViewById(R.id.sendLayoutId).performClick();
        assertNotNull(waitForMessage(room, "Transaksi ke 081298765432 tidak ditemukan di akun AG0001"));

        closeScreens();
        closeBehind();
        // Reopened from the start, the complaint now holds 4 items: the 2 earlier messages, the
        // agent's message and the answer.
        assertEquals(4, openPending().chatItems.size());
    }

    /** A new live complaint on a topic, as the topic list opens it. */
    private Intent complaint(String kategori, String topik) {
        // Builds the intent for a new live complaint, without going through the topic screens.
        return new Intent(app, AksiChatKomplain.class).putExtra("live_chat", true).putExtra("kategori", kategori).putExtra("topik", topik);
    }

    @Test
    public void aPictureIsUploadedSentAsItsLinkAndOpened() throws Exception {
        connect();
        AksiChatKomplain room = open(AksiChatKomplain.class, complaint("transaksi", "Transaksi belum masuk"));
        TestApp.waitFor(() -> room.messageInput.isEnabled() ? true : null);
        File photo = new File(app.getCacheDir(), "bukti.jpg");
        // A 120×160 JPEG, written to the cache directory so a file URI can point at it.
        ImageIO.write(new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Granted up front, so attaching goes straight to the picker without asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        // picked from the gallery, previewed, sent
        room.findViewById(R.id.attachButtonId).performClick();
        // The picker is only recorded; receiveResult below returns the photo as if it had been
        // chosen.
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The preview dialog's send button uploads the picture.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sendImageButtonId).performClick();
        String link = waitForMessage(room, "http://127.0.0.1/id/images/");
        assertNotNull(link);
        // The backend keeps each uploaded image under its link, so the message's link shows that
        // the upload happened.
        assertTrue(backend.money.images.containsKey(link));
        assertNotNull(waitForMessage(room, "Gambar sudah kami terima"));

        // The tap position is the link's index in bodies(), which is the order the list shows.
        tap(room.findViewById(R.id.chatListId), bodies(room).indexOf(link));
        Intent picture = TestApp.started(room, Act_open_image.class);
        // The image screen gets the link in the "imagebitmap" extra.
        assertEquals(link, picture.getStringExtra("imagebitmap"));
        assertFalse(open(Act_open_image.class, picture).isFinishing());
    }

    @Test
    public void aDepositComplaintIsAnsweredFromTheAgentsTicketAndClosed() throws Exception {
        connect();
        Money.Ticket ticket = new Money.Ticket();
        ticket.kodeAgen = "AG0001";
        ticket.kategori = "tiket";
        ticket.nominal = 100000;
        // The total differs from the nominal, and the answer quotes the total, 100123, written as
        // Rp 100.123.
        ticket.total = 100123;
        backend.money.tickets.add(ticket);
        AksiChatKomplain room = open(AksiChatKomplain.class, complaint("deposit", "Deposit belum masuk"));
        TestApp.waitFor(() -> room.messageInput.isEnabled() ? true : null);
        room.messageInput.setText("Transfer 100123 belum masuk");
        room.findViewById(R.id.sendLayoutId).performClick();
        assertNotNull(waitForMessage(room, "Terima kasih telah menghubungi kami"));
        assertTrue(bodies(room).contains("Deposit Rp 100.123 lewat tiket berstatus menunggu pembayaran."));
        assertFalse(room.messageInput.isEnabled());
    }

    @Test
    public void aMessageWrittenWhileTheConnectionIsDownGoesOutOnceItIsUp() throws Exception {
        // Opened before connect(), so the message below is written while there is no connection.
        AksiChatKomplain room = open(AksiChatKomplain.class, complaint("transaksi", "Transaksi belum masuk"));
        TestApp.waitFor(() -> room.messageInput.isEnabled() ? true : null);
        room.messageInput.setText("081277776666");
        room.findViewById(R.id.sendLayoutId).performClick();
        // The message waits in the waiting layout and is not listed until it has gone out.
        assertEquals(View.VISIBLE, room.findViewById(R.id.waitingLayoutId).getVisibility());
        assertTrue(bodies(room).isEmpty());

        connect();
        assertNotNull(waitForMessage(room, "Transaksi ke 081277776666 tidak ditemukan"));
        // Once connected, the queued number is the first message listed.
        assertEquals("081277776666", bodies(room).get(0));
    }

    @Test
    public void aLinkInAMessageOpensAsItWasWritten() throws Exception {
        connect();
        AksiChatKomplain room = open(AksiChatKomplain.class, complaint("transaksi", "Transaksi belum masuk"));
        TestApp.waitFor(() -> room.messageInput.isEnabled() ? true : null);
        // A link whose scheme starts with a capital letter.
        room.messageInput.setText("Https://bit.ly/Bukti-TRX7");
        room.findViewById(R.id.sendLayoutId).performClick();
        String link = waitForMessage(room, "Https://");

        tap(room.findViewById(R.id.chatListId), bodies(room).indexOf(link));
        Intent view = TestApp.waitFor(() -> shadowOf(room).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent has the scheme in lower case; the rest of the link keeps its case.
        assertEquals("https://bit.ly/Bukti-TRX7", view.getDataString());
    }
}
