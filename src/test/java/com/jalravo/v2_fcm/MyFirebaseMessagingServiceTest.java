/*
 * Feeds the older Firebase messaging services with the same objects that Firebase delivers.
 * Messages are built as Bundles carrying a notification part and handed straight to
 * onMessageReceived on a new service instance. The resulting notifications are read back from
 * Robolectric's NotificationManager shadow. The tests check that a second message replaces the
 * first and that the notification opens the message screen with the text. They also check that an
 * empty body or a data-only message shows nothing, and that a new token reaches the backend for
 * the logged-in agent.
 */
package com.jalravo.v2_fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalravo.MessageReceivedActivity;
import com.jalravo.TestApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;
import stub.backend.Push;

/** The older generation's Firebase services, handed what Firebase hands them. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A message as Firebase delivers it: its notification part (gcm.n.*) beside the data. */
    private void receive(String title, String body) {
        // Keys prefixed gcm.n. are read by RemoteMessage as its notification part; sender sits
        // beside them as an ordinary data entry.
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", body);
        message.putString("sender", "center");
        // Each message gets a newly created service, so nothing carries over between calls except
        // the notifications already posted.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNotificationIsShownAndOpensTheMessageScreen() throws Exception {
        TestApp.startBackend();
        receive("Transaksi", "Trx S10.081299998888 SUKSES SN: 777");
        receive("Transaksi", "Trx S5.081299998888 SUKSES SN: 778");

        assertEquals(1, notifications().size()); // each replaces the one before
        Notification n = notifications().get(0);
        // The shown text is the second message's body, confirming which message replaced which.
        assertEquals("Trx S5.081299998888 SUKSES SN: 778", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent inside the PendingIntent tells where tapping the notification leads.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageReceivedActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Trx S5.081299998888 SUKSES SN: 778", open.getStringExtra("pesan"));
    }

    @Test
    public void aNotificationWithoutTextOrADataMessageShowsNothing() throws Exception {
        TestApp.startBackend();
        receive("Transaksi", "");
        // A message built with only data and no notification part.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("jalravo@fcm.googleapis.com").addData("sender", "center").build());

        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServer() throws Exception {
        // Logged in, so the service knows which agent the token belongs to.
        BackendServer backend = TestApp.loggedIn("AG0001");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("fcm-token-1");

        // Registration happens asynchronously, so the check waits until the backend holds the
        // token for AG0001.
        assertEquals("fcm-token-1", TestApp.waitFor(() -> Push.of(backend).token("AG0001")));
    }
}
