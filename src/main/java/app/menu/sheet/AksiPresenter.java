/*
 * Sends an action request built from four form values off the main thread and hands the reply back
 * to a view on the main thread. sendAksi shows the loader and gives postRequest to a one-shot
 * executor. postRequest builds the parameter map, calls the requester and posts the reply string
 * through a main-looper Handler to handleResponse. handleResponse hides the loader and passes the
 * data array and rd string to the view only when rc is "00" and a data array is present.
 */
package app.menu.sheet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiClient2;

public final class AksiPresenter {
    private final Context context;

    private AksiSpinnerView view;
    private ApiClient2 requester;

    public AksiPresenter(Context context, AksiSpinnerView view) {
        this.context = context;
        this.view = view;
        this.requester = new ApiClient2();
    }

    public final void sendAksi(String aksi, String a, String kp, String t) {
        view.showLoading(true);
        // Each call gets a fresh single-thread executor; shutting it down right after execute
        // still lets the queued request finish, then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> postRequest(aksi, a, kp, t, this, handler));
        executor.shutdown();
    }

    private static final void postRequest(String aksi, String a, String kp, String t, AksiPresenter presenter, Handler handler) {
        HashMap<String, String> data = new HashMap<>();
        data.put("aksi", aksi);
        data.put("a", a);
        data.put("kp", kp);
        data.put("t", t);
        // The reply string is returned from this call on the worker thread, so waiting for the
        // request never blocks the UI thread.
        String response = presenter.requester.request(data, presenter.context);
        // Posting to the main looper keeps JSON parsing and every view callback on the UI thread.
        handler.post(() -> handleResponse(presenter, response));
    }

    private static final void handleResponse(AksiPresenter presenter, String response) {
        try {
            presenter.view.showLoading(false);
            JSONObject responseJson = new JSONObject(response);
            // Any rc other than "00" ends quietly: the loader is already hidden and the view gets
            // no data callback.
            if (responseJson.getString("rc").equals("00")) {
                String responseDataSpinner = responseJson.getString("rd");
                JSONArray jsonArray = responseJson.optJSONArray("data");

                if (jsonArray != null) {
                    presenter.view.showData(jsonArray, responseDataSpinner);
                }
            }
        } catch(Exception e){
            // Non-JSON input or a missing rc or rd leaves the loader hidden.
            presenter.view.showLoading(false);
        }
    }
}
