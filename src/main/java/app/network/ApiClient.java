/*
 * Runs each request on a shared cached thread pool and reads the whole reply into a UTF-8 string.
 * post and get differ only in method and body, and both end in call, which reports through the
 * callback on the pool thread, not on the caller's thread.
 */
package app.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON REST client of the reward add-on: post() sends a JSON body, get() a plain GET, both off the
 * calling thread; the reply body goes to ResponseCallback.onSuccess, a transport error to onFailure.
 */
public class ApiClient {

    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent requests each get
     * their own thread with no queue limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    public void post(final String url, final String jsonBody, final ResponseCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                call("POST", url, jsonBody, callback);
            }
        });
    }

    public void get(final String url, final ResponseCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                call("GET", url, null, callback);
            }
        });
    }

    private void call(String method, String url, String jsonBody, ResponseCallback callback) {
        String body;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            // Only POST sends a body. Its length is fixed up front, so the request is streamed
            // with a Content-Length header instead of being buffered.
            if (jsonBody != null) {
                byte[] bytes = jsonBody.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = conn.getOutputStream();
                os.write(bytes);
                os.close();
            }
            int code = conn.getResponseCode();
            // Status 400 and above reads the error stream, so an HTTP error body still reaches
            // onSuccess; only IOExceptions go to onFailure. getErrorStream can be null, which
            // yields an empty body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            body = out.toString("UTF-8");
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        } finally {
            // The connection is released on both paths, and before onSuccess runs.
            if (conn != null) {
                conn.disconnect();
            }
        }
        callback.onSuccess(body);
    }
}
