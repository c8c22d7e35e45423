package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import app.dialog.InfoDialog;
import app.dialog.LogoutDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;
import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Settings from the account page: changing the transaction PIN, and logging out back to the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    private static void type(akunGantiPin screen, String baru, String ulang, String lama) {
        ((EditText) screen.findViewById(R.id.newPinInput)).setText(baru);
        ((EditText) screen.findViewById(R.id.confirmPinInput)).setText(ulang);
        ((EditText) screen.findViewById(R.id.currentPinInput)).setText(lama);
        screen.findViewById(R.id.changePinButton).performClick();
    }

    @Test
    public void settingsChangeThePinThroughKirim() throws Exception {
        akunSettingApp settings = AccountPage.open().tap(R.id.layoutMenuSettings, akunSettingApp.class);
        settings.findViewById(R.id.settingGantiPin).performClick();
        akunGantiPin screen = AccountPage.startedFrom(settings, akunGantiPin.class);

        type(screen, "654321", "654322", "1234");
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, "654321", "654321", "1234");
        Intent send = TestApp.started(screen, kirim.class);
        assertEquals("Gpin.654321.1234", send.getStringExtra("formats"));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheLauncher() throws Exception {
        AccountPage account = AccountPage.open();
        account.page.requireView().findViewById(R.id.rl_keluar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog);
        dialog.findViewById(R.id.btn_logout).performClick();

        assertNotNull(TestApp.started(account.main, kunciAppNew.class));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
