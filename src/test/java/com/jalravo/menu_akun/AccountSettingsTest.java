/*
 * Drives the account page's settings screens in Robolectric against a backend started per test
 * with agent AG0001 logged in, and checks both what the screens show and what the backend records.
 * Each test opens the account page and taps a settings row. It then follows the activities each
 * click starts through AccountPage.startedFrom and TestApp.started, and checks requests routed
 * through kirim by their formats extra and by the answer the backend gives. The steps inside a
 * test depend on each other in order: after a PIN change, the old PIN is refused, and added
 * numbers stay until deleted.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.InfoDialog;
import app.dialog.LogoutDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;
import com.jalravo.downline.DownlineItem;
import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.menu_akun.nomorTerdaftar.mainNomorTerdaftar;
import com.jalravo.menu_akun.nomorTerdaftar.tambahNomorParalel;
import com.jalravo.menu_akun.referal.mainReferral;
import com.jalravo.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/**
 * Settings from the account page: the profile, the registered numbers, the referral code, changing the transaction
 * PIN, and logging out back to the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * Backend for the logged-in agent; its agent records are read back to confirm what each
     * request changed.
     */
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        // Every test starts logged in as AG0001, and the assertions read this same agent's record
        // from the backend.
        backend = TestApp.loggedIn("AG0001");
        // what the level check stores (cekappnew: kodeReferal)
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLVLSession("Agen", false, false, false, false, true, "0", "AG0001", "0", false, false, "0", "A1");
    }

    @After
    public void stop() {
        // Stops this test's backend so the next test's TestApp.loggedIn starts its own.
        TestApp.stop(backend);
    }

    /**
     * Fills the new, confirmation and current PIN fields and presses change; the screen reacts on
     * the click, so callers check right after what it showed or started.
     */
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

        // The confirmation differs from the new PIN by one digit, so the screen shows an
        // InfoDialog and starts nothing, and no request reaches kirim.
        type(screen, "654321", "654322", "1234");
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With matching fields the request goes to kirim with the new PIN before the current one,
        // as Gpin.654321.1234 shows.
        type(screen, "654321", "654321", "1234");
        Intent send = TestApp.started(screen, kirim.class);
        assertEquals("Gpin.654321.1234", send.getStringExtra("formats"));
        assertEquals("SUKSES Ganti PIN transaksi berhasil, gunakan PIN baru untuk transaksi berikutnya", AccountPage.answer(send));

        // from now on the old PIN is refused
        type(screen, "111111", "111111", "1234");
        assertEquals("PIN yang anda masukkan salah", AccountPage.answer(TestApp.started(screen, kirim.class)));
        // The backend still holds 654321 after the refused attempt, so the failed request changed
        // nothing.
        assertEquals("654321", backend.agent("AG0001").pin);
    }

    @Test
    public void settingsEditTheProfileAndListTheRegisteredNumbers() throws Exception {
        akunSettingApp settings = AccountPage.open().tap(R.id.layoutMenuSettings, akunSettingApp.class);
        // The settings header shows the agent's name as the backend holds it before any edit.
        assertEquals("Toko Maju Jaya", ((TextView) settings.findViewById(R.id.settingNama)).getText().toString());

        settings.findViewById(R.id.settingProfile).performClick();
        editProfile profile = AccountPage.startedFrom(settings, editProfile.class);
        EditText nama = profile.findViewById(R.id.input_nama);
        // The profile fields are filled by a request, so the test waits until the name field has
        // text before reading the address.
        TestApp.waitFor(() -> nama.length() > 0 ? nama : null);
        assertEquals("Jl. Pasar Baru 12, Bandung", ((EditText) profile.findViewById(R.id.input_alamat)).getText().toString());
        // An empty name is refused with an InfoDialog before anything is saved.
        nama.setText("");
        profile.findViewById(R.id.btn_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InfoDialog);
        nama.setText("Toko Maju Jaya 2");
        profile.findViewById(R.id.btn_save).performClick();
        // The save completes asynchronously, so the test waits for the screen to finish before
        // reading the backend's new name.
        assertNotNull(TestApp.waitFor(() -> profile.isFinishing() ? profile : null));
        assertEquals("Toko Maju Jaya 2", backend.agent("AG0001").nama);

        settings.findViewById(R.id.settingNomorTerdaftar).performClick();
        mainNomorTerdaftar numbers = AccountPage.startedFrom(settings, mainNomorTerdaftar.class);
        ListView list = numbers.findViewById(R.id.list_nomor);
        // The list loads asynchronously; the agent starts with two registered numbers, the second
        // being 085611112222.
        TestApp.waitFor(() -> list.getAdapter().getCount() == 2 ? list : null);
        assertEquals("085611112222", ((DownlineItem) list.getAdapter().getItem(1)).getNomor());
        // The add button opens tambahNomorParalel, whose submit sends TNO.<number>.<pin> through
        // kirim.
        numbers.findViewById(R.id.btn_add).performClick();
        tambahNomorParalel add = AccountPage.startedFrom(numbers, tambahNomorParalel.class);
        ((EditText) add.findViewById(R.id.input_nomor)).setText("081977778888");
        ((EditText) add.findViewById(R.id.input_pin)).setText("1234");
        add.findViewById(R.id.btn_submit).performClick();
        Intent tno = TestApp.started(add, kirim.class);
        assertEquals("TNO.081977778888.1234", tno.getStringExtra("formats"));
        assertEquals("SUKSES Tambah nomor 081977778888 pada akun AG0001", AccountPage.answer(tno));
        // The numbers screen is opened again from settings so that it loads a fresh list, now with
        // three entries.
        settings.findViewById(R.id.settingNomorTerdaftar).performClick();
        mainNomorTerdaftar after = AccountPage.startedFrom(settings, mainNomorTerdaftar.class);
        ListView listAfter = after.findViewById(R.id.list_nomor);
        assertNotNull(TestApp.waitFor(() -> listAfter.getAdapter().getCount() == 3 ? listAfter : null));
        // The delete button opens the same tambahNomorParalel screen, and the same number and PIN
        // now give a delete answer.
        after.findViewById(R.id.btn_delete).performClick();
        tambahNomorParalel delete = AccountPage.startedFrom(after, tambahNomorParalel.class);
        ((EditText) delete.findViewById(R.id.input_nomor)).setText("081977778888");
        ((EditText) delete.findViewById(R.id.input_pin)).setText("1234");
        delete.findViewById(R.id.btn_submit).performClick();
        assertEquals("SUKSES Hapus nomor 081977778888 pada akun AG0001", AccountPage.answer(TestApp.started(delete, kirim.class)));
        // Back to two entries after the delete, so the add and the delete cancel out.
        settings.findViewById(R.id.settingNomorTerdaftar).performClick();
        ListView listEnd = AccountPage.startedFrom(settings, mainNomorTerdaftar.class).findViewById(R.id.list_nomor);
        assertNotNull(TestApp.waitFor(() -> listEnd.getAdapter().getCount() == 2 ? listEnd : null));

        settings.findViewById(R.id.settingReferral).performClick();
        mainReferral referral = AccountPage.startedFrom(settings, mainReferral.class);
        // The referral code shown equals the agent code AG0001 that start() placed in the level
        // session.
        assertEquals("AG0001", ((TextView) referral.findViewById(R.id.tv_referral_code)).getText().toString());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheLauncher() throws Exception {
        AccountPage account = AccountPage.open();
        // The logout row belongs to the account fragment's view, so it is reached through
        // requireView().
        account.page.requireView().findViewById(R.id.rl_keluar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog);
        dialog.findViewById(R.id.btn_logout).performClick();

        // Confirming the dialog starts kunciAppNew from the main activity and clears the login,
        // which a new SessionManager on the same application reports.
        assertNotNull(TestApp.started(account.main, kunciAppNew.class));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
