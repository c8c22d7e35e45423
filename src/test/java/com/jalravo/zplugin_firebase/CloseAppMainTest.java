/*
 * Follows an update request from a push message to the closing screen. A center data message makes
 * the messaging service start ServiceDialog, which the test runs by hand to get the myDialog
 * popup. After five seconds of main-looper time, that popup starts CloseAppMain and finishes
 * itself. CloseAppMain shows a WarningDialog carrying the message body, and its dismiss button
 * finishes the screen. A second test opens CloseAppMain without that path and sees no dialog.
 */
package com.jalravo.zplugin_firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.dialog.WarningDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.koneksi.ServiceDialog;
import com.jalravo.koneksi.myDialog;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A server reply asking for an update closes the app behind a warning. */
@RunWith(RobolectricTestRunner.class)
public class CloseAppMainTest {

    @Test
    public void anUpdateReplyReplacesTheAppWithTheWarning() throws Exception {
        // The returned backend is not kept, so this test never stops it.
        TestApp.loggedIn("AG0001");
        Application app = RuntimeEnvironment.getApplication();
        String text = "Versi aplikasi Anda sudah tidak berlaku, silakan update";
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("jalravo@fcm.googleapis.com")
                        .setData(Map.of("sender", "center", "header", "Info", "subHeader", "Info", "body", text)).build());

        Intent service;
        // Other services may have been started first, so the queue is drained until the
        // ServiceDialog intent comes up.
        do service = shadowOf(app).getNextStartedService();
        while (service.getComponent() == null || !ServiceDialog.class.getName().equals(service.getComponent().getClassName()));
        // handleIntent runs the intent service's work synchronously with the captured intent,
        // which is what starts the popup activity.
        Robolectric.buildIntentService(ServiceDialog.class, service).create().handleIntent();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(myDialog.class.getName(), popup.getComponent().getClassName());

        myDialog dialog = Robolectric.buildActivity(myDialog.class, popup).setup().get();
        // Advancing the main looper five seconds runs the popup's delayed step that opens
        // CloseAppMain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent close = shadowOf(dialog).getNextStartedActivity();
        assertEquals(CloseAppMain.class.getName(), close.getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        CloseAppMain screen = Robolectric.buildActivity(CloseAppMain.class, close).setup().get();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof WarningDialog);
        // The warning shows the pushed body text unchanged.
        assertEquals(text, ((TextView) warning.findViewById(R.id.text_note)).getText().toString());
        warning.findViewById(R.id.button_dismiss).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutTheReplyTheScreenShowsNoWarning() {
        // Built with a default intent that carries no update text.
        Robolectric.buildActivity(CloseAppMain.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
