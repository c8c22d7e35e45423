/*
 * Opens the older tutorial the way the splash screen does: it logs AG0001 into the session, starts
 * Mulai, and takes the WelcomeActivity intent that Mulai starts. Setup steps past the tutorial
 * pages to the key page and drains the services the splash started, so each test sees only what
 * its own key step starts. A good key is stored in DatabaseHelper2 and opens the main screen along
 * with a set of services. Keys that differ, run in sequence or are short are each refused with a
 * toast, and the existing key stays.
 */
package com.jalravo.tutorial2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.database.DatabaseHelper2;
import com.jalravo.MainActivity2;
import com.jalravo.Mulai;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.TestApp;
import com.jalravo.PusatInformasiNew.ServiceIDNew;
import com.jalravo.f.Service_sync_favorit_get;
import com.jalravo.gsm.ServiceGSM;
import com.jalravo.term_condition.ServiceTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The older tutorial Mulai opens while the lock still has its first key: its pages, then the agent's own key. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private BackendServer backend;
    private Activity tutorial;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openFromTheSplash() throws Exception {
        // A plain backend with no login; the session is set by hand on the next line before the
        // splash reads it.
        backend = TestApp.startBackend();
        new SessionStore(context).setLogin("AG0001", "123456");
        Activity mulai = Robolectric.buildActivity(Mulai.class).setup().get();
        // Advances the main looper by two seconds so the splash's delayed hand-off to the tutorial
        // runs.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent opened = TestApp.started(mulai, WelcomeActivity.class);
        tutorial = Robolectric.buildActivity(WelcomeActivity.class, opened).setup().get();
        // the pages before the key
        tutorial.findViewById(R.id.btn_next).performClick();
        tutorial.findViewById(R.id.btn_next).performClick();
        // Idles the looper, then empties the started-services queue, so the service check below
        // counts only services started after the key is set.
        shadowOf(Looper.getMainLooper()).idle();
        // the services the splash started
        while (shadowOf(tutorial).getNextStartedService() != null) {
        }
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    private void setKey(String key, String again) {
        ((EditText) tutorial.findViewById(R.id.editText)).setText(key);
        ((EditText) tutorial.findViewById(R.id.editText2)).setText(again);
        tutorial.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void theAgentsKeyLocksTheAppAndTheMainScreenOpens() throws Exception {
        setKey("135792", "135792");

        // The new key replaces the old one in DatabaseHelper2.
        assertEquals("135792", new DatabaseHelper2(context).getPassword());
        assertNotNull(TestApp.started(tutorial, MainActivity2.class));
        List<String> services = new ArrayList<>();
        // Intents with no component are skipped, as they name no class to compare.
        for (Intent i; (i = shadowOf(tutorial).getNextStartedService()) != null; )
            if (i.getComponent() != null) services.add(i.getComponent().getClassName());
        // containsAll accepts other services started alongside these four.
        assertTrue(services.containsAll(List.of(ServiceTransfer.class.getName(), Service_sync_favorit_get.class.getName(),
                ServiceIDNew.class.getName(), ServiceGSM.class.getName())));
    }

    @Test
    public void aKeyThatDiffersRunsInSequenceOrIsShortIsRefused() {
        // The three refusals run in order on the same page, each read from the latest toast.
        setKey("135792", "135790");
        assertEquals("Kode kunci baru tidak cocok", ShadowToast.getTextOfLatestToast());
        setKey("135678", "135678");
        assertEquals("Karakter tidak boleh berulang dan urut", ShadowToast.getTextOfLatestToast());
        setKey("13579", "13579");
        assertEquals("Gagal Minimal 6 Karakter", ShadowToast.getTextOfLatestToast());
        // After three refusals the lock still holds its first key, 1234.
        assertEquals("1234", new DatabaseHelper2(context).getPassword());
        // No refused key opened another screen.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }
}
