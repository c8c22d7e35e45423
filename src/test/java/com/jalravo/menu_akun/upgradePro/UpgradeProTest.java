/*
 * Tests the Pro upgrade from the account page for an agent whose level session allows upgrading.
 * The form refuses to submit until the terms box is checked. After that, the PIN 1234 leads to a
 * SUKSES MessageDialog3, the agent's level code on the BackendServer changes to pm1, and the form
 * closes itself.
 */
package com.jalravo.menu_akun.upgradePro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.MessageDialog3;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Upgrade to Pro from the account page: the terms must be accepted, and the transaction PIN confirms it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeProTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // what the level check stores for an agent who may upgrade (cekappnew: upgradePremium)
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLVLSession("Agen", false, true, false, false, true, "0", "AG0001", "0", false, false, "0", "A1");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    @Test
    public void theUpgradeNeedsTheTermsAndThePin() throws Exception {
        proUser page = AccountPage.open().tap(R.id.layoutMenuUserPro, proUser.class);
        page.findViewById(R.id.layout_upgrade).performClick();
        aksiUpgradePro form = AccountPage.startedFrom(page, aksiUpgradePro.class);

        ((EditText) form.findViewById(R.id.edit_pin)).setText("1234");
        form.findViewById(R.id.button_submit).performClick();
        // Without the terms box checked, submit only shows this toast.
        assertEquals("Check syarat dan ketentuan", ShadowToast.getTextOfLatestToast());

        ((CheckBox) form.findViewById(R.id.check_terms)).setChecked(true);
        form.findViewById(R.id.button_submit).performClick();
        // Waits for the answer dialog, which arrives after the backend replies.
        Dialog done = TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog3 ? ShadowDialog.getLatestDialog() : null);
        assertEquals("SUKSES", ((TextView) done.findViewById(R.id.dialog_title_text)).getText().toString());
        // The backend now records the agent at level pm1.
        assertEquals("pm1", backend.agent("AG0001").kodeLevel);
        // The form finishes itself after a successful upgrade.
        assertTrue(form.isFinishing());
    }
}
