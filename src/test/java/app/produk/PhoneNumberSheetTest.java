/*
 * Drives quick purchase by phone number from the home menu list. Tapping position 10 of list_menu
 * opens PhoneNumberSheet, and the typed number is sent. What follows is either a ProdukBottomSheet
 * of products or an InfoDialog refusal. On the buying path the test picks a product row, enters a
 * PIN, chooses the balance on PaymentMethodSheet and checks the extras handed to ValidasiTransaksi
 * and the agent's balance afterwards. Before each test an agent is logged in against a local
 * BackendServer; after it, screens are closed and the server stopped.
 */
package app.produk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.InfoDialog;
import app.home.HomeFragmentTest;
import app.payment2.PaymentMethodSheet;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_home.HomeMenusTest;
import com.jalravo.menu_home.menuLainnya;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.util.ArrayList;

import viewmodel.ProdukViewModel;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Quick purchase by number: the "bottomSheetTujuan" menu asks the number, lists what it can buy, on to checkout. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberSheetTest {

    private BackendServer backend;
    private menuLainnya home;
    private ProdukViewModel held;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() throws InterruptedException {
        HomeFragmentTest.closeScreens();
        TestApp.stop(backend);
    }

    /** The sheet of the menu "produk cuan" (kategori bottomSheetTujuan) of "Menu Lainnya", with the number typed and sent. */
    private void askFor(String hp) throws InterruptedException {
        home = HomeMenusTest.allMenus();
        // Captured before any sheet opens, so that assertSame can later prove that opening the
        // product list kept the activity's ProdukViewModel instead of making a new one.
        held = new ViewModelProvider(home).get(ProdukViewModel.class);
        HomeFragmentTest.tap(home.findViewById(R.id.list_menu), 10);
        PhoneNumberSheet sheet = shown(PhoneNumberSheet.class);
        ((EditText) sheet.getView().findViewById(R.id.destination)).setText(hp);
        sheet.getView().findViewById(R.id.next_button).performClick();
    }

    /** Picks the method of the given name on the checkout's payment-method sheet, once it lists it. */
    public static void pick(PaymentMethodSheet methods, String nama) throws InterruptedException {
        View option = row(methods.getView(), nama);
        assertNotNull(option);
        option.performClick();
    }

    /**
     * The lambda returns null until a fragment of the type exists with a created view, and
     * TestApp.waitFor treats null as "not yet". A fragment that is added but has no view is
     * skipped, so callers can use getView() right away.
     */
    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        FragmentManager fm = home.getSupportFragmentManager();
        return TestApp.waitFor(() -> {
            for (Fragment f : fm.getFragments()) if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            return null;
        });
    }

    /** The row (of a list, or a payment method's item) that shows the text. */
    private static View row(View root, String text) throws InterruptedException {
        return TestApp.waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                // Climbs from each matching text view to the ancestor that is a direct child of a
                // RecyclerView or is the item_layout view, so the click goes to the whole row. The
                // loop ends at the view root, so text outside any row gives no match.
                for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                    if (p.getParent() instanceof RecyclerView || p.getId() == R.id.item_layout) return p;
                }
            }
            // No row yet, so waitFor keeps asking.
            return null;
        });
    }

    @Test
    public void buysWhatTheNumberCanTakeAtItsPrice() throws Exception {
        askFor("081234567890");
        ProdukBottomSheet list = shown(ProdukBottomSheet.class);
        assertNotNull(list);
        // the sheet's list leaves the screen's own view models in place
        assertSame(held, new ViewModelProvider(home).get(ProdukViewModel.class));
        row(list.getView(), "Telkomsel 10.000").performClick();

        ProductPurchaseSheet purchase = shown(ProductPurchaseSheet.class);
        assertNotNull(purchase);
        ((EditText) purchase.getView().findViewById(R.id.pin)).setText("1234");
        purchase.getView().findViewById(R.id.submit_button).performClick();
        // the agent does not choose how to pay: the sheet lists the balance alone; picked, it goes back; pay again
        pick(shown(PaymentMethodSheet.class), "Saldo");
        purchase.getView().findViewById(R.id.submit_button).performClick();

        Intent checkout = TestApp.started(home, ValidasiTransaksi.class);
        assertNotNull(checkout);
        // The formats extra joins product code, number and PIN with dots: "S10" + "." +
        // "081234567890" + "." + "1234".
        assertEquals("S10.081234567890.1234", checkout.getStringExtra("formats"));
        HashMap<?, ?> kirim = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        assertEquals("S10", kirim.get("kode_produk"));
        assertEquals("081234567890", kirim.get("tujuan"));
        // The total must be the price the backend holds for S10, written as a decimal string.
        assertEquals(String.valueOf(backend.products.get("S10").harga), kirim.get("total_harga"));
        assertEquals("SALDO", kirim.get("kode_pembyaran"));
        // Opening ValidasiTransaksi with the same intent must end by starting MainActivity.
        assertNotNull(TestApp.started(HomeFragmentTest.open(ValidasiTransaksi.class, checkout), com.jalravo.MainActivity.class));
        // The agent's balance must drop from 250000 by exactly the product's price.
        assertEquals(250000 - backend.products.get("S10").harga, backend.agent("AG0001").saldo);
    }

    @Test
    public void aNumberOfNoKnownOperatorIsRefusedWithTheReason() throws Exception {
        // This number is expected to match no operator, so a refusal InfoDialog appears instead of
        // a product list.
        askFor("09991234567");
        // getLatestDialog gives the most recently shown dialog, and the lambda yields null until
        // that dialog is an InfoDialog.
        InfoDialog refused = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog ? (InfoDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull(refused);
        assertTrue(((android.widget.TextView) refused.findViewById(R.id.P5)).getText().toString().contains("tidak dikenali"));
    }
}
