/*
 * Hosts the favourites screen as two swipeable tabs, transaction favourites and downline
 * favourites, with one floating button whose action depends on the selected tab. onCreate inflates
 * the layout, builds the pager adapter and links the TabLayout to the pager. It then replaces each
 * tab's view with a custom label. The button opens TransaksiFavorit from the first tab, and
 * Transfer_Downline with extra x set to favorit from the second.
 */
package com.jalravo.Favorit;

import db.DownlineFavoriteFragment;
import db.FavoriteFragment;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.TransaksiFavorit;
import com.jalravo.downline.Transfer_Downline;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Public and also returned by getFab; it is null until onCreate has run findViewById.
     */
    public FloatingActionButton fab;

    private void setupViewPager(ViewPager viewPager) {
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new FavoriteFragment(), "TRANSAKSI");
        adapter.addFragment(new DownlineFavoriteFragment(), "T. DOWNLINE");

        // Both fragments are added before the adapter is attached, so the pager and tab layout see
        // two pages from the start.
        viewPager.setAdapter(adapter);
    }

    private void addCustomTabViews() {
        TextView tab1 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tab1.setText("TRANSAKSI");
        // This needs the two tabs that setupWithViewPager creates, so the method must run after
        // that call; getTabAt returns null for an index with no tab.
        tabLayout.getTabAt(0).setCustomView(tab1);
        TextView tab2 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tab2.setText("T. DOWNLINE");
        tabLayout.getTabAt(1).setCustomView(tab2);
    }

    /**
     * fragments and titles are parallel lists. addFragment appends to both, so one position
     * indexes the same page in each.
     */
    class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles label the tabs built by setupWithViewPager until addCustomTabViews
            // swaps in its own views.
            return titles.get(position);
        }
    }

    public FloatingActionButton getFab() {
        return fab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        setTitle("Favorit");
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Builds one tab per adapter page from getPageTitle and keeps the selected tab in step
        // with swipes.
        tabLayout.setupWithViewPager(viewPager);
        addCustomTabViews();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any position other than 0 leads to the downline transfer screen.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    Intent i = new Intent(getApplicationContext(), TransaksiFavorit.class);
                    startActivity(i);
                } else {
                    Intent trx = new Intent(getApplicationContext(), Transfer_Downline.class);
                    trx.putExtra("x", "favorit");
                    startActivity(trx);
                }
            }
        });
    }
}
