/*
 * Robolectric tests that walk the data package purchase from the operator list through an
 * operator's package menu, its filter dialog and its search, up to the checkout screen, against a
 * backend logged in as AG0001. Robolectric records the activities a screen starts instead of
 * launching them, so each test reads the Intent with TestApp.started and builds the next screen
 * from it. The helpers open(), telkomsel() and filter() chain onto one another, and row() finds a
 * list row by its text once laid out. Filter choices persist in the app between menus, and later
 * menus read them back.
 */
package com.jalravo.produk_norlaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.norlatec.filter.PaketFilterDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.UserSessionHelper;
import com.jalravo.produk_norlaTec.aksi.aksiNorlaTec_2021;
import com.jalravo.produk_norlaTec.pencarian.Pencarian_paket_data;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Data packages: the home's "Paket Data" menu lists the operators, an operator's tabs list its packages, on to checkout. */
@RunWith(RobolectricTestRunner.class)
public class PaketDataTest {

    /**
     * A fresh server for each test, read by assertions for product prices.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Logs in as agent AG0001 before each test.
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        // Stops the server so the next test starts with a new one.
        TestApp.stop(backend);
    }

    /** The operator list as HomeFragment opens it for the menu "Paket Data", once loaded. */
    private mainNorlaTecNew_2021 open() throws InterruptedException {
        // The extras groupMenu "data" and judul "Paket Data" make the screen list data operators.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mainNorlaTecNew_2021.class);
        intent.putExtra("groupMenu", "data");
        intent.putExtra("judul", "Paket Data");
        // setup() runs create, start and resume, so the screen starts its load here.
        mainNorlaTecNew_2021 activity = Robolectric.buildActivity(mainNorlaTecNew_2021.class, intent).setup().get();
        RecyclerView operators = activity.findViewById(R.id.paketRecycler);
        // Expects exactly two operator rows: the lambda yields null until the adapter exists and
        // counts 2, so any other served count fails the assertion.
        assertNotNull(TestApp.waitFor(() -> operators.getAdapter() != null && operators.getAdapter().getItemCount() == 2 ? true : null));
        return activity;
    }

