/*
 * Tests, for agent AG0001 under Robolectric, the account screens built on web pages and tiles.
 * These cover the price list posted into a web view and the pages the points menu opens. They also
 * cover the balance-limit sheet whose page talks to the app through a JavaScript bridge, the
 * cashback tile, the terms, privacy and account-deletion pages, and in-app updates through a
 * FakeAppUpdateManager. Web views are shadowed by PostedWebView, whose postedUrl and postedData
 * the tests read. page then fetches that same URL over HTTP, so the HTML the backend serves can be
 * checked. PlayUpdates holds the update fake in static state and is reset before each test.
 */
package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.SessionExpiredDialog;
import app.network.ApiClient2;
import app.history.HistoryFragmentTest;
import com.jalravo.MainActivity;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.menu_akun.hapus_akun.HapusAkun;
import com.jalravo.menu_akun.poinReward.AddonPoinReward;
import com.jalravo.utils.SessionManager;
import com.jalravo.webview.webview_url;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * The account page's web pages and tiles: the price list (from its row and from the points menu), the balance
 * reminder sheet of the settings, the cashback tile, the terms, privacy policy and account deletion pages, and the in-app
 * update that restarts the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PostedWebView.class, PlayUpdates.class}, instrumentedPackages = "com.google.android.play.core.appupdate")
