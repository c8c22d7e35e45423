/*
 * Robolectric tests for MainActivity's pages and for how the kunciAppNew launcher routes into it.
 * Pages are switched by sending a local broadcast with the PINDAH_HALAMAN_FRAGMENT_ACTION action
 * and an aksi extra, and page() polls until the frame holds a resumed fragment of the expected
 * class. throughTheLauncher stores a version in the session, builds the launcher with the given
 * extras and then opens the main screen from the intent the launcher started. Receivers on the
 * process-wide LocalBroadcastManager are released in stopBackend, which closes the screens.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.history.HistoryFragment;
import app.home.HomeFragment;
import app.home.HomeFragmentTest;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.layananPelangganChat.liveChat.MainKategoriChatKomplain;
import com.jalravo.menu_akun.MenuAkunFragment;
import com.jalravo.menu_schedule.ScheduleFragment;
import com.jalravo.produk_tiket_kereta.aksi_tiket_kereta;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;
import db.TabsFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** The main screen: opens on the home page, and the PINDAH_HALAMAN broadcast switches its pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() throws InterruptedException {
        // the pages' receivers leave the process-wide LocalBroadcastManager with the screen
        app.home.HomeFragmentTest.closeScreens();
        TestApp.stop(backend);
    }

    /** The page in the frame once it is of the given class and resumed. */
    private static Fragment page(MainActivity activity, Class<? extends Fragment> type) throws InterruptedException {
        // A fragment of the right class that is not yet resumed returns null, so the wait
        // continues until its transaction has finished.
        return TestApp.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return type.isInstance(f) && f.isResumed() ? f : null;
        });
    }

    private void pindah(String aksi) {
        Intent i = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
        i.putExtra("aksi", aksi);
        // LocalBroadcastManager delivers on the main looper, not during this call, so callers
        // check the result through page().
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    @Test
    public void theMainScreenOpensOnHomeAndSwitchesPages() throws Exception {
        MainActivity activity = app.home.HomeFragmentTest.open(MainActivity.class, new Intent(context, MainActivity.class));
        assertNotNull(page(activity, HomeFragment.class));

        pindah("terjadwal");
        assertNotNull(page(activity, ScheduleFragment.class));
        pindah("favorit");
        assertNotNull(page(activity, TabsFragment.class));
        pindah("histori transaksi");
        assertNotNull(page(activity, HistoryFragment.class));
        pindah("akun");
        assertNotNull(page(activity, MenuAkunFragment.class));

        // tiket kereta starts an activity instead of changing pages, so the akun page stays in the
        // frame.
        pindah("tiket kereta");
        assertNotNull(TestApp.started(activity, aksi_tiket_kereta.class));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MenuAkunFragment);
    }

    @Test
    public void aPageSwitchSentWhileTheScreenIsStoppedShowsOnReturn() throws Exception {
        // The controller is kept so the test can drive the lifecycle by hand, and it is closed in
        // finally so the screen's receivers are released even when an assertion fails.
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        try {
            assertNotNull(page(screen.get(), HomeFragment.class));
            // The broadcast arrives while the screen is stopped, and the akun page has to appear
            // once the screen resumes.
            screen.pause().stop();
            pindah("akun");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            screen.start().resume();
            assertNotNull(page(screen.get(), MenuAkunFragment.class));
        } finally {
            screen.close();
        }
    }

    /** The launcher started with these extras (no lock key; the version settingKunciApp stores after its menu sync), then the main screen it opens. */
    private MainActivity throughTheLauncher(Intent extras) throws InterruptedException {
        new UserSessionHelper(context).setVersi("1270");
        // setClass retargets the caller's intent to the launcher and keeps its extras.
        kunciAppNew launcher = Robolectric.buildActivity(kunciAppNew.class, extras.setClass(context, kunciAppNew.class)).setup().get();
        // Polls until the launcher has started an activity.
        Intent main = HomeFragmentTest.waitFor(() -> shadowOf(launcher).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is built from the launcher's intent, so the launcher's extras reach it.
        return HomeFragmentTest.open(MainActivity.class, main);
    }

    @Test
    public void theSaldoShortcutAndTheTopUpOfTheLowBalancePopupOpenTheTopUpHub() throws Exception {
        // sortcut (spelled as in the code) together with halaman=saldo opens MainDeposit.
        MainActivity main = throughTheLauncher(new Intent().putExtra("sortcut", true).putExtra("halaman", "saldo"));
        assertNotNull(TestApp.started(main, MainDeposit.class));

        // the "Top Up" of the insufficient-balance popup (koneksi.saldoTidakCukup) sends From=saldo
        MainActivity topUp = HomeFragmentTest.open(MainActivity.class, new Intent(context, MainActivity.class).putExtra("From", "saldo"));
        // A plain start with From=saldo also opens MainDeposit.
        assertNotNull(TestApp.started(topUp, MainDeposit.class));
    }

    @Test
    public void aCustomerServiceNoticeThroughTheLauncherOpensTheChat() throws Exception {
        // From=notify with a message opens the customer-service chat categories.
        MainActivity main = throughTheLauncher(new Intent().putExtra("From", "notify").putExtra("isi", "Halo, ada yang bisa dibantu?").putExtra("pindahServer", false));
        assertNotNull(TestApp.started(main, MainKategoriChatKomplain.class));
    }
}
