/*
 * Tests Pendaftaran_member against BackendServer, building a fresh screen before each test. submit
 * fills the fields and clicks daftar, and answerSource picks the first item of the source question
 * that the submit shows. Outcomes are read from the backend's records (agentWithPhone, otpSentTo),
 * from the screen's fragments, dialogs and toasts, and from the intents it starts. The last test
 * points ApiClient2 at a port where nothing listens. It then follows the error text through
 * MyDialog to DialogRating, using the count RatingCounter keeps.
 */
package com.jalravo.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.jalravo.MyDialog;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.data.RatingCounter;
import com.jalravo.koneksi.DialogRating;
import com.jalravo.pendaftaran.TokenVerifyFragment;
import com.jalravo.term_condition.MainTerm;
import com.jalravo.utils.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The older registration (where Mulai sends a phone without an agent code): register, insert_token, the replies. */
@RunWith(RobolectricTestRunner.class)
public class PendaftaranMemberTest {

    private BackendServer backend;
    private ActivityController<Pendaftaran_member> screen;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = TestApp.startBackend();
        screen = Robolectric.buildActivity(Pendaftaran_member.class).setup();
    }

    @After
    public void stopBackend() {
        // close() takes the activity through pause, stop and destroy before the backend stops.
        screen.close();
        TestApp.stop(backend);
    }

    /** Fills the form (province by its place in the list) and submits it, ticking the terms when asked. */
    private void submit(String phone, int province, boolean terms) {
        Activity form = screen.get();
        ((EditText) form.findViewById(R.id.namaalias)).setText("Toko Lama");
        ((EditText) form.findViewById(R.id.email)).setText("toko.lama@example.com");
        ((EditText) form.findViewById(R.id.tlp)).setText(phone);
        ((Spinner) form.findViewById(R.id.provinsi)).setSelection(province);
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(terms);
        // Runs work the widget changes posted to the main looper, such as the spinner's selection
        // callback, before the click reads the form.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.daftar).performClick();
    }

    /** Picks where the agent heard of the app in the question the first submit asks, and submits again. */
    private static void answerSource() {
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(source);
        // Picks the first item of the list dialog; the positive button then sends the form again.
        shadowOf(source).clickOnItem(0);
        source.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNewPhoneGetsAnAgentCodeAndTheTokenSheet() throws Exception {
        // Index 2 is a real province, one past the "Pilih Provinsi" entry at index 0.
        submit("081355551111", 2, true);
        answerSource();

        // Polls until the backend holds an agent with this phone. After 20 s it returns null,
        // which fails the next assertion.
        BackendServer.Agent agent = TestApp.waitFor(() -> backend.agentWithPhone("081355551111"));
        assertNotNull(agent);
        // A newly registered agent's code starts with "UTD".
        assertTrue(agent.kode.startsWith("UTD"));
        assertEquals("Toko Lama", agent.nama);
        // insert_token with the new code: the stand-in sends the OTP the token sheet asks for
        TokenVerifyFragment token = TestApp.waitFor(() -> {
            // A null return while the sheet is not yet attached lets waitFor keep polling.
            for (Fragment f : screen.get().getSupportFragmentManager().getFragments())
                if (f instanceof TokenVerifyFragment) return (TokenVerifyFragment) f;
            return null;
        });
        assertNotNull(token);
        // A non-null value means the backend recorded an OTP sent to this phone.
        assertNotNull(backend.otpSentTo("081355551111"));
        assertNotNull(new SessionManager(context).getUserDetails().get("date"));
    }

    @Test
    public void aRegisteredPhoneIsToldItsCodeComesBySms() throws Exception {
        // This phone is already in the backend's data, so the submit takes the "already
        // registered" path.
        submit("081234567890", 1, true);
        answerSource();

        // "sudah terdaftar", then check_phone answers "tunggu"
        AlertDialog told = TestApp.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // getTitle returns a CharSequence, hence contentEquals. Any other dialog, or none,
            // yields null so waitFor polls again.
            return d != null && "Pendaftaran Sukses".contentEquals(shadowOf(d).getTitle()) ? d : null;
        });
        assertNotNull(told);
        // The success message must name the phone the code is sent to.
        assertTrue(shadowOf(told).getMessage().toString().contains("081234567890"));
    }

    @Test
    public void theFormIsRefusedWithoutTermsOrProvince() {
        // Everything is filled except the terms box.
        submit("081355551111", 2, false);
        assertEquals("Check Term and Condition untuk melanjutkan", ShadowToast.getTextOfLatestToast());

        // the first entry of the list is "Pilih Provinsi"
        submit("081355551111", 0, true);
        assertEquals("Mohon Di isi Dengan Lengkap.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTermsOpenFromTheForm() throws Exception {
        screen.get().findViewById(R.id.term).performClick();
        Intent term = TestApp.started(screen.get(), MainTerm.class);
        assertNotNull(term);
        Activity page = Robolectric.buildActivity(MainTerm.class, term).setup().get();
        assertEquals("http://apps.vendor.example/term_and_condition.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void withoutTheServerTheReplyDialogSaysSoAndTheFifthCloseAsksForARating() throws Exception {
        // nothing answers on the server's address
        System.setProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "http://127.0.0.1:9/api2/public/");
        submit("081355551111", 2, true);
        answerSource();
        Intent reply = TestApp.started(screen.get(), MyDialog.class);
        assertNotNull(reply);
        // The connection error text reaches MyDialog in its "kirim" extra.
        assertEquals("Tidak dapat terhubung. Cek koneksi internet anda", reply.getStringExtra("kirim"));

        // five reports closed before: this close brings the rating prompt
        RatingCounter counter = new RatingCounter(context);
        // Brings the stored count to 5 before the report is shown.
        for (int i = 0; i < 5; i++) counter.increment();
        Activity dialog = Robolectric.buildActivity(MyDialog.class, reply).setup().get();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tidak dapat terhubung. Cek koneksi internet anda", shadowOf(shown).getMessage().toString());
        // Closing the report raises the count to 6 and starts DialogRating.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent rating = TestApp.started(dialog, DialogRating.class);
        assertNotNull(rating);

        Activity rate = Robolectric.buildActivity(DialogRating.class, rating).setup().get();
        // Clicks the positive button of the rating dialog, the latest one shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(rate.isFinishing());
        // The count is 6: five from the loop plus the report's close. The rating click does not
        // add to it.
        assertEquals(6, counter.getCount());
    }
}