public class AccountPagesTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // PlayUpdates.store is static, so it is reset here to keep one test's update state out of
        // the next.
        PlayUpdates.reset();
    }

    @After
    public void stop() throws Exception {
        HistoryFragmentTest.settle();
        TestApp.stop(backend);
    }

    /** What the web view of a screen loads: the page at the URL, with the form it posted (GET without one). */
    public static String page(String url, byte[] form) throws Exception {
        // Fetches what the web view would load. setDoOutput switches HttpURLConnection from GET to
        // POST, so a non-null form is sent as a POST body and a null form gives a plain GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form);
        }
        // Fails unless the response is HTML. Reading the content type also sends the request and,
        // for a POST, ends the body written above.
        assertTrue(c.getContentType().startsWith("text/html"));
        // The body is decoded as UTF-8 and returned whole for contains checks.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static PostedWebView web(View root, int id) {
        // The WebView's shadow is the PostedWebView registered in @Config, so extracting it
        // exposes what the screen posted.
        return Shadow.extract((WebView) root.findViewById(id));
    }

    @Test
    public void thePriceListShowsTheProductsAtTheirPrices() throws Exception {
        // S10's price is raised in the backend before the screen opens. The page must show 10.600,
        // which ties the listed price to the backend's product data.
        backend.products.get("S10").harga = 10600;
        akunDaftarHargaProdukNew screen = AccountPage.open().tap(R.id.layoutMenuHarga, akunDaftarHargaProdukNew.class);
        PostedWebView web = web(screen.getWindow().getDecorView(), R.id.price_webview);
        assertTrue(web.postedUrl.endsWith("/price/"));
        // The screen posts the agent id, token and stored phone as a form body rather than putting
        // them in the URL.
        assertEquals("utd=AG0001&tkn=fbtoken0000000000000000000&nhp=081234567890", new String(web.postedData, StandardCharsets.UTF_8));

        String html = page(web.postedUrl, web.postedData);
        assertTrue(html, html.contains("<td>S10</td><td>Telkomsel 10.000</td><td>10.600</td>"));
        assertTrue(html, html.contains("<td>S5</td><td>Telkomsel 5.000</td><td>5.650</td>"));
        // another agent's phone gets no prices: the page's title tells the screen to show its error page
        assertTrue(page(web.postedUrl, "utd=AG0001&tkn=x&nhp=081298765432".getBytes()).contains("<title>404"));
    }

    @Test
    public void withoutAStoredPhoneThePriceListAsksToActivateAgain() throws Exception {
        AccountPage account = AccountPage.open();
        // The stored phone is cleared after the account page opened but before its row is tapped,
        // so the price screen starts without one.
        new SessionManager(RuntimeEnvironment.getApplication()).createHPSession(null);
        akunDaftarHargaProdukNew screen = account.tap(R.id.layoutMenuHarga, akunDaftarHargaProdukNew.class);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Silakan aktifasi ulang untuk mengaktifkan menu Reward", shadowOf(ask).getMessage().toString());
        // Nothing was posted: the screen shows the dialog instead of loading the page.
        assertEquals(null, web(screen.getWindow().getDecorView(), R.id.price_webview).postedUrl);

        // Confirming closes the screen and ends the login session, as the two checks below assert.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(TestApp.waitFor(() -> screen.isFinishing() ? screen : null));
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    /** The page the points screen's menu item opens on AddonPoinReward. */
    private static String pointsPage(PoinRewardActivity points, int item, String path) throws Exception {
        // Choosing the menu item through the shadow starts AddonPoinReward. The URL its web view
        // last loaded is checked against the path and then fetched with GET.
        shadowOf(points).clickMenuItem(item);
        AddonPoinReward screen = AccountPage.startedFrom(points, AddonPoinReward.class);
        String url = shadowOf((WebView) screen.findViewById(R.id.webview_addon)).getLastLoadedUrl();
        assertTrue(url, url.endsWith(path));
        return page(url, null);
    }

    @Test
    public void thePointsMenuOpensThePriceListAndThePointsStatement() throws Exception {
        // These points pages carry the agent id in the query string instead of a posted form.
        PoinRewardActivity points = AccountPage.open().tap(R.id.layoutReward, PoinRewardActivity.class);
        assertTrue(pointsPage(points, R.id.menu_poin_price, "/price/index.php?utd=AG0001")
                .contains("<td>S10</td><td>Telkomsel 10.000</td><td>10.450</td>"));
        assertTrue(pointsPage(points, R.id.menu_poin_mutasi, "/reward/v2/mutasi.php?utd=AG0001").contains("Sisa poin: 1500"));
    }

    /** Opens the balance reminder from the settings, and returns its sheet once its page has loaded its setting. */
    private static BottomSheatWebview reminder(akunSettingApp settings, String value) throws InterruptedException {
        // The settings row adds the sheet under the tag "BottomSheatWebview".
        settings.findViewById(R.id.settingBatasSaldo).performClick();
        // Waits until the fragment is added and has a view, since the web view lives inside it.
        BottomSheatWebview sheet = TestApp.waitFor(() -> {
            Fragment f = settings.getSupportFragmentManager().findFragmentByTag("BottomSheatWebview");
            return f != null && f.getView() != null ? (BottomSheatWebview) f : null;
        });
        WebView view = sheet.requireView().findViewById(R.id.web_view);
        // Robolectric's WebView never finishes a load by itself, so onPageFinished is called by
        // hand with the posted URL. That call is what makes the sheet push the stored limit into
        // the page.
        shadowOf(view).getWebViewClient().onPageFinished(view, web(sheet.requireView(), R.id.web_view).postedUrl);
        // The sheet answers by evaluating setValue with the stored limit. It gets "0" before
        // anything is saved and "50000" after the save below.
        String script = "javascript:setValue(\"" + value + "\")";
        assertNotNull(TestApp.waitFor(() -> script.equals(shadowOf(view).getLastEvaluatedJavascript()) ? script : null));
        return sheet;
    }

    /** What the page's Simpan button hands the bridge, and the sheet's answer once it closed. */
    private static String save(BottomSheatWebview sheet, String nilai) throws InterruptedException {
        WebView view = sheet.requireView().findViewById(R.id.web_view);
        ((BottomSheatWebview.WebAppInterface) shadowOf(view).getJavascriptInterface("Android"))
                .actionHandleData("{\"aksi\":\"post\",\"perintah\":\"set\",\"nilai\":\"" + nilai + "\"}");
        // balanceDialogShown is a static flag on akunSettingApp, and it turns false once the sheet
        // has closed. The toast left behind is the sheet's answer.
        TestApp.waitFor(() -> akunSettingApp.balanceDialogShown ? null : sheet);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theBalanceReminderIsSetFromTheSettings() throws Exception {
        akunSettingApp settings = AccountPage.open().tap(R.id.layoutMenuSettings, akunSettingApp.class);
        // First opening, with nothing saved yet, so the page is handed 0.
        BottomSheatWebview sheet = reminder(settings, "0");
        assertTrue(akunSettingApp.balanceDialogShown);
        PostedWebView web = web(sheet.requireView(), R.id.web_view);
        assertTrue(web.postedUrl.endsWith("/setting-limit-saldo.html"));
        assertTrue(page(web.postedUrl, web.postedData).contains("function setValue(v)"));

        // Non-numeric input is refused with a toast and the sheet closes, so it is reopened for
        // the next save.
        assertEquals("Batas saldo harus berupa angka", save(sheet, "lima puluh ribu"));
        // A numeric value is accepted; the next opening must hand the page 50000.
        assertEquals("Batas saldo disimpan", save(reminder(settings, "0"), "50000"));
        WebView view = reminder(settings, "50000").requireView().findViewById(R.id.web_view);
        // a link's fallback page opens in the browser, never in the sheet that holds the bridge
        String fallback = "https://other.example/";
        // An intent link with a browser fallback URL is handled by the sheet's client. The
        // fallback must be started as an activity, not loaded into the web view that exposes the
        // bridge.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "intent://open#Intent;scheme=other;S.browser_fallback_url=" + Uri.encode(fallback) + ";end");
        assertFalse(fallback.equals(shadowOf(view).getLastLoadedUrl()));
        assertEquals(fallback, shadowOf(settings).getNextStartedActivity().getDataString());
        ((BottomSheatWebview.WebAppInterface) shadowOf(view).getJavascriptInterface("Android")).actionfinish();   // Tutup
        // actionfinish closes the sheet, which clears the static flag again.
        assertNotNull(TestApp.waitFor(() -> akunSettingApp.balanceDialogShown ? null : view));
    }

    @Test
    public void theCashbackTileShowsTheCashbackEarned() throws Exception {
        // the level check the app runs after login (cekappnew): AG0001 is a referral agent
        Robolectric.buildIntentService(serviceLevel.class, new Intent()).create().handleIntent();
        AccountPage account = AccountPage.open();
        TextView tile = account.page.requireView().findViewById(R.id.textViewCashback);
        // Waits for the tile to show the backend's cashback, formatted with comma grouping, since
        // it is filled in after the page opens.
        assertNotNull(TestApp.waitFor(() -> tile.getText().toString().contains("12,500") ? tile : null));
        akunCashback screen = account.tap(R.id.layoutCashback, akunCashback.class);
        // The cashback screen shows the same figure as the tile.
        assertEquals("12,500", ((TextView) screen.findViewById(R.id.jml_cashback)).getText().toString());
    }

    @Test
    public void theTermsThePrivacyPolicyAndTheAccountDeletionOpen() throws Exception {
        // The backend's base URL is read from the system property named by
        // ApiClient2.BASE_URL_PROPERTY, and every expected URL below is built on it.
        String base = System.getProperty(ApiClient2.BASE_URL_PROPERTY);
        AccountPage account = AccountPage.open();
        account.page.requireView().findViewById(R.id.rl_sk).performClick();
        // The terms row starts an outside view intent. Its data URL is fetched to check the page
        // it points to.
        assertTrue(page(shadowOf(account.main).getNextStartedActivity().getDataString(), null).contains("<h3>Syarat dan Ketentuan</h3>"));

        HapusAkun deletion = account.tap(R.id.hapuskaun, HapusAkun.class);
        WebView portal = deletion.findViewById(R.id.webViewHapusAkun);
        assertEquals(base + "hapus-akun/", shadowOf(portal).getLastLoadedUrl());
        assertTrue(page(base + "hapus-akun/", null).contains("action=\"konfirmasi/\""));
        View loading = deletion.findViewById(R.id.loadingHapusAkun);
        // A link inside the deletion portal shows the loading view and loads in the same web view.
        // onPageFinished then hides the loading view again.
        shadowOf(portal).getWebViewClient().shouldOverrideUrlLoading(portal, base + "hapus-akun/konfirmasi/");
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(base + "hapus-akun/konfirmasi/", shadowOf(portal).getLastLoadedUrl());
        shadowOf(portal).getWebViewClient().onPageFinished(portal, base + "hapus-akun/konfirmasi/");
        assertEquals(View.GONE, loading.getVisibility());
        // the form posted: a wrong PIN is refused, the agent's own phone and PIN take the request
        assertTrue(page(base + "hapus-akun/konfirmasi/", "hp=081234567890&pin=9999".getBytes()).contains("PIN salah"));
        assertTrue(page(base + "hapus-akun/konfirmasi/", "hp=081234567890&pin=1234&alasan=tutup".getBytes()).contains("hapus akun AG0001"));

        webview_url screen = account.tap(R.id.rl_privasi, webview_url.class);
        assertEquals("Kebijakan privasi", screen.getTitle().toString());
        WebView view = screen.findViewById(R.id.webview);
        // The privacy URL is polled because the screen loads it after it has started.
        String url = TestApp.waitFor(() -> shadowOf(view).getLastLoadedUrl());
        assertEquals(base + "kebijakan-privasi-2/", url);
        assertTrue(page(url, null).contains("<h3>Kebijakan Privasi</h3>"));

        // A link with a custom non-web scheme is not loaded; instead it makes the screen start
        // MainActivity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "com.example.app://home");
        assertNotNull(TestApp.started(screen, MainActivity.class));
    }

    @Test
    public void anUpdateInTheStoreIsShownAndStartedFromTheBanner() throws Exception {
        // This is the same fake that PlayUpdates.store holds, so an update marked available here
        // is what the page finds when it checks.
        FakeAppUpdateManager store = (FakeAppUpdateManager) PlayUpdates.create(RuntimeEnvironment.getApplication());
        store.setUpdateAvailable(1300, AppUpdateType.IMMEDIATE);
        AccountPage account = AccountPage.open();
        View banner = account.page.requireView().findViewById(R.id.rl_update);
        // The banner becomes visible only after the page's update check answers, so it is polled.
        TestApp.waitFor(() -> banner.getVisibility() == View.VISIBLE ? banner : null);
        banner.performClick();
        // Tapping the banner starts the immediate flow on the fake; the page then shows a toast
        // and hides the banner.
        assertNotNull(TestApp.waitFor(() -> store.isImmediateFlowVisible() ? store : null));
        assertEquals("Sedang mengunduh aplikasi versi terbaru", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aDownloadedUpdateIsInstalledAndTheAppRestarts() throws Exception {
        AccountPage account = AccountPage.open();
        assertEquals(View.GONE, account.page.requireView().findViewById(R.id.rl_update).getVisibility());
        // meanwhile the store downloads an update in the background
        FakeAppUpdateManager store = PlayUpdates.store;
        // After the first page has opened, the fake is stepped through a flexible update, in
        // order, from available to fully downloaded.
        store.setUpdateAvailable(1300, AppUpdateType.FLEXIBLE);
        store.startUpdateFlowForResult(store.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, account.main, 0);
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();

        // A second account page is opened after the download, and that page must show the install
        // dialog.
        AccountPage again = AccountPage.open();
        Dialog installed = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SessionExpiredDialog ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Pembaruan aplikasi telah diunduh. Silakan instal untuk mendapatkan fitur terbaru.",
                ((TextView) installed.findViewById(R.id.P5)).getText().toString());
        // Confirming in that dialog completes the update on the fake, which shows its install
        // splash, and the app starts kunciAppNew.
        installed.findViewById(R.id.aa).performClick();
        assertTrue(store.isInstallSplashScreenVisible());
        assertNotNull(TestApp.started(again.main, kunciAppNew.class));
    }
}
