package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.kirim;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Commission exchange from the account page's commission tile: the amount confirmed goes to kirim as TUKAR.<amount>. */
@RunWith(RobolectricTestRunner.class)
public class CommissionExchangeTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    private static void exchange(akunTukarKomisi screen, String amount) {
        screen.findViewById(R.id.btnSend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_nominal)).setText(amount);
        dialog.findViewById(R.id.btn_tukar).performClick();
    }

    @Test
    public void theCommissionConfirmedIsSentThroughKirim() throws Exception {
        akunTukarKomisi screen = AccountPage.open().tap(R.id.layoutKomisi, akunTukarKomisi.class);

        exchange(screen, "");
        assertEquals("Nominal tidak tersedia", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        exchange(screen, "1000");
        Intent send = TestApp.started(screen, kirim.class);
        assertEquals("TUKAR.1000", send.getStringExtra("formats"));
    }
}
