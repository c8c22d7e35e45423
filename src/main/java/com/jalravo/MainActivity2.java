/*
 * Hosts the main screen with a navigation drawer, and its behaviour depends on a mode string read
 * from the session: online, SMS, or unset, which is treated like online. Taps in the drawer and in
 * the options menu both end in navigateToItem. That method either swaps a fragment into the frame
 * or starts another activity, and in SMS mode a tap first needs the SEND_SMS permission. In online
 * mode, onCreate, onResume and each drawer opening start a replication request. Its result stores
 * a flag and then starts a balance request that fills the drawer header, while the shared loading
 * field stops a new replication from starting during a running request. Switching mode saves it to
 * the session and recreates the activity, so onCreate reads the new mode.
 */
package com.jalravo;

import app.network.ApiClient2;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.Reward.RewardActivity;
import com.jalravo.database.InformasiDatabase;
import app.database.DatabaseHelper2;
import com.jalravo.c.KonfirmasiValidasi;
import com.jalravo.downline.MainListDownline;
import com.jalravo.downline.ManualDownline;
import com.jalravo.device.DeviceIdProvider;
import com.jalravo.layananPelangganChat.MainLayananPelanggan;
import app.topup.TopUpFragment;
import app.home.HomeFragment;
import com.jalravo.menu_akun.akunInbox;
import com.jalravo.PusatInformasiNew.MainPusatInvormasi;
import com.jalravo.menu_akun.akunOutbox;
import com.jalravo.produk.TabHargaProduk;
import com.jalravo.sms.ActionCodes;
import com.jalravo.v2_histori_transaksi.Histori_Transaksi;
import com.jalravo.menu_akun.editProfile;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    private View headerView;
    private long lastBackPressTime;
    /**
     * Each entry is a name and a gateway number separated by one space; showServerDialog splits on
     * that space and calls nextToken twice, so an entry without a space would throw there.
     */
    private String[] servers = {
            "Telkomsel 081200000001",
            "XL 087700000002",
            "Indosat 085600000003",
            "Three 089600000004"
    };
    private SessionStore session;
    private HashMap<String, String> settings;
    /**
     * Static, so other screens can read it as MainActivity2.mode; onCreate reassigns it from the
     * session each time the activity is created. Every check in this class treats null the same as
     * "online".
     */
    public static String mode;
    /**
     * Set to true in onPreExecute and back to false in onPostExecute of both background tasks. It
     * is checked before each loadReplication call, so repeated drawer openings or resumes don't
     * stack requests.
     */
    boolean loading = false;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Online and unset modes navigate at once. Any other mode needs SEND_SMS, and when that is
        // missing the tap only raises the permission request, so the user has to tap the item
        // again after granting it.
        if (mode != null && mode.equalsIgnoreCase("online"))
            navigateToItem(id);
        else if (mode == null)
            navigateToItem(id);
        else {
            if (!hasSmsPermission()) {
                requestSmsPermission();
            } else {
                navigateToItem(id);
            }
        }
        // The drawer closes in every branch, including when navigation was skipped for the
        // permission request.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        session = new SessionStore(getApplicationContext());
        settings = session.getUserDetails();
        // The mode has to be read before the drawer toggle, the menu setup and the branch below,
        // because all of them test it.
        mode = settings.get("online");

        session.init();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                hideKeyboard(drawerView, MainActivity2.this);
                // In SMS mode, opening the drawer does not refresh the header. In online or unset
                // mode it reloads unless a request is already running, and any failure is
                // swallowed so the drawer still opens.
                if (mode != null && !mode.equalsIgnoreCase("online"))
                    return;
                try {
                    if (!loading) {
                        loadReplication();
                    }
                } catch (Exception e) {

                }
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // We need header
        headerView = navigationView.getHeaderView(0);
        final RelativeLayout headerLayout = (RelativeLayout) headerView.findViewById(R.id.RelativrHeader);
        TextView username = (TextView) headerView.findViewById(R.id.username);
        TextView profile = (TextView) headerView.findViewById(R.id.profile_view);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                openProfile();
            }
        });
        // Populate header username
        final DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
        // The header shows the device id in upper case.
        username.setText(deviceIdProvider.getDeviceId().toUpperCase());

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });
        try {
            // Online path: the reward item appears only when the reward flag equals "tampil",
            // ignoring case; the downline and produk items are made visible; replication starts;
            // and home is shown.
            if (mode == null || mode.equalsIgnoreCase("online")) {
                String status = deviceIdProvider.getRewardFlag();
                if (status.equalsIgnoreCase("tampil")) {
                    showRewardMenu(navigationView);
                }
                showMenuItems(navigationView);
                try {
                    if (!loading) {
                        loadReplication();
                    }
                } catch (Exception e) {

                }
                navigateToItem(R.id.home);
            } else {
                // SMS path: with no server saved, a non-cancelable dialog forces a choice. Home is
                // shown only when SEND_SMS is already granted, and otherwise the frame stays empty
                // until a menu item is chosen after granting.
                String server = settings.get("server");
                if (server == null) {
                    showServerDialog();
                }
                if (!hasSmsPermission()) {
                    requestSmsPermission();
                } else {
                    navigateToItem(R.id.home);
                }
            }
        } catch (Exception e) {
            // Any exception during this setup saves online mode and recreates the activity, so a
            // failed setup ends on the online path.
            session.setMode("online");
            restartActivity(MainActivity2.this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_home, menu);
        MenuItem online = menu.findItem(R.id.mode_online);
        MenuItem sms = menu.findItem(R.id.mode_sms);
        // Only the item that switches to the other mode is shown: SMS mode offers "online", and
        // online or unset mode offers "sms".
        if (mode != null && !mode.equalsIgnoreCase("online")) {
            sms.setVisible(false);
            online.setVisible(true);
        } else {
            online.setVisible(false);
            sms.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
            // A second back press within 2000 ms of the previous one runs handleExitPress;
            // otherwise a hint is shown. lastBackPressTime is updated in both cases, so presses at
            // 0 ms and 1500 ms lead to exit, while presses at 0 ms and 2500 ms only show the hint
            // twice.
            if (lastBackPressTime + 2 * 1000 > System.currentTimeMillis()) {
                handleExitPress();
            } else {
                Toast.makeText(getBaseContext(), "Tekan Sekali Lagi Untuk Keluar", Toast.LENGTH_SHORT).show();
            }
            lastBackPressTime = System.currentTimeMillis();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Options items use the same mode and permission gate as the drawer, then still pass the
        // item to the superclass.
        if (mode == null || mode.equalsIgnoreCase("online"))
            navigateToItem(id);
        else {
            if (!hasSmsPermission()) {
                requestSmsPermission();
            } else {
                navigateToItem(id);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the request code that requestSmsPermission uses.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen refreshes replication and balances in online mode, and
        // refreshes the information badge in every mode. Errors from the badge are swallowed so
        // that resuming is not interrupted.
        if (mode == null || mode.equalsIgnoreCase("online")) {
            try {
                if (!loading) {
                    loadReplication();
                }
            } catch (Exception e) {

            }
        }
        try {
            showInformasiBadge(navigationView);
        } catch (Exception e) {}

    }

    /**
     * Returns true only when SEND_SMS is currently granted.
     */
    private boolean hasSmsPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private void showMenuItems(NavigationView navigationView) {
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.downline).setVisible(true);
        nav_Menu.findItem(R.id.produk).setVisible(true);

        //info
        showInformasiBadge(navigationView);

    }

    private void showInformasiBadge(NavigationView navigationView) {
        Menu nav_Menu = navigationView.getMenu();
        // The cast requires the pusat_informasi item's action view to be a TextView, and the badge
        // count is written into it.
        TextView view = (TextView) MenuItemCompat.getActionView(nav_Menu.findItem(R.id.pusat_informasi));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTypeface(null, Typeface.BOLD);
        view.setTextColor(getResources().getColor(R.color.colorAccent));
        InformasiDatabase informasiDatabase = new InformasiDatabase(this);
        // In SMS mode the styling is applied but the text is left as it was, so no count is read
        // from the database.
        if (mode != null && !mode.equalsIgnoreCase("online"))
            return;
        int infoCount = informasiDatabase.getCount();
        // A count of zero clears the badge text.
        if (infoCount > 0) {
            // A count of 3, for example, is shown as "(3)".
            view.setText(String.valueOf("(" + infoCount + ")"));
        } else {
            view.setText("");
        }
    }

    private void requestSmsPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.SEND_SMS},
                1);
    }

    /**
     * Home, deposit and, in SMS mode, pusat_informasi produce a fragment that is swapped into
     * R.id.frame at the end. Other ids start activities, open dialogs or switch the mode, and an
     * unmatched id does nothing.
     */
    private void navigateToItem(int id) {
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        if (id == R.id.home) {

            setTitle("Home");
            fragment = new HomeFragment();

        } else if (id == R.id.inbox) {

            startActivity(new Intent(getApplicationContext(), akunInbox.class));

        } else if (id == R.id.outbox) {

            startActivity(new Intent(getApplicationContext(), akunOutbox.class));

        } else if (id == R.id.deposit) {
            setTitle("Top Up Deposit");
            fragment = new TopUpFragment();

        } else if (id == R.id.history_transaksi) {
            // History opens Cek_Transaksi in SMS mode and Histori_Transaksi in online or unset
            // mode.
            if (MainActivity2.mode != null && !mode.equalsIgnoreCase("online")) {
                Intent i = new Intent(getApplicationContext(), Cek_Transaksi.class);
                startActivity(i);
            } else {
                Intent intent = new Intent(getApplicationContext(), Histori_Transaksi.class);
                startActivity(intent);
            }

        } else if (id == R.id.downline) {
            if (mode != null && !mode.equalsIgnoreCase("online")) {
                Toast.makeText(getApplicationContext(), "Hanya Tersedia Di Mode Online", Toast.LENGTH_SHORT).show();
            } else {
                DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                // The replication flag was stored by loadReplication. "1" opens the downline list,
                // and any other value opens the manual downline screen.
                if (deviceIdProvider.getReplicationFlag().equalsIgnoreCase("1")) {
                    Intent i = new Intent(getApplicationContext(), MainListDownline.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getApplicationContext(), ManualDownline.class);
                    startActivity(i);
                }
            }


        } else if (id == R.id.layanan_pelanggan) {
            if (mode != null && !mode.equalsIgnoreCase("online")) {
                Intent i = new Intent(getApplicationContext(), Komplain.class);
                startActivity(i);
            } else {
                startActivity(new Intent(getApplicationContext(), MainLayananPelanggan.class));
            }
        } else if (id == R.id.produk) {
            if (mode != null && !mode.equalsIgnoreCase("online")) {
                Toast.makeText(getApplicationContext(), "Hanya Tersedia Di Mode Online", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getApplicationContext(), TabHargaProduk.class);
                this.startActivity(intent);
            }

        } else if (id == R.id.rating) {
            showRatingDialog();
        } else if (id == R.id.facebook) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/acmepulsa-0000000000000000"));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Terjadi Kesalahan", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.favorit) {
            Intent intent = new Intent(getApplicationContext(), com.jalravo.Favorit.MainActivity.class);
            startActivity(intent);
        } else if (id == R.id.pusat_informasi) {
            // In SMS mode this item falls back to the home fragment and shows a toast instead of
            // opening the information centre.
            if (mode != null && !mode.equalsIgnoreCase("online")) {
                setTitle("Home");
                fragment = new HomeFragment();
                Toast.makeText(getApplicationContext(), "Hanya Tersedia Di Mode Online", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(getApplicationContext(), MainPusatInvormasi.class));
            }

        } else if (id == R.id.tools) {
            Intent intent = new Intent(getApplicationContext(), Tools.class);
            startActivity(intent);
        } else if (id == R.id.reward) {
            if (mode != null && !mode.equalsIgnoreCase("online")) {
                Toast.makeText(getApplicationContext(), "Hanya Tersedia Di Mode Online", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getApplicationContext(), RewardActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.help) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example"));
            startActivity(intent);
        } else if (id == R.id.mode_sms) {
            // The mode is saved before the restart so that the recreated activity's onCreate reads
            // it.
            session.setMode("sms");
            restartActivity(MainActivity2.this);
            Toast.makeText(getApplicationContext(), "Beralih Ke Mode SMS", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.mode_online) {
            session.setMode("online");
            restartActivity(MainActivity2.this);
            Toast.makeText(getApplicationContext(), "Beralih Ke Mode Online", Toast.LENGTH_SHORT).show();
        }
        // Only the fragment branches reach this point. The fragment replaces whatever is in
        // R.id.frame and receives the empty bundle.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame, fragment);
            fragmentTransaction.commit();
            fragment.setArguments(bundle);
        }
    }

    @SuppressLint("NewApi")
    public static final void restartActivity(Activity act)
    {

        // From HONEYCOMB on, recreate rebuilds the activity in place. Older versions finish it and
        // start the same intent again, with transitions set to 0 so no animation plays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            act.recreate() ;
        } else
        {
            Intent intent = act.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            act.finish();

            act.overridePendingTransition(0, 0);

            act.startActivity(intent);
            act.overridePendingTransition(0, 0);
        }
    }
    private void showServerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pilih Server");
        // No entry is preselected (-1). Tapping an entry splits it on the space: the first token
        // is the name shown upper-cased in the toast, the second is the gateway saved through
        // session.setServer, and the dialog closes after that first tap.
        builder.setSingleChoiceItems(servers, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String itemStr = servers[item].toString();
                StringTokenizer tokenizer = new StringTokenizer(itemStr, " ");
                String nama = tokenizer.nextToken();
                String gateway = tokenizer.nextToken();
                session.setServer(gateway);
                String toastStr = "Server " + nama.toUpperCase() + " di aktifkan";
                Toast.makeText(getApplication(), toastStr, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * The profile screen opens only in online or unset mode, and in SMS mode header taps do
     * nothing.
     */
    private void openProfile() {
        if (mode != null && !mode.equalsIgnoreCase("online"))
            return;
        Intent i = new Intent(getApplicationContext(), editProfile.class);
        startActivity(i);
    }

    private void loadBalances(final View v)
    {
        // Sends the device id with the SALDO action. Each entry in the response's "data" array is
        // written into the same header rows, so when there are several entries the last one is
        // what stays on screen.
        class LoadBalances extends AsyncTask<String, Void, String>
        {

            @Override
            protected String doInBackground(String... params) {
                ApiClient2 api = new ApiClient2();
                HashMap<String, String> header = new HashMap<String, String>();
                DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                header.put("a", deviceIdProvider.getDeviceId());
                header.put("aksi", ActionCodes.SALDO);
                return api.request(header, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // loading is cleared before parsing, so a malformed response still lets the next
                // load start.
                loading = false;
                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    JSONArray data = jsonResponse.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        String saldo = obj.getString("isi");
                        String nama = obj.getString("nama");
                        String komisi = obj.getString("total");
                        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                        // With replication flag "0", the balance is blanked and the commission
                        // field shows a prompt text, which bindBalanceRow makes tappable.
                        if (deviceIdProvider.getReplicationFlag().equalsIgnoreCase("0")) {
                            komisi = "Lihat Saldo dan Komisi";
                            saldo = "";
                        }
                        bindBalanceRow(saldo, nama, komisi, v);
                    }
                } catch (JSONException e) {

                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = true;
            }

        }
        LoadBalances task = new LoadBalances();
        task.execute();

    }

    /**
     * Fills the saldo, komisi and nama views inside the given view, with the name upper-cased.
     */
    public void bindBalanceRow(String saldo, String nama, String komisi, View v)
    {
        TextView txtSaldo = (TextView) v.findViewById(R.id.saldo);
        TextView txtKomisi = (TextView) v.findViewById(R.id.komisi);
        TextView txtNama = (TextView) v.findViewById(R.id.nama);
        txtNama.setText(nama.toUpperCase());
        txtSaldo.setText(saldo);
        txtKomisi.setText(komisi);

        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
        // Only with flag "0" does the commission text open Cek_Saldo. No listener is attached for
        // other flags here.
        if(deviceIdProvider.getReplicationFlag().equalsIgnoreCase("0")) {
            txtKomisi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), Cek_Saldo.class);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * A null view falls back to the window's focused view. If nothing has focus, or the input
     * service is unavailable, nothing happens.
     */
    public static void hideKeyboard(View view, Activity activity) {
        if (view == null) {
            Window w = activity.getWindow();
            view = w.getCurrentFocus();
        }

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    private void loadReplication()
    {
        // The request sends only the "replikasi" action and carries no device id.
        class Replication extends AsyncTask<String, Void, String>
        {

            @Override
            protected String doInBackground(String... params) {
                ApiClient2 api = new ApiClient2();
                HashMap<String, String> header = new HashMap<String, String>();

                header.put("aksi", "replikasi");
                header.put("n", "replikasi");

                return api.request(header, getApplicationContext());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Each "data" entry saves its status as the replication flag and then starts a
                // balance load for the header. With one entry that gives one balance load, and
                // with N entries it gives N loads in sequence.
                loading = false;
                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    JSONArray data = jsonResponse.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        String status = obj.getString("status");
                        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getApplicationContext());
                        deviceIdProvider.setReplicationFlag(status);
                        loadBalances(headerView);

                    }
                } catch (JSONException e) {

                } catch (Exception e) {

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = true;
            }

        }
        Replication task = new Replication();
        task.execute();
    }

    private void showRatingDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Rating");
        alert.setMessage("Anda senang menggunakan aplikasi acmepulsa ? Beri kami nilai 5 bintang di playstore. Penilaian tersebut akan menjadi dukungan besar bagi kami untuk menyempurnakan produk.");
        alert.setPositiveButton("Beri Nilai", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // The store app's market URI is tried first, and when starting it throws, the
                    // same intent is retried with the web store URL.
                    intent.setData(Uri.parse("market://details?id=com.jalravo"));
                    startActivity(intent);
                }catch (Exception e)
                {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalravo"));
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Lain Kali", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        alert.setCancelable(true);
        alert.show();
    }

    /**
     * This only makes the reward item visible; nothing in this class hides it again.
     */
    private void showRewardMenu(NavigationView navigationView) {
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.reward).setVisible(true);
    }

    // Goes to the home screen for a default or inactive user, otherwise asks before closing
    private void handleExitPress()
    {
        // Every row of dbuser is read, but each pass overwrites the map, so only the last row's
        // columns 3 and 2 decide the outcome. An empty table does nothing, and the activity stays
        // open.
        DatabaseHelper2 dbHelper = new DatabaseHelper2(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT * FROM dbuser";

        Cursor cursor = db.rawQuery(selectQuery, null);
        //Move to first row
        if(cursor.moveToFirst()){
            do{
                user.put("password", cursor.getString(3));
                user.put("status", cursor.getString(2));
            }while(cursor.moveToNext());
            String pass = user.get("password");
            String status = user.get("status");
            // Matching either condition sends the user to the launcher home without finishing this
            // activity. Otherwise the confirmation dialog is shown.
            if( pass.equals("1234") || status.equals("0")){
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
            }else{
                Log.e("alert", "oke");
                showExitConfirm();
            }
        }
        cursor.close();
        db.close();
    }

    private void showExitConfirm()
    {
        AlertDialog.Builder alert;
        // From LOLLIPOP on, the dialog uses the app's AppCompatAlertDialogStyle theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } else {
            alert = new AlertDialog.Builder(this);
        }
        alert.setMessage("Apakah anda ingin menutup aplikasi?");
        alert.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Confirming opens KonfirmasiValidasi with the extra asal="menu", then
                        // finishes this activity.
                        Intent i = new Intent(getApplicationContext(), KonfirmasiValidasi.class);
                        i.putExtra("asal", "menu");
                        startActivity(i);
                        finish();
                    }
                }
        );
        alert.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        );
        alert.setCancelable(true);
        alert.show();
    }
}
