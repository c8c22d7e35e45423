/*
 * Runs a three-slide welcome pager that ends with setting an app lock code, then routes the user
 * into the app. onCreate copies account code, franchise and server from the session into static
 * fields, opens the user databases, and wires the pager, dot indicator and two buttons. Next
 * advances through the slides and, on the last one, validates the two entered codes. A valid new
 * code, or a confirmed skip, updates every dbuser row and calls proceedToApp. With network that
 * starts sync services and opens the main screen, or the activation screen when no account code is
 * stored. The back key asks before sending the user to the home screen.
 */
package com.jalravo.tutorial2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.view.WindowManager;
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
    /**
     * These statics are overwritten from the session's "fr", "server" and "ac" entries on each
     * onCreate; proceedToApp chooses its route on accountCode.
     */
    public static String franchise = null;
    public static String serverUrl = null;
    public static String accountCode = null;
    UserDatabase appInitializer;
    AppSettings appSettings;
    SQLiteDatabase database;
    DatabaseHelper2 dbHelper;
    private TextView[] dots;
    private LinearLayout dotsLayout;
    private Button nextButton;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            WelcomeActivity.this.addDots(position);
            // With three slides, position 2 shows the start label and the skip button. Position 1
            // shows next with skip hidden. Position 0 falls to the last branch, where skip is
            // shown then at once hidden, so it ends up the same as position 1.
            if (position == WelcomeActivity.this.slideLayouts.length - 1) {
                WelcomeActivity.this.nextButton.setText(WelcomeActivity.this.getString(R.string.start));
                WelcomeActivity.this.skipButton.setVisibility(View.VISIBLE);
            } else if (position == WelcomeActivity.this.slideLayouts.length - 2) {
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

    /**
     * Each page is the inflated slide layout itself, returned as the page key. That is why
     * isViewFromObject compares by identity and destroyItem can cast the key back to a View to
     * remove it.
     */
    public class SlidePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return WelcomeActivity.this.slideLayouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            this.inflater = (LayoutInflater) WelcomeActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View slideView = this.inflater.inflate(WelcomeActivity.this.slideLayouts[position], container, false);
            container.addView(slideView);
            return slideView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Reads the new code and its confirmation, then accepts the code only when both match and are
     * non-empty.
     */
    private void validateAccessCode() {
        String newkodekunci = ((EditText) findViewById(R.id.editText)).getText().toString();
        String verifikasiKodekunci = ((EditText) findViewById(R.id.editText2)).getText().toString();
        // In the failure branch, both fields empty gives the fill-in prompt; one empty or a
        // mismatch such as "123456" against "123457" gives the mismatch message.
        if (!newkodekunci.equals(verifikasiKodekunci) || verifikasiKodekunci.length() <= 0 || newkodekunci.length() <= 0) {
            if (newkodekunci.equals("") && verifikasiKodekunci.equals("")) {
                showToast("Isi kode kunci untuk melanjutkan");
            } else {
                showToast("Kode kunci baru tidak cocok");
            }
        } else {
            HashMap userMap = new HashMap();
            Cursor cursor = database.rawQuery("SELECT * FROM dbuser", null);
            // An empty dbuser table shows no message at all. Otherwise the loop overwrites the map
            // on each row, so column 3 of the last row is the value compared.
            if (cursor.moveToFirst()) {
                do {
                    userMap.put("password", cursor.getString(3));
                } while (cursor.moveToNext());
                // a new code is only accepted while the stored one is still the default
                if (((String) userMap.get("password")).equals("1234")) {
                    // The pattern checks run before the length check, so a short weak code gets
                    // the pattern message. Examples: "111222" fails as repeating, "123890" fails
                    // as sequential, "13579" passes both but has only 5 characters, and "135246"
                    // is saved.
                    if (hasRepeatingChars(verifikasiKodekunci) || hasSequentialDigits(verifikasiKodekunci)) {
                        showToast("Karakter tidak boleh berulang dan urut");
                    } else if (verifikasiKodekunci.length() > 5) {
                        ContentValues up = new ContentValues(2);
                        up.put("password", verifikasiKodekunci.trim());
                        up.put("status", "1");
                        // The "1 = 1" clause matches every row, so all dbuser rows get the new
                        // password and status 1. The write is committed before proceedToApp runs.
                        // Offline, the code is therefore already stored, and pressing again finds
                        // it no longer "1234" and shows "Mohon ulangi lagi".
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

    /**
     * Rebuilds the indicator from scratch on each call: one bullet per slide, all tinted with the
     * inactive colour for the current page, then the current dot gets the active colour. For page
     * 1, all three dots take inactiveColors[1] and dot 1 takes activeColors[1]. Both colour arrays
     * need at least as many entries as there are slides.
     */
    private void addDots(int currentPage) {
        this.dots = new TextView[this.slideLayouts.length];
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);
        this.dotsLayout.removeAllViews();
        for (int i = 0; i < this.dots.length; i++) {
            this.dots[i] = new TextView(this);
            this.dots[i].setText(Html.fromHtml("&#8226;"));
            this.dots[i].setTextSize(35.0f);
            this.dots[i].setTextColor(inactiveColors[currentPage]);
            this.dotsLayout.addView(this.dots[i]);
        }
        if (this.dots.length > 0) {
            this.dots[currentPage].setTextColor(activeColors[currentPage]);
        }
    }

    /**
     * Splits the input into single characters and reports three equal characters in a row. For
     * example, "1112" is true at index 0 and "1122" is false. Inputs shorter than three characters
     * return false.
     */
    public static boolean hasRepeatingChars(String input) {
        boolean found = false;
        String[] scrutinize = input.split("");
        int length = scrutinize.length;
        int i = 0;
        while (i < length - 2) {
            if (scrutinize[i].equals(scrutinize[i + 1]) && scrutinize[i + 1].equals(scrutinize[i + 2])) {
                found = true;
                break;
            }
            i++;
        }
        return found;
    }

    /**
     * The next button passes 1. On the last slide (index 2) this gives 3, equal to the slide
     * count, which sends the click to validation instead of paging.
     */
    private int getItemOffset(int offset) {
        return this.viewPager.getCurrentItem() + offset;
    }

    /**
     * Slides a three-character window and reports when each digit is one more than the one before.
     * For example, "4567" matches 4,5,6 at i=0. Descending runs such as "321" do not match, nor
     * does "890", since 9+1 is 10. Every character in a window is parsed with Integer.parseInt, so
     * a non-digit throws NumberFormatException out to the caller.
     */
    public static boolean hasSequentialDigits(String input) {
        boolean found = false;
        for (int i = 0; i + 2 < input.length(); i++) {
            int one_inc = Integer.parseInt(input.substring(i, i + 1)) + 1;
            int first_digit = Integer.parseInt(input.substring(i + 1, i + 2));
            int second_digit = Integer.parseInt(input.substring(i + 2, i + 3));
            if (one_inc == first_digit && one_inc + 1 == second_digit) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void showToast(String pesan) {
        Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();
    }

    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect;
            // both need API 21, hence the version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Offline, it only shows a toast and stays on this screen. Online with an account code, it
     * sets the session mode to online, stops NotifyService, sends a broadcast with the receiver
     * action, and starts four sync services. Each step has its own try, so one failure does not
     * stop the rest; then the main screen opens and this activity finishes. Online without an
     * account code, it opens activation instead.
     */
    private void proceedToApp() {
        showToast("Mohon Tunggu...");
        if (new NetworkChecker(this).isConnected()) {
            if (accountCode != null) {
                this.session.setMode("online");
                try {
                    stopService(new Intent(getApplicationContext(), NotifyService.class));
                } catch (Exception e) {
                }
                try {
                    Intent getBroadcastData = new Intent();
                    getBroadcastData.setAction("com.jalravo.koneksi.MyBroadcastReceiver");
                    sendBroadcast(getBroadcastData);
                } catch (Exception e) {
                }
                try {
                    startService(new Intent(this, ServiceTransfer.class));
                } catch (Exception e) {
                }
                try {
                    startService(new Intent(this, Service_sync_favorit_get.class));
                } catch (Exception e) {
                }
                try {
                    startService(new Intent(this, ServiceIDNew.class));
                } catch (Exception e) {
                }
                try {
                    startService(new Intent(this, ServiceGSM.class));
                } catch (Exception e) {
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
        // The stable fullscreen layout lets content draw behind the status bar, which
        // setStatusBarTransparent later makes see-through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        this.skipButton = (Button) findViewById(R.id.btn_skip);
        this.nextButton = (Button) findViewById(R.id.btn_next);
        this.appSettings = new AppSettings(this);
        this.session = new SessionStore(getApplicationContext());
        HashMap set = this.session.getUserDetails();
        accountCode = (String) set.get("ac");
        franchise = (String) set.get("fr");
        serverUrl = (String) set.get("server");
        this.appInitializer = new UserDatabase(this);
        this.appInitializer.open();
        this.dbHelper = new DatabaseHelper2(this);
        // database is the writable handle that validateAccessCode and the skip dialog use for
        // dbuser reads and updates.
        this.database = this.dbHelper.getWritableDatabase();
        // slideLayouts must be set before addDots and setAdapter, since both read its length.
        // addDots(0) is called directly because onPageSelected does not fire for the initial page.
        this.slideLayouts = new int[]{R.layout.welcome_slide0, R.layout.welcome_slide1, R.layout.welcome_slide2};
        addDots(0);
        setStatusBarTransparent();
        this.slideAdapter = new SlidePagerAdapter();
        this.viewPager.setAdapter(this.slideAdapter);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        // Skip asks for confirmation. "YA" sets status 0 on every dbuser row, leaving the password
        // untouched, and proceeds the same way a saved code does; "BATAL" just closes the dialog.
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
                // Pages forward while a further slide exists; on the last slide the click
                // validates the entered codes instead.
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
        // Only the back key is intercepted; all other keys get the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Anda Yakin Akan Keluar ?");
        // Item 0 ("Ya") launches the home screen in a new task without finishing this activity;
        // item 1 ("Tidak") does nothing.
        alert.setItems(new String[]{"Ya", "Tidak"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent startMain = new Intent("android.intent.action.MAIN");
                        startMain.addCategory("android.intent.category.HOME");
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
