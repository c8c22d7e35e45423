/*
 * Tests, under Robolectric, that the BPJS screen turns a filled-in tab into a started
 * ValidasiTransaksi intent. That intent carries a dotted "formats" string and a "hasmap_kirim"
 * order map. Each test runs against a new BackendServer, logged in as agent AG0001 and stopped
 * afterwards. open() launches the screen twice, so that the second instance builds its tabs from
 * the "bpjs" cache file the first one wrote. tab() pages the ViewPager and polls for the fragment,
 * and fill() picks the first product, then types the number and PIN. The last test goes from
 * MainActivity through a myDialog that holds an inquiry answer, back into the screen and on to
 * checkout.
 */
package com.jalravo.produk_bpjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bpjs.BpjsFragment;
import app.bpjs.BpjsTenagakerjaFragment;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.koneksi.myDialog;
import com.jalravo.transaksi.main.ValidasiTransaksi;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;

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
import stub.backend.Bills;

/** The BPJS screen from the home menu "bpjs": health and employment insurance tabs up to the checkout screen. */
@RunWith(RobolectricTestRunner.class)
public class aksiBPJSTest {

    /**
     * Replaced before every test and stopped after it, so no backend state carries from one test
     * to the next.
     */
    private BackendServer backend;
    /**
     * Robolectric's application context, used to build intents and to read the screen's cache
     * files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        // JUnit runs @After even when the test fails, so the backend is stopped in every case.
        TestApp.stop(backend);
    }

    /** Opens the screen as the home menu does; the tabs show the products kept from the screen's last fetch. */
    private aksiBPJS open() throws InterruptedException {
        Intent intent = new Intent(context, aksiBPJS.class);
        intent.putExtra("groupMenu", "bpjs");
        intent.putExtra("judul", "bpjs");
        intent.putExtra("homeMenu", "bpjs");
        intent.putExtra("keterangan", "Iuran BPJS");
        // The first instance fetches the product list, and the wait below depends on it writing
        // the "bpjs" cache file.
        ActivityController<aksiBPJS> first = Robolectric.buildActivity(aksiBPJS.class, intent).setup();
        // waitFor polls the supplier until it returns non-null; assertNotNull fails the test if
        // the cache file never appears.
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "bpjs")));
        // The first instance is taken through pause, stop and destroy, so the only live screen
        // left is the one returned below.
        first.pause().stop().destroy();
        return Robolectric.buildActivity(aksiBPJS.class, intent).setup().get();
    }

    /**
     * Paging alone is not enough, because the fragment may be attached before its view exists; the
     * poll accepts a fragment only once it is of the requested type and has a view.
     */
    private static <T extends Fragment> T tab(aksiBPJS activity, int position, Class<T> type) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
        return TestApp.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            }
            // Returning null keeps waitFor polling until the tab's view is created.
            return null;
        });
    }

    private static void fill(Fragment f, int spinnerId, int numberId, String number, int pinId, String pin) throws InterruptedException {
        Spinner spinner = f.getView().findViewById(spinnerId);
        spinner.setSelection(0);
        // Waits until the spinner's tag reads "0", which the tests treat as the sign that the
        // selection has been handled. The result is not asserted, so a timeout here only shows up
        // in later assertions.
        TestApp.waitFor(() -> "0".equals(spinner.getTag()) ? spinner : null);
        ((EditText) f.getView().findViewById(numberId)).setText(number);
        ((EditText) f.getView().findViewById(pinId)).setText(pin);
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, String> order(Intent checkout) {
        // The checkout intent carries the order as a serialized HashMap under "hasmap_kirim"; the
        // cast is unchecked.
        return (HashMap<String, String>) checkout.getSerializableExtra("hasmap_kirim");
    }

    @Test
    public void payingHealthInsuranceOpensTheCheckout() throws Exception {
        aksiBPJS activity = open();
        BpjsFragment health = tab(activity, 0, BpjsFragment.class);
        fill(health, R.id.productSpinner, R.id.targetInput, "8888801234567890", R.id.pinInput, "1234");
        health.getView().findViewById(R.id.payButton).performClick();

        // TestApp.started gives the intent the activity started for ValidasiTransaksi; the
        // assertion below treats null as "nothing was opened".
        Intent checkout = TestApp.started(activity, ValidasiTransaksi.class);
        assertNotNull(checkout);
        // The product code, number and PIN are joined by dots: "BYRBPJS" + "." +
        // "8888801234567890" + "." + "1234".
        assertEquals("BYRBPJS.8888801234567890.1234", checkout.getStringExtra("formats"));
        assertEquals("BYRBPJS", order(checkout).get("kode_produk"));
        assertEquals("8888801234567890", order(checkout).get("tujuan"));
    }

    @Test
    public void employmentInsuranceIsCheckedOnlyWithItsNumber() throws Exception {
        aksiBPJS activity = open();
        BpjsTenagakerjaFragment work = tab(activity, 1, BpjsTenagakerjaFragment.class);
        // An empty number with a valid PIN is used to trigger the incomplete-data refusal.
        fill(work, R.id.product_spinner, R.id.number_input, "", R.id.pin_input, "1234");
        work.getView().findViewById(R.id.check_button).performClick();
        assertEquals("Mohon data dilengkapi",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.body_text)).getText().toString());
        // No pending started activity proves that the refusal stopped the screen before checkout.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) work.getView().findViewById(R.id.number_input)).setText("12345678901");
        // The same click, now with an 11-digit number, is expected to reach checkout.
        work.getView().findViewById(R.id.check_button).performClick();
        Intent check = TestApp.started(activity, ValidasiTransaksi.class);
        // Unlike the payment format, the check format starts with "1." before the code: "1" +
        // ".CEKBPJSTK" + ".12345678901" + ".1234".
        assertEquals("1.CEKBPJSTK.12345678901.1234", check.getStringExtra("formats"));
        assertEquals("CEK", order(check).get("nama_produk"));
        // A check carries the product name "CEK" and a total of "0" in place of a price.
        assertEquals("0", order(check).get("total_harga"));
    }

    /** The health check's answer (as the stand-in pushes it) shows the bill; its pay button opens the health tab with the number. */
    @Test
    public void theCheckAnswerLeadsBackToPayingTheBill() throws Exception {
        // MainActivity is set up first so that the menu cache under AppConstants.menuApp exists
        // before the dialog's button reopens the BPJS screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, AppConstants.menuApp)));
        // Opening and finishing the screen leaves the "bpjs" product cache on disk for the
        // instance built from the popup's intent.
        open().finish();

        Intent pushed = new Intent(context, myDialog.class);
        // The "kirim" extra is filled with the answer that the backend's CEKBPJS product, a
        // Bills.Bill, gives for the number, so the dialog shows that bill.
        pushed.putExtra("kirim", ((Bills.Bill) backend.products.get("CEKBPJS")).inquiry("8888801234567890"));
        myDialog popup = Robolectric.buildActivity(myDialog.class, pushed).setup().get();
        // The dialog's fb button is the pay action, and it is expected to start aksiBPJS with the
        // number.
        ShadowDialog.getLatestDialog().findViewById(R.id.fb).performClick();
        Intent back = TestApp.started(popup, aksiBPJS.class);
        assertNotNull(back);
        aksiBPJS activity = Robolectric.buildActivity(aksiBPJS.class, back).setup().get();
        BpjsFragment health = tab(activity, 0, BpjsFragment.class);
        EditText number = health.getView().findViewById(R.id.targetInput);
        // The number reaches the health tab's field after the screen is set up, so the test polls
        // until the text matches and does not read it once.
        assertNotNull(TestApp.waitFor(() -> number.getText().toString().equals("8888801234567890") ? number : null));
        ((EditText) health.getView().findViewById(R.id.pinInput)).setText("1234");
        health.getView().findViewById(R.id.payButton).performClick();
        // Paying from the reopened screen must produce the same format as paying directly in the
        // first test.
        assertEquals("BYRBPJS.8888801234567890.1234", TestApp.started(activity, ValidasiTransaksi.class).getStringExtra("formats"));
    }
}
