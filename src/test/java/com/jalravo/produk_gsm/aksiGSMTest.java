package com.jalravo.produk_gsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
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

import stub.backend.BackendServer;

/** Phone credit: the home's "pulsa" menu opens aksiGSM; the number's prefix finds the operator and its products. */
@RunWith(RobolectricTestRunner.class)
public class aksiGSMTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** The screen as HomeFragment opens it for the menu "pulsa", once the stand-in's menu is loaded. */
    private aksiGSM open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), aksiGSM.class);
        intent.putExtra("groupMenu", "pulsa");
        intent.putExtra("judul", "pulsa");
        aksiGSM activity = Robolectric.buildActivity(aksiGSM.class, intent).setup().get();
        TextView keterangan = activity.findViewById(R.id.description_text);
        assertNotNull(TestApp.waitFor(() -> keterangan.getText().toString().contains("Isi pulsa") ? true : null));
        return activity;
    }

    @Test
    public void buysTheCreditChosenForTheNumberAtItsPrice() throws Exception {
        aksiGSM activity = open();
        ((EditText) activity.findViewById(R.id.phone_input_1)).setText("081234567890");
        Spinner nominal = activity.findViewById(R.id.nominal_spinner_1);
        assertNotNull(TestApp.waitFor(() -> nominal.getAdapter() != null && nominal.getAdapter().getCount() == 3 ? true : null));
        nominal.setSelection(1);
        ((EditText) activity.findViewById(R.id.pin_input)).setText("1234");
        TestApp.waitFor(() -> null);
        activity.findViewById(R.id.submit_button).performClick();

        Intent checkout = TestApp.started(activity, ValidasiTransaksi.class);
        assertNotNull(checkout);
        assertEquals("S10.081234567890.1234", checkout.getStringExtra("formats"));
        HashMap<?, ?> kirim = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        assertEquals("S10", kirim.get("kode_produk"));
        assertEquals("081234567890", kirim.get("tujuan"));
        assertEquals(String.valueOf(backend.products.get("S10").harga), kirim.get("total_harga"));
        assertEquals("1234", kirim.get("pin"));
    }
}
