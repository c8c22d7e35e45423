package com.jalravo.v2_ppob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.jalravo.MyDialog;
import com.jalravo.R;
import com.jalravo.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * The older bill form, opened where the older code opens it: the "BAYAR" button of a PPOB check's report (MyDialog,
 * the older report with KET: and HRG:). The product list it matches the report's product against is the one the
 * older PPOB menu cached; nothing in the tree starts that menu, so no product is offered and paying is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RepalyByrPPOBTest {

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
    public void aBillReportOpensTheFormForThatCustomerButWithoutAProductNothingIsPaid() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyDialog.class);
        i.putExtra("kirim", "CEKPDAMBDG.0101234567 SUKSES NAMA:BUDI SANTOSO/KET:TAGIHAN DES 2026/HRG:190000");
        MyDialog dialog = Robolectric.buildActivity(MyDialog.class, i).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent form = TestApp.started(dialog, RepalyByrPPOB.class);
        assertNotNull(form);
        assertEquals("PDAMBDG/0101234567", form.getStringExtra("rek"));

        RepalyByrPPOB screen = Robolectric.buildActivity(RepalyByrPPOB.class, form).setup().get();
        assertEquals("0101234567", ((EditText) screen.findViewById(R.id.id_pel)).getText().toString());
        ((EditText) screen.findViewById(R.id.Nomer)).setText("081299998888");
        screen.findViewById(R.id.button1).performClick();
        assertEquals("Mohon Data Dilengkapi.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
