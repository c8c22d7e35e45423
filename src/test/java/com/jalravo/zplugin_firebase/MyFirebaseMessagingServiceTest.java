/*
 * Feeds Firebase data maps to a freshly created MyFirebaseMessagingService and checks every side
 * effect. The checks cover notifications posted to the shadow NotificationManager and the intents
 * they open, rows counted in the info, inbox and chat databases, and the balance stored by
 * SessionManager. They also cover the activities and services started on the application, and the
 * local broadcasts caught by the receiver registered in setup. The sender field selects the path,
 * and the tests exercise info, reward, promo, center and cs_komplain. Broadcasts are delivered
 * through the main looper, so they are checked only after idling it.
 */
package com.jalravo.zplugin_firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.ChatDatabase;
import app.database.InboxDatabase;
import app.database.InfoAppNewDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.jalravo.MainActivity;
import com.jalravo.TestApp;
import com.jalravo.head_deposit.transferBank.DetailTopUpTransferBank;
import com.jalravo.koneksi.ServiceDialog;
import com.jalravo.koneksi.myDialog;
import com.jalravo.koneksi.pinTransaksiSalah;
import com.jalravo.koneksi.popUpCekHarga;
import com.jalravo.koneksi.popUpSuksesBayar;
import com.jalravo.head_infoApp.detailInfoApp;
import com.jalravo.kodeVoucher.mainKodeVoucher;
import com.jalravo.koneksi.saldoTidakCukup;
import com.jalravo.kunciApp.kunciAppNew;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.SessionManager;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages as Firebase hands them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Application app;
    /**
     * Filled by the receiver on the main thread; JUnit creates a new test instance per test, so
     * each test starts with an empty list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestApp.freshBroadcasts();
        TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        BroadcastReceiver recorder = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        // Only these three actions are recorded; any other local broadcast is ignored.
        IntentFilter filter = new IntentFilter(AppConstants.CHAT_NEW_ACTION);
        filter.addAction(AppConstants.KIRIM_CHAT_REFRSEH_03);
        filter.addAction(AppConstants.UPDATE_SALDO_APP);
        // Registered with LocalBroadcastManager, so only in-process local broadcasts reach the
        // recorder.
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
    }

    /** What Firebase does with a data message: builds the service and hands it the message. */
    private void receive(Map<String, String> data) {
        // A new service is created for every message, so no state held in a service instance
        // carries from one message to the next.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("jalravo@fcm.googleapis.com").setData(data).build());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent opened(Notification n) {
        // The saved intent is the one the notification's content intent would launch when tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private boolean broadcast(String action) {
        // LocalBroadcastManager delivers on the main looper, so idling first flushes pending
        // broadcasts into the list.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i : broadcasts) if (action.equals(i.getAction())) return true;
        return false;
    }

    @Test
    public void anInfoMessageIsNotifiedStoredAndOpensItsPage() {
        receive(Map.of("sender", "info", "header", "Promo akhir tahun", "subHeader", "Diskon pulsa 5%",
                "Datetime", "2026-12-17 04:00:00", "msgid", "inf-1", "body", "<p>Diskon pulsa</p>"));

        Notification n = notifications().get(0);
        assertEquals("Promo akhir tahun", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Diskon pulsa 5%", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = opened(n);
        assertEquals(detailInfoApp.class.getName(), open.getComponent().getClassName());
        // The detail page receives the whole message as JSON in the isi extra, with its msgid.
        assertTrue(open.getStringExtra("isi").contains("\"msgid\":\"inf-1\""));
        assertEquals(1, new InfoAppNewDatabase(app).countUnread());
        assertTrue(broadcast(AppConstants.CHAT_NEW_ACTION));

        // the same message again is notified but not stored twice
        receive(Map.of("sender", "info", "header", "Promo akhir tahun", "subHeader", "Diskon pulsa 5%",
                "Datetime", "2026-12-17 04:00:00", "msgid", "inf-1", "body", "<p>Diskon pulsa</p>"));
        assertEquals(1, new InfoAppNewDatabase(app).countUnread());
    }

    @Test
    public void aRewardOpensTheVoucherScreenAndIsNotStored() {
        receive(Map.of("sender", "reward", "header", "Hadiah", "subHeader", "Voucher baru untuk Anda",
                "Datetime", "2026-12-17 04:00:00", "msgid", "rw-1"));

        Intent open = opened(notifications().get(0));
        assertEquals(mainKodeVoucher.class.getName(), open.getComponent().getClassName());
        // A reward only notifies; nothing is added to the info store.
        assertEquals(0, new InfoAppNewDatabase(app).countUnread());
    }

    @Test
    public void aMessageWithoutSubHeaderOrSenderIsDroppedButCountersRefresh() {
        // The first map lacks subHeader and the second lacks sender; neither is notified or
        // stored, yet the chat-new broadcast still goes out.
        receive(Map.of("sender", "promo", "header", "Promo", "Datetime", "2026-12-17 04:00:00", "msgid", "p-1"));
        receive(Map.of("header", "tanpa pengirim", "subHeader", "x"));

        assertTrue(notifications().isEmpty());
        assertEquals(0, new InfoAppNewDatabase(app).countUnread());
        assertTrue(broadcast(AppConstants.CHAT_NEW_ACTION));
    }

    @Test
    public void aCenterReplyIsStoredInTheInboxUpdatesTheBalanceAndOpensItsPopup() {
        receive(Map.of("sender", "center", "header", "Transaksi", "subHeader", "Transaksi",
                "body", "Saldo tidak cukup. Sal: 5.000, ref 12"));

        // A center reply is kept in the inbox.
        assertEquals(1, new InboxDatabase(app).countMessages());
        String saldo = new SessionManager(app).getUserDetails().get(SessionManager.KEY_SALDO);
        // The balance comes from the amount after Sal:, so 5.000 is stored as Rp.5.000; the
        // unescaped second dot lets the pattern accept a comma or a dot as the grouping mark.
        assertTrue(saldo, saldo.matches("Rp\\.5.000")); // grouping as the device's locale writes it
        assertTrue(broadcast(AppConstants.UPDATE_SALDO_APP));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(saldoTidakCukup.class.getName(), popup.getComponent().getClassName());
        // The popup gets the amount text as its hasil extra.
        assertEquals("5.000", popup.getStringExtra("hasil"));
    }

    @Test
    public void aCustomerServiceReplyIsStoredOnceAndRefreshesTheChat() {
        // A cs_komplain body is itself JSON carrying the text, msgid, the sending agent and
        // isMine.
        String body = "{\"body\":\"Baik, kami cek dulu\",\"msgid\":\"cs-1\",\"sender\":\"cs1\",\"isMine\":false,"
                + "\"tutup\":\"0\",\"Time\":\"2026-12-17 04:00:00\"}";
        receive(Map.of("sender", "cs_komplain", "body", body));
        receive(Map.of("sender", "cs_komplain", "body", body));
        // the agent's own message coming back is ignored
        receive(Map.of("sender", "cs_komplain", "body", body.replace("cs-1", "cs-2").replace("false", "true")));

        // Three deliveries leave one chat row: the repeated cs-1 is dropped and the isMine copy is
        // ignored.
        assertEquals(1, new ChatDatabase(app).countChats());
        assertEquals("Baik, kami cek dulu", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opened(notifications().get(0)).getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        Intent refresh = null;
        int refreshes = 0;
        // Counts the refresh broadcasts to show that one refresh was sent for the three
        // deliveries.
        for (Intent i : broadcasts) if (AppConstants.KIRIM_CHAT_REFRSEH_03.equals(i.getAction())) { refresh = i; refreshes++; }
        assertEquals(1, refreshes);
        assertNotNull(refresh);
        // The refresh names the message as fcm- followed by its msgid.
        assertEquals("fcm-cs-1", refresh.getStringExtra("stanzaID"));
    }

    /**
     * Returns the activity started by a center reply, or null when the reply started none.
     */
    private Intent center(String body) {
        receive(Map.of("sender", "center", "header", "Transaksi", "subHeader", "Transaksi", "body", body));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachKindOfCenterReplyOpensItsOwnPopup() throws Exception {
        UserSessionHelper user = new UserSessionHelper(app);
        // A PIN is stored first so the wrong-PIN reply can be seen to clear it.
        user.saveEnip("1234");

        Intent pin = center("Trx S10.081299998888 GAGAL, PIN yang anda masukkan salah");
        assertEquals(pinTransaksiSalah.class.getName(), pin.getComponent().getClassName());
        assertNull(user.getEnip()); // the stored PIN is forgotten
        // A received QRIS payment opens the generic myDialog popup.
        assertEquals(myDialog.class.getName(), center("QRIS diterima Rp 50.000, admin qris Rp 350").getComponent().getClassName());
        Intent transfer = center("Silakan trf Rp 100.123 ke BCA 1234567890");
        assertEquals(DetailTopUpTransferBank.class.getName(), transfer.getComponent().getClassName());
        // The transfer page receives the full reply text in isi.
        assertEquals("Silakan trf Rp 100.123 ke BCA 1234567890", transfer.getStringExtra("isi"));
        assertEquals(popUpCekHarga.class.getName(), center("TESTCEK PLN 5300001 Rp 150.000").getComponent().getClassName());
        assertEquals(popUpSuksesBayar.class.getName(), center("TEST PLN 5300001 SUKSES SN: 777").getComponent().getClassName());
        // a reply that is not yet known (waiting) shows no popup of its own
        assertNull(center("TEST PLN 5300001 SUKSES, mohon ditunggu"));
        // All six center replies are stored, the waiting one included.
        assertEquals(6, new InboxDatabase(app).countMessages());
    }

    @Test
    public void aReplyInTheServersJsonFormIsStoredOnceAndItsSaldoKept() {
        // The JSON form carries its own id, text and timestamp instead of a plain body.
        String body = "{\"idPesan\":\"J-77\",\"pesan\":\"Top up diterima. Saldo: 75.000\",\"tgl\":\"2026-12-17 04:00:00\"}";
        receive(Map.of("sender", "center", "header", "Transaksi", "subHeader", "Transaksi", "body", body));
        receive(Map.of("sender", "center", "header", "Transaksi", "subHeader", "Transaksi", "body", body));

        // Two deliveries with the same idPesan leave one inbox row.
        assertEquals(1, new InboxDatabase(app).countMessages());
        String saldo = new SessionManager(app).getUserDetails().get(SessionManager.KEY_SALDO);
        // This form's balance is stored with a space after Rp., unlike the plain-text form above.
        assertTrue(saldo, saldo.matches("Rp\\. 75.000"));
        List<Intent> dialogs = new ArrayList<>();
        // Drains every started service and keeps only the ServiceDialog intents.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && ServiceDialog.class.getName().equals(i.getComponent().getClassName())) dialogs.add(i);
        assertEquals(1, dialogs.size());
        // The dialog service is handed the message text from pesan, not the raw JSON.
        assertEquals("Top up diterima. Saldo: 75.000", dialogs.get(0).getStringExtra("notif"));
    }

    @Test
    public void aLinkFromCustomerServiceIsNotifiedAsALink() {
        receive(Map.of("sender", "cs_komplain", "body", "{\"body\":\"https://cs.example/bukti.jpg\",\"msgid\":\"cs-9\","
                + "\"sender\":\"cs1\",\"isMine\":false,\"tutup\":\"0\",\"Time\":\"2026-12-17 04:00:00\"}"));

        // A body that is a link is notified with a fixed label instead of the link itself.
        assertEquals("Menerima link", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void withTheAppInTheBackgroundAReplyOpensBehindTheLockAndShowsNoPopup() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        // A cached importance makes the app's only process look like it is in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));

        receive(Map.of("sender", "cs_komplain", "body", "{\"body\":\"Sudah kami proses\",\"msgid\":\"cs-5\",\"sender\":\"cs1\","
                + "\"isMine\":false,\"tutup\":\"0\",\"Time\":\"2026-12-17 04:00:00\"}"));
        Intent open = opened(notifications().get(0));
        assertEquals(kunciAppNew.class.getName(), open.getComponent().getClassName());
        // Opened from a notification, the lock screen is told its origin through the From extra.
        assertEquals("notify", open.getStringExtra("From"));

        // In the background a center reply starts no activity; it goes to ServiceDialog with the
        // body as notif.
        assertNull(center("Saldo tidak cukup. Sal: 5.000, ref 12"));
        Intent service;
        do service = shadowOf(app).getNextStartedService();
        while (service.getComponent() == null || !ServiceDialog.class.getName().equals(service.getComponent().getClassName()));
        assertEquals("Saldo tidak cukup. Sal: 5.000, ref 12", service.getStringExtra("notif"));
    }
}
