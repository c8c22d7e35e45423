/*
 * Robolectric tests for the services that Mulai starts for an agent with a saved login.
 * splashServices builds Mulai, advances the main looper by two seconds and collects the service
 * intents it started. run then executes a chosen IntentService synchronously through handleIntent.
 * The first test runs four of those services and checks what they leave in SessionStore, the
 * information database, a notification, the cache files and both price-list tables. The second
 * test runs the three favourites services in turn against local rows and checks that the local
 * table ends up matching the server.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalravo.PusatInformasiNew.ServiceIDNew;
import com.jalravo.database.DatabaseHelper;
import com.jalravo.database.GsmDatabase;
import com.jalravo.database.InformasiDatabase;
import com.jalravo.f.Service_sync_favorit;
import com.jalravo.f.Service_sync_favorit_del;
import com.jalravo.f.Service_sync_favorit_get;
import com.jalravo.gsm.ServiceGSM;
import com.jalravo.term_condition.ServiceTransfer;
import com.jalravo.utils.CacheFiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.BackendServer;

/** The services the older splash (Mulai) starts for an agent with a session, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MulaiServicesTest {

    private BackendServer backend;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.startBackend();
        // The login is saved before Mulai is built, so the splash treats the agent as logged in.
        new SessionStore(context).setLogin("AG0001", "123456");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** The older services the splash starts, in its order. */
    private static List<Intent> splashServices() {
        Activity mulai = Robolectric.buildActivity(Mulai.class).setup().get();
        // Moves the main looper two seconds ahead so the services the splash posts with a delay
        // are started too.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        List<Intent> started = new ArrayList<>();
        // Drains the started-service queue, dropping intents that have no component.
        for (Intent i; (i = shadowOf(mulai).getNextStartedService()) != null; ) if (i.getComponent() != null) started.add(i);
        return started;
    }

    @SuppressWarnings("unchecked")
    private static void run(Intent intent) throws Exception {
        // The class comes from the intent's component, so only intents naming an IntentService
        // subclass can be run here.
        Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    private static void run(Class<? extends IntentService> service) {
        // Builds a new explicit intent for the service, with no extras.
        Robolectric.buildIntentService(service, new Intent(RuntimeEnvironment.getApplication(), service)).create().handleIntent();
    }

    private List<String> favorites() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        // Sorted by format so the list order does not depend on insert order, and each entry reads
        // judul=format.
        try (Cursor c = db.rawQuery("SELECT judul, format FROM tblfavorits ORDER BY format", null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + "=" + c.getString(1));
        }
        return rows;
    }

    @Test
    public void theSplashsServicesKeepTheLevelTheNewInformationAndThePriceLists() throws Exception {
        for (Intent i : splashServices()) {
            String name = i.getComponent().getClassName();
            // Only these four services are run; any other intent the splash started is ignored.
            if (name.equals(ServiceLevel.class.getName()) || name.equals(ServiceIDNew.class.getName())
                    || name.equals(ServiceGSM.class.getName()) || name.equals(ServiceTransfer.class.getName())) run(i);
        }

        SessionStore session = new SessionStore(context);
        // The level status of 1 is waited for, then the level name and the max value are read from
        // the same session.
        assertNotNull(TestApp.waitFor(() -> "1".equals(session.getUserDetails().get(SessionStore.KEY_LEVEL_STATUS)) ? true : null));
        assertEquals("Agen", session.getUserDetails().get("level"));
        assertEquals("3", session.getUserDetails().get(SessionStore.KEY_MAX_LD));
        // the two items still current are kept and shown; the one that ended is not
        assertNotNull(TestApp.waitFor(() -> new InformasiDatabase(context).getCount() == 2 ? true : null));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The item still current is shown as notification 41, with the information title as its
        // text.
        assertEquals("Promo cashback pulsa akhir tahun",
                shadowOf(shadowOf(notifications).getNotification(41)).getContentText().toString());
        // the operators with their prefixes and products, in both price lists
        assertNotNull(TestApp.waitFor(() -> CacheFiles.readFile(context, "pulsa_reg") != null && CacheFiles.readFile(context, "transfer") != null ? true : null));
        for (String table : new String[]{GsmDatabase.TABLE_GSM, GsmDatabase.TABLE_TRANSFER}) {
            // The same query runs on both tables, the regular list and the transfer list, and each
            // must have the operator with its prefix and product.
            try (Cursor c = new GsmDatabase(context, table).getReadableDatabase()
                    .rawQuery("SELECT hlr, harga FROM " + table + " WHERE nama = ?", new String[]{"Telkomsel"})) {
                assertTrue(c.moveToFirst());
                assertTrue(c.getString(0).contains("0812"));
                assertTrue(c.getString(1).contains("10.000(S10)"));
            }
        }
    }

    @Test
    public void theFavoritesAreKeptInStepWithTheServer() throws Exception {
        DatabaseHelper local = new DatabaseHelper(context);
        HashMap<String, String> ibu = new HashMap<>();
        ibu.put("userName", "Pulsa ibu");
        ibu.put("userFormat", "s10.081299998888");
        ibu.put("userKategori", "pulsa");
        local.insertFavorite(ibu);
        // Copies ibu, then overrides name and format, so category pulsa stays the same.
        HashMap<String, String> lama = new HashMap<>(ibu);
        lama.put("userName", "Nomor lama");
        lama.put("userFormat", "s10.081277776666");
        local.insertFavorite(lama);
        // the agent deleted this one on the phone: the delete waits for the server
        android.content.ContentValues del = new android.content.ContentValues();
        // The column name udpateStatus is used as the table spells it, and del marks the row as
        // deleted on the phone only.
        del.put("udpateStatus", "del");
        local.getWritableDatabase().update(DatabaseHelper.TABLE, del, "format = ?", new String[]{"s10.081277776666"});

        // The upload runs first, then the delete sync, after which the deleted row is gone locally
        // and one row remains.
        run(Service_sync_favorit.class);
        run(Service_sync_favorit_del.class);
        assertNotNull(TestApp.waitFor(() -> favorites().size() == 1 ? true : null));

        // another phone of the agent: the favourites come from the server
        local.getWritableDatabase().delete(DatabaseHelper.TABLE, null, null);
        run(Service_sync_favorit_get.class);
        // The condition is inverted: null while the table is empty, so the wait lasts until the
        // download has written a row.
        assertNotNull(TestApp.waitFor(() -> favorites().isEmpty() ? null : true));
        // Only the favourite that was not deleted comes back from the server.
        assertEquals(List.of("Pulsa ibu=s10.081299998888"), favorites());
    }
}
