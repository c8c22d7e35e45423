/*
 * Login and registration screen: it hosts a two-tab pager (existing account and new registration),
 * asks for phone-state and location permissions or first shows a non-cancelable privacy sheet,
 * fetches the Firebase messaging token into a static field, clears notifications and schedules a
 * network job. On creation it also reads the Play install referrer: fetchInstallReferrer hands the
 * connection to a single background thread, and the setup callback reads the referrer string and
 * forwards it to three receivers. Only after that does it record a flag in the activity's private
 * preferences, so every onCreate repeats the fetch until the flag is written. Request code 1 ties
 * requestPhoneAndLocationPermissions to onRequestPermissionsResult.
 */
package com.jalravo.pendaftaran;

import android.Manifest;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.tagmanager.InstallReferrerReceiver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalravo.d.AppController;
import com.jalravo.koneksi.NetworkSchedulerService;
import com.jalravo.referralTracker.Receiver;
import com.jalravo.utils.UserSessionHelper;

import app.permission.PermissionRationaleDialog;
import app.permission.PrivacyPolicySheet;
import resources.Ids;
import resources.Layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class mainPendaftaranLogin extends AppCompatActivity {
    /**
     * Static, so it is shared across instances of this activity. "kosong" is the placeholder for
     * no token yet, and both token listeners in onCreate overwrite it.
     */
    public static String fcmToken = "kosong";
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * One static thread serves all instances, so referrer connections started by repeated onCreate
     * calls queue up instead of running in parallel.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Key of a boolean in getPreferences, which is scoped to this activity class; true means a
     * referrer was read and forwarded.
     */
    private final String referrerCheckedKey = "checkedInstallReferrer";

    /**
     * Indirection used by the executor lambda in fetchInstallReferrer; it only delegates.
     */
    private void runInstallReferrerConnection(final InstallReferrerClient installReferrerClient) {
        this.startInstallReferrerConnection(installReferrerClient);
    }

    /**
     * Schedules job id 0 for NetworkSchedulerService. The job may run no sooner than 1000 ms and
     * is forced to run by 2000 ms; it needs charging and any network, and it is persisted across
     * reboots. Reusing id 0 replaces a pending job from an earlier onCreate instead of adding
     * another. Any exception from building or scheduling is swallowed, so the screen still opens.
     */
    private void scheduleNetworkJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ComponentName serviceName = new ComponentName(this, NetworkSchedulerService.class);
                JobInfo jobInfo = new JobInfo.Builder(0, serviceName)
                    .setRequiresCharging(true)
                    .setMinimumLatency(1000L)
                    .setOverrideDeadline(2000L)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();
                JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                scheduler.schedule(jobInfo);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Posts to the main thread. Only on releases below Android M does it call the analytics
     * CampaignTrackingReceiver directly, passing a synthetic INSTALL_REFERRER intent that carries
     * the referrer in the "referrer" extra. On newer releases the posted task does nothing.
     * Exceptions are caught inside the task, so they never reach the looper.
     */
    private void sendReferrerToCampaignReceiver(final String referrer) {
        Handler mainHandler = new Handler(getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
                        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                        intent.putExtra("referrer", referrer);
                        receiver.onReceive(getApplicationContext(), intent);
                    }
                } catch (Exception e) {
                    String error = e + "!";
                }
            }
        });
    }

    /**
     * Same as sendReferrerToCampaignReceiver, but it feeds the tag manager
     * InstallReferrerReceiver, with the same below-M gate and the same catch.
     */
    private void sendReferrerToInstallReceiver(final String referrer) {
        Handler mainHandler = new Handler(getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        CampaignTrackingReceiver receiver = new InstallReferrerReceiver();
                        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                        intent.putExtra("referrer", referrer);
                        receiver.onReceive(getApplicationContext(), intent);
                    }
                } catch (Exception e) {
                    String error = e + "!";
                }
            }
        });
    }

    /**
     * Unlike the two posted variants, this runs on the caller's thread with no API gate and no
     * catch. An exception from Receiver therefore propagates into the setup callback, whose outer
     * catch then skips both the preference write and endConnection.
     */
    private void sendReferrerToReceiver(String referrer) {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        intent.putExtra("referrer", referrer);
        Receiver receiver = new Receiver();
        receiver.onReceive(getApplicationContext(), intent);
    }

    /**
     * Requests only those of the three permissions not yet granted; for example, if coarse
     * location is already held, only phone state and fine location are requested. When all three
     * are granted no request is made, so onRequestPermissionsResult is not called. The request
     * code 1 must match the case in onRequestPermissionsResult.
     */
    public void requestPhoneAndLocationPermissions() {
        ArrayList<String> permissions = new ArrayList<String>() {{
            add(Manifest.permission.READ_PHONE_STATE);
            add(Manifest.permission.ACCESS_FINE_LOCATION);
            add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }};

        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(perm);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    listPermissionsNeeded.toArray(new String[0]),
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Rechecks the live permission state rather than reading grantResults, so fine
            // location alone decides. A denial of only phone state or only coarse location shows
            // nothing.
            case 1: {
                // Explain why location access is needed when it was not granted
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    String alertTitle = "Aplikasi ini membutuhkan izin";
                    String alertMessage = "Aplikasi membutuhkan akses Lokasi supaya menambah pengalaman yang lebih baik mengenai produk di dalam aplikasi";
                    PermissionRationaleDialog bottomSheetDialog =
                            new PermissionRationaleDialog(alertTitle, alertMessage, this);
                    bottomSheetDialog.show(getSupportFragmentManager(),
                            "bottomSheatPerizinanAkses");
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Builds a fresh client on each call and starts its connection on the shared single-thread
     * executor, not on the main thread.
     */
    void fetchInstallReferrer() {
        final InstallReferrerClient installReferrerClient = InstallReferrerClient.newBuilder(this).build();
        executor.execute(() -> runInstallReferrerConnection(installReferrerClient));
    }

    /**
     * Does nothing if called before onCreate has set viewPager; index 1 matches the adapter's
     * registration page.
     */
    public void showRegisterTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1); // index 1 = "Daftar Baru"
        }
    }

    /**
     * Connects to the install referrer service. On OK it reads the referrer, forwards it to the
     * three senders, sets the checked flag with a synchronous commit, then ends the connection. A
     * RemoteException while reading ends the connection and returns without the flag, so the next
     * onCreate tries again.
     */
    void startInstallReferrerConnection(final InstallReferrerClient installReferrerClient) {
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            // No reconnection is attempted here; a later onCreate without the flag builds a new
            // client.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }

            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any code other than OK is ignored, and the preference flag stays unset.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response;
                        try {
                            response = installReferrerClient.getInstallReferrer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            installReferrerClient.endConnection();
                            return;
                        }

                        String referrer = response.getInstallReferrer();
                        sendReferrerToCampaignReceiver(referrer);
                        sendReferrerToInstallReceiver(referrer);
                        sendReferrerToReceiver(referrer);

                        // Written only after all three forwards returned; commit blocks until the
                        // value is stored, so a quick restart of the activity sees it.
                        getPreferences(Context.MODE_PRIVATE)
                                .edit()
                                .putBoolean(referrerCheckedKey, true)
                                .commit();

                        installReferrerClient.endConnection();
                    } catch (Exception e) {
                        String error = e.getMessage() + "*";
                    }
                } else {
                    installReferrerClient.endConnection();
                }
            }
        });
    }


    /**
     * Two fixed pages: position 0 is RegistrationFragment2, titled "Akun Saya", and position 1 is
     * RegistrationFragment, titled "Daftar Baru".
     */
    class RegistrationTabPagerAdapter extends FragmentPagerAdapter {
        public RegistrationTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return new RegistrationFragment2();
                case 1:
                    return new RegistrationFragment();
            }
            // Reached only for positions outside 0..1, which a count of 2 keeps the pager from
            // requesting.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Akun Saya";
                case 1:
                    return "Daftar Baru";
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_main_pendaftaran_login2);

        UserSessionHelper sessions = new UserSessionHelper(this);

        // A stored device-permission value of "0" (compared ignoring case) shows the privacy sheet
        // first. The sheet is non-cancelable, so back presses and outside taps do not dismiss it.
        // Any other value goes straight to the permission request.
        if (sessions.getIzinPerangkat().equalsIgnoreCase("0")) {
            final DialogFragment bottomSheet = PrivacyPolicySheet.newInstance(this, this);
            bottomSheet.setCancelable(false);
            bottomSheet.show(getSupportFragmentManager(), "ActionBottomDialog");
        } else {
            requestPhoneAndLocationPermissions();
        }

        // Runs on onCreate until the referrer has been forwarded.
        if (!getPreferences(Context.MODE_PRIVATE).getBoolean(referrerCheckedKey, false)) {
            fetchInstallReferrer();
        }

        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // getToken completes asynchronously; this listener stores the token whenever it is
        // delivered.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                fcmToken = (String) o;
            }
        });

        // This check runs right after the first request, before that request's listener can run on
        // the main thread. It therefore sees "kosong" unless an earlier instance already filled
        // the static field. A failed task makes getResult throw, and the catch restores the
        // placeholder.
        if (fcmToken.equals("kosong")) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task task) {
                    try {
                        final String result = (String) task.getResult();
                        if(result != null) {
                            fcmToken = result;
                        }
                    } catch (Exception e) {
                        fcmToken = "kosong";
                    }
                }
            });
        }

        String emailFB = sessions.getEmailFirebase() + "*";
        // Clears all of the app's notifications each time this screen is created; any failure here
        // is ignored.
        try {
            ((NotificationManager) AppController.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception ignored) {
        }

        tabLayout = (TabLayout) findViewById(Ids.tabs);
        viewPager = (ViewPager) findViewById(Ids.viewpager);
        // setupWithViewPager then builds one tab for each page title this adapter returns.
        viewPager.setAdapter(new RegistrationTabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scheduleNetworkJob();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
