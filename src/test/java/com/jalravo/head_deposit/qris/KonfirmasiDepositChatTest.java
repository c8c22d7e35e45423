/*
 * Checks that KonfirmasiDepositQRIS, opened for a 50000 QRIS confirmation by agent AG0050, first
 * shows a pending-chat sheet when that agent's backend data holds a chat still running. The sheet
 * is found by its tag "ActionBottomDialog", its message is compared word for word, and its open
 * button must start MainLayananPelanggan. Screens are opened and closed through HomeFragmentTest's
 * helpers.
 */
package com.jalravo.head_deposit.qris;

import static app.home.HomeFragmentTest.closeScreens;
import static app.home.HomeFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.layananPelangganChat.MainLayananPelanggan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** The deposit confirmation's chat with customer service waits while another chat of the agent still runs. */
@RunWith(RobolectricTestRunner.class)
public class KonfirmasiDepositChatTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.loggedIn("AG0050");
    }

    @After
    public void tearDown() throws Exception {
        // closeScreens runs before the backend stops, so open screens are closed while the server
        // still answers.
        closeScreens();
        TestApp.stop(backend);
    }

    @Test
    public void aChatStillRunningIsShownFirst() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KonfirmasiDepositQRIS.class);
        i.putExtra("nominal", "50000");
        i.putExtra("topik", "QRIS");
        KonfirmasiDepositQRIS form = open(KonfirmasiDepositQRIS.class, i);
        // The supplier returns null until the sheet has been added under its tag.
        DialogFragment running = TestApp.waitFor(() -> (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("ActionBottomDialog"));
        assertNotNull(running);
        View sheet = running.requireView();
        assertEquals("Sesi chat Transaksi belum masuk belum selesai, selesaikan dulu sebelum memulai chat baru.",
                ((TextView) sheet.findViewById(R.id.pending_chat_message)).getText().toString());

        sheet.findViewById(R.id.pending_chat_open).performClick();
        // The open button leads to the running chat instead of starting a new one.
        assertNotNull(TestApp.started(form, MainLayananPelanggan.class));
    }
}
