/*
 * Tests where the launcher sends the user when no lock key is set. nextScreen builds kunciAppNew
 * and waits for the first screen it starts, and the only thing the tests change is whether a login
 * session exists. Each test gets its own backend from stubs/backend/data.json, with its URL in
 * ApiClient2's base-URL property, cleared afterwards.
 */
package com.jalravo.kunciApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.network.ApiClient2;
import com.jalravo.MainActivity;
import com.jalravo.pendaftaran.mainPendaftaranLogin;
import com.jalravo.utils.SessionManager;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** The launcher: with no lock key set, it opens login when there is no session and the main screen when there is. */
@RunWith(RobolectricTestRunner.class)
public class kunciAppNewTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(Paths.get("stubs/backend/data.json"));
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, backend.start(0));
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(ApiClient2.BASE_URL_PROPERTY);
    }

    private Intent nextScreen() throws InterruptedException {
        kunciAppNew activity = Robolectric.buildActivity(kunciAppNew.class).setup().get();
        // Up to 100 rounds, each idling the main looper for 500 ms of looper time and sleeping 50
        // ms of real time; it returns null if no screen starts.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void withoutASessionTheLoginOpens() throws Exception {
        Intent next = nextScreen();
        assertNotNull(next);
        assertEquals(mainPendaftaranLogin.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLoggedInAgentGoesToTheMainScreen() throws Exception {
        // The stored session is the only difference from the login test.
        new SessionManager(context).createLoginSession("AG0001", "123456");

        Intent next = nextScreen();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
