/*
 * Tests the catalogue grid, menuGrid, for the "e-wallet" menu, along with the home MenuBottomSheet
 * and the aksiSpiner product screen they both open. Tiles are found by laying out the RecyclerView
 * at a fixed size and matching each tile's title. Product screens are treated as ready once the
 * brand spinner's tag is set, and a selection as handled once the tag equals its position. Several
 * tests reroute a backend request to a copy of the e-wallet JSON from bills.json, altered to make
 * the grid or sheet take another branch. tapTile is public because other screen tests use it to
 * reach their products.
 */
package com.jalravo.produk_menu_grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.menu.sheet.MenuBottomSheet;
import app.menu.sheet.OperatorCategorySheet;
import app.multi.MultiOptionBottomSheet;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.produk_lainlain.aksiSpiner;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The catalogue grid of a home menu of category "grid" (here "e-wallet"), its sheets, and the product screen they open. */
@RunWith(RobolectricTestRunner.class)
public class menuGridTest {

    /**
     * A new backend per test, logged in as AG0001; some tests reroute its requests with on().
     */
    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /**
     * Builds the grid for the "grid" group, titled "e-wallet", with the same home-menu key and a
     * description.
     */
    private menuGrid open() {
        Intent intent = new Intent(context, menuGrid.class);
        intent.putExtra("groupMenu", "grid");
        intent.putExtra("judul", "e-wallet");
        intent.putExtra("homeMenu", "e-wallet");
        intent.putExtra("keterangan", "Isi saldo dompet digital");
        return Robolectric.buildActivity(menuGrid.class, intent).setup().get();
    }

