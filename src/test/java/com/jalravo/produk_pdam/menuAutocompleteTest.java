package com.jalravo.produk_pdam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The PDAM screen from the home menu "pdam" (category autocomplete): a water bill checked, then paid. */
@RunWith(RobolectricTestRunner.class)
public class menuAutocompleteTest {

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

    private menuAutocomplete open() throws InterruptedException {
        Intent intent = new Intent(context, menuAutocomplete.class);
        intent.putExtra("groupMenu", "autocomplete");
        intent.putExtra("judul", "pdam");
        intent.putExtra("homeMenu", "pdam");
        intent.putExtra("keterangan", "Tagihan air PDAM");
        menuAutocomplete activity = Robolectric.buildActivity(menuAutocomplete.class, intent).setup().get();
        AutoCompleteTextView product = activity.findViewById(R.id.productInput);
        assertNotNull(TestApp.waitFor(() -> product.getAdapter() != null && product.getAdapter().getCount() > 0 ? product : null));
        return activity;
    }

    /** Types the product's name and moves on to the customer number, as the user does. */
    private static void chooseProduct(menuAutocomplete activity, String name) {
        AutoCompleteTextView product = activity.findViewById(R.id.productInput);
        product.requestFocus();
        product.setText(name);
        activity.findViewById(R.id.destinationInput).requestFocus();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> order(Intent checkout) {
        return (HashMap<String, String>) checkout.getSerializableExtra("hasmap_kirim");
    }

    @Test
    public void aWaterBillIsCheckedThenPaid() throws Exception {
        menuAutocomplete activity = open();
        chooseProduct(activity, "PDAM Kota Bandung");
        ((EditText) activity.findViewById(R.id.destinationInput)).setText("0101234567");
        ((EditText) activity.findViewById(R.id.pinInput)).setText("1234");

        activity.findViewById(R.id.checkButton).performClick();
        Intent check = TestApp.started(activity, ValidasiTransaksi.class);
        assertNotNull(check);
        assertEquals("1.CEKPDAMBDG.0101234567.1234", check.getStringExtra("formats"));
        assertEquals("CEK", order(check).get("nama_produk"));

        activity.findViewById(R.id.payButton).performClick();
        Intent pay = TestApp.started(activity, ValidasiTransaksi.class);
        assertEquals("BYRPDAMBDG.0101234567.1234", pay.getStringExtra("formats"));
        assertEquals("BYRPDAMBDG", order(pay).get("kode_produk"));
        assertEquals("0101234567", order(pay).get("tujuan"));
    }

    @Test
    public void aNameThatIsNoProductIsClearedAndNothingIsPaid() throws Exception {
        menuAutocomplete activity = open();
        chooseProduct(activity, "PDAM Kota Atlantis");
        assertEquals("Data Tidak Ditemukan", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.productInput)).getText().toString());

        ((EditText) activity.findViewById(R.id.destinationInput)).setText("0101234567");
        ((EditText) activity.findViewById(R.id.pinInput)).setText("1234");
        activity.findViewById(R.id.payButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
