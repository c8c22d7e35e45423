/*
 * Tests how deep links and pinned shortcuts open screens. Before each test the agent is logged in
 * and the app version is stored, so the start goes straight to the main screen. After each test,
 * open screens are closed before the backend stops. Link tests write the menu cache and, where
 * needed, a product list, open activityPindahHalaman with an ACTION_VIEW intent, and check which
 * product screen starts with which extras, or that an unknown menu is refused with a toast. The
 * shortcut test starts kunciAppNew with sortcut and halaman, follows it to MainActivity, and waits
 * until the PLN screen opens.
 */
package com.jalravo.koneksi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.home.HomeFragmentTest;
import com.jalravo.MainActivity;
import com.jalravo.TestApp;
import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.produk_gsm.aksiGSM;
import com.jalravo.produk_pln.AksiPLNNew;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Deep links (com.example.app://menu/kode/tujuan/voucher) and the home-screen shortcuts settingKunciApp makes. */
@RunWith(RobolectricTestRunner.class)
public class activityPindahHalamanTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // what settingKunciApp keeps after the login: the app version whose start goes straight to the main screen
        new UserSessionHelper(context).setVersi("1270");
    }

    @After
    public void stopBackend() throws InterruptedException {
        HomeFragmentTest.closeScreens();
        TestApp.stop(backend);
    }

    private activityPindahHalaman open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The link must resolve to activityPindahHalaman through the manifest's intent filters. If
        // nothing matches, resolveActivity returns null and the next call throws.
        assertEquals(activityPindahHalaman.class.getName(),
                context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return HomeFragmentTest.open(activityPindahHalaman.class, view);
    }

    @Test
    public void aLinkToAProductCodeOpensItsProductScreenWithTheNumber() throws Exception {
        // the menus and the pulsa product list settingKunciApp stored at login (the product areas' stand-in serves it)
        CacheFiles.writeFile(context, "{\"data\":[{\"nama2\":\"pulsa\",\"keterangan\":\"Pulsa semua operator\",\"groupMenu\":\"pulsa\",\"scheme\":\"\"}]}", "menuAppv6");
        // Stored under the menu's groupMenu name. Its detail field is a JSON array kept as a
        // string inside the JSON, hence the double escaping, and it ties code TSEL5 to its
        // operator entry.
        CacheFiles.writeFile(context, "{\"data\":[{\"nama\":\"Telkomsel\",\"detail\":\"[{\\\"kodeTransaksi\\\":\\\"S5\\\",\\\"kodeTransaksi2\\\":\\\"TSEL5\\\"}]\"}]}", "pulsa");

        // The path segments are menu, product code, destination and voucher; %20 in the voucher
        // decodes to a space.
        activityPindahHalaman link = open("com.example.app://pulsa/TSEL5/081299998888/PROMO%2010");

        Intent pulsa = TestApp.started(link, aksiGSM.class);
        assertNotNull(pulsa);
        assertEquals("TSEL5", pulsa.getStringExtra("kode"));
        assertEquals("081299998888", pulsa.getStringExtra("tujuan"));
        // The operator is not part of the link: it is the nama of the product entry whose detail
        // holds the code.
        assertEquals("Telkomsel", pulsa.getStringExtra("operator"));
        assertEquals("PROMO 10", pulsa.getStringExtra("voucher"));
        assertTrue(link.isFinishing());
    }

    @Test
    public void aLinkNamingNoMenuIsRefused() throws Exception {
        CacheFiles.writeFile(context, "{\"data\":[{\"nama2\":\"pulsa\",\"keterangan\":\"\",\"groupMenu\":\"pulsa\",\"scheme\":\"pulsa\"}]}", "menuAppv6");

        // The link's menu segment matches no nama2 in the menu cache, which holds only pulsa.
        activityPindahHalaman link = open("com.example.app://voucher game/FF100");

        assertEquals("Tidak dapat diproses, format tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
    }

    @Test
    public void aShortcutOpensTheMainScreenAndTheMenuItNames() throws Exception {
        // the shortcut settingKunciApp pins for a menu: the launcher activity with sortcut and halaman
        Intent shortcut = new Intent(context, kunciAppNew.class).putExtra("sortcut", true).putExtra("halaman", "pln");
        kunciAppNew start = HomeFragmentTest.open(kunciAppNew.class, shortcut);
        // Runs the services the launcher started, so its start-up work happens before the test
        // looks for the next screen.
        HomeFragmentTest.runStartedServices();
        // Drains the launcher's started activities until the MainActivity start is found, skipping
        // any other activity.
        Intent main = HomeFragmentTest.waitFor(() -> {
            for (Intent i; (i = shadowOf(start).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) return i;
            return null;
        });
        assertNotNull(main);
        assertEquals("pln", main.getStringExtra("halaman"));
        HomeFragmentTest.runStartedServices();
        // the start's serviceMenuApp keeps the menu list the page opens the shortcut's menu from
        for (int i = 0; i < 300 && CacheFiles.readFile(context, "menuAppv6") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        MainActivity activity = HomeFragmentTest.open(MainActivity.class, main);
        // The main screen opens the named menu after a short delay, so the looper is advanced 1.1
        // s before the started screen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent pln = TestApp.started(activity, AksiPLNNew.class);
        assertNotNull(pln);
        // The shortcut's halaman pln reaches AksiPLNNew as its judul.
        assertEquals("pln", pln.getStringExtra("judul"));
    }
}
