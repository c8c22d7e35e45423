/*
 * Shows a product price list split across five tabbed pages. onCreate builds a pager adapter
 * holding one fragment and title per page, gives it to the ViewPager, and binds the TabLayout to
 * that pager. It then replaces each generated tab with a custom text view. The order matters: tabs
 * exist only after setupWithViewPager has read the adapter, so createTabViews must run last, and
 * its tab indexes 0 to 4 follow the order in which fragments were added. The options menu clears
 * search focus for the search item and treats every other item as back navigation.
 */
package com.jalravo.produk;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalravo.R;

import java.util.ArrayList;
import java.util.List;

public class TabHargaProduk extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Each tab gets its own inflated custom_tab view, cast to TextView, so that layout's root must
     * be a TextView. TabLayout.getTabAt returns null for an index past the last tab, so indexes 0
     * to 4 must stay in step with the five addFragment calls in setupViewPager.
     */
    private void createTabViews() {
        View pulsaTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) pulsaTab).setText("Pulsa");
        this.tabLayout.getTabAt(0).setCustomView(pulsaTab);
        View paketInternetTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) paketInternetTab).setText("Paket Internet");
        this.tabLayout.getTabAt(1).setCustomView(paketInternetTab);
        View voucherGameTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) voucherGameTab).setText("Voucher Game");
        this.tabLayout.getTabAt(2).setCustomView(voucherGameTab);
        View plnTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) plnTab).setText("PLN");
        this.tabLayout.getTabAt(3).setCustomView(plnTab);
        View feePpobTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ((TextView) feePpobTab).setText("Fee PPOB");
        this.tabLayout.getTabAt(4).setCustomView(feePpobTab);
    }

    /**
     * The order of addFragment calls fixes both the page order and the tab index used in
     * createTabViews. The titles reach the tabs through getPageTitle when setupWithViewPager
     * builds them; the custom views set later show the same text.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PulsaFragment(), "Pulsa");
        adapter.addFragment(new PaketInternetFragment(), "Paket Internet");
        adapter.addFragment(new VoucherGameFragment(), "Voucher Game");
        adapter.addFragment(new PlnFragment(), "PLN");
        adapter.addFragment(new FeePpobFragment(), "Fee PPOB");
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_harga_produk);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Daftar Harga Produk");
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(this.viewPager);
        // Binding happens after setupViewPager has set the adapter, because setupWithViewPager
        // creates one tab per adapter page; bound earlier, there would be no tabs for
        // createTabViews to fetch.
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        createTabViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // For the search item, focus is cleared from the SearchView and from whichever child still
        // holds it, and the event is consumed. Any other id, including the up button enabled in
        // onCreate, calls onBackPressed and then still passes the item to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.action_search:
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
                searchView.clearFocus();
                View focusedChild = searchView.getFocusedChild();
                if (focusedChild != null) {
                    focusedChild.clearFocus();
                }
                return true;
            default:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Two parallel lists are kept in step by addFragment, so index i in both refers to the same
     * page. Fragments are created up front and handed out by getItem. FragmentPagerAdapter asks
     * for one only when the fragment manager does not already hold that page.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return this.fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return this.titles.get(i);
        }
    }
}
