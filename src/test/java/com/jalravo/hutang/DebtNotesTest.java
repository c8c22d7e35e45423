/*
 * Tests the debt notes against a logged-in backend, with the PostedWebView shadow recording what
 * pages post. One test opens the debt book and checks that its URL carries the agent's issued key
 * and that the page lists a customer. The long test drives the phone-credit screen: it enters the
 * number, nominal and PIN, ticks the debt box, adds a new customer in the customer sheet, picks
 * that customer, checks the price there and on the price page, pays, and then reopens the list to
 * see the new debt. The last test ticks the debt box before any number is entered. The helpers
 * await, sheet and customer poll because the sheets and lists fill in asynchronously.
 */
package com.jalravo.hutang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.InfoDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPagesTest;
import com.jalravo.menu_akun.PostedWebView;
import com.jalravo.menu_home.setSellingPrice.WebviewTentukanHargaJual;
import com.jalravo.produk_gsm.aksiGSM;
import com.jalravo.transaksi.main.ValidasiTransaksi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Debt notes: the debt book opens with the key the backend hands out; a purchase put on a customer's debt shows in their list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedWebView.class)
public class DebtNotesTest {

    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        // Stops the backend after each test, so the next test starts its own.
        TestApp.stop(backend);
    }

    /** TestApp.waitFor for up to 40 s: the first replies are slow on a busy machine. */
    private static <T> T await(java.util.function.Supplier<T> state) throws InterruptedException {
        T t = null;
        // Returns as soon as one round finds a value. If all 8 rounds come back empty it returns
        // null, which callers turn into a failure with assertNotNull.
        for (int i = 0; i < 8 && t == null; i++) t = TestApp.waitFor(state);
        return t;
    }

    @Test
    public void theDebtBookOpensTheCustomerListWithTheIssuedKey() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Catatan_piutang.class);
        open.putExtra("menu", "Catatan Piutang"); // as the home screen's "catatan piutang" menu opens it
        // setup() runs the activity through create, start and resume, which starts the page load
        // checked below.
        Catatan_piutang book = Robolectric.buildActivity(Catatan_piutang.class, open).setup().get();
        WebView page = book.findViewById(R.id.web_view);
        String url = await(() -> shadowOf(page).getLastLoadedUrl());
        assertNotNull(url);
        // The URL ends in the agent id, then the same id, a dash and 16 lowercase hex digits; the
        // port is matched loosely because the backend's port varies.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/api2/public/customerdebtlist/AG0001/AG0001-[0-9a-f]{16}"));
        // the stand-in's page of the agent's customers and what they owe
        String html = AccountPagesTest.page(url, null);
        // The fetched page must list a customer row, which shows the key in the URL was accepted.
        assertTrue(html, html.contains("<td>Bu Sari</td>"));
    }

    /** The phone-credit screen as the home's "pulsa" menu opens it. */
    private static aksiGSM pulsa() {
        Intent pulsa = new Intent(RuntimeEnvironment.getApplication(), aksiGSM.class);
        pulsa.putExtra("groupMenu", "pulsa");
        pulsa.putExtra("judul", "pulsa");
        // The groupMenu and judul extras select the pulsa product group and its title, as the home
        // menu sets them.
        return Robolectric.buildActivity(aksiGSM.class, pulsa).setup().get();
    }

    /** The sheet of the given class on the screen, once its view is there. */
    private static <T extends Fragment> T sheet(FragmentActivity screen, Class<T> type) throws InterruptedException {
        // Among the fragments of the wanted class, only those with a view that are resumed count,
        // and reduce keeps the last one, so when a sheet is shown again the newest instance is
        // returned.
        Fragment f = await(() -> screen.getSupportFragmentManager().getFragments().stream()
                .filter(x -> type.isInstance(x) && x.getView() != null && x.isResumed()).reduce((a, b) -> b).orElse(null));
        assertNotNull(type.getSimpleName(), f);
        return type.cast(f);
    }

    /** The customer row of the debt list that shows the name, once the list shows it. */
    private static View customer(RecyclerView list, String name) throws InterruptedException {
        return await(() -> {
            // Robolectric gives the RecyclerView no layout pass, so each poll measures it and lays
            // it out 1080 by 5000 pixels to turn adapter rows into child views; only those
            // children are searched.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Every row must contain name_text; a row without it would throw here.
                TextView t = list.getChildAt(i).findViewById(R.id.name_text);
                if (t.getText().toString().equals(name)) return list.getChildAt(i);
            }
            return null;
        });
    }

    @Test
    public void aPurchasePutOnANewCustomersDebtShowsInTheirList() throws Exception {
        aksiGSM screen = pulsa();
        ((EditText) screen.findViewById(R.id.phone_input_1)).setText("081234567890");
        Spinner nominal = screen.findViewById(R.id.nominal_spinner_1);
        // Waits until the nominal list has loaded its three entries, so index 1 below exists.
        assertNotNull(await(() -> nominal.getAdapter() != null && nominal.getAdapter().getCount() == 3 ? true : null));
        nominal.setSelection(1); // S10
        ((EditText) screen.findViewById(R.id.pin_input)).setText("1234");
        // The supplier never returns a value, so this call simply waits its full time while
        // pending replies land.
        TestApp.waitFor(() -> null);

        screen.findViewById(R.id.hutang_check_box).performClick();
        CustomerDebtSheet customers = sheet(screen, CustomerDebtSheet.class);
        // The existing customer appears first, which shows the sheet loaded its list before a new
        // customer is added.
        assertNotNull(customer(customers.getView().findViewById(R.id.rv_product), "Bu Sari"));
        customers.getView().findViewById(R.id.btn_add).performClick();
        AddDebtCustomerSheet add = sheet(screen, AddDebtCustomerSheet.class);
        ((EditText) add.getView().findViewById(R.id.name_input)).setText("Pak Joko");
        ((EditText) add.getView().findViewById(R.id.phone_input)).setText("081377778888");
        add.getView().findViewById(R.id.save_button).performClick();
        // Saving the new customer must add it to the list of the customer sheet that is already
        // open.
        View joko = customer(customers.getView().findViewById(R.id.rv_product), "Pak Joko");
        assertNotNull(joko);
        joko.findViewById(R.id.item_container).performClick();
        HutangBottomSheet debt = sheet(screen, HutangBottomSheet.class);
        TextView price = debt.getView().findViewById(R.id.nominal_text);
        // All non-digits are stripped from the displayed price, so formatting such as a currency
        // prefix or thousands dots does not affect the compare.
        assertNotNull(await(() -> price.getText().toString().replaceAll("[^0-9]", "").equals("11950") ? true : null)); // 10450 + profit 1500
        // the agent's own price, which the price page (posted to the stand-in) sets
        debt.getView().findViewById(R.id.set_price_layout).performClick();
        // The price button starts the price page for the product chosen above, S10.
        Intent prices = TestApp.started(screen, WebviewTentukanHargaJual.class);
        assertEquals("S10", prices.getStringExtra("kodeProduk"));
        // Shadow.extract returns the PostedWebView shadow, which holds the URL and body the page
        // posted; these are then replayed to get the HTML.
        PostedWebView web = Shadow.extract(Robolectric.buildActivity(WebviewTentukanHargaJual.class, prices).setup().get().findViewById(R.id.webview));
        String html = AccountPagesTest.page(web.postedUrl, web.postedData);
        assertTrue(html, html.contains("<tr class=\"dipilih\"><td>Telkomsel 10.000</td><td>10450</td><td>1500</td><td>11950</td></tr>"));
        debt.getView().findViewById(R.id.send_button).performClick();
        TestApp.waitFor(() -> null);

        // The submit step starts checkout, and hutang_status "1" tells checkout that the purchase
        // goes on a debt.
        screen.findViewById(R.id.submit_button).performClick();
        Intent checkout = TestApp.started(screen, ValidasiTransaksi.class);
        assertEquals("1", checkout.getStringExtra("hutang_status"));
        // Setting up the checkout screen performs the payment, which the backend then records as a
        // transaction.
        Robolectric.buildActivity(ValidasiTransaksi.class, checkout).setup();
        assertNotNull(await(() -> backend.transactions.isEmpty() ? null : true));

        screen.findViewById(R.id.confirm_layout).performClick(); // the debt's "change customer" opens the list again
        CustomerDebtSheet again = sheet(screen, CustomerDebtSheet.class);
        View owed = customer(again.getView().findViewById(R.id.rv_product), "Pak Joko");
        // The customer's debt total shows the same 11950 with a Rp prefix and a dot as the
        // thousands separator.
        assertEquals("Rp 11.950", ((TextView) owed.findViewById(R.id.total_debt_text)).getText().toString());
    }

    @Test
    public void theDebtOptionAsksForTheNumberFirst() throws Exception {
        aksiGSM screen = pulsa();
        TestApp.waitFor(() -> null);
        screen.findViewById(R.id.hutang_check_box).performClick();
        // Without a phone number, ticking the debt box shows an InfoDialog instead of opening the
        // customer sheet.
        Dialog asked = await(ShadowDialog::getLatestDialog);
        assertTrue(asked instanceof InfoDialog);
        // The box is unticked again, and no customer sheet has been added.
        assertFalse(((CheckBox) screen.findViewById(R.id.hutang_check_box)).isChecked());
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CustomerDebtSheet));
    }
}
