/*
 * Drives the login screen end to end under Robolectric against a local backend server loaded from
 * a JSON data file, whose URL reaches the app through a system property. Each test opens
 * mainPendaftaranLogin and goes through askOtp (privacy notice, phone, terms, channel) and
 * requestOtp. It then either types a code into TokenVerifyFragment or broadcasts a retrieved SMS.
 * The backend is both the app's server and the test's oracle: otpSentTo gives the code it issued,
 * and assertLoggedIn checks the stored session against its agent record. Replies arrive off the
 * main thread, so waitFor polls while idling the main looper.
 */
package com.jalravo.pendaftaran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.ApiClient2;
import app.permission.PrivacyPolicySheet;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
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
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/**
 * Log in: phone number on "Akun Saya", OTP by SMS or WhatsApp, the token typed into the sheet or filled from the
 * retrieved SMS, the session stored; an empty phone sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Phone of the agent seeded in the data file; assertLoggedIn expects a login with it to end as
     * agent AG0001.
     */
    private static final String HP = "081234567890";

    /**
     * A new server is built for each test from the same data file.
     */
    private BackendServer backend;
    /**
     * Kept so stopBackend can close the activity; it stays null in any test that never calls open.
     */
    private ActivityController<mainPendaftaranLogin> screen;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // Android starts the manifest's providers with the process; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalravo.firebaseinitprovider");
        backend = new BackendServer(Paths.get("stubs/backend/data.json"));
        // The value start returns becomes the base URL that ApiClient2 reads, so it has to be set
        // before any screen makes a request.
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, backend.start(0));
    }

    @After
    public void stopBackend() {
        // The token sheet's receiver stays in LocalBroadcastManager's process-wide instance until the sheet is destroyed.
        if (screen != null) screen.close();
        backend.stop();
        // Cleared so a later test cannot pick up the URL of a server that has been stopped.
        System.clearProperty(ApiClient2.BASE_URL_PROPERTY);
    }

    private mainPendaftaranLogin open() {
        // setup() takes the activity through create, start and resume, so its first fragments are
        // attached when this returns.
        screen = Robolectric.buildActivity(mainPendaftaranLogin.class).setup();
        return screen.get();
    }

    /**
     * Polls up to 200 times, running queued main-looper work before each check and sleeping 50 ms
     * after a miss, so it gives up after roughly ten seconds and returns null. A supplier signals
     * "not yet" by returning null, and callers assert non-null to turn a timeout into a failure.
     */
    private static <T> T waitFor(Supplier<T> state) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = state.get();
            if (t != null) return t;
            Thread.sleep(50);
        }
        return null;
    }

    /** The next app screen started (the permission requests also go out as started intents, without a component). */
    private static Intent startedScreen(mainPendaftaranLogin activity) {
        // Drains the started-intent queue and discards intents without a component; every intent
        // it passes over is consumed, so a later call sees only screens started afterwards.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) return i;
        }
        return null;
    }

    private static <F extends Fragment> F fragment(mainPendaftaranLogin activity, Class<F> type) {
        // Searches only the activity's own fragment manager, not child managers, and returns the
        // first match or null.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** Opens the login screen, agrees to the privacy notice, types the phone on "Akun Saya", ticks the terms and taps a channel. */
    private void askOtp(mainPendaftaranLogin activity, String phone, int channelButton) {
        // first start: the privacy notice comes first, and the agent agrees
        Fragment privacy = fragment(activity, PrivacyPolicySheet.class);
        assertNotNull(privacy);
        privacy.requireView().findViewById(R.id.privacy_agree).performClick();
        // Idling lets the agree click's work finish before the form is looked up; without it
        // RegistrationFragment2 may not be attached yet.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment akunSaya = fragment(activity, RegistrationFragment2.class);
        assertNotNull(akunSaya);
        ((EditText) akunSaya.requireView().findViewById(R.id.phoneInput)).setText(phone);
        ((CheckBox) akunSaya.requireView().findViewById(R.id.agreeCheckBox)).setChecked(true);
        // The click only starts the request; the token sheet appears later, which is why
        // requestOtp polls for it.
        akunSaya.requireView().findViewById(channelButton).performClick();
    }

    /** Asks the OTP for the seeded agent's phone by SMS; returns the token sheet. */
    private TokenVerifyFragment requestOtp(mainPendaftaranLogin activity) throws InterruptedException {
        return requestOtp(activity, R.id.smsButton);
    }

    private TokenVerifyFragment requestOtp(mainPendaftaranLogin activity, int channelButton) throws InterruptedException {
        askOtp(activity, HP, channelButton);
        TokenVerifyFragment sheet = waitFor(() -> fragment(activity, TokenVerifyFragment.class));
        assertNotNull(sheet);
        // Checks that the server actually issued a code for HP, not just that the sheet opened.
        assertNotNull(backend.otpSentTo(HP));
        return sheet;
    }

    private void submit(TokenVerifyFragment sheet, String token) {
        ((EditText) sheet.requireView().findViewById(R.id.token_input)).setText(token);
        sheet.requireView().findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void theAgentLogsInWithTheOtpSentToThePhone() throws Exception {
        mainPendaftaranLogin activity = open();
        // Types exactly the code the server issued, so a pass means the app accepted a correct
        // token.
        submit(requestOtp(activity), backend.otpSentTo(HP));
        assertLoggedIn(activity);
    }

    @Test
    public void theOtpAskedByWhatsAppLogsInTheSameWay() throws Exception {
        mainPendaftaranLogin activity = open();
        submit(requestOtp(activity, R.id.waButton), backend.otpSentTo(HP));
        assertLoggedIn(activity);
    }

    @Test
    public void theOtpInTheRetrievedSmsLogsInWithoutTyping() throws Exception {
        mainPendaftaranLogin activity = open();
        requestOtp(activity);

        // Mimics the SMS Retriever success broadcast: a SUCCESS status plus the message text with
        // the code after "Jalravo: ". Nothing is typed into the sheet, so login depends on the app
        // pulling the code out of the message.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Kode OTP Jalravo: " + backend.otpSentTo(HP) + " jangan berikan ke siapapun");
        context.sendBroadcast(sms);

        assertLoggedIn(activity);
    }

    @Test
    public void anOtpSmsWithoutAColonIsReadAfterItsCapitalisedAdalah() throws Exception {
        mainPendaftaranLogin activity = open();
        requestOtp(activity);

        // Same flow, but the message has no colon, so the code has to be found after "Adalah".
        context.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Kode OTP Jalravo Anda Adalah " + backend.otpSentTo(HP)));

        assertLoggedIn(activity);
    }

    @Test
    public void anOtpAskedAgainBySmsReplacesTheOldOne() throws Exception {
        mainPendaftaranLogin activity = open();
        TokenVerifyFragment sheet = requestOtp(activity);
        // Kept to show later that the replaced code is refused.
        String old = backend.otpSentTo(HP);

        // "Kirim ulang" on the sheet opens mintaOTP; the agent asks from the own number and confirms with the PIN
        sheet.requireView().findViewById(R.id.resend_button).performClick();
        // Resend starts mintaOTP with the phone under "hp"; startedScreen skips the permission
        // intents that have no component.
        Intent resend = waitFor(() -> startedScreen(activity));
        assertEquals(mintaOTP.class.getName(), resend.getComponent().getClassName());
        assertEquals(HP, resend.getStringExtra("hp"));
        // Robolectric only records the start, so the resend screen is built from the captured
        // intent.
        mintaOTP minta = Robolectric.buildActivity(mintaOTP.class, resend).setup().get();
        ((android.widget.RadioButton) minta.findViewById(R.id.send_self)).setChecked(true);
        ((EditText) minta.findViewById(R.id.no_send_self)).setText(HP);
        // Submitting opens a PIN dialog, which is then the latest dialog.
        minta.findViewById(R.id.selBTN).performClick();
        android.app.Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(app.resources2.ResourceIds.E2)).setText("1234");
        pin.findViewById(app.resources2.ResourceIds.fb).performClick();

        // kirim sends it by SMS to the SMS center, which issues a new OTP
        Intent kirim = shadowOf(minta).getNextStartedActivity();
        assertEquals(com.jalravo.kirim.class.getName(), kirim.getComponent().getClassName());
        assertEquals("sms", kirim.getStringExtra("mode"));
        // With HP used for both phone fields and PIN 1234, the text is loginapps# followed by HP,
        // #, HP again, and #1234.
        assertEquals("loginapps#" + HP + "#" + HP + "#1234", kirim.getStringExtra("formats"));
        assertTrue(minta.isFinishing());
        // Nothing is really sent by SMS; passing the text to smsReceived makes the backend process
        // it and issue a new code.
        backend.smsReceived(kirim.getStringExtra("formats"));
        String fresh = backend.otpSentTo(HP);
        // If the two codes matched, the refusal of the old code below would prove nothing.
        assertTrue(!fresh.equals(old));

        submit(sheet, old);
        // A refused code shows an AlertDialog and stores no session.
        assertNotNull(waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog ? ShadowDialog.getLatestDialog() : null));
        assertNull(new UserSessionHelper(context).getFa());
        // Dismissed so the retry with the fresh code starts with no dialog showing.
        ShadowDialog.getLatestDialog().dismiss();
        submit(sheet, fresh);
        assertLoggedIn(activity);
    }

    @Test
    public void anEmptyPhoneIsRefusedBeforeAnyRequest() throws Exception {
        mainPendaftaranLogin activity = open();
        askOtp(activity, "", R.id.smsButton);
        // No reply is awaited here, so a fixed wait gives any request time to reach the server
        // before the checks; 500 ms is a margin, not a guarantee.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(fragment(activity, TokenVerifyFragment.class));
        assertNull(backend.otpSentTo(HP));
        // Checking the empty string as well catches a request that went out with the empty phone.
        assertNull(backend.otpSentTo(""));
    }

    private void assertLoggedIn(mainPendaftaranLogin activity) throws InterruptedException {
        // Success starts settingKunciApp; startedScreen skips permission intents.
        Intent next = waitFor(() -> startedScreen(activity));
        assertNotNull(next);
        assertEquals(settingKunciApp.class.getName(), next.getComponent().getClassName());
        UserSessionHelper session = new UserSessionHelper(context);
        assertEquals("AG0001", session.getAcUpper());
        // getFa must hold the password from the backend's record for AG0001.
        assertEquals(backend.agent("AG0001").password, session.getFa());
        // Needed because assertEquals also passes when both sides are null.
        assertNotNull(session.getFa());
        // The login screen finishes after handing over to the next screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongOtpIsRefusedAndNoSessionIsStored() throws Exception {
        mainPendaftaranLogin activity = open();
        TokenVerifyFragment sheet = requestOtp(activity);
        String sent = backend.otpSentTo(HP);
        // A six-digit code one above the sent one, wrapping at a million: 123456 gives 123457, and
        // 999999 gives 000000. It therefore always differs from a six-digit numeric code.
        String wrong = String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000);

        submit(sheet, wrong);

        // Waits for a showing AlertDialog and reads its android.R.id.message view.
        TextView message = waitFor(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof android.app.AlertDialog && ((android.app.AlertDialog) d).isShowing()
                    ? (TextView) d.findViewById(android.R.id.message) : null;
        });
        assertNotNull(message);
        assertEquals("Silakan masukkan kode token yang benar", message.getText().toString());
        assertNull(new UserSessionHelper(context).getFa());
        // No screen was started, so the agent stayed on the login screen.
        assertNull(startedScreen(activity));
        // A wrong attempt does not make the server issue a new code.
        assertEquals(sent, backend.otpSentTo(HP));
    }
}
