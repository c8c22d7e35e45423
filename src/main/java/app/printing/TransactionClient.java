/*
 * Sends two requests through a shared ApiClient2, each on its own single-thread executor: a
 * product update, and a receipt print whose response goes back on the main thread. Both methods
 * take the application context from the Facebook SDK and create the session helper on first use,
 * keeping both in fields for later calls. Each executor is shut down straight after its one task
 * is queued, so the task still runs and the thread then ends.
 */
package app.printing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.jalravo.printBluetooth.ErrorListener;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.ApiClient2;

public class TransactionClient {
    UserSessionHelper session;
    ApiClient2 httpClient = new ApiClient2();
    String result;
    Context context;

    public String updateProduct(String kode, String admin) {
        context = FacebookSdk.getApplicationContext();
        if(session ==null){
            session = new UserSessionHelper(context);
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("a", session.getAcUpper());
                params.put("perintah", "update");
                params.put("admin", admin);
                params.put("kode", kode);
                params.put("aksi", AppConstants.harga_produk);
                params.put("v", "4.9.5");
                // Runs on the background thread. updateProduct does not wait for it, and the
                // response stays inside this task.
                final String response = httpClient.request(params, context);
                new StringBuilder().append(response).append("!");
            }
        });
        executor.shutdown();
        return result;
    }
    public void printReceipt(ErrorListener listener,String tujuan, String idTrx) {
        context = FacebookSdk.getApplicationContext();
        if (session == null) {
            session = new UserSessionHelper(context);
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Created on the calling thread but bound to the main looper, so the listener call below
        // runs on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> params = new HashMap<>();
                // The session is read on the background thread, while tujuan and idTrx are
                // captured as effectively final parameters.
                params.put("a", session.getAcUpper());
                params.put("tujuan", tujuan);
                params.put("idTrx", idTrx);
                params.put("aksi", AppConstants.cetak_struk_v2);
                String response = httpClient.request(params, context);
                //Notify UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        new StringBuilder().append(response).append("!");
                        // The response goes to onError whatever its content; there is no separate
                        // success callback.
                        listener.onError(response);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
