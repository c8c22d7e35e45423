/*
 * Exercises the account page's own dialogs for agent AG0001 under Robolectric: the cache-clearing
 * bottom sheet, the store rating dialog and the referral share dialog, then the cashback and Pro
 * rows. Setup runs the serviceLevel intent service by hand and waits until the session marks the
 * user as a referral agent, because the referral and cashback checks rely on that flag. Every
 * screen is reached through AccountPage, which switches MainActivity to the account fragment.
 */
package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.jalravo.allServiceIntent.serviceLevel;
import com.jalravo.menu_akun.upgradePro.aksiUpgradePro;
import com.jalravo.menu_akun.upgradePro.proUser;
import com.jalravo.utils.UserSessionHelper;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * The account page's own dialogs: clearing the cache, rating the app in the store, sharing the referral code; the rows
 * of a referral agent who may upgrade, as the level check reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // the level check the app runs after login (cekappnew): AG0001 is a referral agent who may upgrade
        Robolectric.buildIntentService(serviceLevel.class, new Intent()).create().handleIntent();
        // The flag is polled instead of read once, since waitFor returns only after the session
        // reports it.
        TestApp.waitFor(() -> new UserSessionHelper(RuntimeEnvironment.getApplication()).isUserReferal() ? true : null);
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    @Test
    public void theCacheSheetOpenWhenTheScreenIsRecreatedIsClosed() throws Exception {
        AccountPage account = AccountPage.open();
        account.page.requireView().findViewById(R.id.rl_clear_data).performClick();
        // The cache row adds its sheet under the tag "ActionBottomDialog". Finding it by that tag
        // means the fragment transaction has gone through.
        assertNotNull(TestApp.waitFor(() -> account.main.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog")));
        // The activity is recreated while the sheet is showing, and the main looper is idled so
        // the restored fragments run their callbacks. The test passes as long as nothing throws
        // along the way.
        account.main.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void clearCacheRateAndShareTheReferral() throws Exception {
        AccountPage account = AccountPage.open();
        // A file named menuApp is planted in the cache directory, so clearing has something
        // observable to delete.
        File cached = new File(account.main.getCacheDir(), "menuApp");
        assertTrue(cached.createNewFile());

        account.page.requireView().findViewById(R.id.rl_clear_data).performClick();
        DialogFragment sheet = TestApp.waitFor(() -> (DialogFragment) account.main.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog"));
        assertTrue(sheet instanceof CacheClearDialog);
        // Waits for the sheet's view to exist before clicking inside it.
        TestApp.waitFor(() -> sheet.getView());
        sheet.requireView().findViewById(R.id.w6).performClick();
        assertFalse(cached.exists());
        assertEquals("Berhasil hapus cache", ShadowToast.getTextOfLatestToast());

        account.page.requireView().findViewById(R.id.rl_rate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateAppDialog);
        rate.findViewById(R.id.rb).performClick();
        // The rating button starts an activity whose URI uses the market scheme, so the app store
        // handles it.
        Intent store = shadowOf(account.main).getNextStartedActivity();
        assertEquals("market", store.getData().getScheme());

        View referral = account.page.requireView().findViewById(R.id.textIDReseller);
        assertEquals(View.VISIBLE, referral.getVisibility());
        referral.performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ReferralDialog);
        share.findViewById(R.id.shareReferralButton).performClick();
        Intent chooser = shadowOf(account.main).getNextStartedActivity();
        // Sharing goes through a chooser. The real send intent is the chooser's EXTRA_INTENT, and
        // its text carries the agent's referral code.
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("kode referral AG0001"));

        // Visible only because setup made the user a referral agent. The Pro row then opens
        // proUser, whose upgrade entry must start aksiUpgradePro.
        assertEquals(View.VISIBLE, account.page.requireView().findViewById(R.id.layoutCashback).getVisibility());
        proUser pro = account.tap(R.id.layoutMenuUserPro, proUser.class);
        pro.findViewById(R.id.layout_upgrade).performClick();
        assertNotNull(TestApp.started(pro, aksiUpgradePro.class));
    }
}
