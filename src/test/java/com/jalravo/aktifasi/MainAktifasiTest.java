/*
 * Tests MainAktifasi as the app opens it: the @Before method clicks the registration screen's
 * login button and builds the activation from the intent that button starts. activate fills the
 * code, phone and terms box and clicks proses. tokenSheet looks for a TokenVerifyFragment among
 * the screen's fragments. A valid code-and-phone pair must bring the sheet and an OTP recorded at
 * the backend; a refusal must leave both absent.
 */
package com.jalravo.aktifasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.a.Pendaftaran_member;
import com.jalravo.pendaftaran.TokenVerifyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The older activation, opened from the registration's login button: agent code, phone, terms, insert_token. */
@RunWith(RobolectricTestRunner.class)
public class MainAktifasiTest {

    private BackendServer backend;
    private ActivityController<MainAktifasi> screen;

    @Before
    public void openFromTheRegistration() throws Exception {
        backend = TestApp.startBackend();
        Activity registration = Robolectric.buildActivity(Pendaftaran_member.class).setup().get();
        registration.findViewById(R.id.loginButton1).performClick();
        Intent activation = TestApp.started(registration, MainAktifasi.class);
        screen = Robolectric.buildActivity(MainAktifasi.class, activation).setup();
    }

    @After
    public void stopBackend() {
        screen.close();
        TestApp.stop(backend);
    }

    private void activate(String kode, String phone, boolean terms) {
        Activity form = screen.get();
        ((EditText) form.findViewById(R.id.user)).setText(kode);
        ((EditText) form.findViewById(R.id.no)).setText(phone);
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(terms);
        form.findViewById(R.id.proses).performClick();
    }

    private static TokenVerifyFragment tokenSheet(FragmentActivity activity) {
        // Returns null while no sheet is attached, which lets waitFor keep polling.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof TokenVerifyFragment) return (TokenVerifyFragment) f;
        return null;
    }

    @Test
    public void anAgentCodeWithItsPhoneGetsTheTokenSheet() throws Exception {
        activate("AG0001", "081234567890", true);

        // The sheet appears only after the backend answers, so the test polls for up to 20 s.
        assertNotNull(TestApp.waitFor(() -> tokenSheet(screen.get())));
        assertNotNull(backend.otpSentTo("081234567890"));
    }

    @Test
    public void aCodeThatIsNotThePhonesOrNoTermsIsRefused() throws Exception {
        // The code and phone are valid, but the terms box is unticked.
        activate("AG0001", "081234567890", false);
        assertEquals("Check Term and Condition untuk melanjutkan", ShadowToast.getTextOfLatestToast());

        // a code typed without its letters gets the older prefix when the field is left
        EditText user = screen.get().findViewById(R.id.user);
        user.setText("0001");
        // Calls the listener directly with hasFocus false, as if the field had lost focus.
        user.getOnFocusChangeListener().onFocusChange(user, false);
        // "0001" becomes "utd0001": a lowercase prefix is put in front of the digits.
        assertEquals("utd0001", user.getText().toString());
        ((EditText) screen.get().findViewById(R.id.no)).setText("081234567890");
        ((CheckBox) screen.get().findViewById(R.id.checkBox)).setChecked(true);
        screen.get().findViewById(R.id.proses).performClick();
        // The refusal arrives after the click, so the test polls until the toast text matches.
        assertNotNull(TestApp.waitFor(() -> "Kode agen atau nomor tidak valid".equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        assertNull(tokenSheet(screen.get()));
        // The refusal must come before any OTP is sent to the phone.
        assertNull(backend.otpSentTo("081234567890"));
    }
}
