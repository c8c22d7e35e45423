/*
 * Hosts a remote web page in a WebView and connects it to native location, permission and camera
 * features. onCreate checks permissions, reads the device location, configures the WebView and
 * builds the page URL from a base-URL system property, the session account code, the SDK level and
 * the coordinates; loadKycPage rebuilds and reloads that URL after a permission grant. The chrome
 * client grants geolocation only to the page's own origin, reports load progress, and answers
 * file-chooser requests by showing a camera fragment in fileChooserContainer while keeping the
 * page's callback in filePathCallback. onBackPressed closes a visible chooser first, then walks
 * WebView history, then finishes. A home-scheme link opens MainActivity in a fresh task, or only
 * finishes once exitRequested is set.
 */
package com.jalravo.verifikasiktp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalravo.MainActivity;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.UserSessionHelper;

import io.reactivex.disposables.CompositeDisposable;

import location.LocationHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.resources2.ResourceIds;
import resources.LayoutIds;
import resources.StringIds;

public class mainVerifikasiKTP extends AppCompatActivity {

    WebView webView;
    Context appContext;
    ProgressDialog progressDialog;

    //custom chooser
    KtpCameraFragment chooserFragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Fragment currentFragment;
    /**
     * Set to a new file in the app's external Pictures directory on each chooser request; if
     * creation throws it keeps its earlier value, and a null value stops the chooser from opening.
     */
    File tempImageFile;
    RelativeLayout fileChooserContainer;

    /**
     * Rebuilt in onCreate and loadKycPage; isKycOrigin compares geolocation origins against it, so
     * while it is empty every geolocation request is denied.
     */
    String pageUrl = "";
    /**
     * Set only in onDestroy; once true, the home link finishes this activity instead of starting
     * MainActivity.
     */
    Boolean exitRequested = false;
    WebSettings webSettings ;

    /**
     * Stay 0.0 when no location was available, so the URL then carries lat=0.0&long=0.0.
     */
    double latitude;
    double longitude;
    private  ProgressBar progressBar;
    private final CompositeDisposable disposable = new CompositeDisposable();

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( LayoutIds.activityVerifikasiKtp);
        appContext = getApplicationContext();
        progressDialog = new ProgressDialog(this);

        // onCreate does not wait for this dialog; any grant arrives later through
        // onRequestPermissionsResult with request code 69.
        if(!hasRequiredPermissions()){
            showPermissionDialog();
        }

        // Location is read once here; when GPS is off the user is asked to enable it and the
        // coordinates keep their default of 0.0.
        LocationHelper locationHelper = new LocationHelper(this);
        if (locationHelper.canGetLocation()) {
            latitude = locationHelper.getLatitude();
            longitude = locationHelper.getLongitude();
        } else {
            //aktifkan gps - minta gps
            locationHelper.requestEnableGps();
        }

        fileChooserContainer = findViewById(ResourceIds.fileChooserContainer);

        progressBar = (ProgressBar) findViewById(ResourceIds.progressBar);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        if(getSupportActionBar()!=null)getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Verifikasi Akun");

        webView = (WebView)findViewById( ResourceIds.webView);
        webSettings = webView.getSettings();

        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // No-cache mode plus clearing the cache makes each load come from the network.
        webView.clearCache(true);

