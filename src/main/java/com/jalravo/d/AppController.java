package com.jalravo.d;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.a.a.b.c;
import com.a.a.b.a.d;
import com.a.a.b.a.g;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.jalravo.R;
import com.jalravo.notifikasi.AppPrefs;
import com.jalravo.tracker.AppTracker;

/**
 * Application subclass holding process-wide objects. Each one is created lazily on first request
 * and reused afterwards.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private ImageLoader imageLoader;

    private static AppController mInstance;


    private AppPrefs appPrefs;
    private RequestQueue requestQueue;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public static void initImageLoader(Context context) {
        c_2 options = new c_2.a_2()
                .b(R.drawable.ic_empty)
                .c(R.drawable.ic_error)
                .a().c().a(d.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a(new com.a.a.b.c.b(300))
                .d();

        e_2 config = new e_2.a_2(context)
                .a(3)
                .a()
                .a(new c())
                .a(options)
                .a(g.LIFO)
                .b();
        d_2.a().a(config);
    }

    /**
     * The queue is created on the first call and the same instance is returned for the rest of the
     * process.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * getRequestQueue() runs first so that requestQueue is non-null before the ImageLoader is
     * built around it.
     */
    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        }
        return this.imageLoader;
    }

    public AppPrefs getAppPrefs() {
        if (appPrefs == null) {
            appPrefs = new AppPrefs(this);
        }

        return appPrefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());

        // getInstance() returns null until this line has run in onCreate.
        mInstance = this;

        // An exception from tracker or Facebook setup is swallowed so that app startup continues.
        // AppTracker must be initialized before getInstance() is called on it.
        try {
            AppTracker.initialize(this);
            AppTracker.getInstance().get(AppTracker.TrackerSource.APP);
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {

        }

    }


}
