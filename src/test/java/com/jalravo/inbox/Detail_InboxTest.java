/*
 * Checks that a push delivered through the messaging service is stored as an inbox row, and that
 * Detail_Inbox, opened with a row id, shows that row's reply text in its isi view, or an empty
 * text for an id with no row.
 */
package com.jalravo.inbox;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.zplugin_firebase.MyFirebaseMessagingService;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older inbox's detail page (nothing in the tree starts it: it is opened with the inbox row's id). */
@RunWith(RobolectricTestRunner.class)
public class Detail_InboxTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String shown(String id) {
        // The page takes its row from the id extra; every opening must also carry the title "Inbox
        // Detail".
        Detail_Inbox page = Robolectric.buildActivity(Detail_Inbox.class, new Intent(app, Detail_Inbox.class).putExtra("id", id)).setup().get();
        assertEquals("Inbox Detail", page.getTitle().toString());
        return ((TextView) page.findViewById(R.id.isi)).getText().toString();
    }

    @Test
    public void showsTheStoredReplyOfItsRowAndNothingForAnUnknownRow() throws Exception {
        TestApp.loggedIn("AG0001");
        // A push from center with no msgid; its body is the reply text the page should show.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("jalravo@fcm.googleapis.com").setData(Map.of("sender", "center",
                        "header", "Transaksi", "subHeader", "Transaksi", "body", "Trx S10.081299998888 SUKSES SN: 777")).build());

        // The push stored the only row, which the page finds under id 1.
        assertEquals("Trx S10.081299998888 SUKSES SN: 777", shown("1"));
        // Id 2 has no row, and the page shows empty text instead of failing.
        assertEquals("", shown("2"));
    }
}
