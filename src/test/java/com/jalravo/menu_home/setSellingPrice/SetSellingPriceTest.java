/*
 * Checks the selling price screen against the backend. Each test picks the "pulsa" chip, expands
 * an operator row to reach its nested product list, opens EditSellPriceSheet on a product and
 * saves a profit. The first test checks the backend's price page and the screen after reopening.
 * The second checks that the save does not disturb another operator's expanded list. The helpers
 * poll because the lists fill from network replies: row lays a RecyclerView out before searching
 * it, and telkomselProducts chains the chip and operator lookups.
 */
package com.jalravo.menu_home.setSellingPrice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPagesTest;
import com.jalravo.utils.StringHasher;

import app.dialog.InfoDialog3;
import app.network.ApiClient2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Own selling prices: the profit set on a product is kept by the backend and shown when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class SetSellingPriceTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** TestApp.waitFor for up to 40 s: the first replies are slow on a busy machine. */
    private static <T> T await(java.util.function.Supplier<T> state) throws InterruptedException {
        // Runs up to eight rounds of waitFor, stopping at the first non-null result; if every
        // round fails it returns null.
        T t = null;
        for (int i = 0; i < 8 && t == null; i++) t = TestApp.waitFor(state);
        return t;
    }

    /** The child of the list whose view with the given id reads the text, once the list shows it. */
    private static View row(RecyclerView list, int id, String text) throws InterruptedException {
        return await(() -> {
            // A RecyclerView makes child views only during layout, so without measure and layout
            // here getChildCount would stay zero; the 5000-pixel height lets rows lower in the
            // list be laid out too.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(id);
                // Children without a view of that id are skipped, and the first exact text match
                // is returned.
                if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
            }
            return null;
        });
    }

    /** Picks the "pulsa" category and opens Telkomsel; returns its products. */
    private static RecyclerView telkomselProducts(SetSellingPriceActivity screen) throws InterruptedException {
        ChipGroup chips = screen.findViewById(R.id.cg_product_category);
        View pulsa = await(() -> {
            for (int i = 0; i < chips.getChildCount(); i++) {
                // Chips are matched by their text, and the cast needs every chip to be a TextView.
                if (((TextView) chips.getChildAt(i)).getText().toString().equals("pulsa")) return chips.getChildAt(i);
            }
            return null;
        });
        assertNotNull(pulsa);
        pulsa.performClick();
        View telkomsel = row(screen.findViewById(R.id.rv_products), R.id.tvOperatorName, "Telkomsel");
        assertNotNull(telkomsel);
        telkomsel.performClick();
        // Clicking the operator row expands it, and its own nested RecyclerView holds that
        // operator's products.
        return telkomsel.findViewById(R.id.rvChildProducts);
    }

    @Test
    public void aProfitSetOnAProductIsKeptAndShown() throws Exception {
        ActivityController<SetSellingPriceActivity> controller = Robolectric.buildActivity(SetSellingPriceActivity.class).setup();
        View product = row(telkomselProducts(controller.get()), R.id.product_name, "Telkomsel 10.000");
        assertNotNull(product);
        ChipGroup chips = controller.get().findViewById(R.id.cg_product_category);
        // The chip count before the save is kept, to show later that the reload does not add the
        // chips a second time.
        int categories = chips.getChildCount();
        product.findViewById(R.id.setting_profit_button).performClick();

        // The sheet counts as open only once its view exists, since its fields are read from that
        // view.
        EditSellPriceSheet sheet = await(() -> (EditSellPriceSheet) controller.get().getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof EditSellPriceSheet && f.getView() != null).findFirst().orElse(null));
        assertNotNull(sheet);
        ((EditText) sheet.getView().findViewById(R.id.ed_profit)).setText("3000");
        // Rounding is ticked only in this test; the second test saves the same profit without it.
        sheet.getView().findViewById(R.id.cb_rounded_sell_price).performClick();
        sheet.getView().findViewById(R.id.btn_save).performClick();
        // An InfoDialog3 marks the end of the save.
        assertNotNull(await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog3 ? ShadowDialog.getLatestDialog() : null));
        // the list reloads after the save: the category chips are not added again
        assertNotNull(await(() -> chips.getVisibility() == View.VISIBLE ? true : null));
        assertEquals(categories, chips.getChildCount());
        // the selling price is rounded up (10.450 + 3.000 to 13.500), as the price page shows it
        String page = AccountPagesTest.page(System.getProperty(ApiClient2.BASE_URL_PROPERTY) + "apps/webview/indexwebview.php",
                ("utd=AG0001&token=" + StringHasher.hash("ag0001YOUR_TOKEN_SALT") + "&kategori=pulsa&kodeProduk=S10").getBytes());
        // The row marked with the dipilih class must list the base price, the profit and the
        // rounded sell price.
        assertTrue(page, page.contains("<tr class=\"dipilih\"><td>Telkomsel 10.000</td><td>10450</td><td>3000</td><td>13500</td></tr>"));
        // The first screen is torn down before a second one is built, so the reopened screen must
        // get the profit from the backend.
        controller.pause().stop().destroy();

        SetSellingPriceActivity again = Robolectric.buildActivity(SetSellingPriceActivity.class).setup().get();
        TextView profit = row(telkomselProducts(again), R.id.product_name, "Telkomsel 10.000").findViewById(R.id.admin_fee);
        // Non-digit characters are stripped, so formatting does not matter: "Rp 3.000" gives
        // "3000".
        assertTrue(profit.getText().toString(), profit.getText().toString().replaceAll("[^0-9]", "").equals("3000"));
    }

    @Test
    public void aProfitSavedUnderOneOpenOperatorLeavesAnotherOpenOperatorListingItsOwnProducts() throws Exception {
        SetSellingPriceActivity screen = Robolectric.buildActivity(SetSellingPriceActivity.class).setup().get();
        RecyclerView telkomsel = telkomselProducts(screen);
        View indosatRow = row(screen.findViewById(R.id.rv_products), R.id.tvOperatorName, "Indosat");
        // Expanding a second operator too means two nested lists are open when the save reloads
        // the screen.
        indosatRow.performClick();
        RecyclerView indosat = indosatRow.findViewById(R.id.rvChildProducts);
        assertNotNull(row(indosat, R.id.product_name, "Indosat 20.000"));
        row(telkomsel, R.id.product_name, "Telkomsel 10.000").findViewById(R.id.setting_profit_button).performClick();

        EditSellPriceSheet sheet = await(() -> (EditSellPriceSheet) screen.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof EditSellPriceSheet && f.getView() != null).findFirst().orElse(null));
        ((EditText) sheet.getView().findViewById(R.id.ed_profit)).setText("3000");
        sheet.getView().findViewById(R.id.btn_save).performClick();
        assertNotNull(await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog3 ? ShadowDialog.getLatestDialog() : null));
        ChipGroup chips = screen.findViewById(R.id.cg_product_category);
        assertNotNull(await(() -> chips.getVisibility() == View.VISIBLE ? true : null));
        // after the reload the Indosat row still lists Indosat's products, and Telkomsel's shows the new profit
        indosat.measure(0, 0);
        indosat.layout(0, 0, 1080, 5000);
        // Child 1 must still be that operator's own product and not one from the list where the
        // profit was saved.
        TextView second = indosat.getChildAt(1).findViewById(R.id.product_name);
        assertEquals("Indosat 20.000", second.getText().toString());
        TextView profit = row(telkomsel, R.id.product_name, "Telkomsel 10.000").findViewById(R.id.admin_fee);
        assertEquals("3000", profit.getText().toString().replaceAll("[^0-9]", ""));
    }
}
