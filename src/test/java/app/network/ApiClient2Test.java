/*
 * Checks that ApiClient2.request gives back the text "no internet connections" when the base URL
 * from the system property points at a local port where nothing listens.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The failure word the callers compare when the backend can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {

    @After
    public void clearSetting() {
        // The property belongs to the whole process, so clearing it keeps the closed-port URL out
        // of later tests in the same JVM.
        System.clearProperty(ApiClient2.BASE_URL_PROPERTY);
    }

    @Test
    public void anUnreachableBackendGivesTheNoInternetWords() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, and the socket closes at once, so nothing
        // listens there when the request is made.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty(ApiClient2.BASE_URL_PROPERTY, "http://127.0.0.1:" + port + "/api2/public/");
        HashMap<String, String> map = new HashMap<>();
        map.put("aksi", "saldo_profile");
        map.put("a", "AG0001");

        assertEquals("no internet connections", new ApiClient2().request(map, RuntimeEnvironment.getApplication()));
    }
}
