/*
 * Drives ID verification end to end under Robolectric against a stub backend logged in as AG0001.
 * Each test reaches the verification page through the account page's benefit screen, then calls
 * the WebView's file chooser callback so that a KtpCameraFragment opens in the chooser container.
 * Setup grants the camera and storage permissions and registers a single back-facing camera at
 * index 0. Teardown clears that camera list and stops the backend, so every test starts with that
 * one camera. The tests cover a capture posted back through the page, a camera paused before its
 * preview, a landscape capture and a camera that cannot open.
 */
package com.jalravo.verifikasiktp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import app.network.ApiClient2;
import com.jalravo.R;
import com.jalravo.TestApp;
import com.jalravo.menu_akun.AccountPage;
import com.jalravo.verifikasiktp.benefit.BenefitVerifkyc;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/**
 * ID verification from the account page: the verification page's photo request is answered from the back camera, and
 * the photo posted with the page's form verifies the agent, as the account page then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifikasiKTPTest {

    /**
     * Stub backend started logged in for each test and stopped after it.
     */
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = TestApp.loggedIn("AG0001");
        // Granted on the shadow application before any screen opens, so the camera and file steps
        // run without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ShadowCamera reports only the cameras added to it, so this back-facing entry at index 0
        // is the only camera the fragment can find.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void stop() {
        // ShadowCamera keeps its camera list statically, so without clearing it the camera added
        // in setup would carry over into the next test.
        ShadowCamera.clearCameraInfo();
        TestApp.stop(backend);
    }

    /** The verification page as the account page's benefit screen opens it. */
    private static mainVerifikasiKTP verification() throws InterruptedException {
        // Tapping the benefit layout opens BenefitVerifkyc, and its verify button starts the
        // activity that startedFrom then builds.
        BenefitVerifkyc benefit = AccountPage.open().tap(R.id.benefit_Layout, BenefitVerifkyc.class);
        benefit.findViewById(R.id.btnVerifikasi).performClick();
        return AccountPage.startedFrom(benefit, mainVerifikasiKTP.class);
    }

    /** The page asks for a photo, and the camera that opens takes it once its preview is attached. */
    private static void capture(mainVerifikasiKTP screen, ValueCallback<Uri[]> answer) throws InterruptedException {
        WebView web = screen.findViewById(R.id.webView);
        // Calls the chrome client directly, as the page's file input would, passing no chooser
        // parameters; the answer callback later receives the photo's Uri array.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answer, null);
        // waitFor keeps polling until the lambda returns non-null, so this returns only once the
        // fragment sits in the chooser container.
        KtpCameraFragment camera = TestApp.waitFor(() -> (KtpCameraFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fileChooserContainer));
        TestApp.waitFor(() -> camera.getView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the preview is attached 500 ms after the camera opens
        // The capture button is clicked only after the main looper has been advanced past the
        // preview delay.
        camera.requireView().findViewById(R.id.captureButton).performClick();
    }

    @Test
    public void theKtpPhotoIsTakenWithTheBackCamera() throws Exception {
        mainVerifikasiKTP screen = verification();
        WebView web = screen.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is the API base URL with the agent code as query parameter a.
        assertTrue(url.startsWith(System.getProperty(ApiClient2.BASE_URL_PROPERTY) + "?a=AG0001"));

        // the verification page asks for the photo
        AtomicReference<Uri[]> photo = new AtomicReference<>();
        // The photo setter is the chooser's answer, so the reference fills only when the fragment
        // delivers a result.
        capture(screen, photo::set);

        Uri[] taken = TestApp.waitFor(photo::get);
        assertEquals(1, taken.length);
        // One photo is delivered, and its path names a .jpg file that the post below reads.
        assertTrue(taken[0].toString().endsWith(".jpg"));

        // the page's form posts the photo
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        // The boundary b here must match the one declared in the Content-Type header, and the
        // closing boundary is written after the file bytes.
        post.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"ktp\"; filename=\"ktp.jpg\"\r\n\r\n").getBytes());
        post.getOutputStream().write(Files.readAllBytes(Paths.get(taken[0].getPath())));
        post.getOutputStream().write("\r\n--b--\r\n".getBytes());
        // The stub backend's reply confirms the agent by code.
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("AG0001 sudah terverifikasi"));
        // The account page is opened afresh and its verified label is polled until it becomes
        // visible.
        View verified = AccountPage.open().page.requireView().findViewById(R.id.verifiedText);
        assertNotNull(TestApp.waitFor(() -> verified.getVisibility() == View.VISIBLE ? verified : null));
    }

    @Test
    public void aCameraLeftBeforeItsPreviewShowsIsReleased() throws Exception {
        mainVerifikasiKTP screen = verification();
        WebView web = screen.findViewById(R.id.webView);
        // The answer callback does nothing, since this test never captures.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, photo -> { }, null);
        KtpCameraFragment camera = TestApp.waitFor(() -> (KtpCameraFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fileChooserContainer));
        // The fragment's camera field is read only once the fragment is resumed, which is when it
        // holds an opened camera.
        Camera opened = TestApp.waitFor(() -> camera.isResumed() ? camera.camera : null);
        // paused within the 500 ms before the preview is attached
        screen.getSupportFragmentManager().beginTransaction().setMaxLifecycle(camera, Lifecycle.State.STARTED).commitNow();
        assertTrue(shadowOf(opened).isReleased());
    }

    @Test
    @Config(qualifiers = "land")
    public void aKtpPhotoTakenInLandscapeEndsAsBackDoes() throws Exception {
        mainVerifikasiKTP screen = verification();
        // Starts with an empty array rather than null, so the null asserted below proves the
        // callback was called with null instead of never being called.
        AtomicReference<Uri[]> photo = new AtomicReference<>(new Uri[0]);
        capture(screen, photo::set);

        // no photo is saved in landscape: the camera closes and the page gets no file, so it can ask again
        View chooser = screen.findViewById(R.id.fileChooserContainer);
        // Polls until the chooser container is hidden, which is the sign the camera has closed.
        assertNotNull(TestApp.waitFor(() -> chooser.getVisibility() == View.GONE ? chooser : null));
        assertNull(photo.get());
        // The progress dialog shown during capture must be dismissed, not left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A camera another app holds: opening it fails, as Camera.open does then. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Same message in both overloads, matching what a busy camera service reports.
            throw new RuntimeException("Fail to connect to camera service");
        }

        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void aCaptureWhoseCameraCannotOpenClosesItsProgress() throws Exception {
        mainVerifikasiKTP screen = verification();
        capture(screen, photo -> { });
        // The failure is reported by toast and the progress dialog is then closed.
        assertEquals("Failed to open the camera", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
