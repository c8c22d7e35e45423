package app.network;

import android.content.Context;
import android.os.Build;

import com.jalravo.utils.AesUtils;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.UserSessionHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Blocking client of the backend endpoint. The form map is turned into a query string (the
 * "aksi" pair is followed by its keyApi token, v and sdkVersion, as ExportDialog builds it), the
 * whole string is AES-encrypted and POSTed as the single field 01010110. The reply body is
 * returned as it is; a failure returns one of the words the callers compare:
 * "no internet connections", "connection time out" or "errormas". Never returns null.
 * Call it off the main thread.
 */
public class ApiClient2 {

    /** Setting that points the client at another base URL (a local stand-in); default is the app's own. */
    public static final String BASE_URL_PROPERTY = "jalravo.baseUrl";

    public static final String NO_INTERNET = "no internet connections";
    public static final String TIME_OUT = "connection time out";
    public static final String ERROR = "errormas";

    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    public ApiClient2() {
    }

    public String request(Map<String, ?> params, Context context) {
        if (!new NetworkChecker(context).isConnected()) {
            return NO_INTERNET;
        }
        UserSessionHelper session = new UserSessionHelper(context);
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, AppConstants.getApiUrl(session));
        HttpURLConnection conn = null;
        try {
            String content = buildQueryString(params, session);
            byte[] body = ("01010110=" + URLEncoder.encode(AesUtils.encrypt(content), "UTF-8")).getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(baseUrl).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.flush();
            os.close();

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return ERROR;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            return TIME_OUT;
        } catch (UnknownHostException | ConnectException e) {
            return NO_INTERNET;
        } catch (Exception e) {
            return ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Same layout as ExportDialog.buildQueryString: the aksi entry expands into aksi, keyApi, v and
    // sdkVersion; other values are sent as their text.
    private String buildQueryString(Map<String, ?> params, UserSessionHelper session) throws Exception {
        StringBuilder sb = new StringBuilder();
        boolean firstParam = true;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (firstParam) {
                firstParam = false;
            } else {
                sb.append("&");
            }
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            if (key.equalsIgnoreCase(AppConstants.aksi)) {
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
                sb.append("&");
                sb.append(URLEncoder.encode(AppConstants.keyApi, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(session.buildSecureToken(value), "UTF-8"));
                sb.append("&");
                sb.append(URLEncoder.encode("v", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(AppConstants.versi.replaceAll("[^0-9]", ""), "UTF-8"));
                sb.append("&");
                sb.append(URLEncoder.encode("sdkVersion", "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "UTF-8"));
            } else {
                sb.append(URLEncoder.encode(key, "UTF-8"));
                sb.append("=");
                sb.append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }
}
