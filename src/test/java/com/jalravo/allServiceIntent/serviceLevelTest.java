/*
 * Tests serviceLevel, an IntentService. Each test runs it once against BackendServer and then
 * checks what it leaves behind: the reply cached in the file "cekappnew" and, for a logged-in
 * agent, the level in UserSessionHelper. The backend is started directly here rather than through
 * TestApp, so no Firebase provider is set up.
 */
package com.jalravo.allServiceIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.network.ApiClient2;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** The start-up level check: ApiClient2's envelope reaches the backend stand-in and the reply fills the session. */
@RunWith(RobolectricTestRunner.class)
public class serviceLevelTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets start pick a free port; it returns the base URL that ApiClient2 reads from
        // the property.
        backend = new BackendServer(Paths.get("stubs/backend/data.json"));
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, backend.start(0));
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Clearing the property keeps later tests from using the URL of a server that has stopped.
        System.clearProperty(ApiClient2.BASE_URL_PROPERTY);
    }

    private void runService() throws InterruptedException {
        Robolectric.buildIntentService(serviceLevel.class, new Intent()).create().handleIntent();
        // the request runs on an AsyncTask: wait for its reply to reach the main thread
        for (int i = 0; i < 100 && CacheFiles.readFile(context, "cekappnew") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs any work still queued on the main looper before the assertions read
        // the session.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoggedInAgentGetsItsLevelIntoTheSession() throws Exception {
        new SessionManager(context).createLoginSession("AG0001", "123456");

        runService();

        assertTrue(CacheFiles.readFile(context, "cekappnew").contains("Toko Maju Jaya"));
        // The backend's data gives AG0001 the level "A1".
        assertEquals("A1", new UserSessionHelper(context).getKodeLevel());
    }

    @Test
    public void withoutAnAccountTheCheckIsSentAsANewUser() throws Exception {
        runService();

        // With no stored login, the reply cached from the backend carries "levelUSer":"baru".
        assertTrue(CacheFiles.readFile(context, "cekappnew").contains("\"levelUSer\":\"baru\""));
    }
}
