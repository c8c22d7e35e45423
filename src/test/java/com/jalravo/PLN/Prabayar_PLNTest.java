/*
 * Tests Prabayar_PLN, reached the way the app reaches it. The CEKTKN product of BackendServer
 * produces the inquiry reply for a meter, MyDialog shows that reply, and its positive button
 * starts the form. Each test then checks the command text handed to Kirim or Aksi_Favorite, the
 * price request, or that a missing phone number starts nothing. A logged-in session for AG0001 is
 * stored before each test.
 */
package com.jalravo.PLN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.jalravo.Favorit.Aksi_Favorite;
import com.jalravo.MyDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.koneksi.Kirim;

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
import stub.backend.Bills;

/**
 * The older PLN token form, opened where the older code opens it: the "BAYAR" button of the meter check's report
 * (MyDialog). It hands the token purchase on to the older Kirim as a command text.
 */
@RunWith(RobolectricTestRunner.class)
public class Prabayar_PLNTest {

    /**
     * This meter is fed to the inquiry, and each test expects it back in the nomorRek field and
     * inside the command.
     */
    private static final String METER = "14123456789";
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.loggedIn("AG0001");
    }

    @After
    public void stopBackend() {
        TestApp.stop(backend);
    }

    /** The meter check's report, as the stand-in words it, opened in MyDialog; "BAYAR" opens the token form. */
    private Prabayar_PLN fromMeterReport() throws InterruptedException {
        // CEKTKN is registered as a Bills.Bill, and its inquiry returns the report text for the
        // meter.
        String report = ((Bills.Bill) backend.products.get("CEKTKN")).inquiry(METER);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyDialog.class);
        i.putExtra("kirim", report);
        MyDialog dialog = Robolectric.buildActivity(MyDialog.class, i).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns null if the dialog starts no Prabayar_PLN within waitFor's limit; the assertion
        // stops the test there.
        Intent form = TestApp.started(dialog, Prabayar_PLN.class);
        assertNotNull(form);
        return Robolectric.buildActivity(Prabayar_PLN.class, form).setup().get();
    }

    @Test
    public void aMeterReportBuysATokenForThatMeter() throws Exception {
        Prabayar_PLN form = fromMeterReport();
        // The form arrives with the meter already filled in from the report.
        assertEquals(METER, ((EditText) form.findViewById(R.id.nomorRek)).getText().toString());
        ((EditText) form.findViewById(R.id.nomorId)).setText("1234");
        ((EditText) form.findViewById(R.id.nomorHP)).setText("081299998888");
        form.findViewById(R.id.button1).performClick();
        Intent kirim = TestApp.started(form, Kirim.class);
        assertNotNull(kirim);
        // The command joins the product, meter, PIN and phone with dots, for example
        // "PLN20.14123456789.1234.081299998888".
        assertEquals("PLN20." + METER + ".1234.081299998888", kirim.getStringExtra("formats"));
    }

    @Test
    public void simpanSavesTheCommandWithoutThePinAndCekHargaAsksThePrices() throws Exception {
        Prabayar_PLN form = fromMeterReport();
        ((EditText) form.findViewById(R.id.nomorHP)).setText("081299998888");
        form.findViewById(R.id.simpan).performClick();
        Intent favorite = TestApp.started(form, Aksi_Favorite.class);
        assertNotNull(favorite);
        // The PIN field is left empty here. The saved command carries the literal word "pin" in
        // the PIN's place.
        assertEquals("PLN20." + METER + ".pin.081299998888", favorite.getStringExtra("simpan"));

        form.findViewById(R.id.cek_harga).performClick();
        // cek_harga asks for prices with "CH.PLN", whatever the fields hold.
        assertEquals("CH.PLN", TestApp.started(form, Kirim.class).getStringExtra("formats"));
    }

    @Test
    public void withoutThePhoneNumberNothingIsSent() throws Exception {
        Prabayar_PLN form = fromMeterReport();
        ((EditText) form.findViewById(R.id.nomorId)).setText("1234");
        // The PIN is filled but the phone number is left empty.
        form.findViewById(R.id.button1).performClick();
        assertEquals("Mohon Data Dilengkapi.", ShadowToast.getTextOfLatestToast());
        // No activity is started at all, so no Kirim either.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
