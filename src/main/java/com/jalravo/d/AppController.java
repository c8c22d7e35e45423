/*
 * Sets up process-wide state when the app starts and hands it out to the rest of the app through a
 * static instance. onCreate configures the Universal Image Loader singleton, then publishes this
 * object through getInstance, then starts tracking and Facebook event logging. The Volley request
 * queue, the Volley ImageLoader built on top of it, and the SessionManager are each created lazily
 * on their first request and then reused. Registration text and the list of closed notice keys are
 * kept only in memory, so they reset whenever the process restarts.
 */
package com.jalravo.d;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.jalravo.R;
import com.jalravo.tracker.AppTracker;
import com.jalravo.utils.SessionManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Volley image loader, created by getImageLoader on top of the shared request queue and a
     * BitmapCache.
     */
    private ImageLoader imageLoader;

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static AppController mInstance;


    private SessionManager appPrefs;
    /**
     * Built on the first getRequestQueue call and reused by every later request.
     */
    private RequestQueue requestQueue;

    /** Keys of the home notices the user closed in this process (HomeFragment). */
    public static ArrayList<String> arrayListclosenotif = new ArrayList<String>();

    /** Registration info text from cekappnew (serviceLevel), read by RegistrationFragment. */
    private String infoPendaftaran;

    public String getInfoPendaftaran() {
        return infoPendaftaran;
    }

    public void setInfoPendaftaran(String infoPendaftaran) {
        this.infoPendaftaran = infoPendaftaran;
    }

    /**
     * Returns the instance stored in onCreate; callers running before that point get null.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Configures the global Universal Image Loader. Empty URIs show ic_empty and failed loads show
     * ic_error. Images are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel
     * instead of 4 for ARGB_8888), and faded in over 300 ms.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // LIFO order loads the most recently requested image first. Disk cache files are named by
        // MD5 hash, and only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    /**
     * Uses the application context so the queue is not bound to any activity's lifetime.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Ensures the requestQueue field is non-null before it is passed to the ImageLoader
        // constructor below.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapCache());
        }
        return this.imageLoader;
    }

    /**
     * Created on first use with this Application as its context.
     */
    public SessionManager getAppPrefs() {
        if (appPrefs == null) {
            appPrefs = new SessionManager(this);
        }

        return appPrefs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before mInstance is set, so image loading is configured before any other code can
        // reach this object.
        initImageLoader(getApplicationContext());

        mInstance = this;

        // Failures in tracker or Facebook setup are swallowed, so startup continues without them.
        try {
            AppTracker.initialize(this);
            AppTracker.getInstance().get(AppTracker.TrackerSource.APP);
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        } catch (Exception e) {

        }

    }


}