    /** Taps the grid's tile with the given title, once the grid shows it. */
    public static void tapTile(menuGrid activity, String title) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        View tile = TestApp.waitFor(() -> {
            // A RecyclerView creates child views only when laid out, so each poll measures and
            // lays it out at 1080 by 1920; without this, getChildCount stays 0.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView label = grid.getChildAt(i).findViewById(R.id.judulText);
                // The tap goes to the tile's gridItemLayout, not to its label.
                if (title.equals(label.getText().toString())) return grid.getChildAt(i).findViewById(R.id.gridItemLayout);
            }
            return null;
        });
        // The title is passed as the failure message, so a missing tile names itself.
        assertNotNull(title, tile);
        tile.performClick();
    }

    private static aksiSpiner productScreen(Intent opened) throws InterruptedException {
        assertNotNull(opened);
        aksiSpiner screen = Robolectric.buildActivity(aksiSpiner.class, opened).setup().get();
        Spinner spinner = screen.findViewById(R.id.sCBrandProduk);
        // The brand spinner's tag going non-null is taken as the sign that the products are
        // loaded.
        return TestApp.waitFor(() -> spinner.getTag() != null ? screen : null);
    }

    private static void choose(aksiSpiner screen, int position) throws InterruptedException {
        Spinner spinner = screen.findViewById(R.id.sCBrandProduk);
        spinner.setSelection(position);
        // Waits until the tag equals the position as text, for example "1" for position 1.
        TestApp.waitFor(() -> String.valueOf(position).equals(spinner.getTag()) ? spinner : null);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> order(Intent checkout) {
        return (HashMap<String, String>) checkout.getSerializableExtra("hasmap_kirim");
    }

    @Test
    public void aWalletTileOpensItsProductsAndBuyingOneOpensTheCheckout() throws Exception {
        menuGrid grid = open();
        tapTile(grid, "GoPay");
        aksiSpiner screen = productScreen(TestApp.started(grid, aksiSpiner.class));
        choose(screen, 1);
        ((EditText) screen.findViewById(R.id.edNoHape)).setText("081234567890");
        ((EditText) screen.findViewById(R.id.edEnip)).setText("1234");
        screen.findViewById(R.id.btnBeli).performClick();

        Intent checkout = TestApp.started(screen, ValidasiTransaksi.class);
        assertNotNull(checkout);
        // Product code, number and PIN are joined by dots: "GOPAY50" + ".081234567890" + ".1234".
        assertEquals("GOPAY50.081234567890.1234", checkout.getStringExtra("formats"));
        assertEquals("GOPAY50", order(checkout).get("kode_produk"));
        assertEquals("081234567890", order(checkout).get("tujuan"));
        // The backend's price for GOPAY50 is pinned at 51000.
        assertEquals(51000, backend.products.get("GOPAY50").harga);
    }

    @Test
    public void aShortcutOpensItsEntryOnceAndCloses() throws Exception {
        // an operator's shortcut opens the grid under the operator's name, which lists the operator itself
        String wallet = wallet().toString();
        // The "gopay" request is answered with the unmodified e-wallet menu, so the shortcut finds
        // GoPay among its entries.
        backend.on("gopay", p -> wallet);
        Intent intent = new Intent(context, menuGrid.class).putExtra("groupMenu", "grid").putExtra("judul", "GoPay").putExtra("isShortcut", true);
        ActivityController<menuGrid> shortcut = Robolectric.buildActivity(menuGrid.class, intent).setup();
        assertNotNull(TestApp.started(shortcut.get(), aksiSpiner.class));
        // A shortcut grid must finish itself right after starting the product screen.
        assertTrue(shortcut.get().isFinishing());
        shortcut.pause().stop().destroy();
        // After teardown, every remaining started intent is drained, and none may be a second
        // aksiSpiner, so the entry opens exactly once.
        for (Intent i; (i = shadowOf(shortcut.get()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(i.getComponent()).contains("aksiSpiner"));
        }
    }

    @Test
    public void aProductWithoutDestinationIsRefused() throws Exception {
        menuGrid grid = open();
        tapTile(grid, "GoPay");
        aksiSpiner screen = productScreen(TestApp.started(grid, aksiSpiner.class));
        ((EditText) screen.findViewById(R.id.edEnip)).setText("1234");
        screen.findViewById(R.id.btnBeli).performClick();
        // A missing destination yields the "Mohon data dilengkapi" text in the dialog's P5 view.
        assertEquals("Mohon data dilengkapi", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.P5)).getText().toString());
        // No started activity shows that the refusal kept the screen out of checkout.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aGameTileOpensItsCategoriesAndThePlayerIdIsLookedUp() throws Exception {
        menuGrid grid = open();
        tapTile(grid, "Voucher Game");
        // The game tile opens an OperatorCategorySheet instead of a product screen, so the test
        // polls for that sheet once its view exists.
        OperatorCategorySheet sheet = TestApp.waitFor(() ->
                (OperatorCategorySheet) grid.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof OperatorCategorySheet && f.getView() != null).findFirst().orElse(null));
        assertNotNull(sheet);
        ListView categories = sheet.getView().findViewById(R.id.operatorList);
        assertEquals(2, categories.getAdapter().getCount());
        // Tapping position 0 picks the first category, which the next assertions expect to be
        // "Free Fire".
        categories.performItemClick(null, 0, 0);

        Intent opened = TestApp.started(grid, aksiSpiner.class);
        assertEquals("Free Fire", opened.getStringExtra("kategoriOperator"));
        aksiSpiner screen = productScreen(opened);
        // A single product is expected for the chosen category.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.sCBrandProduk)).getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.edNoHape)).setText("123456789");
        // rlCekHarga looks up the typed player id, and the answer is added as rows under
        // llKeteranganHarga.
        screen.findViewById(R.id.rlCekHarga).performClick();
        LinearLayout rows = screen.findViewById(R.id.llKeteranganHarga);
        assertNotNull(TestApp.waitFor(() -> rows.getChildCount() == 4 ? rows : null));
        // The fourth row, index 3, is expected to hold the name the lookup returned.
        assertEquals("ProGamer99", ((TextView) rows.getChildAt(3)).getText().toString());
    }

    @Test
    public void theHomeBottomSheetOpensTheProductScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomSheetListView menus = openSheet(main);
        assertNotNull(menus);
        // The first entry is expected to open aksiSpiner for GoPay with tipe "spin".
        menus.performItemClick(null, 0, 0);
        Intent opened = TestApp.started(main, aksiSpiner.class);
        assertNotNull(opened);
        assertEquals("GoPay", opened.getStringExtra("operator"));
        assertEquals("spin", opened.getStringExtra("tipe"));

        // Opened again the same day, the sheet lists its cached entries without the empty state.
        BottomSheetListView again = openSheet(main);
        assertNotNull(again);
        assertEquals(View.GONE, ((View) again.getParent()).findViewById(R.id.emptyLayout).getVisibility());
    }

    @Test
    public void anEntryWithOptionsShowsThemOnceTheHomeSheetCloses() throws Exception {
        JsonObject wallet = wallet();
        // Switching the first entry's aksiMenu to "multi" makes tapping it open a
        // MultiOptionBottomSheet on MainActivity instead of a product screen.
        wallet.getAsJsonArray("data").get(0).getAsJsonObject().addProperty("aksiMenu", "multi");
        backend.on("e-wallet", p -> wallet.toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSheet(main).performItemClick(null, 0, 0);
        assertNotNull(TestApp.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MultiOptionBottomSheet && f.getView() != null).findFirst().orElse(null)));
    }

    @Test
    public void aFreshReplyBrokenOffAtAnEntryListsTheEntriesBeforeIt() throws Exception {
        JsonObject wallet = wallet();
        // A copy of the first entry without "aksiMenu" is appended as a broken fifth entry.
        JsonObject broken = wallet.getAsJsonArray("data").get(0).getAsJsonObject().deepCopy();
        broken.remove("aksiMenu");
        wallet.getAsJsonArray("data").add(broken);
        backend.on("e-wallet", p -> wallet.toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openSheet waits for exactly four rows, so it returns only if the broken fifth entry is
        // left out and the four before it are listed.
        BottomSheetListView menus = openSheet(main);
        // Idling the main looper lets the sheet's window lay the list out, so that getChildAt(0)
        // is a real row.
        shadowOf(Looper.getMainLooper()).idle();
        // the sheet's window lays the list out with the rows read before the broken entry
        View first = menus.getChildAt(0);
        assertNotNull(first);
        assertEquals("GoPay", ((TextView) first.findViewById(R.id.gridLabel)).getText().toString());
    }

    /** The e-wallet menu as the backend serves it. */
    private static JsonObject wallet() throws java.io.IOException {
        // Reads bills.json from the working directory and returns menus → "e-wallet". Each call
        // parses the file again, so one test's edits never reach another.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/bills.json")), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("menus").getAsJsonObject("e-wallet");
    }

    @Test
    public void aSheetOpenWhenTheScreenIsRecreatedIsClosed() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(openSheet(screen.get()));
        // The activity is recreated while the sheet is showing, and idling lets the restored
        // fragments settle before the check.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // No MenuBottomSheet may survive the recreation.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) assertFalse(f instanceof MenuBottomSheet);
    }

    /** Opens the home's e-wallet sheet and waits for its four entries; null if they never list. */
    private static BottomSheetListView openSheet(MainActivity main) throws InterruptedException {
        MenuBottomSheet sheet = new MenuBottomSheet("e-wallet", "Isi saldo dompet digital", "e-wallet");
        sheet.show(main.getSupportFragmentManager(), sheet.getTag());
        return TestApp.waitFor(() -> {
            // Until the sheet's view is created there is no list to inspect, so null keeps waitFor
            // polling.
            if (sheet.getView() == null) return null;
            BottomSheetListView g = sheet.getView().findViewById(R.id.menuList);
            // A list counts as ready only at exactly four rows; any other count keeps polling and
            // ends in null.
            return g.getAdapter() != null && g.getAdapter().getCount() == 4 ? g : null;
        });
    }
}
