/*
 * Tests the older lock screen reached through Mulai. The setup signs in AG0001, stores a lock key
 * of the agent's own in the local dbuser table, lets the splash screen run and builds
 * KonfirmasiValidasi from the intent Mulai started. The tests then type keys into that screen and
 * check the toasts, the next activity and the last service it starts. A third case swaps in the
 * key "1234" with no network and follows the dialog instead.
 */
package com.jalravo.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import app.database.DatabaseHelper2;
import com.jalravo.MainActivity2;
import com.jalravo.Mulai;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.TestApp;
import com.jalravo.koneksi.NotifyService;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The older lock screen: Mulai opens it for an agent whose lock is on with a key of its own. */
@RunWith(RobolectricTestRunner.class)
public class KonfirmasiValidasiTest {

    private BackendServer backend;
    private Activity lock;

    @Before
    public void openFromTheSplash() throws Exception {
        backend = TestApp.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        // The session login and the dbuser key are written before Mulai is built, so the splash
        // screen finds them when it starts.
        new SessionStore(context).setLogin("AG0001", "123456");
        ContentValues key = new ContentValues();
        key.put("password", "135792");
        // A null where clause updates every row of dbuser, so the key becomes "135792" in whatever
        // rows exist.
        new DatabaseHelper2(context).getWritableDatabase().update("dbuser", key, null, null);

        Activity mulai = Robolectric.buildActivity(Mulai.class).setup().get();
        // Idling the main looper for 2000 ms runs the posts the splash screen scheduled within
        // that time; its start of KonfirmasiValidasi must fall in this window for the next
        // assertion to pass.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent opened = TestApp.started(mulai, KonfirmasiValidasi.class);
        assertNotNull(opened);
        lock = Robolectric.buildActivity(KonfirmasiValidasi.class, opened).setup().get();
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /**
     * The same lock screen instance is reused, so repeated calls in one test act on its current
     * state.
     */
    private void unlock(String key) {
        ((EditText) lock.findViewById(R.id.et_pw)).setText(key);
        lock.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void theRightKeyOpensTheMainScreen() throws Exception {
        unlock("135792");
        assertNotNull(TestApp.started(lock, MainActivity2.class));
        Intent last = null;
        // Every service the screen started is drained and only the last is kept; if none was
        // started, last stays null and the next line fails.
        for (Intent i; (i = shadowOf(lock).getNextStartedService()) != null; ) last = i;
        assertEquals(NotifyService.class.getName(), last.getComponent().getClassName());
    }

    @Test
    public void anEmptyOrWrongKeyIsRefused() {
        unlock("");
        assertEquals("Password kosong", ShadowToast.getTextOfLatestToast());
        // "135790" differs from the stored key only in its last digit, so only an exact match
        // unlocks.
        unlock("135790");
        assertEquals("Kunci Salah", ShadowToast.getTextOfLatestToast());
        // Neither refusal may start an activity.
        assertNull(shadowOf(lock).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheKeySetupGoesOnToTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues key = new ContentValues();
        key.put("password", "1234");
        // "1234" replaces the key in every dbuser row; the existing comment says the screen then
        // asks for a key of the agent's own.
        new DatabaseHelper2(context).getWritableDatabase().update("dbuser", key, null, null);
        // A null active network makes any connectivity check see no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // leaving the main screen opens the lock screen, which asks for a key of the agent's own
        Activity setup = Robolectric.buildActivity(KonfirmasiValidasi.class,
                new Intent(context, KonfirmasiValidasi.class).putExtra("asal", "menu")).setup().get();
        // The negative button of the latest dialog is the path this case asserts reaches
        // MainActivity2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(TestApp.started(setup, MainActivity2.class));
    }
}
