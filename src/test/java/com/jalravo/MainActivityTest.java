package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.history.HistoryFragment;
import app.home.HomeFragment;
import app.network.ApiClient2;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jalravo.menu_akun.MenuAkunFragment;
import com.jalravo.menu_schedule.ScheduleFragment;
import com.jalravo.produk_tiket_kereta.aksi_tiket_kereta;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.SessionManager;
import db.TabsFragment;

import java.nio.file.Paths;
import java.util.function.Supplier;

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
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalravo.firebaseinitprovider");
        backend = new BackendServer(Paths.get("stubs/backend/data.json"));
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, backend.start(0));
        // what TokenVerifyFragment stores for a logged-in agent
        BackendServer.Agent agent = backend.agent("AG0001");
        agent.password = "5e55104a11";
        SessionManager session = new SessionManager(context);
        session.createLoginSession("AG0001", "123456");
        session.createFaSession(agent.password);
        session.createHPSession(agent.hp);
        session.createFbSession("fbtoken0000000000000000000");
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(ApiClient2.BASE_URL_PROPERTY);
    }

    private static <T> T waitFor(Supplier<T> state) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = state.get();
            if (t != null) return t;
            Thread.sleep(50);
        }
        return null;
    }

    /** The page in the frame once it is of the given class and resumed. */
    private static Fragment page(MainActivity activity, Class<? extends Fragment> type) throws InterruptedException {
        return waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return type.isInstance(f) && f.isResumed() ? f : null;
        });
    }

    private void pindah(String aksi) {
        Intent i = new Intent(AppConstants.PINDAH_HALAMAN_FRAGMENT_ACTION);
        i.putExtra("aksi", aksi);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    @Test
    public void theMainScreenOpensOnHomeAndSwitchesPages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(page(activity, HomeFragment.class));

        pindah("terjadwal");
        assertNotNull(page(activity, ScheduleFragment.class));
        pindah("favorit");
        assertNotNull(page(activity, TabsFragment.class));
        pindah("histori transaksi");
        assertNotNull(page(activity, HistoryFragment.class));
        pindah("akun");
        assertNotNull(page(activity, MenuAkunFragment.class));

        pindah("tiket kereta");
        Intent kereta = waitFor(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && aksi_tiket_kereta.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        assertNotNull(kereta);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof MenuAkunFragment);
    }
}
