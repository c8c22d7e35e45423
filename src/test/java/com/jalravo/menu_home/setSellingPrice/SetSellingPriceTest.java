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

import app.dialog.InfoDialog3;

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

    /** Opens the price screen, picks the "pulsa" category and opens TELKOMSEL; returns its product rows. */
    private static RecyclerView telkomselProducts(SetSellingPriceActivity screen) throws InterruptedException {
        ChipGroup chips = TestApp.waitFor(() -> {
            ChipGroup g = screen.findViewById(R.id.cg_product_category);
            return g.getChildCount() > 0 ? g : null;
        });
        assertNotNull(chips);
        chips.getChildAt(0).performClick();
        RecyclerView operators = screen.findViewById(R.id.rv_products);
        View telkomsel = TestApp.waitFor(() -> {
            operators.measure(0, 0);
            operators.layout(0, 0, 1080, 1920);
            return operators.getChildCount() > 0 ? operators.getChildAt(0) : null;
        });
        assertEquals("TELKOMSEL", ((TextView) telkomsel.findViewById(R.id.tvOperatorName)).getText().toString());
        telkomsel.performClick();
        RecyclerView products = telkomsel.findViewById(R.id.rvChildProducts);
        return TestApp.waitFor(() -> {
            products.measure(0, 0);
            products.layout(0, 0, 1080, 1920);
            return products.getChildCount() > 0 ? products : null;
        });
    }

    @Test
    public void aProfitSetOnAProductIsKeptAndShown() throws Exception {
        ActivityController<SetSellingPriceActivity> controller = Robolectric.buildActivity(SetSellingPriceActivity.class).setup();
        RecyclerView products = telkomselProducts(controller.get());
        View first = products.getChildAt(0);
        assertEquals("Telkomsel 10.000", ((TextView) first.findViewById(R.id.product_name)).getText().toString());
        first.findViewById(R.id.setting_profit_button).performClick();

        EditSellPriceSheet sheet = TestApp.waitFor(() -> (EditSellPriceSheet) controller.get().getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof EditSellPriceSheet && f.getView() != null).findFirst().orElse(null));
        assertNotNull(sheet);
        ((EditText) sheet.getView().findViewById(R.id.ed_profit)).setText("3000");
        sheet.getView().findViewById(R.id.btn_save).performClick();
        assertNotNull(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog3 ? ShadowDialog.getLatestDialog() : null));
        controller.pause().stop().destroy();

        SetSellingPriceActivity again = Robolectric.buildActivity(SetSellingPriceActivity.class).setup().get();
        TextView profit = telkomselProducts(again).getChildAt(0).findViewById(R.id.admin_fee);
        assertTrue(profit.getText().toString(), profit.getText().toString().replaceAll("[^0-9]", "").equals("3000"));
    }
}
