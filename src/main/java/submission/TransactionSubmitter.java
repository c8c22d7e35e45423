package submission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.StringCallback;
import app.network.ApiClient2;

/**
 * Fetches one page of the agent's transaction history (aksi his_transaksi2) off the main thread
 * and hands the raw reply, or ApiClient2's failure words, to the callback on the main thread.
 */
public class TransactionSubmitter {

    ApiClient2 httpClient = new ApiClient2();

    /**
     * keyword filters the list ("" for all), page counts from 1; mode ("1" for a search) and
     * topic (complaint topic) are sent only when given.
     */
    public void submit(StringCallback callback, String keyword, int page, String mode, String topic) {
        Context context = FacebookSdk.getApplicationContext();
        UserSessionHelper session = new UserSessionHelper(context);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("a", session.getAcUpper());
                params.put("kata", keyword);
                params.put("pg", String.valueOf(page));
                if (mode != null) params.put("mode", mode);
                if (topic != null) params.put("topik", topic);
                params.put("aksi", AppConstants.h_transaksi);
                String response = httpClient.request(params, context);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onValue(response);
                    }
                });
            }
        });
        executor.shutdown();
    }
}
