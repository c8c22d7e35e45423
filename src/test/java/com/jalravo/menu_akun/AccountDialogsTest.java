package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.dialog.CacheClearDialog;
import app.dialog.RateAppDialog;
import app.dialog.ReferralDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.utils.SessionManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The account page's own dialogs: clearing the cache, rating the app in the store, sharing the referral code. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // what the level check stores for a referral agent (cekappnew: userReferal, kodeReferal)
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLVLSession("Agen", false, false, true, false, true, "0", "AG0001", "0", false, false, "0", "A1");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    @Test
    public void clearCacheRateAndShareTheReferral() throws Exception {
        AccountPage account = AccountPage.open();
        File cached = new File(account.main.getCacheDir(), "menuApp");
        assertTrue(cached.createNewFile());

        account.page.requireView().findViewById(R.id.rl_clear_data).performClick();
        DialogFragment sheet = TestApp.waitFor(() -> (DialogFragment) account.main.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog"));
        assertTrue(sheet instanceof CacheClearDialog);
        TestApp.waitFor(() -> sheet.getView());
        sheet.requireView().findViewById(R.id.w6).performClick();
        assertFalse(cached.exists());
        assertEquals("Berhasil hapus cache", ShadowToast.getTextOfLatestToast());

        account.page.requireView().findViewById(R.id.rl_rate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateAppDialog);
        rate.findViewById(R.id.rb).performClick();
        Intent store = shadowOf(account.main).getNextStartedActivity();
        assertEquals("market", store.getData().getScheme());

        View referral = account.page.requireView().findViewById(R.id.textIDReseller);
        assertEquals(View.VISIBLE, referral.getVisibility());
        referral.performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ReferralDialog);
        share.findViewById(R.id.shareReferralButton).performClick();
        Intent chooser = shadowOf(account.main).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/GetApp/AG0001/"));
    }
}
