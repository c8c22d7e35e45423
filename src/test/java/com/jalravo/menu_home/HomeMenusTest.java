/*
 * Tests the full menu list and the home grid editor through MainActivity's home fragment. It uses
 * HomeFragmentTest helpers to open the home page, tap RecyclerView items and read their titles.
 * One test checks the full list's order and that tapping an entry starts its screen. The other two
 * long-press a home tile to open customHomeMenu, then either save a seven-menu choice and check it
 * on the open home page and after a new start, or remove a menu and check that the save is
 * refused. Each test gets its own logged-in backend, and opened screens are closed afterwards.
 */
package com.jalravo.menu_home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.InfoDialog;
import app.home.HomeFragmentTest;
import app.resources2.ResourceIds;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.produk_tiket_kereta.aksi_tiket_kereta;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** "Menu Lainnya" (every menu) and customising the home grid (long press on a tile). */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() throws InterruptedException {
        HomeFragmentTest.closeScreens();
        TestApp.stop(backend);
    }

    /**
     * Asserts that from started the given activity and builds it from that intent. It then lets
     * the main looper run for 100 ms, so work posted at start finishes before the caller reads
     * views.
     */
    private static <T extends Activity> T openFrom(Activity from, Class<T> screen) throws InterruptedException {
        Intent started = TestApp.started(from, screen);
        assertNotNull(started);
        T opened = HomeFragmentTest.open(screen, started);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return opened;
    }

    /** "Menu Lainnya", opened from the home page's last tile. */
    public static menuLainnya allMenus() throws InterruptedException {
        // A one-element array lets openHome hand back the MainActivity it creates, alongside the
        // fragment it returns.
        MainActivity[] main = new MainActivity[1];
        RecyclerView grid = HomeFragmentTest.openHome(main).requireView().findViewById(R.id.sliderRecycler);
        // Position 7 is the eighth and last tile, which the customising test shows as "Menu
        // Lainnya".
        HomeFragmentTest.tap(grid, 7);
        return openFrom(main[0], menuLainnya.class);
    }

    @Test
    public void allMenusListsEveryMenuAndOpensTheOneTapped() throws Exception {
        menuLainnya all = allMenus();
        RecyclerView list = all.findViewById(R.id.list_menu);
        assertEquals(List.of("pulsa", "Paket Data", "pln", "bpjs", "pdam", "transfer uang", "kereta", "e-wallet", "transfer saldo",
                "hiburan", "produk cuan"), HomeFragmentTest.titles(list, R.id.menu_product_title));
        // Position 6 in the full list is "kereta", which must start the train ticket screen with
        // that groupMenu extra.
        HomeFragmentTest.tap(list, 6);
        assertEquals("kereta", TestApp.started(all, aksi_tiket_kereta.class).getStringExtra("groupMenu"));
    }

    @Test
    public void aCustomisedHomeGridIsKeptAndShown() throws Exception {
        MainActivity[] main = new MainActivity[1];
        RecyclerView grid = HomeFragmentTest.openHome(main).requireView().findViewById(R.id.sliderRecycler);
        // A long press on a home tile, here the first, opens the grid editor.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        customHomeMenu custom = openFrom(main[0], customHomeMenu.class);

        // the seven home menus above, every menu below; "e-wallet" goes, "kereta" comes
        RecyclerView onHome = custom.findViewById(R.id.recyclerHomeMenu);
        RecyclerView every = custom.findViewById(R.id.recyclerAllMenu);
        // Position 6 in the upper list removes the seventh home menu, and position 6 in the lower
        // list adds "kereta", which takes the last place.
        HomeFragmentTest.tap(onHome, 6);
        HomeFragmentTest.tap(every, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("pulsa", "Paket Data", "pln", "bpjs", "pdam", "transfer uang", "kereta"),
                HomeFragmentTest.titles(onHome, R.id.menu_product_title));
        custom.findViewById(R.id.buttonSimpanHomeMenu).performClick();
        // Two seconds of looper time let the save finish and the editor close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(custom.isFinishing());

        // the open home page shows the choice, and so does the next start
        List<String> chosen = List.of("pulsa", "Paket Data", "pln", "bpjs", "pdam", "transfer uang", "kereta", "Menu Lainnya");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The same grid object is checked, so the already open home page must refresh itself with
        // the saved choice.
        assertEquals(chosen, HomeFragmentTest.titles(grid, R.id.menu_product_title));
        // A fresh openHome rebuilds the page, showing that the choice was kept and not just held
        // in memory.
        RecyclerView next = HomeFragmentTest.openHome(main).requireView().findViewById(R.id.sliderRecycler);
        assertEquals(chosen, HomeFragmentTest.titles(next, R.id.menu_product_title));
    }

    @Test
    public void theHomeGridIsSavedOnlyWithSevenMenus() throws Exception {
        MainActivity[] main = new MainActivity[1];
        RecyclerView grid = HomeFragmentTest.openHome(main).requireView().findViewById(R.id.sliderRecycler);
        // A long press on any tile opens the same editor; the fourth is used here.
        grid.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        customHomeMenu custom = openFrom(main[0], customHomeMenu.class);

        // Tapping one home menu removes it and leaves six, so the save must show an InfoDialog and
        // keep the editor open.
        HomeFragmentTest.tap(custom.findViewById(R.id.recyclerHomeMenu), 0);
        custom.findViewById(R.id.buttonSimpanHomeMenu).performClick();

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof InfoDialog);
        assertEquals("Menu Home harus berisi 7 menu produk", ((TextView) refused.findViewById(ResourceIds.P5)).getText().toString());
        assertFalse(custom.isFinishing());
    }
}
