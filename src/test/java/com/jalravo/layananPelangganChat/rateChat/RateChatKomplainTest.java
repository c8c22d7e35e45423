/*
 * Drives, under Robolectric, a complaint chat that the backend reports as closed by customer
 * service. openClosedChat goes from the customer-service page through the topics screen into the
 * chat room, and returns once the room shows the ended status. One test taps the closing message,
 * follows the rating link to RateChatKomplain, submits a rating and reopens the link to find it
 * kept. The other presses back, confirms ending the session, and checks that the local chat store
 * is empty and that the page offers a new conversation. tap is public and sends a real down/up
 * touch pair to a list row.
 */
package com.jalravo.layananPelangganChat.rateChat;

import static app.home.HomeFragmentTest.closeScreens;
import static app.home.HomeFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.ChatDatabase;
import app.dialog.MessageDialog3;
import chat.ChatFinishDialog;
import com.google.android.material.chip.ChipGroup;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.layananPelangganChat.MainLayananPelanggan;
import com.jalravo.layananPelangganChat.liveChat.AksiChatKomplain;
import com.jalravo.layananPelangganChat.liveChat.MainKategoriChatKomplain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** A complaint chat the customer service closed: the agent rates it (the stand-in keeps the rating), or ends it. */
@RunWith(RobolectricTestRunner.class)
public class RateChatKomplainTest {

    /**
     * Logged in as AG0050 for each test and stopped after it.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.loggedIn("AG0050");
    }

    @After
    public void tearDown() throws Exception {
        closeScreens();
        TestApp.stop(backend);
    }

    /** A tap on the row at the given position of a list, as the finger gives it. */
    public static void tap(RecyclerView list, int position) {
        // The list is laid out at a fixed 1080x1920 first, because findViewByPosition only returns
        // views the layout manager has placed. Without this, row below would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the row's centre in list coordinates. For example, a row with top 200
        // and height 100 gives y = 250.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up go through dispatchTouchEvent at the same point, 50 ms apart, so the list
        // receives a genuine tap gesture. performClick on the row would send no touch event at
        // all.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The agent's live chat, which the customer service closed: from the customer-service page, as the agent goes on with it. */
    private static AksiChatKomplain openClosedChat() throws InterruptedException {
        MainLayananPelanggan page = open(MainLayananPelanggan.class, null);
        TextView chatButton = page.findViewById(R.id.chatButtonText);
        // Waits until the button reads "Lanjutkan Percakapan" before tapping, so the tap acts on
        // the page state that label reflects.
        TestApp.waitFor(() -> "Lanjutkan Percakapan".contentEquals(chatButton.getText()) ? true : null);
        page.findViewById(R.id.liveChat).performClick();
        // Each hop opens the next screen with the exact intent the previous screen started, so any
        // extras set along the way reach AksiChatKomplain.
        MainKategoriChatKomplain topics = open(MainKategoriChatKomplain.class, TestApp.started(page, MainKategoriChatKomplain.class));
        AksiChatKomplain room = open(AksiChatKomplain.class, TestApp.started(topics, AksiChatKomplain.class));
        TextView status = room.findViewById(R.id.statusTextId);
        // Returns only once the room's status reads "Sesi chat berakhir", that is, after the
        // closed session has been loaded into the room.
        TestApp.waitFor(() -> "Sesi chat berakhir".contentEquals(status.getText()) ? true : null);
        return room;
    }

    @Test
    public void aClosedChatIsRatedAndTheRatingKept() throws Exception {
        AksiChatKomplain room = openClosedChat();
        // Three chat items are loaded. Index 2, the last one, is the closing message tapped next.
        assertEquals(3, room.chatItems.size());

        // the closing message offers the rating, through the app's link to the rating screen
        tap(room.findViewById(R.id.chatListId), 2);
        // Tapping that message shows an alert dialog, and its rate button starts the rating link.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rateButtonId).performClick();
        Intent link = shadowOf(room).getNextStartedActivity();
        // The link carries the session id and the customer-service category. The same intent is
        // reused further down to reopen the rating screen.
        assertEquals("com.jalravo://ratecs?id=S-200&cs=cs_transaksi", link.getDataString());
        assertEquals(RateChatKomplain.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        RateChatKomplain rate = open(RateChatKomplain.class, link);
        ChipGroup aspects = rate.findViewById(R.id.aspect_group);
        // The rating screen is ready to use only once its four aspect chips have been added.
        TestApp.waitFor(() -> aspects.getChildCount() == 4 ? true : null);
        assertEquals("Bagaimana pelayanan Rina pada chat Transaksi belum masuk?",
                ((TextView) rate.findViewById(R.id.description_text)).getText().toString());

        // Submitting with no aspect chosen is refused with a toast and leaves the screen open.
        // Only a rating plus one aspect lets the second submit finish it.
        rate.findViewById(R.id.submit_button).performClick();
        assertEquals("Pilih aspek", ShadowToast.getTextOfLatestToast());
        rate.findViewById(R.id.rating_3).performClick();
        // Chip index 1 is the aspect that comes back later in the already-rated message.
        aspects.getChildAt(1).performClick();
        rate.findViewById(R.id.submit_button).performClick();
        assertTrue(rate.isFinishing());

        // the link opened again shows the rating the stand-in kept
        RateChatKomplain again = open(RateChatKomplain.class, link);
        // Reopened with the same link, the screen shows a MessageDialog3 with the stored score and
        // aspect, and checks the matching rating button.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog3 ? true : null);
        assertEquals("Chat ini sudah Anda nilai 3 (Keramahan)",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.body_text)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rating_3)).isChecked());
    }

    @Test
    public void backOnAClosedChatEndsItsSession() throws Exception {
        AksiChatKomplain room = openClosedChat();
        // Back on a closed chat does not leave at once; it asks through ChatFinishDialog first.
        room.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChatFinishDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        TestApp.waitFor(() -> room.isFinishing() ? true : null);
        // After confirming, the room finishes and the local ChatDatabase holds no chats at all.
        assertEquals(0, new ChatDatabase(room).countAllChats());

        // the stand-in ended it: the customer-service page offers a new conversation
        MainLayananPelanggan page = open(MainLayananPelanggan.class, null);
        TextView chatButton = page.findViewById(R.id.chatButtonText);
        // The label is read only once it is non-empty, since waitFor shows it is filled later.
        // "Mulai Percakapan" instead of the earlier "Lanjutkan Percakapan" shows the session is no
        // longer open.
        assertEquals("Mulai Percakapan", TestApp.waitFor(() -> chatButton.getText().length() > 0 ? chatButton.getText().toString() : null));
    }
}
