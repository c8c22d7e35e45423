/*
 * Checks that an inbox screen that is already open picks up replies delivered as Firebase data
 * messages from the center sender, and that each row opens the screen for its kind. push() hands a
 * message straight to the messaging service and idles the main looper so the update reaches the
 * open inbox. openRow() finds a row by its text and returns the activity the click started. The
 * inbox is opened through HomeFragmentTest's helper, and its closeScreens() runs in teardown.
 */
package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.home.HomeFragmentTest;
import com.google.firebase.messaging.RemoteMessage;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.koneksi.popUpCekHarga;
import com.jalravo.menu_akun.inbox.akunDetailInbox;
import com.jalravo.zplugin_firebase.MyFirebaseMessagingService;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inbox lists the server's replies that came as "center" pushes, and opens each as its kind. */
@RunWith(RobolectricTestRunner.class)
public class akunInboxTest {

    /**
     * Application that the test's intents are built against.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestApp.loggedIn("AG0001");
        app = RuntimeEnvironment.getApplication();
    }

    private void push(String body) {
        // A new service instance for each push; only onMessageReceived is called, with header and
        // subHeader both set to Transaksi.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("jalravo@fcm.googleapis.com")
                .setData(Map.of("sender", "center", "header", "Transaksi", "subHeader", "Transaksi", "body", body)).build());
        // Idling the main looper delivers what the service posted, so the list has already changed
        // when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent openRow(akunInbox inbox, String text) {
        ListView list = inbox.findViewById(R.id.inboxList);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built from the adapter rather than taken from laid-out children, so rows
            // that are not on screen are searched too.
            View row = list.getAdapter().getView(i, null, list);
            if (((android.widget.TextView) row.findViewById(R.id.messageText)).getText().toString().contains(text)) {
                // The row's position serves as both position and id; the started intent is taken
                // as the next activity the inbox started.
                list.performItemClick(row, i, i);
                return shadowOf(inbox).getNextStartedActivity();
            }
        }
        // Fails the test when no row contains the text.
        throw new AssertionError("no row " + text);
    }

    @After
    public void tearDown() throws InterruptedException {
        HomeFragmentTest.closeScreens(); // its receiver leaves the process-wide LocalBroadcastManager
    }

    @Test
    public void anOpenInboxListsNewRepliesAndOpensEachAsItsKind() {
        akunInbox inbox = HomeFragmentTest.open(akunInbox.class, new Intent(app, akunInbox.class));
        // Before any push, the empty layout is visible.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.emptyLayout).getVisibility());

        push("Trx Pulsa 10rb ke 08123 SUKSES. SN: 12345. Sal: 90.000, ref 7");
        push("TESTCEK PLN 5300001 a.n. BUDI Rp 150.000");

        assertEquals(2, ((ListView) inbox.findViewById(R.id.inboxList)).getCount());
        // A transaction reply opens akunDetailInbox, whose date and body come from the intent's
        // extras.
        Intent detail = openRow(inbox, "SN: 12345");
        assertEquals(akunDetailInbox.class.getName(), detail.getComponent().getClassName());
        akunDetailInbox opened = Robolectric.buildActivity(akunDetailInbox.class, detail).setup().get();
        assertEquals(detail.getStringExtra("tanggal"), ((TextView) opened.findViewById(R.id.tanggalInbox)).getText().toString());
        assertTrue(((TextView) opened.findViewById(R.id.isi)).getText().toString().contains("SN: 12345"));
        // The price-check reply opens popUpCekHarga instead, with its whole text in the hasil
        // extra.
        Intent price = openRow(inbox, "TESTCEK");
        assertEquals(popUpCekHarga.class.getName(), price.getComponent().getClassName());
        assertEquals("TESTCEK PLN 5300001 a.n. BUDI Rp 150.000", price.getStringExtra("hasil"));

        // the search keeps the replies whose text holds what is typed
        inbox.searchView.setQuery("sn: 12345", false);
        // The lowercase query still matches SN: 12345, so the filter ignores case.
        assertEquals(1, ((ListView) inbox.findViewById(R.id.inboxList)).getCount());
        // a row of the filtered list opens its own reply
        assertEquals(akunDetailInbox.class.getName(), openRow(inbox, "SN: 12345").getComponent().getClassName());
    }
}
