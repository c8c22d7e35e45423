/*
 * Checks the account page's help screens against a per-test backend: the FAQ and contact screens
 * show pages the server returns, and the guide list opens a detail screen with its own title and
 * body. Each page is read back from the web view's last loadData call and decoded from base64 as
 * UTF-8, after waiting, because the screens load asynchronously.
 */
package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.panduanApp.detailPanduanApp;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stub.backend.BackendServer;

/** Help from the account page: the FAQ and contact pages the server sends, and the guides with their details. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    /** The page a web view of the screen shows, once loaded (the screens hand it over base64-encoded). */
    private static String page(Activity screen, int id) throws InterruptedException {
        WebView web = screen.findViewById(id);
        // getLastLoadData stays null until the screen calls loadData, and waitFor keeps retrying
        // while it is null.
        ShadowWebView.LoadData data = TestApp.waitFor(() -> shadowOf(web).getLastLoadData());
        // The loaded data is base64-decoded with DEFAULT flags before the text is searched.
        return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void faqAndContactShowTheServersPages() throws Exception {
        AccountPage account = AccountPage.open();
        assertTrue(page(account.tap(R.id.layoutMenuFAQ, akunFAQ.class), R.id.webView).contains("Bagaimana cara isi saldo?"));
        assertTrue(page(account.tap(R.id.layoutMenuHubungiKami, akunHubungiKami.class), R.id.webView).contains("WhatsApp: 0811-0000-0000"));
    }

    @Test
    public void aGuideOpensItsDetail() throws Exception {
        akunPanduanApp guides = AccountPage.open().tap(R.id.layoutMenuPanduan, akunPanduanApp.class);
        RecyclerView list = guides.findViewById(R.id.recycler_view_dagang);
        // Waits for the adapter and both guide rows to be laid out; the second row is clicked, so
        // the list's order decides which guide opens.
        TestApp.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2 ? list : null);
        list.getChildAt(1).performClick();

        detailPanduanApp detail = AccountPage.startedFrom(guides, detailPanduanApp.class);
        // The detail screen uses the guide's title as its activity title.
        assertEquals("Cara Tambah Downline", detail.getTitle().toString());
        assertTrue(page(detail, R.id.webview_panduan).contains("tekan tombol tambah agen"));
    }
}
