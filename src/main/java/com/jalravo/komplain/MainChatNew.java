/*
 * A three-tab support screen. A ViewPager holds the ongoing, CS and pending-review fragments, and
 * a TabLayout mirrors its pages. Once the tabs exist, each gets a custom text view stored in a
 * static field. onDestroy clears those fields only while they still belong to this activity. The
 * order in setupViewPager fixes the tab indexes used in setupTabs.
 */
package com.jalravo.komplain;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jalravo.R;
import com.jalravo.device.DeviceIdProvider;

import java.util.ArrayList;
import java.util.List;

public class MainChatNew extends AppCompatActivity {
    private ViewPager viewPager;
    /**
     * These are static, so they hold the tab views of the last created screen until it is destroyed.
     */
    public static TextView ongoingTab,csTab,pendingReviewTab;
    private TabLayout tabLayout;
    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both together, so
     * index i of each list describes the same tab.
     */
    class TabPagerAdapter extends FragmentPagerAdapter{

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		
		}

		private final List<Fragment> fragments = new ArrayList<Fragment>();
	    private final List<String> titles = new ArrayList<String>();
	    
		public void addFragment(Fragment f, String title ){
			fragments.add(f);
			titles.add(title);
		}
		
		@Override
		public int getCount() {
	        return fragments.size();

		}

		@Override
		public Fragment getItem(int position) {
	        // position must be below getCount; out-of-range values fail in the list itself.
	        return fragments.get(position);

		}
		@Override public CharSequence getPageTitle(int position) {
		    return titles.get(position);
		}
	}
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_chat);
        setTitle("Layanan Pelanggan");
        
        // Initializing the ViewPager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        // Initializing the TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Creates one tab per adapter page. setupTabs reads tabs 0 to 2, so it has to run after
        // this.
        tabLayout.setupWithViewPager(viewPager);
        
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        // A newer screen may have replaced the statics; comparing the view's context with this
        // leaves that screen's tabs in place.
        if (ongoingTab != null && ongoingTab.getContext() == this) {
            ongoingTab = null;
            csTab = null;
            pendingReviewTab = null;
        }
        super.onDestroy();
    }

    private void setupTabs(){
    	 // Custom Ongoing tab TextView
        ongoingTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        ongoingTab.setText("Ongoing");
        tabLayout.getTabAt(0).setCustomView(ongoingTab);

        // Custom CS tab TextView
        csTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        csTab.setText("CS");
        tabLayout.getTabAt(1).setCustomView(csTab);

        // Custom Pending Review tab TextView
        pendingReviewTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab,null);
        pendingReviewTab.setText("Pending Review");
        tabLayout.getTabAt(2).setCustomView(pendingReviewTab);
    	try{
    		
    		// This fragment is a separate instance from the one the pager shows. It is given the
    		// device id, and any exception is ignored.
    		PendingReviewFragment pr=new PendingReviewFragment();
            DeviceIdProvider did=new DeviceIdProvider(getApplicationContext());
    		pr.loadPendingReviews(did.getDeviceId());
    		
    	}catch(Exception e){}
    	
    }

    
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Adding order sets the tab indexes: 0 Ongoing, 1 CS, 2 Pending Review.
        adapter.addFragment(new OngoingFragment(),"Ongoing");
        adapter.addFragment(new CsFragment(),"CS");
        adapter.addFragment(new PendingReviewFragment(),"Pending Review");
        
        viewPager.setAdapter(adapter);
    }
}
