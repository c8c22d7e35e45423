/*
 * Sends schedule list, delete and scan-login requests to the server without blocking the UI. Each
 * public method takes the application context from the Facebook SDK and creates the shared session
 * helper if needed. It then runs the request on a new single-thread executor and posts the raw
 * response to the matching ScheduleCallback method through a main-looper Handler. None of these
 * methods assigns the returned result field, so the response reaches the caller only through the
 * callback.
 */
package com.jalravo.menu_schedule;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.network.ApiClient2;

import com.facebook.FacebookSdk;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.StringHasher;
import com.jalravo.utils.UserSessionHelper;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScheduleApi {
    /**
     * Created lazily on the first call and kept for later ones.
     */
    UserSessionHelper session;
    Context context;
    /**
     * One client serves every call, so tasks from overlapping calls can use it at the same time.
     */
    ApiClient2 http = new ApiClient2();
    String result;

    public String fetchSchedules(ScheduleCallback callback) {
        context = FacebookSdk.getApplicationContext();
        if(session == null) session = new UserSessionHelper(context);

        // Each call gets its own thread; calling shutdown right after execute still lets the
        // submitted task run, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Posting through this handler makes the callback run on the main thread, where views can
        // be touched.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UserSessionHelper userSession = new UserSessionHelper(context);
                String accountKey = userSession.getAccountKey();
                String acUpper = userSession.getAcUpper();

                HashMap<String, String> postData = new HashMap<>();
                postData.put("a", acUpper);
                postData.put("kd", accountKey);
                postData.put("aksi", AppConstants.scheduleList);
                final String response = http.request(postData, context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onListLoaded(response);
                    }
                });
            }
        });
        executor.shutdown();
        return result;
    }

    /**
     * Takes category before the selection, the reverse of the parameter order in
     * ScheduleRepository.deleteSchedule.
     */
    public String deleteSchedule(ScheduleCallback cb, String category, String sel) {
        context = FacebookSdk.getApplicationContext();

        if(session == null) session = new UserSessionHelper(context);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UserSessionHelper userSession = new UserSessionHelper(context);
                String accountKey = userSession.getAccountKey();
                String acUpper = userSession.getAcUpper();

                HashMap<String, String> postData = new HashMap<>();
                postData.put("a", acUpper);
                postData.put("kd", accountKey);
                // A null selection throws here inside the worker thread, and the callback is then
                // never called.
                postData.put("ary", sel.toString());
                postData.put("kat", category);
                postData.put("pazs", userSession.getFb());
                postData.put("aksi", AppConstants.deleteSchedule);
                final String response = http.request(postData, context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onDeleted(response);
                    }
                });
            }
        });
        executor.shutdown();
        return result;
    }

    public String scanLoginSchedule(ScheduleCallback callback, String sessionId) {
        context = FacebookSdk.getApplicationContext();
        if(session == null) session = new UserSessionHelper(context);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {
                UserSessionHelper userSession = new UserSessionHelper(context);
                String acUpper = userSession.getAcUpper();
                HashMap<String, String> postData = new HashMap<>();
                // session is the shared instance set before execute, while userSession is a fresh
                // helper on the same context.
                String smsToken = session.getFr();
                // The serial starts as Build.SERIAL, and on Android O and later getSerial replaces
                // it. If that call throws, for instance without the needed permission, the earlier
                // value stays; a null result becomes unknown.
                String serialId = Build.SERIAL;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        serialId = Build.getSerial();
                    }
                } catch (Exception ignored) {
                }
                if (serialId == null) {
                    serialId = "unknown";
                }
                // The key is the first 16 characters of the hash of the uppercased account code
                // joined with getFb; a hash shorter than 16 characters, or a null account code,
                // throws.
                String tempKey = StringHasher.hash(acUpper.toUpperCase() + session.getFb()).substring(0, 16);

                postData.put("a", acUpper);
                postData.put("temp_key", tempKey);
                postData.put("id_session", sessionId);
                postData.put("id_serial", serialId);
                postData.put("tkn_sms", smsToken);
                postData.put("aksi", AppConstants.scan_login_terjadwal);
                final String response = http.request(postData, context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanLoaded(response);
                    }
                });
            }
        });
        executor.shutdown();
        return result;
    }
}
