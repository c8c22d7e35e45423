package com.jalravo.produk_norlaTec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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

/** A package list a catalogue item hands on (aksiMenu "list"): detailNorlaTecNew lists it, aksiListProduk buys one. */
@RunWith(RobolectricTestRunner.class)
public class detailNorlaTecNewTest {

    /** The grid item's detail, as menuGrid passes it on: the stand-in's Telkomsel packages of products.json. */
    private static final String DETAIL = "[" + item("TD1", "Telkomsel Data 1GB 7 Hari", "1 GB", "7 Hari", "12500")
            + "," + item("TD5", "Telkomsel Data 5GB 30 Hari", "5 GB", "30 Hari", "52000") + "]";

    private static String item(String kode, String nama, String quota, String masa, String harga) {
        return "{\"nama\":\"" + nama + "\",\"kategoriOperator\":\"Telkomsel\",\"kodeTransaksi\":\"" + kode + "\",\"kodeCek\":\"\",\"cekHarga\":false,"
                + "\"kode_operator\":\"TSEL\",\"quota\":\"" + quota + "\",\"masa_aktif\":\"" + masa + "\",\"aturan_pakai\":\"\",\"keterangan\":\"" + quota + ", " + masa + "\","
                + "\"harga\":\"" + harga + "\",\"fee\":\"0\",\"gambar2\":\"\",\"gambar\":\"\",\"poin\":\"1\",\"cek_link\":false,\"link_detail\":\"\",\"status\":\"lancar\","
                + "\"textField\":\"\",\"aksiMenu\":\"list\"}";
    }

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    @Test
    public void buysThePackageChosenFromTheList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), detailNorlaTecNew.class);
        intent.putExtra("detail", DETAIL);
        intent.putExtra("operator", "Telkomsel");
        intent.putExtra("judul", "Paket Telkomsel");
        intent.putExtra("groupMenu", "grid");
        intent.putExtra("formatTrx", "");
        detailNorlaTecNew list = Robolectric.buildActivity(detailNorlaTecNew.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        assertNotNull(TestApp.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2 ? true : null));
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, rows.getAdapter().getItemId(1));
        Intent buy = TestApp.started(list, aksiListProduk.class);
        assertNotNull(buy);

        aksiListProduk screen = Robolectric.buildActivity(aksiListProduk.class, buy).setup().get();
        ((EditText) screen.findViewById(R.id.noTujuan)).setText("081234567890");
        ((EditText) screen.findViewById(R.id.etxPin)).setText("1234");
        screen.findViewById(R.id.btnBeli).performClick();

        Intent checkout = TestApp.started(screen, ValidasiTransaksi.class);
        assertNotNull(checkout);
        assertEquals("TD5.081234567890.1234", checkout.getStringExtra("formats"));
        HashMap<?, ?> kirim = (HashMap<?, ?>) checkout.getSerializableExtra("hasmap_kirim");
        assertEquals("TD5", kirim.get("kode_produk"));
        assertEquals("081234567890", kirim.get("tujuan"));
        assertEquals(String.valueOf(backend.products.get("TD5").harga), kirim.get("total_harga"));
    }
}
