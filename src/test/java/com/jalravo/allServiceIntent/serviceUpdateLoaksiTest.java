/*
 * Checks that the location report reaches the server. The test grants location permissions and
 * feeds a network fix to the shadow LocationManager. It then starts the launcher, picks out the
 * service intent the launcher fires, runs that service by hand and reads back the JSON the backend
 * recorded for the agent.
 */
package com.jalravo.allServiceIntent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalravo.TestApp;
import com.jalravo.kunciApp.kunciAppNew;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** The location report the launcher starts: the device's last known location reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class serviceUpdateLoaksiTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        // loggedIn returns a running backend with agent AG0001 already signed in, and the After
        // method stops that same instance.
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    @Test
    public void theLauncherReportsTheLastKnownLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any location is read, so the service may ask for the
        // last known fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(-6.9175);
        here.setLongitude(107.6191);
        here.setTime(System.currentTimeMillis());
        // simulateLocation makes this fix the network provider's last known location before the
        // launcher is built.
        shadowOf(lm).simulateLocation(here);

        kunciAppNew launcher = Robolectric.buildActivity(kunciAppNew.class).setup().get();
        Intent report = TestApp.waitFor(() -> {
            // Started services are drained in order; the supplier returns null until the
            // serviceUpdateLoaksi intent has been queued, so the outer wait goes on.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent() != null && serviceUpdateLoaksi.class.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
        // Robolectric does not run started services by itself, so the captured intent is replayed
        // into a built service; startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(serviceUpdateLoaksi.class, report).create().startCommand(0, 1);

        // lokasi stays null until the report arrives, so the wait ends with the JSON string the
        // server stored.
        String lokasi = TestApp.waitFor(() -> backend.agent("AG0001").lokasi);
        JSONObject sent = new JSONObject(lokasi);
        // Both coordinates are compared within 1e-6, which allows for double rounding on the way
        // through JSON.
        assertEquals(-6.9175, sent.getDouble("latitude"), 1e-6);
        assertEquals(107.6191, sent.getDouble("longitude"), 1e-6);
        launcher.finish();
    }
}
