/*
 * Checks what happens when an info or promo push is opened from its notification. Each test builds
 * push data with info, sends it through the app's messaging service with push, and starts
 * detailInfoApp with the intent the resulting notification would open. The first test checks the
 * page title, the unread count, the HTML in the WebView and the start of serviceLogPushMessage.
 * Another test checks that a push with bukaLink opens its URL and finishes the page. Two more
 * tests call the page's WebViewClient the way a link tap would, and follow the link to the
 * chat-rating screen or to the deposit screen, whose open the backend then records.
 */
package com.jalravo.head_infoApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.database.InfoAppNewDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.jalravo.TestApp;
import com.jalravo.allServiceIntent.serviceLogPushMessage;
import com.jalravo.head_deposit.MainDeposit;
import com.jalravo.layananPelangganChat.rateChat.RateChatKomplain;
import com.jalravo.zplugin_firebase.MyFirebaseMessagingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;
import stub.backend.Push;

/** An info or promo push, opened from its notification. */
@RunWith(RobolectricTestRunner.class)
public class detailInfoAppTest {

    /**
     * The application whose notification manager and started-service queue the tests inspect.
     */
    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Each test starts with agent AG0001 logged in, and keeps the returned backend to query
        // later.
        backend = TestApp.loggedIn("AG0001");
        app = RuntimeEnvironment.getApplication();
    }

    /** Firebase hands the push to the app's service; returns the intent its notification opens. */
    private Intent push(Map<String, String> data) {
        // Building the service through Robolectric runs its onCreate before the message is handed
        // to it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("jalravo@fcm.googleapis.com").setData(data).build());
        // The shadow notification manager keeps every notification posted so far. The last one is
        // taken as this push's notification; if the service posted none, all.get(-1) throws and
        // the test fails.
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The notification holds a PendingIntent, and getSavedIntent recovers the Intent inside
        // it, so the test can start the page exactly as a tap on the notification would.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    /**
     * Returns a mutable copy of a fixed push because Map.of is immutable, and tests need to put or
     * replace keys such as sender, body or bukaLink.
     */
    private Map<String, String> info(String msgid) {
        Map<String, String> data = new HashMap<>(Map.of("sender", "promo", "header", "Promo akhir tahun",
                "subHeader", "Diskon pulsa 5%", "Datetime", "2026-12-17 04:00:00", "msgid", msgid));
        data.put("body", "<p>Diskon pulsa 5% sampai akhir bulan</p>");
        return data;
    }

    @Test
    public void theOpenedPushShowsItsPageMarksItReadAndLogsTheOpen() {
        Intent open = push(info("pr-1"));
        // The incoming push is stored as one unread row before any page is opened.
        assertEquals(1, new InfoAppNewDatabase(app).countUnread());

        detailInfoApp page = Robolectric.buildActivity(detailInfoApp.class, open).setup().get();

        assertEquals("Promo akhir tahun", page.getTitle().toString());
        // Opening the page marks its row read, so the count drops from 1 to 0.
        assertEquals(0, new InfoAppNewDatabase(app).countUnread());
        // The page loads its body as Base64 data, and the MIME decoder accepts the line breaks
        // that Android's default Base64 inserts.
        String html = new String(java.util.Base64.getMimeDecoder().decode(shadowOf(page.webView).getLastLoadData().data));
        assertEquals("<p>Diskon pulsa 5% sampai akhir bulan</p>", html);
        Intent log;
        // Skips every other started service until serviceLogPushMessage appears. If it never
        // starts, getNextStartedService returns null and log.getComponent() throws, failing the
        // test.
        do log = shadowOf(app).getNextStartedService();
        while (log.getComponent() == null || !serviceLogPushMessage.class.getName().equals(log.getComponent().getClassName()));
        assertEquals("Promo akhir tahun", log.getStringExtra("title"));
    }

    @Test
    public void aPushThatAsksToOpenALinkOpensItAndCloses() {
        Map<String, String> data = info("pr-2");
        // With bukaLink set to "true", the page opens linkUrl in a viewer instead of staying on
        // the push.
        data.put("bukaLink", "true");
        data.put("linkUrl", "https://promo.example/akhir-tahun");

        detailInfoApp page = Robolectric.buildActivity(detailInfoApp.class, push(data)).setup().get();

        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://promo.example/akhir-tahun"), view.getData());
        assertTrue(page.isFinishing());
    }

    /** What a tap on a link of the page does: the page's WebViewClient gets the link. */
    private void tap(detailInfoApp page, String link) {
        // Robolectric's WebView does not navigate by itself, so the client's
        // shouldOverrideUrlLoading is called directly, which is the entry point a tapped link
        // reaches.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link);
    }

    @Test
    public void aRateCsPushOpensTheRatingOfItsChat() {
        Map<String, String> data = info("rc-1");
        // The ratecs sender marks this push as a chat-rating request, whose body carries the
        // rating link.
        data.put("sender", "ratecs");
        data.put("body", "<a href=\"com.jalravo://ratecs/SESI-7/cs1\">Beri nilai layanan kami</a>");
        detailInfoApp page = Robolectric.buildActivity(detailInfoApp.class, push(data)).setup().get();

        tap(page, "com.jalravo://ratecs/SESI-7/cs1");

        Intent rate = shadowOf(page).getNextStartedActivity();
        // The started intent is implicit, so the package manager resolves which activity would
        // receive it. The link's path segments SESI-7 and cs1 reach the rating screen as the query
        // parameters id and cs.
        assertEquals(RateChatKomplain.class.getName(), app.getPackageManager().resolveActivity(rate, 0).activityInfo.name);
        assertEquals("SESI-7", rate.getData().getQueryParameter("id"));
        assertEquals("cs1", rate.getData().getQueryParameter("cs"));
    }

    @Test
    public void aPageLinkOpensItsScreenAndTheServerHearsOfTheOpen() throws Exception {
        Map<String, String> data = info("pr-3");
        // A link in the page's own scheme naming the deposit page; the trailing dash fills the
        // path's second segment.
        data.put("body", "<a href=\"com.jalravo2.kirim://deposit/-\">Isi saldo</a>");
        detailInfoApp page = Robolectric.buildActivity(detailInfoApp.class, push(data)).setup().get();

        tap(page, "com.jalravo2.kirim://deposit/-");

        // Unlike the rating link, this one starts MainDeposit by explicit component.
        assertEquals(MainDeposit.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Robolectric only records started services, so each serviceLogPushMessage intent is built
        // and handled here to make its report actually reach the backend.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && serviceLogPushMessage.class.getName().equals(i.getComponent().getClassName()))
                Robolectric.buildIntentService(serviceLogPushMessage.class, i).create().handleIntent();
        // The report is sent in the background, so the backend's list of opens is polled until an
        // entry for the deposit page shows up.
        Map<String, String> opened = TestApp.waitFor(() -> {
            // Each recorded open must carry a halaman key, because o.get("halaman").equals is
            // called on it directly.
            for (Map<String, String> o : Push.of(backend).opened("AG0001")) if (o.get("halaman").equals("deposit")) return o;
            return null;
        });
        assertEquals("Promo akhir tahun", opened.get("title"));
    }
}
