/*
 * Tests the points and rewards screen reached from the account page, against a per-test backend
 * for AG0001 with a level session stored after login. A balance reward is redeemed twice in a row,
 * first with a wrong PIN and then with 1234, and the agent's balance in the backend shows that
 * only the second one added 10000. The screen's title, the reward list and the data tab each load
 * through their own request, so each is awaited before it is read.
 */
package com.jalravo.menu_akun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Points and rewards from the account page: the agent's points, a balance reward redeemed with the PIN, the data rewards. */
@RunWith(RobolectricTestRunner.class)
public class PoinRewardTest {

    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // what the level check stores when the server shows rewards (cekappnew: tampilReward)
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLVLSession("Agen", false, false, false, false, true, "0", "AG0001", "0", false, false, "0", "A1");
    }

    @After
    public void stop() {
        TestApp.stop(backend);
    }

    /** Redeems the first balance reward with the PIN typed, and returns the title of the answer shown. */
    private static String redeem(PoinRewardActivity screen, RecyclerView list, String pin) throws InterruptedException {
        // Remembers the dialog shown before the click so the wait below can tell the answer dialog
        // apart from it and from the PIN dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        list.getChildAt(0).findViewById(R.id.btn_tukar_poin).performClick();
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        ((EditText) pinDialog.findViewById(R.id.editPin)).setText(pin);
        pinDialog.findViewById(R.id.btnSend).performClick();
        // The answer arrives after the request, so this polls until a dialog other than those two
        // is the latest.
        Dialog answer = TestApp.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d != pinDialog ? d : null;
        });
        return ((TextView) answer.findViewById(R.id.dialog_title_text)).getText().toString();
    }

    @Test
    public void aBalanceRewardIsRedeemedWithThePin() throws Exception {
        AccountPage account = AccountPage.open();
        TextView tile = account.page.requireView().findViewById(R.id.textViewPoin);
        // The account tile shows the point count without a thousands separator, while the reward
        // screen's title below uses a comma.
        assertNotNull(TestApp.waitFor(() -> tile.getText().toString().equals("1500 Poin") ? tile : null));
        PoinRewardActivity screen = account.tap(R.id.layoutReward, PoinRewardActivity.class);
        // The RecyclerView is looked up inside the wait because it may not exist or be filled yet;
        // two reward rows are expected.
        RecyclerView list = TestApp.waitFor(() -> {
            RecyclerView r = screen.findViewById(R.id.rv_tukar_saldo);
            return r != null && r.getChildCount() == 2 ? r : null;
        });
        // the title comes from its own request (the point count), apart from the list's
        TestApp.waitFor(() -> "1,500 Poin".equals(String.valueOf(screen.getSupportActionBar().getTitle())) ? screen : null);
        assertEquals("1,500 Poin", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Saldo Rp10.000", ((TextView) list.getChildAt(0).findViewById(R.id.tv_poin_tukar_nominal)).getText().toString());

        // A wrong PIN gives the Upps title and leaves the balance at 250000.
        assertEquals("Upps", redeem(screen, list, "9999"));
        assertEquals(250000, backend.agent("AG0001").saldo);

        assertEquals("Sukses", redeem(screen, list, "1234"));
        // The right PIN adds the first reward's 10000, so 250000 becomes 260000.
        assertEquals(260000, backend.agent("AG0001").saldo);

        ((TabLayout) screen.findViewById(R.id.tabs_poin_reward)).getTabAt(1).select();   // Tukar Poin
        // Selecting the second tab loads the data rewards; a single package is expected.
        RecyclerView data = TestApp.waitFor(() -> {
            RecyclerView r = screen.findViewById(R.id.rv_tukar_paket_data);
            return r != null && r.getChildCount() == 1 ? r : null;
        });
        assertEquals("DATA1GB", ((TextView) data.getChildAt(0).findViewById(R.id.tv_kode_paket)).getText().toString());
    }
}
