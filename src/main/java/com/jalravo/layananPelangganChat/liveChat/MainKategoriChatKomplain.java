/*
 * Shows a three-tab pager of complaint categories, or skips the tabs when the chat database
 * reports a last sender. In that case it opens AksiChatKomplain with a category derived from the
 * sender name, then closes. On the tab path, cached category data is used to build the pager at
 * once if the cache exists and its cooldown (checked with 720) has not elapsed. Otherwise
 * loadCategories fetches the data in the background, caches it when the transaction category has
 * topics, and then builds the pager. One local broadcast receiver, registered in onCreate and
 * removed in onDestroy, closes the screen when a finish broadcast arrives.
 */
package com.jalravo.layananPelangganChat.liveChat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.complaint.AplikasiComplaintFragment;
import chat.complaint.DepositComplaintFragment;
import chat.complaint.TransactionComplaintFragment;

import com.google.android.material.tabs.TabLayout;
import com.jalravo.koneksi.ActivityCannotConnect;
import com.jalravo.utils.AppConstants;
import com.jalravo.utils.CacheFiles;
import com.jalravo.utils.CooldownChecker;
import com.jalravo.utils.UserSessionHelper;

import app.database.ChatDatabase;

import app.network.ApiClient2;

import com.jalravo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.ReconnectionManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainKategoriChatKomplain extends AppCompatActivity {

    LinearLayout errorLayout;
    ImageView errorImage;
    TextView errorTitle, errorMessage, badgeView;
    ReconnectionManager reconnectionManager;

    RelativeLayout loadingLayout;

    /**
     * Static, so each onCreate replaces the instance that any other code reading this field sees.
     */
    public static ChatDatabase chatSession;

    /**
     * tabItems and count are indexed in parallel by tab position; with every count at zero,
     * createTabView hides every badge.
     */
    String[] tabItems = {"Transaksi", "Deposit", "Aplikasi"};
    int[] count = {0,0,0};

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Registered for three actions, but only FINISH_PAGE has an effect (it closes the screen);
     * LAPOR_TANSAKSI_ACTION is skipped explicitly and RECONNECTING_CHAT_OKE matches neither
     * branch.
     */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String delimiter = AppConstants.OTP_DELIMITER;

            String action = intent.getAction();
            if (action != null && !action.equalsIgnoreCase(AppConstants.LAPOR_TANSAKSI_ACTION)) {
                if (action.equalsIgnoreCase(AppConstants.FINISH_PAGE)) {
                    finish();
                }
            }
        }
    };

    /**
     * Inflated with a null parent because TabLayout attaches it through setCustomView. Each call
     * overwrites badgeView, so the field ends up holding the last tab's badge. Example: count[1] =
     * 3 makes tab 1's badge visible with the text "3".
     */
    private View createTabView(final int tabIndex) {
        final View tabView = getLayoutInflater().inflate(R.layout.custom_txt_tab, null);
        final TextView label = (TextView) tabView.findViewById(R.id.tab_label);
        badgeView = (TextView) tabView.findViewById(R.id.tab_badge);

        label.setText(tabItems[tabIndex]);
        if (count[tabIndex] > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(count[tabIndex]));
        } else {
            badgeView.setVisibility(View.GONE);
        }
        return tabView;
    }

    /**
     * Must run after tabLayout.setupWithViewPager, because getTabAt only returns tabs created from
     * the adapter. Fewer than three tabs would make getTabAt return null, which is why callers
     * wrap this call in try. Tab 0 is coloured white here so the first tab starts highlighted
     * without waiting for a page change.
     */
    private void setupTabViews() {
        for (int i = 0; i < tabItems.length; i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
            if (i == 0) {
                View view = tabLayout.getTabAt(0).getCustomView();
                TextView label = (TextView) view.findViewById(R.id.tab_label);
                label.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Fragments are added in the same order as tabItems, so positions 0 to 2 line up with the tab
     * labels and with the indexes handled in onPageSelected.
     */
    private void setupViewPager(ViewPager viewPager) {
        final MainKategoriChatKomplain.TitledFragmentAdapter titledFragmentAdapter = new MainKategoriChatKomplain.TitledFragmentAdapter(getSupportFragmentManager());
        titledFragmentAdapter.addFragment(new TransactionComplaintFragment(), "TRANSAKSI");
        titledFragmentAdapter.addFragment(new DepositComplaintFragment(), "DEPOSIT");
        titledFragmentAdapter.addFragment(new AplikasiComplaintFragment(), "APLIKASI");

        viewPager.setAdapter(titledFragmentAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            // Covers exactly three tabs: the selected label turns white and the other two take
            // myPrimaryTextColor. Exceptions are swallowed, so a page change that comes before
            // setupTabViews has installed the custom views does not crash.
            @Override
            public void onPageSelected(int tabId) {
                try {
                    View view1 = tabLayout.getTabAt(0).getCustomView();
                    TextView textView1 = (TextView) view1.findViewById(R.id.tab_label);
                    View view2 = tabLayout.getTabAt(1).getCustomView();
                    TextView textView2 = (TextView) view2.findViewById(R.id.tab_label);
                    View view3 = tabLayout.getTabAt(2).getCustomView();
                    TextView textView3 = (TextView) view3.findViewById(R.id.tab_label);

                    if (tabId == 0) {
                        textView1.setTextColor(getResources().getColor(R.color.white));
                        textView2.setTextColor(getResources().getColor(R.color.myPrimaryTextColor));
                        textView3.setTextColor(getResources().getColor(R.color.myPrimaryTextColor));
                    } else if (tabId == 1) {
                        textView1.setTextColor(getResources().getColor(R.color.myPrimaryTextColor));
                        textView2.setTextColor(getResources().getColor(R.color.white));
                        textView3.setTextColor(getResources().getColor(R.color.myPrimaryTextColor));
                    } else if (tabId == 2) {
                        textView1.setTextColor(getResources().getColor(R.color.myPrimaryTextColor));
                        textView2.setTextColor(getResources().getColor(R.color.myPrimaryTextColor));
                        textView3.setTextColor(getResources().getColor(R.color.white));
                    }
                } catch (Exception e) {

                }

            }
        });

        try {
            // A zero delay still posts the selection to the main looper, so it runs after setup
            // returns instead of during it.
            viewPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    viewPager.setCurrentItem(0);
                }
            }, 0);
        } catch (Exception e) {}


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three filters share one receiver, and the single unregisterReceiver call in
        // onDestroy removes every registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.RECONNECTING_CHAT_OKE));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.LAPOR_TANSAKSI_ACTION));

        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(AppConstants.FINISH_PAGE));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Whether lastSender is null decides the rest of onCreate: build the tab screen, or
        // redirect to the chat and finish.
        chatSession = new ChatDatabase(this);
        String lastSender = chatSession.getLastSender();

        setContentView(R.layout.activity_main_kategori_chat_komplain);
        setTitle("Layanan Pelanggan");

        errorLayout = (LinearLayout) findViewById(R.id.main_content);
        errorImage = (ImageView) findViewById(R.id.error_image);
        errorTitle = (TextView) findViewById(R.id.error_title);
        errorMessage = (TextView) findViewById(R.id.error_message);
        errorMessage.setText(getResources().getString(R.string.message_no_connection));
        errorImage.setImageResource(R.drawable.ic_no_internet);
        errorLayout.setVisibility(View.GONE);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // A limit of 3 is above the two neighbours a three-page pager can have, so none of the
        // fragments is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);

        // hide the tabs while the soft keyboard takes up the screen
        final View rootView = findViewById(android.R.id.content).getRootView();
        final View root = findViewById(android.R.id.content).getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Whatever screen height lies below the visible frame is treated as keyboard once
                // it exceeds 15% of the screen. Example: with a screen height of 2000 and r.bottom
                // at 1200, 800 > 300 hides the tabs; with r.bottom at 1900, 100 is not above 300,
                // so the tabs show.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();
                double keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > screenHeight * 0.15) {

                    tabLayout.setVisibility(View.GONE);
                } else {

                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // This activity's own receiver is not registered for RESTART_CONNECTION_APP, so only other
        // local receivers react to this broadcast.
        Intent in = new Intent(AppConstants.RESTART_CONNECTION_APP);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);

        UserSessionHelper sett = new UserSessionHelper(this);
        // With no last sender, the CS session is reset to "-" before the category screen is shown.
        if (lastSender == null) {
            sett.setSesiCsTransaksi("-");

            String cache = CacheFiles.readFile(MainKategoriChatKomplain.this, AppConstants.komplainKategori);

            // The cache is reused only if the file exists and the cooldown for the
            // komplainKategori key has not elapsed; otherwise the categories are fetched again.
            if (cache != null && !CooldownChecker.isCooldownElapsed(
                    this.getApplicationContext(),
                    AppConstants.komplainKategori,
                    720)) {

                setupViewPager(viewPager);
                tabLayout.setupWithViewPager(viewPager);
                try {
                    setupTabViews();
                }catch (Exception e){}

            } else {
                loadCategories();
            }


        } else {
            new StringBuilder().append(lastSender).append("");
            // The default is "transaksi"; a sender containing "bank" in any letter case switches
            // it to "deposit". Example: "CS_Bank1" gives "deposit".
            String kat = "transaksi";
            if (lastSender.toLowerCase().contains("bank")) {
                kat = "deposit";
            }

            // The sender is stored as the CS session before the chat opens. finish() removes this
            // screen, so Back from the chat does not land here.
            sett.setSesiCsTransaksi(lastSender);
            Intent intent = new Intent(MainKategoriChatKomplain.this, AksiChatKomplain.class);
            intent.putExtra("live_chat", true);
            intent.putExtra("kategori", kat);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions during cleanup are swallowed; the reconnection manager is only touched if one
        // was set.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
            if (reconnectionManager != null) {
                reconnectionManager.disableAutomaticReconnection();
            }
        }catch (Exception e) {}
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, acts as Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Runs as a local AsyncTask. The loading layout is shown in onPreExecute and hidden at the end
     * of onPostExecute on every path, including the paths that finish the screen.
     */
    private void loadCategories() {
        class SetCategories extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadingLayout.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(String... params) {
                UserSessionHelper user = new UserSessionHelper(MainKategoriChatKomplain.this);

                // Request fields: the category action key, the user's account value from
                // getAcUpper, and a fixed version string.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("aksi", AppConstants.komplainKategori);
                data.put("a", user.getAcUpper());
                data.put("v", "4.9.5");
                return new ApiClient2().request(data, MainKategoriChatKomplain.this);
            }

            @Override
            protected void onPostExecute(String _data2) {
                super.onPostExecute(_data2);

                // ApiClient2 signals failure with these plain strings. Either one opens
                // ActivityCannotConnect with a matching message and closes this screen.
                if (_data2.equalsIgnoreCase("no internet connections")) {
                    Intent in = new Intent(MainKategoriChatKomplain.this, ActivityCannotConnect.class);
                    in.putExtra("pesan", getResources().getString(R.string.message_no_internet));
                    startActivity(in);
                    finish();
                } else if (_data2.equalsIgnoreCase("connection time out")) {
                    Intent in = new Intent(MainKategoriChatKomplain.this, ActivityCannotConnect.class);
                    in.putExtra("pesan", getResources().getString(R.string.message_time_out));
                    startActivity(in);
                    finish();
                } else {
                    // The whole raw response is cached if any entry whose kategori is "transaksi"
                    // (any case) has a non-empty data array. If parsing throws, the busy/try-again
                    // error layout is shown instead.
                    try {
                        JSONArray jsonarray = new JSONArray(_data2);
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            String kategori = jsonobject.getString("kategori");
                            if (kategori.equalsIgnoreCase("transaksi")) {
                                JSONArray topik = jsonobject.getJSONArray("data");
                                if (topik.length() > 0) {
                                    CacheFiles.writeFile(MainKategoriChatKomplain.this, _data2, AppConstants.komplainKategori);
                                }
                            }
                        }
                    } catch (Exception e) {
                        errorTitle.setText(getResources().getString(R.string.message_anda_sibuk));
                        errorMessage.setText(getResources().getString(R.string.message_silahkan_coba_lagi));
                        errorImage.setImageResource(R.drawable.ic_no_internet);
                        errorLayout.setVisibility(View.VISIBLE);

                        e.getMessage();
                    }

                    // The pager is built whether or not parsing succeeded; the response itself is
                    // not handed to the fragments here.
                    setupViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    try {
                        setupTabViews();
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
                loadingLayout.setVisibility(View.GONE);
            }
        }
        SetCategories setKat_handler = new SetCategories();
        setKat_handler.execute();
    }

    /**
     * Two parallel lists that addFragment keeps the same length, so a position indexes both. All
     * adds here happen before setAdapter reads getCount.
     */
    class TitledFragmentAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        TitledFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    }
}
