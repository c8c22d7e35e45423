/*
 * Hosts three PLN tabs (token, bill, non-bill) in a ViewPager and picks the starting tab from the
 * "operator" extra. It also hides the tab strip while the soft keyboard is taking up the screen.
 * When the device is online it refreshes, in the background, a cached API response stored under
 * the screen title. As a TextListener it passes received text to whichever tab fragments already
 * exist, finding them by the tags FragmentPagerAdapter gives them.
 */
package com.jalravo.produk_pln;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.DateUtils;
import com.jalravo.utils.NetworkChecker;
import com.jalravo.utils.UserSessionHelper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import app.network.ApiClient2;
import app.listener.NonTagihanPlnFragment;
import app.listener.PlnBillFragment;
import app.listener.PlnTokenFragment;
import app.listener.TextListener;
import resources.LayoutIds;
import app.resources2.ResourceIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class AksiPLNNew extends AppCompatActivity implements TextListener {

    ViewPager viewPager;
    /**
     * Comes from the "judul" extra and is used as the window title, as the cache file name and as
     * the cooldown key; its lowercase form is sent as the "aksi" request parameter.
     */
    String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.produk_pln_new_material_activity);

        title = getIntent().getStringExtra("judul");
        setTitle(title);

        // add back arrow to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TabLayout tabs;

        tabs = findViewById(ResourceIds.tabs);
        viewPager = findViewById(ResourceIds.tab_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabs.setupWithViewPager(viewPager);

        // "Prabayar" maps to tab 0, "Pascabayar" to tab 1 and "Nontagihan" to tab 2, ignoring
        // case; any other value leaves the pager on its first tab.
        String operator = getIntent().getStringExtra("operator");
        if (operator != null) {
            if (operator.equalsIgnoreCase("Pascabayar")) {
                viewPager.setCurrentItem(1);
            } else if (operator.equalsIgnoreCase("Prabayar")) {
                viewPager.setCurrentItem(0);
            } else if (operator.equalsIgnoreCase("Nontagihan")) {
                viewPager.setCurrentItem(2);
            }
        }

        // Listener on keyboard visibility
        final View rootView = findViewById(android.R.id.content).getRootView();
        // The callback runs on every global layout pass, so the tabs react each time the keyboard
        // opens or closes.
        rootView.findViewById(android.R.id.content).getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                // For example, a 2000 px root with the visible frame ending at 1200 gives a
                // difference of 800, which is above 300 (15%), so the tabs are hidden.
                int heightDiff = rootView.getRootView().getHeight() - r.bottom;
                if (heightDiff > rootView.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                    tabs.setVisibility(View.GONE);

                } else {
                    tabs.setVisibility(View.VISIBLE);
                }
            }
        });

        //aksi jika dari scheme
        if (getIntent().getBooleanExtra("isScheme", false)) {
            String pilihan = getIntent().getStringExtra("operator");
            if (pilihan != null) {
                if (pilihan.equalsIgnoreCase("prabayar")) {
                    viewPager.setCurrentItem(0);
                } else {
                    if (pilihan.equalsIgnoreCase("nontagihan")) {
                        viewPager.setCurrentItem(2);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        }

        // cek cache

        NetworkChecker networkChecker = new NetworkChecker(this);
        Boolean shouldFetch = false;
        String caches = CacheFiles.readFile(AksiPLNNew.this, title);

        if (networkChecker.isConnected()) { // jika online
            String cacheDate = CacheFiles.fileDate(AksiPLNNew.this, title);
            // jika tdk ada cache / cache lama / cek jeda 10 menit
            if (caches == null || cacheDate == null || !cacheDate.equalsIgnoreCase(DateUtils.formatCompactDate()) || CooldownChecker.isCooldownElapsed(getApplicationContext(), title, 10)) {
                shouldFetch = true;
            }
            if (shouldFetch) {
                // refresh maka api request
                class TaskRequester extends AsyncTask<String, Void, String> {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected String doInBackground(String... args) {
                        // Runs off the main thread; the request sends the uppercased session value
                        // as "a" and the lowercased title as "aksi".
                        String ac = new UserSessionHelper(getApplicationContext()).getAcUpper();
                        HashMap param = new HashMap();
                        param.put("a", ac);
                        param.put("aksi", title.toLowerCase());
                        return new ApiClient2().request(param, getApplicationContext());
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // These two strings are results returned in place of a response, so they
                        // are not parsed.
                        if (!result.equalsIgnoreCase("no internet connections") && !result.equalsIgnoreCase("connection time out")) {
                            try {
                                JSONObject responseObj = new JSONObject(result);
                                JSONArray arrayResponse = responseObj.getJSONArray("data");

                                // The cache is overwritten only when "data" holds at least one
                                // entry, so an empty response or a parse error leaves the previous
                                // cache file untouched.
                                if (arrayResponse.length() > 0) {
                                    // simpan hasil request
                                    CacheFiles.writeFile(getApplicationContext(), result, title);
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                }// class
                new TaskRequester().execute();
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow enabled in onCreate, acts as the back button.
        onBackPressed();
        return true;
    }

    private TabPagerAdapter pagerAdapter;

    class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        public TabPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getItem and in getPageTitle, and to the tab indices used in
            // onCreate.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new PlnTokenFragment();
                case 1:
                    return new PlnBillFragment();
                case 2:
                    return new NonTagihanPlnFragment();
            }
            // The pager only asks for positions below getCount(), so the null return is never
            // reached by the pager.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Token Listrik";
                case 1:
                    return "Tagihan Listrik";
                case 2:
                    return "Non Taglis";
            }
            return null;
        }
    }

    @Override
    public void onText(String text) {
        // tampil fragment sudah dibuat atas
        // abaikan fragment ynag baru di tambahkan

        String tag = "android:switcher:" + ResourceIds.tab_pager + ":" + 0;
        // The lookup returns null for a tab whose fragment has not been created yet, and that tab
        // does not receive the text.
        PlnTokenFragment tabFragment1 = (PlnTokenFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (tabFragment1 != null) {
            tabFragment1.setInputText(text);
        }

        tag = "android:switcher:" + ResourceIds.tab_pager + ":" + 1;
        PlnBillFragment tabFragment2 = (PlnBillFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (tabFragment2 != null) {
            tabFragment2.setInputText(text);
        }

        tag = "android:switcher:" + ResourceIds.tab_pager + ":" + 2;
        NonTagihanPlnFragment tabFragment3 = (NonTagihanPlnFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (tabFragment3 != null) {
            tabFragment3.setInputText(text);
        }
    }
}