        // Either branch sets the platform default user agent: API 17 and later read it statically,
        // older releases read it from a throwaway WebView.
        final int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String newUA = WebSettings.getDefaultUserAgent(this);
            webView.getSettings().setUserAgentString(newUA);
        } else {
            WebView wvAgentPatch = new WebView(this);
            String UA = wvAgentPatch.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(UA);
        }

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The same private app directory serves both web database storage and geolocation storage.
        String databasePath = this.getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setGeolocationEnabled(true);

        webSettings.setGeolocationDatabasePath(databasePath);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        webSettings.setDomStorageEnabled(true);

        UserSessionHelper userSession = new UserSessionHelper(this);

        // Both branches build the same query; only the fallback base differs, https above KitKat
        // and http at or below it. With base B, account X1, SDK 30, lat -6.2 and long 106.8 the
        // result is B?a=X1&v=...&vapp=30&lat=-6.2&long=106.8.
        if(SDK_INT>Build.VERSION_CODES.KITKAT){
            pageUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://kyc.verification.example/") + "?a=" + userSession.getAcUpper()
                    + "&v="+"4.9.5"
                    + "&vapp="+SDK_INT
                    + "&lat=" + latitude + "&long=" + longitude;
        }else{
            pageUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "http://kyc.verification.example/") + "?a=" + userSession.getAcUpper()
                + "&v="+"4.9.5"
                + "&vapp="+SDK_INT
                + "&lat=" + latitude + "&long=" + longitude;
        }

        webView.setWebChromeClient(new KycChromeClient(this));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try{
                    // A title containing 404 or 500 is treated as a server error page and replaced
                    // by the local error page; the catch also absorbs a null title, and the bar is
                    // filled in every case.
                    if( view.getTitle().toUpperCase().contains("404") || view.getTitle().toUpperCase().contains("500")){
                        view.loadUrl("about:blank");
                        view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
                    }else{
                        setTitle(view.getTitle());
                    }
                }catch (Exception e){ }
                progressBar.setProgress(100);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadUrl("about:blank");
                view.loadUrl(AppConstants.DEFAULT_ERROR_PAGE_PATH);
                progressBar.setProgress(100);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with the app's home scheme are handled natively and never reach the
                // WebView.
                if(url.startsWith("com.jalravo://home")){
                    if(exitRequested){
                        finish();
                    }else{
                        // The wait message replaces the page while MainActivity starts.
                        showLoadingPage(view);
                        Intent webMenuIntent = new Intent().setClass(mainVerifikasiKTP.this, MainActivity.class);
                        webMenuIntent.putExtra("cekservice", false);
                        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, removing
                        // this activity from the back stack.
                        webMenuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(webMenuIntent);
                    }
                }else{
                    // Every other URL is loaded in this same WebView; returning true keeps the
                    // WebView from also handling it itself.
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.loadUrl(pageUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear();
        exitRequested = true;
    }

    /**
     * Routes WebView browser events to this activity: geolocation prompts, progress updates and
     * file-chooser requests.
     */
    private class KycChromeClient extends WebChromeClient {
        Context context;
        public KycChromeClient(Context context) { this.context = context; }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (isKycOrigin(origin)) {
                // The two true flags allow access and let the WebView retain that decision for the
                // origin.
                callback.invoke(origin, true, true );
            } else {
                callback.invoke(origin, false, false );
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        private boolean isKycOrigin(String origin) {
            if (origin == null || pageUrl == null || pageUrl.isEmpty()) return false;
            Uri page = Uri.parse(pageUrl);
            Uri requested = Uri.parse(origin);
            return page.getScheme() != null && page.getScheme().equalsIgnoreCase(requested.getScheme())
                    && page.getHost() != null && page.getHost().equalsIgnoreCase(requested.getHost())
                    && page.getPort() == requested.getPort();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            updateLoadProgress(newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // cancel a pending chooser request before taking the new one
            if ( mainVerifikasiKTP.this.filePathCallback != null ) {
                mainVerifikasiKTP.this.filePathCallback.onReceiveValue(null);
            }
            // Kept so the camera fragment or a back press can deliver the result; returning true
            // tells the WebView the app will answer this callback later.
            mainVerifikasiKTP.this.filePathCallback = filePathCallback;
            openCameraChooser();
            return true;
        }
    }

    /**
     * Called from onProgressChanged; the bar is hidden once progress reaches 100, and failures
     * from the view are ignored.
     */
    public void updateLoadProgress( int progress){
        try{
            progressBar.setProgress(progress);
            if(progress==100)progressBar.setVisibility(ProgressBar.GONE);
        }catch (Exception e){
        }
    }

    void showPermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Izin Akses");
        builder.setMessage( getResources().getString(StringIds.permissionMessage) );
        builder.setPositiveButton("Setuju", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only permissions not yet granted are requested; the negative button just
                // dismisses, and the page then loads without them.
                requestMissingPermissions();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Tidak Setuju", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the Up arrow included, acts as a back press.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Pops the chooser fragment transaction added by showFragment; fragmentManager stays null
        // until showFragment has run once.
        if(fragmentManager != null)fragmentManager.popBackStack();
        if(fileChooserContainer != null){
            // With the chooser visible, a back press hides it and answers the pending callback
            // with null so the page can open a chooser again; it does not navigate WebView
            // history.
            if (fileChooserContainer.getVisibility() == View.VISIBLE) {
                mainVerifikasiKTP.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fileChooserContainer.setVisibility(View.GONE);
                    }
                });
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = null;

                chooserFragment = (KtpCameraFragment)fragmentManager.findFragmentById(ResourceIds.fileChooserContainer);
                if(chooserFragment!=null)chooserFragment.onDestroy();
                return;
            }
        }
        // Without an open chooser, back moves through page history and leaves the activity when
        // none remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 69 comes from requestMissingPermissions; a grant here reloads the page with fresh
        // coordinates.
        if(requestCode==69 || requestCode==101 ){
            loadKycPage(grantResults);
        }


        // Code 66 comes from requestCameraPermissions. Below Android 11 all three results must be
        // granted (camera, write, read in that order); from Android 11 on only the first, camera,
        // is checked.
        if (requestCode == permissionRequestCode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (grantResults.length != 3
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED
                    || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "mohon maaf, halaman ini membutuhkan akses beberapa permission", Toast.LENGTH_LONG).show();
                }
            } else {
                if (grantResults.length == 0 || !(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "mohon maaf, halaman ini membutuhkan akses beberapa permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Used by hasRequiredPermissions below Android 11, where all three entries must be granted.
     */
    String[] requiredPermissions = new String[]{
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * checkSelfPermission returns 0 for PERMISSION_GRANTED, so only ungranted entries are
     * collected; when all are granted no request is made and no result callback follows.
     */
    private void requestMissingPermissions(){
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> requestMissingPermission = new ArrayList<>();
        for (String support : permissions) {
            if (ContextCompat.checkSelfPermission(this, support) != 0) {
                requestMissingPermission.add(support);
            }
        }
        if (!requestMissingPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                requestMissingPermission.toArray(new String[requestMissingPermission.size()]),
                69);
        }

    }

    int permissionRequestCode = 66;
    /**
     * Requests all three permissions every time a chooser opens, without checking which are
     * already granted.
     */
    private void requestCameraPermissions() {
        String[] permissions = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE };

            ActivityCompat.requestPermissions(this,
            permissions,
            permissionRequestCode);
    }

    /**
     * Below Android 11 all three storage and camera permissions count; from Android 11 on camera
     * alone is enough.
     */
    private boolean hasRequiredPermissions(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (countGrantedPermissions(this,requiredPermissions)==3){
                return true;
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }
        return false;
    }

    /**
     * Below Android 6 permissions are granted at install, so every entry counts; a null array
     * gives 0. On Android 6 or later with camera denied and both storage permissions granted the
     * result is 2, so hasRequiredPermissions returns false.
     */
    public static int countGrantedPermissions(Context context, String[] permissions) {
        int count = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return permissions == null ? count : permissions.length;
        }
        if (context == null || permissions == null) {
            return count;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)==PackageManager.PERMISSION_GRANTED) {
                count++;
            }
        }

        return count;
    }

    /**
     * createTempFile inserts random characters between prefix and suffix, so two captures in the
     * same second get distinct names; if getExternalFilesDir returns null the default temporary
     * directory is used.
     */
    private File createImageFile() throws IOException {
        String timeStamp = DateUtils.formatCompactDateTimeSeconds();
        String imageFileName = timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    private String cameraFileUrl;

    /**
     * Order matters: permissions are requested, the target file is created, then the fragment is
     * shown and its preview started before the container is made visible; any exception only
     * repeats the permission request.
     */
    private void openCameraChooser() {
        try{
            requestCameraPermissions();
            try{
                tempImageFile = createImageFile();
            }catch (Exception e){
            }
            cameraFileUrl = "file:"+ tempImageFile;

            if(tempImageFile!=null){
                String kycCameraFacing = "back";
                // The camera facing value doubles as the fragment tag, so showFragment finds an
                // existing chooser by it.
                showFragment( new KtpCameraFragment(kycCameraFacing), true, kycCameraFacing);
                // commit is asynchronous, so this lookup can return null right after the first
                // showFragment call; the null check covers that.
                KtpCameraFragment cameraFragment = (KtpCameraFragment)fragmentManager.findFragmentById(ResourceIds.fileChooserContainer);
                if(cameraFragment != null) cameraFragment.startCameraPreview();
                fileChooserContainer.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            requestCameraPermissions();
        }

    }

    /**
     * Also stores fragmentManager for onBackPressed. When a fragment with the tag already exists
     * nothing is committed, so repeated chooser requests reuse it instead of stacking copies.
     */
    public void showFragment( Fragment fragment, boolean backStack , String tag) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        currentFragment = fragmentManager.findFragmentByTag(tag);

        // replace fragment if it doesn't exist
        if(currentFragment==null) {
            if(backStack)fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.replace( ResourceIds.fileChooserContainer, fragment, tag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Repeats the location read and URL build from onCreate, but only when the first result is
     * granted; otherwise the current page stays.
     */
    public void loadKycPage(int[] grantResults){
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            LocationHelper locationHelper = new LocationHelper(this);
            if (locationHelper.canGetLocation()) {
                latitude = locationHelper.getLatitude();
                longitude = locationHelper.getLongitude();
            } else {
                locationHelper.requestEnableGps();
            }

            UserSessionHelper userSession = new UserSessionHelper(this);
            int SDK_INT = Build.VERSION.SDK_INT;
            if (SDK_INT > Build.VERSION_CODES.KITKAT) {
                pageUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "https://kyc.verification.example/") + "?a=" + userSession.getAcUpper()
                        + "&v=" + "4.9.5"
                        + "&vapp=" + SDK_INT
                        + "&lat=" + latitude + "&long=" + longitude;
            } else {
                pageUrl = System.getProperty(app.network.ApiClient2.BASE_URL_PROPERTY, "http://kyc.verification.example/") + "?a=" + userSession.getAcUpper()
                        + "&v=" + "4.9.5"
                        + "&vapp=" + SDK_INT
                        + "&lat=" + latitude + "&long=" + longitude;
            }
            webView.loadUrl(pageUrl);
        }
    }

    /**
     * Clears the page, then shows an inline wait message with no base URL; a null WebView is
     * ignored.
     */
    public void showLoadingPage(WebView webView ){
        if(webView!=null){
            webView.loadUrl("about:blank");
            webView.loadDataWithBaseURL(null, "<html><body><p><b> Mohon Tunggu....</b></p></body>", "text/html", "UTF-8", null );
            webView.invalidate();
        }
    }

    /**
     * Raw-typed holder for the page's pending chooser callback; each stored callback is answered
     * once, either with a result or with null when cancelled, and then replaced or cleared.
     */
    public ValueCallback filePathCallback;
}
