/*
 * Runs the app once under Robolectric as a manual check rather than an assertion test. It starts
 * BackendServer from stubs/backend/data.json, then tries to start the XMPP servers for reports and
 * chat and carries on without them if that fails. Next it builds the launcher activity, idles the
 * main looper, prints the view tree and renders the decor view into a PNG file. The main method
 * runs the same test through RobolectricTestRunner and turns any failure into exit status 1.
 */
package com.jalravo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.network.ApiClient2;
import com.google.android.material.textfield.TextInputLayout;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import stub.backend.BackendServer;

/**
 * Starts the backend stand-in on a free local port (the app reaches it through {@code jalravo.baseUrl}),
 * then the app's launcher activity (as found in the manifest) under Robolectric, prints the visible
 * texts of its view tree and writes a screenshot. Not a unit test (surefire's default includes skip it).
 *
 * <pre>
 *   mvn -q test-compile exec:exec@run-app        (main() below drives Robolectric's runner, no JUnit run)
 *   mvn -q test -Dtest=LaunchApp                  (the same, as a test run by surefire)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    public static void main(String[] args) throws Exception {
        RunNotifier notifier = new RunNotifier();
        // A one-element array lets the anonymous listener set the flag, because locals captured by
        // inner classes must be effectively final.
        boolean[] failed = {false};
        notifier.addListener(new RunListener() {
            @Override public void testFailure(Failure f) {
                failed[0] = true;
                System.err.println(f.getTrace());
            }
        });
        new RobolectricTestRunner(LaunchApp.class).run(notifier);
        // The exit status is 1 if any failure was reported and 0 otherwise, so scripts can check
        // the run.
        System.exit(failed[0] ? 1 : 0);
    }

    @Test
    public void launch() throws Exception {
        BackendServer backend = new BackendServer(Paths.get("stubs/backend/data.json"));
        // Port 0 lets a free port be chosen, and the returned base URL carries that port.
        String baseUrl = backend.start(0);
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, baseUrl);
        System.out.println("== backend stand-in: " + baseUrl);
        try {
            // the transaction reports' XMPP server (prosody, stubs/xmpp) and the settings that point the app at it
            stub.backend.Reports xmpp = backend.checkout.xmpp(Paths.get("stubs"));
            backend.chat.xmpp(Paths.get("stubs")); // the customer-service accounts on duty answer the chat
            System.setProperty("jalravo.xmppHost", "127.0.0.1");
            // javax.net.ssl.trustStore and its password are standard JSSE properties that are read
            // when the default SSL context is first created, so they must be set before the app
            // opens any TLS connection.
            System.setProperty("javax.net.ssl.trustStore", xmpp.trustStore());
            System.setProperty("javax.net.ssl.trustStorePassword", "jalravo");
            System.out.println("== XMPP stand-in: 127.0.0.1:5222 (" + stub.backend.Reports.DOMAIN + ")");
        } catch (Exception e) {
            // Any failure while starting either XMPP server is only printed, and the launch goes
            // on with the HTTP backend alone.
            System.out.println("== XMPP stand-in not started (is prosody installed?): " + e.getMessage());
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        // The class name comes from the manifest's launcher entry. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling the main looper runs work posted during setup, such as layout passes, before the
        // tree is read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getName() + " (title: " + activity.getTitle() + ")");
        dump(root, 0);

        // The path can be changed with -Dscreenshot=...; otherwise the file is
        // target/screenshot.png.
        String png = System.getProperty("screenshot", "target/screenshot.png");
        // Under the w360dp-h640dp-xhdpi qualifiers the density factor is 2, so the screen is
        // 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + root.getWidth() + "x" + root.getHeight() + ": " + png);
    }

    private static void dump(View v, int depth) {
        // A view that is not shown, because it is gone, invisible or under a hidden parent, is
        // skipped together with its whole subtree.
        if (!v.isShown()) return;
        String text = null;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // Non-empty text wins over the hint, an empty text falls back to the hint, and if
            // neither exists the result is null. For example, an empty EditText with the hint PIN
            // prints hint "PIN".
            text = t != null && t.length() > 0 ? "\"" + t + "\"" : h != null ? "hint \"" + h + "\"" : null;
        } else if (v instanceof TextInputLayout && ((TextInputLayout) v).getHint() != null) {
            text = "hint \"" + ((TextInputLayout) v).getHint() + "\"";
        }
        String id = "";
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws a NotFoundException, which is a RuntimeException, for
            // ids that have no resource name, so those ids print as hexadecimal.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException e) { id = " #0x" + Integer.toHexString(v.getId()); }
        }
        // A view with text is always printed. A group without text is printed only above depth 12,
        // and a leaf without text never is, yet the recursion still visits every child.
        if (text != null || v instanceof ViewGroup && depth < 12) {
            System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + (text != null ? ": " + text : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
