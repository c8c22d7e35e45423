package app.produk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.InfoDialog;
import app.payment2.PaymentMethodSheet;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Quick purchase by number: the home's "bottomSheetTujuan" menu asks the number, lists what it can buy, on to checkout. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberSheetTest {

    private BackendServer backend;
    private MainActivity home;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** The sheet as HomeFragment shows it for a menu of kategori bottomSheetTujuan, with the number typed and sent. */
    private void askFor(String hp) throws InterruptedException {
        PhoneNumberSheet sheet = new PhoneNumberSheet("Produk Cuan", "Beli cepat untuk nomor pelanggan");
        sheet.show(home.getSupportFragmentManager(), sheet.getTag());
        TestApp.waitFor(() -> sheet.getView());
        ((EditText) sheet.getView().findViewById(R.id.destination)).setText(hp);
        sheet.getView().findViewById(R.id.next_button).performClick();
    }

    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        FragmentManager fm = home.getSupportFragmentManager();
        return TestApp.waitFor(() -> {
            for (Fragment f : fm.getFragments()) if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            return null;
        });
    }

    private static View row(View root, String text) throws InterruptedException {
        return TestApp.waitFor(() -> {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                    if (p.getParent() instanceof RecyclerView) return p;
                }
            }
            return null;
        });
    }

    @Test
    public void buysWhatTheNumberCanTakeAtItsPrice() throws Exception {
        askFor("081234567890");
        ProdukBottomSheet list = shown(ProdukBottomSheet.class);
        assertNotNull(list);
        row(list.getView(), "Telkomsel 10.000").performClick();

        ProductPurchaseSheet purchase = shown(ProductPurchaseSheet.class);
        assertNotNull(purchase);
        ((EditText) purchase.getView().findViewById(R.id.pin)).setText("1234");
        purchase.getView().findViewById(R.id.submit_button).performClick();
        assertNotNull(shown(PaymentMethodSheet.class));

        // the method the agent picks on the checkout's sheet comes back to the purchase sheet; pay again
        purchase.onMethodSelected("{\"kode\":\"SALDO\",\"img\":\"\",\"panduan\":\"\",\"keterangan\":\"\",\"nama\":\"Saldo\",\"kategori\":\"Saldo\",\"service\":\"saldo\",\"enable\":true,\"posisi\":1}");
        purchase.getView().findViewById(R.id.submit_button).performClick();

        Intent checkout = TestApp.started(home, ValidasiTransaksi.class);
        assertNotNull(checkout);
        assertEquals("S10.081234567890.1234", checkout.getStringExtra("formats"));
        HashMap<?, ?> kirim = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        assertEquals("S10", kirim.get("kode_produk"));
        assertEquals("081234567890", kirim.get("tujuan"));
        assertEquals(String.valueOf(backend.products.get("S10").harga), kirim.get("total_harga"));
        assertEquals("SALDO", kirim.get("kode_pembyaran"));
    }

    @Test
    public void aNumberOfNoKnownOperatorIsRefusedWithTheReason() throws Exception {
        askFor("09991234567");
        InfoDialog refused = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog ? (InfoDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull(refused);
        assertTrue(((android.widget.TextView) refused.findViewById(R.id.P5)).getText().toString().contains("tidak dikenali"));
    }
}
