package com.jalravo.hutang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jalravo.R;
import com.jalravo.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** Debt notes: the debt book opens on the agent's customer list with the key the backend hands out. */
@RunWith(RobolectricTestRunner.class)
public class DebtNotesTest {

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
    public void theDebtBookOpensTheCustomerListWithTheIssuedKey() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Catatan_piutang.class);
        open.putExtra("menu", "Catatan Piutang"); // as the home screen's "catatan piutang" menu opens it
        Catatan_piutang book = Robolectric.buildActivity(Catatan_piutang.class, open).setup().get();
        WebView page = book.findViewById(R.id.web_view);
        String url = TestApp.waitFor(() -> shadowOf(page).getLastLoadedUrl());
        assertNotNull(url);
        assertTrue(url, url.matches("https://debts\\.vendor\\.example/customerdebtlist/AG0001/[0-9a-f]{16}"));
    }
}
