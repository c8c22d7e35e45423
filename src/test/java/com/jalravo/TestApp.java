package com.jalravo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import app.chat2.ChatConnection;
import app.network.ApiClient2;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.SessionManager;

import java.nio.file.Paths;
import java.util.function.Supplier;

import org.jivesoftware.smack.ReconnectionManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.backend.BackendServer;

/** What the screen tests share: the backend stand-in with the app pointed at it, a logged-in agent, the main looper. */
public final class TestApp {

    private TestApp() {
    }

    /** Starts Firebase and the backend stand-in on a free port, and points the app at it. */
    public static BackendServer startBackend() throws Exception {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalravo.firebaseinitprovider");
        BackendServer backend = new BackendServer(Paths.get("stubs/backend/data.json"));
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, backend.start(0));
        return backend;
    }

    /** startBackend(), then the session TokenVerifyFragment stores for the given agent after its login. */
    public static BackendServer loggedIn(String kode) throws Exception {
        BackendServer backend = startBackend();
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.Agent agent = backend.agent(kode);
        agent.password = "5e55104a11";
        agent.fr = "123456";
        SessionManager session = new SessionManager(context);
        session.createLoginSession(kode, "123456");
        session.createFaSession(agent.password);
        session.createHPSession(agent.hp);
        session.createFbSession("fbtoken0000000000000000000");
        return backend;
    }

    /** Starts the XMPP side of the stand-in (prosody, stubs/xmpp) and points the app at it: its host and its certificate. */
    public static void xmpp(BackendServer backend) throws Exception {
        String trustStore = backend.checkout.xmpp(Paths.get("stubs")).trustStore();
        System.setProperty("jalravo.xmppHost", "127.0.0.1");
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "jalravo");
    }

    /** The app's XMPP connection in the background (NotifyService, as it runs once the agent has logged in), waited for. */
    public static ServiceController<NotifyService> connect() throws InterruptedException {
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class,
                new Intent(RuntimeEnvironment.getApplication(), NotifyService.class).setAction(AppConstants.STARTFOREGROUND_ACTION))
                .create().startCommand(0, 1);
        for (int n = 0; n < 3 && waitFor(() -> ChatConnection.loggedIn ? true : null) == null; n++) {
        }
        return service;
    }

    /** Stops the connection as the app does on logout (STOPFOREGROUND_ACTION) and turns the stand-in's XMPP setting off. */
    public static void disconnect(ServiceController<NotifyService> service) {
        if (service != null) {
            service.get().onStartCommand(new Intent(RuntimeEnvironment.getApplication(), NotifyService.class)
                    .setAction(AppConstants.STOPFOREGROUND_ACTION), 0, 3);
            service.destroy();
        }
        if (ChatConnection.connection != null) {
            ReconnectionManager.getInstanceFor(ChatConnection.connection).disableAutomaticReconnection();
            ChatConnection.connection.disconnect();
        }
        System.clearProperty("jalravo.xmppHost");
    }

    /** A fresh LocalBroadcastManager: screens of earlier test classes in this JVM that were never destroyed stay registered in its process-wide instance. */
    public static void freshBroadcasts() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static void stop(BackendServer backend) {
        backend.stop();
        System.clearProperty(ApiClient2.BASE_URL_PROPERTY);
    }

    /** Runs the main looper until the state is there (not null), for at most 20 s (the machine may be busy). */
    public static <T> T waitFor(Supplier<T> state) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = state.get();
            if (t != null) return t;
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits for the activity (or the app itself) to start a screen of the given class, and returns its intent. */
    public static Intent started(ContextWrapper from, Class<?> screen) throws InterruptedException {
        return waitFor(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
            }
            return null;
        });
    }

    /** Waits for center's report, which comes over XMPP (up to three rounds of waitFor), to open a screen of the given class; returns its intent. */
    public static Intent reported(Class<?> screen) throws InterruptedException {
        Intent open = null;
        for (int n = 0; n < 3 && open == null; n++) open = started(RuntimeEnvironment.getApplication(), screen);
        return open;
    }
}
