/*
 * Follows My vouchers from the home page's top menu. MainActivity is started, the test waits until
 * HomeFragment shows its four top-menu items, and then taps the second one to open
 * mainKodeVoucher. The test checks the first voucher in the list, taps it, and checks that
 * detailVoucher receives the discount extra and loads the voucher's terms into its WebView.
 */
package com.jalravo.kodeVoucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.home.HomeFragment;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.utils.SessionManager;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stub.backend.BackendServer;

/** My vouchers from the home page's top menu: the agent's vouchers, and one voucher's terms. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // what the level check stores when the agent may sell vouchers (cekappnew: hidenVoucher false)
        new SessionManager(RuntimeEnvironment.getApplication()).setHidenVoucher(false);
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    @Test
    public void myVouchersOpenAVouchersTerms() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home fragment is in frame_container with a view, and its top menu has
        // laid out four rows.
        RecyclerView top = TestApp.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            RecyclerView r = f instanceof HomeFragment && f.getView() != null ? f.getView().findViewById(R.id.topMenuRecycler) : null;
            return r != null && r.getChildCount() == 4 ? r : null;
        });
        // The voucher entry is the second top-menu item, at index 1.
        top.getChildAt(1).findViewById(R.id.list_container).performClick();
        mainKodeVoucher vouchers = AccountPage.startedFrom(main, mainKodeVoucher.class);

        ListView list = vouchers.findViewById(R.id.listView);
        // The list fills from the backend's reply, so the test waits for at least one item before
        // reading item 0.
        TestApp.waitFor(() -> list.getAdapter().getCount() > 0 ? list : null);
        assertEquals("HEMAT5", ((VoucherItem) list.getAdapter().getItem(0)).getVoucher());
        shadowOf(list).performItemClick(0);

        detailVoucher detail = AccountPage.startedFrom(vouchers, detailVoucher.class);
        // The list passes the voucher's discount to the detail screen as the string extra
        // potongan.
        assertEquals("5000", detail.getIntent().getStringExtra("potongan"));
        WebView web = detail.findViewById(R.id.webView);
        ShadowWebView.LoadData page = TestApp.waitFor(() -> shadowOf(web).getLastLoadData());
        // The page data is Base64 that decodes to UTF-8 HTML, and the terms in it show the 5000
        // discount formatted as Rp5.000.
        assertTrue(new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8).contains("Potongan Rp5.000"));
    }
}
