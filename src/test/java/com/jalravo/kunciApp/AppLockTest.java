/*
 * Tests the app lock from setting a key to unlocking the launcher. setLockKey drives the settings
 * screen, checks the key stored in DatabaseHelper2, and then waits for the screen's menu sync to
 * start the main screen again, so nothing from it is still running afterwards. The tests then
 * build kunciAppNew, press pin pad buttons with type(), and use settle() to let the main looper
 * and background threads run until a screen starts. Each test gets its own backend loaded from
 * stubs/backend/data.json, and its URL is set in ApiClient2's base-URL system property for the
 * length of the test.
 */
package com.jalravo.kunciApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.database.DatabaseHelper2;
import app.network.ApiClient2;
import app.resources2.ResourceIds;
import com.jalravo.MainActivity;
import com.jalravo.menu_akun.akunSettingApp;
import com.jalravo.pendaftaran.settingKunciApp;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The app lock: with a lock key set, the launcher asks for it on its pin pad, refuses a wrong key and opens the main screen on the right one. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * Six digits with no ascending or descending run at either end, the pattern the settings
     * screen refuses in aKeyWithARunOfDigitsAtEitherEndIsRefused.
     */
    private static final String KEY = "192837";

    private BackendServer backend;
    /**
     * The Robolectric application, shared by the session, the databases and the biometric system
     * service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(Paths.get("stubs/backend/data.json"));
        // The URL returned by start becomes ApiClient2's base-URL property. It is a JVM-wide
        // system property, so stopBackend clears it to keep it out of later tests.
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, backend.start(0));
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(ApiClient2.BASE_URL_PROPERTY);
    }

    /** Sets the key on the settings screen: "buat kunci", then the new key twice and "simpan" in its dialog. */
    private void setLockKey(String key) throws InterruptedException {
        ActivityController<settingKunciApp> controller = Robolectric.buildActivity(settingKunciApp.class).setup();
        settingKunciApp settings = controller.get();
        settings.findViewById(ResourceIds.buatKunci).performClick();
        // The newest dialog is the one "buat kunci" just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceIds.passBaru)).setText(key);
        ((EditText) dialog.findViewById(ResourceIds.konfirmPass)).setText(key);
        dialog.findViewById(ResourceIds.simpan).performClick();
        assertEquals("Kunci Aplikasi Aktif", ShadowToast.getTextOfLatestToast());
        // Saving starts the main screen right away; this takes that first started intent off the
        // queue.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        DatabaseHelper2 database = new DatabaseHelper2(context);
        assertEquals(key, database.getPassword());
        database.close();
        // The screen's menu sync still runs and opens the main screen once more when it ends; let it end.
        boolean synced = false;
        // Up to 100 rounds. Each round idles the main looper for 100 ms of looper time and sleeps
        // 50 ms of real time, so background work can finish. That comes to at most about 10 s of
        // looper time and 5 s of real time.
        for (int i = 0; i < 100 && !synced; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            synced = shadowOf(settings).getNextStartedActivity() != null;
            Thread.sleep(50);
        }
        assertTrue(synced);
        // Destroyed so the settings screen does not keep running into the test body.
        controller.destroy();
    }

    /** Lets the main looper and the background threads run for up to 'rounds' x 100 ms; returns the next started screen, if any. */
    private Intent settle(kunciAppNew activity, int rounds) throws InterruptedException {
        // Each round runs 100 ms of looper time and sleeps 50 ms of real time; for example, 30
        // rounds allow 3 s of looper time. getNextStartedActivity takes the intent off the queue,
        // so one started screen is reported once.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private void type(kunciAppNew activity, String pin) {
        for (char c : pin.toCharArray()) {
            int id;
            // '0' to '8' map to their own keys; the default branch presses key 9, for '9' and for
            // any other character.
            switch (c) {
                case '0': id = ResourceIds.btn_key_0; break;
                case '1': id = ResourceIds.btn_key_1; break;
                case '2': id = ResourceIds.btn_key_2; break;
                case '3': id = ResourceIds.btn_key_3; break;
                case '4': id = ResourceIds.btn_key_4; break;
                case '5': id = ResourceIds.btn_key_5; break;
                case '6': id = ResourceIds.btn_key_6; break;
                case '7': id = ResourceIds.btn_key_7; break;
                case '8': id = ResourceIds.btn_key_8; break;
                default: id = ResourceIds.btn_key_9; break;
            }
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void theLockKeyIsAskedForRefusedWhenWrongAndOpensTheMainScreenWhenRight() throws Exception {
        // A logged-in session, so the launcher has an agent to unlock for.
        new SessionManager(context).createLoginSession("AG0001", "123456");
        setLockKey(KEY);

        kunciAppNew activity = Robolectric.buildActivity(kunciAppNew.class).setup().get();

        // The pin pad shows instead of the main screen.
        assertNull(settle(activity, 30));
        assertEquals(View.GONE, activity.findViewById(ResourceIds.layout_lock).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.layout_pin).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Gunakan kode kunci", ((TextView) activity.findViewById(ResourceIds.txt_hint)).getText().toString());

        // A wrong key of the same length is refused: an error dialog, the entry cleared, no next screen.
        type(activity, "918273");
        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        assertTrue(error.isShowing());
        // The error dialog shows its message in the P5 view.
        assertEquals("Kode kunci yang anda masukkan salah", ((TextView) error.findViewById(ResourceIds.P5)).getText().toString());
        assertNull(settle(activity, 20));
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.layout_pin).getVisibility());
        // After a refused key, the pin entry is empty again.
        assertEquals("", ((TextView) activity.findViewById(ResourceIds.pin_entry)).getText().toString());
        // Dismissed before the right key is typed, so it cannot cover the next step.
        error.dismiss();

        // The right key opens the main screen.
        type(activity, KEY);
        // More rounds here, because opening the main screen waits on background work.
        Intent next = settle(activity, 100);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes once it has handed over to the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aKeyWithARunOfDigitsAtEitherEndIsRefused() throws Exception {
        new SessionManager(context).createLoginSession("AG0001", "123456");
        ActivityController<settingKunciApp> controller = Robolectric.buildActivity(settingKunciApp.class).setup();
        controller.get().findViewById(ResourceIds.buatKunci).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same dialog is filled and saved for both keys: one with a run at the start, one with
        // a run at the end.
        for (String key : new String[]{"123790", "975123"}) {
            ((EditText) dialog.findViewById(ResourceIds.passBaru)).setText(key);
            ((EditText) dialog.findViewById(ResourceIds.konfirmPass)).setText(key);
            dialog.findViewById(ResourceIds.simpan).performClick();
            assertEquals("Karakter tidak boleh berulang dan urut", ShadowToast.getTextOfLatestToast());
        }
        DatabaseHelper2 database = new DatabaseHelper2(context);
        String stored = database.getPassword();
        database.close();
        // Whatever key is stored, it is neither of the refused ones.
        assertFalse(stored.equals("123790") || stored.equals("975123"));
        controller.destroy();
    }

    @Test
    public void theFingerprintSwitchedOnInTheSettingsUnlocksTheNextStart() throws Exception {
        new SessionManager(context).createLoginSession("AG0001", "123456");
        setLockKey(KEY);
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(true);

        akunSettingApp settings = Robolectric.buildActivity(akunSettingApp.class).setup().get();
        // One click each turns on the fingerprint option for unlocking the app and the one for
        // transactions.
        settings.findViewById(com.jalravo.R.id.settingKunciSidikJari).performClick();
        settings.findViewById(com.jalravo.R.id.settingTransaksiSidikJari).performClick();
        assertTrue(new UserSessionHelper(context).isTransaksiSidikJari());
        settings.finish();
        // reopened, the settings show what is stored
        akunSettingApp reopened = Robolectric.buildActivity(akunSettingApp.class).setup().get();
        // The unlock switch's stored state is checked only through the reopened screen.
        assertTrue(((CompoundButton) reopened.findViewById(com.jalravo.R.id.settingKunciSidikJari)).isChecked());

        // The next start asks for the fingerprint; a matching one opens the main screen.
        kunciAppNew activity = Robolectric.buildActivity(kunciAppNew.class).setup().get();
        assertNull(settle(activity, 30));
        // With fingerprint on, the hint offers both ways to unlock.
        assertEquals("Gunakan sidik jadi atau kode kunci", ((TextView) activity.findViewById(ResourceIds.txt_hint)).getText().toString());
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // Completes the biometric prompt that is showing as a successful match.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Intent next = settle(activity, 100);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
