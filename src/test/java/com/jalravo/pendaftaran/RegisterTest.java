package com.jalravo.pendaftaran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.InfoDialog;
import app.dialog.TermsBottomSheet;
import app.network.ApiClient2;
import app.resources2.ResourceIds;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jalravo.R;
import com.jalravo.utils.UserSessionHelper;

import java.nio.file.Paths;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** "Daftar Baru": the form, the terms, the source question, daftarNew5 on the stand-in, then what the reply leads to. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private BackendServer backend;
    private mainPendaftaranLogin activity;
    private ActivityController<mainPendaftaranLogin> screen;

    @Before
    public void startBackend() throws Exception {
        // On a device Android creates this provider before the Application starts (it starts Firebase's default app);
        // Robolectric creates the manifest's providers only when asked.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalravo.firebaseinitprovider");
        backend = new BackendServer(Paths.get("stubs/backend/data.json"));
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, backend.start(0));
    }

    @After
    public void stopBackend() {
        // The token sheet's receiver stays in LocalBroadcastManager's process-wide instance until the sheet is destroyed.
        if (screen != null) screen.close();
        backend.stop();
        System.clearProperty(ApiClient2.BASE_URL_PROPERTY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            T t = what.get();
            if (t != null) return t;
            Thread.sleep(50);
        }
        return null;
    }

    /** Opens the "Daftar Baru" tab, fills the form, accepts the terms, picks the source and submits. */
    private void register(String name, String phone, String pin) throws Exception {
        // The Google account chosen in the form's sign-in step is what the app keeps; the form reads it from there.
        new UserSessionHelper(RuntimeEnvironment.getApplication()).setEmail("agen.baru@gmail.com");
        screen = Robolectric.buildActivity(mainPendaftaranLogin.class).setup();
        activity = screen.get();
        activity.tabLayout.getTabAt(1).select();
        idle();
        RegistrationFragment form = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof RegistrationFragment) form = (RegistrationFragment) f;
        assertNotNull(form);
        android.view.View v = form.requireView();
        ((EditText) v.findViewById(R.id.name_input)).setText(name);
        ((EditText) v.findViewById(R.id.phone_input)).setText(phone);
        ((EditText) v.findViewById(R.id.pin_input)).setText(pin);

        // Not yet accepted: the terms sheet opens; ticking it there ticks the form, "agree" closes it.
        v.findViewById(R.id.register_button).performClick();
        idle();
        TermsBottomSheet terms = termsSheet();
        ((CheckBox) terms.requireView().findViewById(ResourceIds.B1)).setChecked(true);
        terms.requireView().findViewById(ResourceIds.Wg).performClick();
        idle();
        assertTrue(((CheckBox) v.findViewById(R.id.terms_checkbox)).isChecked());

        // Submitting asks where the agent heard of the app; the choice is sent as "dari".
        v.findViewById(R.id.register_button).performClick();
        idle();
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(source);
        shadowOf(source).clickOnItem(1);
        source.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aNewPhoneIsRegisteredAndLogsIn() throws Exception {
        register("Toko Baru", "085711112222", "654321");

        BackendServer.Agent agent = await(() -> backend.agentWithPhone("085711112222"));
        assertNotNull(agent);
        assertEquals("Toko Baru", agent.nama);
        assertEquals("654321", agent.pin);
        assertEquals(0, agent.saldo);
        // "sukses" logs in with aktifasi_new2: the stand-in sends an OTP and the token sheet opens for the new agent.
        TokenVerifyFragment token = await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof TokenVerifyFragment) return (TokenVerifyFragment) f;
            return null;
        });
        assertNotNull(token);
        assertNotNull(backend.otpSentTo("085711112222"));
    }

    @Test
    public void aSecondAgentFromTheSameDeviceWaitsForTheCheck() throws Exception {
        register("Toko Baru", "085711112222", "654321");
        // registered: the app goes on to log the new agent in (the token sheet)
        assertNotNull(await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof TokenVerifyFragment) return f;
            return null;
        }));
        screen.close();

        register("Toko Kedua", "085733334444", "112233");
        // "tunggu": the reply's text goes to myDialog, and no agent is made
        android.content.Intent dialog = await(() -> {
            for (android.content.Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(com.jalravo.koneksi.myDialog.class.getName())) return i;
            return null;
        });
        assertNotNull(dialog);
        assertEquals("Perangkat ini sudah mendaftarkan agen " + backend.agentWithPhone("085711112222").kode
                + ", pendaftaran Toko Kedua menunggu verifikasi admin",
                dialog.getStringExtra("kirim"));
        assertNull(backend.agentWithPhone("085733334444"));
    }

    @Test
    public void aPhoneAlreadyRegisteredIsRefused() throws Exception {
        register("Toko Lain", "081234567890", "111222");

        Dialog shown = await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(shown);
        assertEquals("Nomor 081234567890 sudah terdaftar, silakan login",
                ((TextView) shown.findViewById(ResourceIds.P5)).getText().toString());
        assertEquals("Toko Maju Jaya", backend.agentWithPhone("081234567890").nama);
        assertNull(backend.otpSentTo("081234567890"));
    }

    @Test
    public void theTermsTickedOnTheSheetAfterTheScreenTurnsTickTheFormShown() throws Exception {
        screen = Robolectric.buildActivity(mainPendaftaranLogin.class).setup();
        screen.get().tabLayout.getTabAt(1).select();
        idle();
        screen.get().findViewById(R.id.register_button).performClick();
        idle();
        screen.recreate();
        activity = screen.get();
        idle();
        ((CheckBox) termsSheet().requireView().findViewById(ResourceIds.B1)).setChecked(true);
        assertTrue(((CheckBox) activity.findViewById(R.id.terms_checkbox)).isChecked());
    }

    /** The terms sheet that the register button opened. */
    private TermsBottomSheet termsSheet() {
        TermsBottomSheet terms = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof TermsBottomSheet) terms = (TermsBottomSheet) f;
        assertNotNull(terms);
        return terms;
    }
}
