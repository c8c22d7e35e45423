/*
 * A Robolectric test that buys a package from a list a home menu entry hands on: it opens the full
 * menu list, picks a category from a bottom sheet, picks the second package on detailNorlaTecNew,
 * buys it on aksiListProduk, and runs the checkout against a backend logged in as AG0001. Each
 * screen is built from the Intent the previous one started, and the test ends by checking the
 * agent's balance on the server.
 */
package com.jalravo.produk_norlaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.home.HomeFragmentTest;
import app.menu.sheet.MenuBottomSheet;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_home.HomeMenusTest;
import com.jalravo.menu_home.menuLainnya;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/**
 * A package list a menu item hands on (aksiMenu "list"), here from the home's "hiburan" menu (kategori bottomSheet,
 * MenuBottomSheet): detailNorlaTecNew lists it, aksiListProduk buys one.
 */
@RunWith(RobolectricTestRunner.class)
public class detailNorlaTecNewTest {

    /**
     * A fresh server for each test, read at the end for the agent's balance.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() throws InterruptedException {
        // Closes the screens the test opened before stopping the server.
        HomeFragmentTest.closeScreens();
        TestApp.stop(backend);
    }

    @Test
    public void buysThePackageChosenFromTheList() throws Exception {
        menuLainnya all = HomeMenusTest.allMenus();
        // Taps entry 9 of the full menu list, which opens a MenuBottomSheet.
        HomeFragmentTest.tap(all.findViewById(R.id.list_menu), 9);
        // Waits for the sheet's list to hold exactly one menu.
        ListView menus = TestApp.waitFor(() -> {
            MenuBottomSheet sheet = (MenuBottomSheet) all.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof MenuBottomSheet && f.getView() != null).findFirst().orElse(null);
            ListView g = sheet == null ? null : sheet.getView().findViewById(R.id.menuList);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() == 1 ? g : null;
        });
        assertNotNull(menus);
        // Clicks position 0 with no view, which is enough for the list's click listener.
        menus.performItemClick(null, 0, 0);
        detailNorlaTecNew list = HomeFragmentTest.open(detailNorlaTecNew.class, TestApp.started(all, detailNorlaTecNew.class));
        ListView rows = list.findViewById(R.id.list_view);
        // The package list must hold exactly two rows.
        assertNotNull(TestApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2 ? true : null));
        // Passes the adapter's own view and id for position 1, picking the second package.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
        Intent buy = TestApp.started(list, aksiListProduk.class);
        assertNotNull(buy);

        aksiListProduk screen = HomeFragmentTest.open(aksiListProduk.class, buy);
        ((EditText) screen.findViewById(R.id.noTujuan)).setText("081234567890");
        ((EditText) screen.findViewById(R.id.etxPin)).setText("1234");
        screen.findViewById(R.id.btnBeli).performClick();

        Intent checkout = TestApp.started(screen, ValidasiTransaksi.class);
        assertNotNull(checkout);
        // The command is code, number and PIN joined by dots.
        assertEquals("VIDIO30D.081234567890.1234", checkout.getStringExtra("formats"));
        HashMap<?, ?> kirim = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        assertEquals("VIDIO30D", kirim.get("kode_produk"));
        assertEquals("081234567890", kirim.get("tujuan"));
        // Runs the checkout and expects it to go on to MainActivity.
        assertNotNull(TestApp.started(HomeFragmentTest.open(ValidasiTransaksi.class, checkout), MainActivity.class));
        // The agent's 250000 balance less the 59000 price, 191000.
        assertEquals(250000 - 59000, backend.agent("AG0001").saldo);
    }
}
