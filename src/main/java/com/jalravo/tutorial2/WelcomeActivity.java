package com.jalravo.tutorial2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalravo.utils.NetworkChecker;
import com.jalravo.MainActivity2;
import com.jalravo.PusatInformasiNew.ServiceIDNew;
import com.jalravo.R;
import com.jalravo.SessionStore;
import com.jalravo.aktifasi.MainAktifasi;
import app.database.UserDatabase;
import com.jalravo.helper.AppSettings;
import app.database.DatabaseHelper2;
import com.jalravo.f.Service_sync_favorit_get;
import com.jalravo.gsm.ServiceGSM;
import com.jalravo.koneksi.NotifyService;
import com.jalravo.term_condition.ServiceTransfer;

import java.util.HashMap;

public class WelcomeActivity extends AppCompatActivity {
    public static String franchise = null;
    public static String serverUrl = null;
    public static String settings = null;
    UserDatabase appInitializer;
    AppSettings appSettings;
    SQLiteDatabase database;
    DatabaseHelper2 dbHelper;
    private TextView[] dots;
    private LinearLayout dotsLayout;
    private Button nextButton;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float f, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageSelected(int i) {
            WelcomeActivity.this.addDots(i);
            if (i == WelcomeActivity.this.slideLayouts.length - 1) {
                WelcomeActivity.this.nextButton.setText(WelcomeActivity.this.getString(R.string.start));
                WelcomeActivity.this.skipButton.setVisibility(View.VISIBLE);
            } else if (i == WelcomeActivity.this.slideLayouts.length - 2) {
                WelcomeActivity.this.nextButton.setText(WelcomeActivity.this.getString(R.string.next));
                WelcomeActivity.this.skipButton.setVisibility(View.GONE);
            } else {
                WelcomeActivity.this.skipButton.setVisibility(View.VISIBLE);
                WelcomeActivity.this.nextButton.setText(WelcomeActivity.this.getString(R.string.next));
                WelcomeActivity.this.skipButton.setVisibility(View.GONE);
            }
        }
    };
    SessionStore session;
    private Button skipButton;
    private SlidePagerAdapter slideAdapter;
    private int[] slideLayouts;
    private ViewPager viewPager;

    public class SlidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView((View) obj);
        }

        @Override
        public int getCount() {
            return WelcomeActivity.this.slideLayouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            this.inflater = (LayoutInflater) WelcomeActivity.this.getSystemService("layout_inflater");
            View inflate = this.inflater.inflate(WelcomeActivity.this.slideLayouts[i], viewGroup, false);
            viewGroup.addView(inflate);
            return inflate;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    private void validateAccessCode() {
        String newkodekunci = ((EditText) findViewById(R.id.editText)).getText().toString();
        String verifikasiKodekunci = ((EditText) findViewById(R.id.editText2)).getText().toString();
        if (!newkodekunci.equals(verifikasiKodekunci) || verifikasiKodekunci.length() <= 0 || newkodekunci.length() <= 0) {
            if (newkodekunci.equals("") && verifikasiKodekunci.equals("")) {
                showToast("Isi kode kunci untuk melanjutkan");
            } else {
                showToast("Kode kunci baru tidak cocok");
            }
        } else {
            HashMap userMap = new HashMap();
            Cursor password = database.rawQuery("SELECT * FROM dbuser", null);
            if (password.moveToFirst()) {
                do {
                    userMap.put("password", password.getString(3));
                } while (password.moveToNext());
                // a new code is only accepted while the stored one is still the default
                if (((String) userMap.get("password")).equals("1234")) {
                    if (hasRepeatingChars(verifikasiKodekunci) || hasSequentialDigits(verifikasiKodekunci)) {
                        showToast("Karakter tidak boleh berulang dan urut");
                    } else if (verifikasiKodekunci.length() > 5) {
                        ContentValues up = new ContentValues(2);
                        up.put("password", verifikasiKodekunci.trim());
                        up.put("status", "1");
                        database.update("dbuser", up, "1" + " = 1", null);
                        showToast("Setting kode kunci berhasil");
                        proceedToApp();
                    } else {
                        showToast("Gagal Minimal 6 Karakter");
                    }
                } else {
                    showToast("Mohon ulangi lagi");
                }
            }
        }
    }

    private void addDots(int i) {
        this.dots = new TextView[this.slideLayouts.length];
        int[] intArray = getResources().getIntArray(R.array.array_dot_active);
        int[] intArray2 = getResources().getIntArray(R.array.array_dot_inactive);
        this.dotsLayout.removeAllViews();
        for (int i2 = 0; i2 < this.dots.length; i2++) {
            this.dots[i2] = new TextView(this);
            this.dots[i2].setText(Html.fromHtml("&#8226;"));
            this.dots[i2].setTextSize(35.0f);
            this.dots[i2].setTextColor(intArray2[i]);
            this.dotsLayout.addView(this.dots[i2]);
        }
        if (this.dots.length > 0) {
            this.dots[i].setTextColor(intArray[i]);
        }
    }

    public static boolean hasRepeatingChars(String input) {
        boolean is_valid = false;
        String[] scrutinize = input.split("");
        int length = scrutinize.length;
        int i = 0;
        while (i < length - 2) {
            if (scrutinize[i].equals(scrutinize[i + 1]) && scrutinize[i + 1].equals(scrutinize[i + 2])) {
                is_valid = true;
                break;
            }
            i++;
        }
        return is_valid;
    }

    private int getItemOffset(int i) {
        return this.viewPager.getCurrentItem() + i;
    }

    public static boolean hasSequentialDigits(String input) {
        boolean method = false;
        for (int i = 0; i + 2 < input.length(); i++) {
            int one_inc = Integer.parseInt(input.substring(i, i + 1)) + 1;
            int first_digit = Integer.parseInt(input.substring(i + 1, i + 2));
            int second_digit = Integer.parseInt(input.substring(i + 2, i + 3));
            if (one_inc == first_digit && one_inc + 1 == second_digit) {
                method = true;
                break;
            }
        }
        return method;
    }

    private void showToast(String pesan) {
        Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();
    }

    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(0);
        }
    }

    private void proceedToApp() {
        showToast("Mohon Tunggu...");
        if (new NetworkChecker(this).isConnected()) {
            if (settings != null) {
                this.session.setMode("online");
                try {
                    stopService(new Intent(getApplicationContext(), NotifyService.class));
                } catch (Exception e) {
                }
                try {
                    Intent getBroadcastData = new Intent();
                    getBroadcastData.setAction("com.jalravo.koneksi.MyBroadcastReceiver");
                    sendBroadcast(getBroadcastData);
                } catch (Exception e2) {
                }
                try {
                    startService(new Intent(this, ServiceTransfer.class));
                } catch (Exception e3) {
                }
                try {
                    startService(new Intent(this, Service_sync_favorit_get.class));
                } catch (Exception e4) {
                }
                try {
                    startService(new Intent(this, ServiceIDNew.class));
                } catch (Exception e5) {
                }
                try {
                    startService(new Intent(this, ServiceGSM.class));
                } catch (Exception e6) {
                }
                startActivity(new Intent(this, MainActivity2.class));
                finish();
                return;
            }
            startActivity(new Intent(this, MainAktifasi.class));
            finish();
            return;
        }
        showToast("Pastikan HP Anda Terhubung Ke Internet");
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(1280);
        }
        setContentView((int) R.layout.activity_welcome);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        this.skipButton = (Button) findViewById(R.id.btn_skip);
        this.nextButton = (Button) findViewById(R.id.btn_next);
        this.appSettings = new AppSettings(this);
        this.session = new SessionStore(getApplicationContext());
        HashMap set = this.session.getUserDetails();
        settings = (String) set.get("ac");
        franchise = (String) set.get("fr");
        serverUrl = (String) set.get("server");
        this.appInitializer = new UserDatabase(this);
        this.appInitializer.open();
        this.dbHelper = new DatabaseHelper2(this);
        this.database = this.dbHelper.getWritableDatabase();
        this.slideLayouts = new int[]{R.layout.welcome_slide0, R.layout.welcome_slide1, R.layout.welcome_slide2};
        addDots(0);
        setStatusBarTransparent();
        this.slideAdapter = new SlidePagerAdapter();
        this.viewPager.setAdapter(this.slideAdapter);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(WelcomeActivity.this);
                alert.setTitle("Peringatan");
                alert.setMessage("Anda yakin ingin menonaktifkan fitur kode keamanan ? Tekan tombol 'YA' untuk menonaktifkan.");
                alert.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues up = new ContentValues();
                        up.put("status", "0");
                        WelcomeActivity.this.database.update("dbuser", up, "1" + " = 1", null);
                        WelcomeActivity.this.showToast("Kunci app OFF");
                        WelcomeActivity.this.proceedToApp();
                    }
                });
                alert.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page_number = WelcomeActivity.this.getItemOffset(1);
                if (page_number < WelcomeActivity.this.slideLayouts.length) {
                    WelcomeActivity.this.viewPager.setCurrentItem(page_number);
                } else {
                    WelcomeActivity.this.validateAccessCode();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Anda Yakin Akan Keluar ?");
        alert.setItems(new String[]{"Ya", "Tidak"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent startMain = new Intent("android.intent.action.MAIN");
                        startMain.addCategory("android.intent.category.HOME");
                        startMain.setFlags(268435456);
                        WelcomeActivity.this.startActivity(startMain);
                        return;
                    default:
                        return;
                }
            }
        });
        alert.create().show();
        return false;
    }
}
