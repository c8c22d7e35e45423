/*
 * Tests the free-amount screen, AksiNominalBebas, reached the way an agent reaches it: the home
 * slider, then the e-wallet grid, then its "DANA" tile. The checking path expects the amount to be
 * looked up, shown as a detail list, and paid through a payment-method sheet into
 * ValidasiTransaksi. Completing checkout lowers the backend agent's balance. The refusal path
 * expects an out-of-range amount to raise a MessageDialog3 without showing the payment sheet. Each
 * test logs in as AG0001 against a new BackendServer, and teardown closes the opened screens
 * before stopping it.
 */
package com.jalravo.produk_denom_bebas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MessageDialog3;
import app.home.HomeFragmentTest;
import app.payment2.PaymentMethodSheet;
import app.produk.PhoneNumberSheetTest;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.produk_menu_grid.menuGrid;
import com.jalravo.produk_menu_grid.menuGridTest;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Free-amount products: menuGrid's custom_nominal item opens AksiNominalBebas; the amount is checked, then paid. */
@RunWith(RobolectricTestRunner.class)
public class AksiNominalBebasTest {

    /**
     * Created in open() for each test and stopped in stopBackend().
     */
    private BackendServer backend;
    /**
     * The free-amount screen under test, set by open() after the grid tile is tapped.
     */
    private AksiNominalBebas activity;

    /** The home's "e-wallet" tile, then its grid's "DANA" tile (aksiMenu custom_nominal). */
    @Before
    public void open() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // A one-element array serves as an out parameter: openHome stores the MainActivity it
        // builds in main[0], which the next line reads.
        MainActivity[] main = new MainActivity[1];
        HomeFragmentTest.tap(HomeFragmentTest.openHome(main).requireView().findViewById(R.id.sliderRecycler), 6);
        menuGrid grid = HomeFragmentTest.open(menuGrid.class, TestApp.started(main[0], menuGrid.class));
        menuGridTest.tapTile(grid, "DANA");
        // The intent the grid started is used to build the real screen instance that the tests
        // drive.
        activity = HomeFragmentTest.open(AksiNominalBebas.class, TestApp.started(grid, AksiNominalBebas.class));
        // The supplier always yields null, so this call only waits for pending work to run;
        // nothing is checked.
        TestApp.waitFor(() -> null);
    }

    @After
    public void stopBackend() throws InterruptedException {
        // Screens are closed before the backend stops, so none of them is left running against a
        // stopped server.
        HomeFragmentTest.closeScreens();
        TestApp.stop(backend);
    }

    /**
     * Sets the destination and the amount, and always uses PIN "1234".
     */
    private void fill(String tujuan, String nominal) {
        ((EditText) activity.findViewById(R.id.editTujuan)).setText(tujuan);
        ((EditText) activity.findViewById(R.id.editNominal)).setText(nominal);
        ((EditText) activity.findViewById(R.id.editPin)).setText("1234");
    }

    @Test
    public void checksTheAmountThenPaysIt() throws Exception {
        fill("081234567890", "50000");
        // layoutCek sends the amount check; the detail list filling to five rows is the sign that
        // the answer arrived.
        activity.findViewById(R.id.layoutCek).performClick();
        RecyclerView detail = activity.findViewById(R.id.recyclerDetail);
        assertNotNull(TestApp.waitFor(() -> detail.getAdapter() != null && detail.getAdapter().getItemCount() == 5 ? true : null));
        // the account holder the stand-in found for the number: the agent registered with it
        assertNotNull(TestApp.waitFor(() -> {
            ArrayList<View> holder = new ArrayList<>();
            detail.findViewsWithText(holder, "Toko Maju Jaya", View.FIND_VIEWS_WITH_TEXT);
            return holder.isEmpty() ? null : holder;
        }));

        // The first pay click is expected to show the PaymentMethodSheet, not the checkout.
        activity.findViewById(R.id.buttonBayar).performClick();
        PaymentMethodSheet methods = TestApp.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof PaymentMethodSheet && f.getView() != null) return (PaymentMethodSheet) f;
            return null;
        });
        // the method the agent picks on the checkout's sheet comes back to the screen; pay again
        PhoneNumberSheetTest.pick(methods, "Saldo");
        // With "Saldo" chosen on the sheet, the second pay click opens checkout.
        activity.findViewById(R.id.buttonBayar).performClick();

        Intent checkout = TestApp.started(activity, ValidasiTransaksi.class);
        assertNotNull(checkout);
        // The amount goes into the format between the destination and the PIN: "DANA" +
        // ".081234567890" + ".50000" + ".1234".
        assertEquals("DANA.081234567890.50000.1234", checkout.getStringExtra("formats"));
        assertEquals("50000", checkout.getStringExtra("nominal"));
        HashMap<?, ?> kirim = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        assertEquals("DANA", kirim.get("kode_produk"));
        assertEquals("081234567890", kirim.get("tujuan"));

        // paid from the balance: the amount plus the product's fee
        long fee = backend.products.get("DANA").harga;
        ValidasiTransaksi paying = HomeFragmentTest.open(ValidasiTransaksi.class, checkout);
        // ValidasiTransaksi starting MainActivity marks the transaction as finished, so the
        // balance below is read only after that.
        assertNotNull(TestApp.started(paying, MainActivity.class));
        // The expected balance is 250000 less the 50000 amount and the fee; with a fee of 1000,
        // for example, it would be 199000.
        assertEquals(250000 - 50000 - fee, backend.agent("AG0001").saldo);
    }

    @Test
    public void anAmountOutsideTheLimitsIsRefusedBeforeAnyRequest() throws Exception {
        // An amount of 5000 is below the limit the screen accepts, so a pay click is expected to
        // be refused on the spot.
        fill("081234567890", "5000");
        activity.findViewById(R.id.buttonBayar).performClick();
        Dialog refused = TestApp.waitFor(() -> ShadowDialog.getLatestDialog());
        assertTrue(refused instanceof MessageDialog3);
        // No PaymentMethodSheet in the fragment manager shows that the refusal came before the
        // payment step.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof PaymentMethodSheet));
    }
}
