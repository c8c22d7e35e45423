/*
 * Exercises the exchange screen behind the account page's commission tile against a per-test
 * backend for agent AG0001. The amount typed into a dialog is sent through kirim as
 * TUKAR.<amount>, and the backend's answer and the account page's figures are checked afterwards.
 * The steps share state and run in order: an empty amount is refused locally, 1000 is exchanged
 * and leaves 200 commission, and 5000 then exceeds what is left.
 */
package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * Commission exchange from the account page's commission tile: the amount confirmed goes to kirim as TUKAR.<amount>,
 * and the stand-in moves it from the commission to the balance.
 */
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

    /**
     * Presses send to open the amount dialog, types the amount and confirms; the dialog is taken
     * as the latest one shown, so it has to open during the click.
     */
    private static void exchange(akunTukarKomisi screen, String amount) {
        screen.findViewById(R.id.btnSend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_nominal)).setText(amount);
        dialog.findViewById(R.id.btn_tukar).performClick();
    }

    @Test
    public void theCommissionConfirmedIsSentThroughKirim() throws Exception {
        akunTukarKomisi screen = AccountPage.open().tap(R.id.layoutKomisi, akunTukarKomisi.class);

        // An empty amount is caught before any request: a toast appears and no activity is
        // started.
        exchange(screen, "");
        assertEquals("Nominal tidak tersedia", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        exchange(screen, "1000");
        Intent send = TestApp.started(screen, kirim.class);
        assertEquals("TUKAR.1000", send.getStringExtra("formats"));
        assertEquals("Anda berhasil menukar komisi Rp 1.000 menjadi saldo. Sisa komisi: Rp 200. Sal: 251.000,",
                AccountPage.answer(send));

        // more than the commission left is refused
        exchange(screen, "5000");
        // This request is checked against the 200 left by the first exchange, so reordering the
        // steps changes the answer.
        assertEquals("Tukar komisi GAGAL, komisi tidak cukup. Komisi: Rp 200", AccountPage.answer(TestApp.started(screen, kirim.class)));

        // the account page shows the commission and the balance after the exchange
        View page = AccountPage.open().page.requireView();
        TextView komisi = page.findViewById(R.id.textViewKomisi), saldo = page.findViewById(R.id.textViewSaldo);
        // Only the digits are compared because the tiles add currency text and separators; 200 and
        // 251000 match the answer to the 1000 exchange.
        assertNotNull(TestApp.waitFor(() -> komisi.getText().toString().replaceAll("[^0-9]", "").equals("200") ? komisi : null));
        assertEquals("251000", saldo.getText().toString().replaceAll("[^0-9]", ""));
    }
}