    /** The row of a recycler list showing the text, once laid out. */
    private static View row(Activity activity, int listId, String text) throws InterruptedException {
        // findViewsWithText matches any view whose text contains the string, ignoring case, so
        // "Telkomsel" also matches longer labels and the first match wins.
        return TestApp.waitFor(() -> {
            View root = activity.getWindow().getDecorView();
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                // Walks up from the matched text toward the root; the loop stops at the decor
                // view, whose parent is not a View.
                for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                    // The ancestor whose parent is the recycler with listId is the row's item
                    // view, and that is what is returned.
                    if (p.getParent() instanceof RecyclerView && ((View) p.getParent()).getId() == listId) return p;
                }
            }
            // No laid-out row holds the text yet.
            return null;
        });
    }

    @Test
    public void buysAPackageOfTheOperatorChosen() throws Exception {
        mainNorlaTecNew_2021 main = open();
        // The click goes to item_layout inside the row, not to the row itself.
        row(main, R.id.paketRecycler, "Telkomsel").findViewById(R.id.item_layout).performClick();
        // The Intent the operator list started for Main_menu, carrying the chosen operator.
        Intent menuIntent = TestApp.started(main, Main_menu.class);
        assertNotNull(menuIntent);

        Main_menu menu = Robolectric.buildActivity(Main_menu.class, menuIntent).setup().get();
        row(menu, R.id.recycler_view, "Telkomsel Data 1GB 7 Hari").findViewById(R.id.itemLayout).performClick();
        // The package detail is found as whichever fragment in the menu's manager is a
        // DialogFragment.
        DialogFragment detail = TestApp.waitFor(() -> {
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) return (DialogFragment) f;
            return null;
        });
        assertNotNull(detail);
        // The button lives in the dialog's window, so it is looked up through getDialog().
        detail.getDialog().findViewById(R.id.aksiButton).performClick();
        Intent aksiIntent = TestApp.started(menu, aksiNorlaTec_2021.class);
        assertNotNull(aksiIntent);

        aksiNorlaTec_2021 aksi = Robolectric.buildActivity(aksiNorlaTec_2021.class, aksiIntent).setup().get();
        TextView harga = aksi.findViewById(R.id.label);
        // Waits until the label contains "12" before typing, so the purchase follows the label
        // being filled.
        assertNotNull(TestApp.waitFor(() -> harga.getText().toString().contains("12") ? true : null));
        ((EditText) aksi.findViewById(R.id.et_desk)).setText("081398765432");
        ((EditText) aksi.findViewById(R.id.etPin)).setText("1234");
        // With the destination and PIN typed, buying starts the checkout.
        aksi.findViewById(R.id.btnBeli).performClick();

        Intent checkout = TestApp.started(aksi, ValidasiTransaksi.class);
        assertNotNull(checkout);
        // The command joins product code, destination and PIN with dots: "TD1" + "." +
        // "081398765432" + "." + "1234".
        assertEquals("TD1.081398765432.1234", checkout.getStringExtra("formats"));
        // The order travels as a serialized HashMap under "hasmap_kirim".
        HashMap<?, ?> kirim = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        assertEquals("TD1", kirim.get("kode_produk"));
        assertEquals("081398765432", kirim.get("tujuan"));
        // the label as shown; ValidasiTransaksi keeps its digits
        assertEquals(String.valueOf(backend.products.get("TD1").harga), ((String) kirim.get("total_harga")).replaceAll("[^0-9]", ""));
    }

    /** Opens the operator's package filter on its menu, and returns the filter's view once its choices are listed. */
    private static View filter(Main_menu menu) throws InterruptedException {
        // Clicking detail_layout opens the filter dialog.
        menu.findViewById(R.id.detail_layout).performClick();
        return TestApp.waitFor(() -> {
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                // Skips other fragments and a filter whose view is not created yet.
                if (!(f instanceof PaketFilterDialog) || f.getView() == null) continue;
                RecyclerView choices = f.getView().findViewById(R.id.mo_bh_rv_regional);
                // The view is returned only once the choice list holds at least one item.
                if (choices.getAdapter() != null && choices.getAdapter().getItemCount() > 0) return f.getView();
            }
            return null;
        });
    }

    /** Telkomsel's package menu as the operator list opens it, once its packages are listed. */
    private static Main_menu telkomsel(mainNorlaTecNew_2021 main) throws InterruptedException {
        // Opens Telkomsel's menu from the operator list, as the purchase test does.
        row(main, R.id.paketRecycler, "Telkomsel").findViewById(R.id.item_layout).performClick();
        Main_menu menu = Robolectric.buildActivity(Main_menu.class, TestApp.started(main, Main_menu.class)).setup().get();
        // Only waits until this row exists; the row itself is unused.
        row(menu, R.id.recycler_view, "Telkomsel Data 1GB 7 Hari");
        return menu;
    }

    @Test
    public void aFilterChoiceNarrowsTheOperatorsPackagesAndResetBringsThemBack() throws Exception {
        mainNorlaTecNew_2021 main = open();
        Main_menu menu = telkomsel(main);
        View filter = filter(menu);
        RecyclerView choices = filter.findViewById(R.id.mo_bh_rv_regional);
        // Measures the choices at 1080 px wide and at most 1920 px tall, then lays them out, so
        // the recycler binds its item views and text search can find them.
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        choices.layout(0, 0, 1080, choices.getMeasuredHeight());
        ArrayList<View> found = new ArrayList<>();
        // Clicks the parent of the first "5 GB" match, which holds the click for that choice.
        choices.findViewsWithText(found, "5 GB", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // the layout words this button "Terapkan": it stores the choice, and the operator list opens the menu again
        filter.findViewById(R.id.bpd_bt_terapkan).performClick();
        // Applying the filter finishes this menu.
        assertTrue(menu.isFinishing());
        // The menu the operator list started again after the apply, now built as the narrowed one.
        Main_menu narrowed = Robolectric.buildActivity(Main_menu.class, TestApp.started(main, Main_menu.class)).setup().get();
        // The 5GB package is listed, while the 1GB one must be absent anywhere in the window.
        row(narrowed, R.id.recycler_view, "Telkomsel Data 5GB 30 Hari");
        found.clear();
        narrowed.getWindow().getDecorView().findViewsWithText(found, "Telkomsel Data 1GB 7 Hari", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());

        // Reset is pressed in the narrowed menu's filter, and the operator list opens the menu
        // once more.
        filter(narrowed).findViewById(R.id.bpd_tv_reset_filter).performClick();
        Main_menu all = Robolectric.buildActivity(Main_menu.class, TestApp.started(main, Main_menu.class)).setup().get();
        // After reset the 1GB package is listed again.
        assertNotNull(row(all, R.id.recycler_view, "Telkomsel Data 1GB 7 Hari"));
    }

    @Test
    public void anOperatorTheCachedListLacksOpensItsFilterWithNoSortChoices() throws Exception {
        mainNorlaTecNew_2021 main = open();
        Main_menu menu = telkomsel(main);
        // the package list cached since holds no entry of this operator
        CacheFiles.writeFile(menu, CacheFiles.readFile(menu, "Paket Data").replace("\"Telkomsel\"", "\"Lain\""), "Paket Data");
        // what would stop the app: an error the list's reader throws
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // RxJava hands errors it cannot deliver to this handler, which records them instead of
        // stopping the app.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crash::set);
        menu.findViewById(R.id.detail_layout).performClick();
        View filter = TestApp.waitFor(() -> {
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                // Waits only for an adapter, not for items, since this operator may have no
                // choices.
                if (f instanceof PaketFilterDialog && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.mo_bh_rv_regional)).getAdapter() != null) return f.getView();
            }
            return null;
        });
        // Restores RxJava's default handling so later tests are unaffected.
        io.reactivex.plugins.RxJavaPlugins.reset();
        assertNull(crash.get());
        // The sort group has zero children for an operator the cached list lacks.
        assertEquals(0, ((android.view.ViewGroup) filter.findViewById(R.id.mo_bh_rg_groups)).getChildCount());
    }

    @Test
    public void aMinimumPriceTooLongForAnIntThrowsNothingWhenItIsChecked() throws Exception {
        View filter = filter(telkomsel(open()));
        // the check runs on a java.util.Timer thread 1.5 s after the last key
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Saves the default handler, because the Timer thread's error would otherwise go
        // unrecorded; finally restores it.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            ((EditText) filter.findViewById(R.id.bpd_et_min_harga)).setText("123456789012");
            // Waits up to 2.5 s, past the 1.5 s delay, and ends early once an error is recorded.
            long end = System.currentTimeMillis() + 2500;
            TestApp.waitFor(() -> crash.get() != null || System.currentTimeMillis() > end ? true : null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // No thread failed while the value was checked.
        assertNull(crash.get());
    }

    @Test
    public void aMinimumBelowTheRangeStillToastsWhenTheFilterIsClosedBeforeItsCheck() throws Exception {
        View filter = filter(telkomsel(open()));
        // below Telkomsel's cheapest package
        ((EditText) filter.findViewById(R.id.bpd_et_min_harga)).setText("1000");
        // The filter closes right after typing, before the delayed check would run.
        filter.findViewById(R.id.bpd_iv_close).performClick();
        // The toast must still appear with exactly this text.
        assertNotNull(TestApp.waitFor(() -> "Minimal 12500".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
    }

    @Test
    public void aSavedSortIsKeptWhenTheFilterIsAppliedAgainUnchanged() throws Exception {
        mainNorlaTecNew_2021 main = open();
        View filter = filter(telkomsel(main));
        ArrayList<View> found = new ArrayList<>();
        filter.findViewById(R.id.mo_bh_rg_groups).findViewsWithText(found, "Harga Terendah", View.FIND_VIEWS_WITH_TEXT);
        // Picks the sort choice "Harga Terendah" from the sort group and applies it, which saves
        // it.
        found.get(0).performClick();
        filter.findViewById(R.id.bpd_bt_terapkan).performClick();

        Main_menu again = Robolectric.buildActivity(Main_menu.class, TestApp.started(main, Main_menu.class)).setup().get();
        // The reopened menu's filter is applied with nothing changed.
        filter(again).findViewById(R.id.bpd_bt_terapkan).performClick();
        // The saved filter is JSON in the user session; its "urutkan" key must still hold the
        // chosen sort.
        assertEquals("Harga Terendah", new org.json.JSONObject(new UserSessionHelper(RuntimeEnvironment.getApplication()).getFilterNorlaTec()).optString("urutkan"));
    }

    @Test
    public void aSearchWithATagChosenLooksOnlyAmongThatTagsPackages() throws Exception {
        Main_menu menu = telkomsel(open());
        // The fragment hosting the package list, found from one of its rows; its view holds the
        // tags, the search field and the list.
        View all = FragmentManager.findFragment(row(menu, R.id.recycler_view, "Telkomsel Data 1GB 7 Hari")).getView();
        ArrayList<View> found = new ArrayList<>();
        all.findViewById(R.id.tag_container).findViewsWithText(found, "Internet", View.FIND_VIEWS_WITH_TEXT);
        // Chooses the "Internet" tag, then searches "Telkomsel": two results means the search
        // looked only inside that tag.
        found.get(0).performClick();
        ((EditText) all.findViewById(R.id.et_search)).setText("Telkomsel");
        // the internet packages, not the combo one
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void theNumberTypedFindsItsOperatorsPackagesAndGoesOnWithThem() throws Exception {
        mainNorlaTecNew_2021 main = open();
        ((EditText) main.findViewById(R.id.searchInput)).setText("085612345678");
        // Advances the main looper by 1.1 s, so a callback posted with a delay of up to that runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent searchIntent = TestApp.started(main, Pencarian_paket_data.class);
        assertNotNull(searchIntent);
        // The search screen receives the operator matched to the typed number.
        assertEquals("Indosat", searchIntent.getStringExtra("operator"));

        Pencarian_paket_data search = Robolectric.buildActivity(Pencarian_paket_data.class, searchIntent).setup().get();
        // Here the row's click target is layout_container.
        row(search, R.id.recycler_paket_data, "Indosat Freedom 3GB 30 Hari").findViewById(R.id.layout_container).performClick();
        DialogFragment detail = TestApp.waitFor(() -> {
            // The detail is taken only once its view exists, since its button is looked up through
            // getView().
            for (Fragment f : search.getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment && f.getView() != null) return (DialogFragment) f;
            return null;
        });
        assertNotNull(detail);
        detail.getView().findViewById(R.id.continue_button).performClick();
        Intent aksiIntent = TestApp.started(search, aksiNorlaTec_2021.class);
        assertNotNull(aksiIntent);
        // Checkout receives the chosen package's code and the number typed on the operator list.
        assertEquals("ID3", aksiIntent.getStringExtra("kode"));
        assertEquals("085612345678", aksiIntent.getStringExtra("tujuan"));
    }
}
