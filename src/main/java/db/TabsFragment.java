/*
 * Builds a two-tab screen: a ViewPager whose pages are a FavoriteFragment and a
 * DownlineFavoriteFragment, and a TabLayout whose tabs take their labels from the pager's titles.
 * onCreateView inflates the layout, fills the pager through the nested adapter, links the tabs to
 * it, and then restyles the host activity's action bar with a custom view titled "Favorit". The
 * action bar work casts the host to AppCompatActivity, and any exception there is caught and
 * ignored, so the tabs still appear.
 */
package db;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalravo.utils.UserSessionHelper;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.resources2.ColorIds;
import app.resources2.DrawableRes;
import app.resources2.LayoutIds;
import app.resources2.ResourceIds;

public class TabsFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;


    /**
     * Keeps pages and titles in two parallel raw lists; addFragment appends to both, so index i of
     * one always matches index i of the other.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {

        private final List fragments;
        private final List titles;


        private TabsPagerAdapter(FragmentManager fm) {
            super(fm);

            this.fragments = new ArrayList();
            this.titles = new ArrayList();
        }

        private void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        // page count
        @Override
        public int getCount() {
            return this.fragments.size();
        }

        // page title
        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) this.titles.get(position);
        }

        // page fragment
        @Override
        public Fragment getItem(int index) {
            return (Fragment) this.fragments.get(index);
        }
    }

    private void updateActionBar(String title) {
        try {

            UserSessionHelper session = new UserSessionHelper(getActivity());
            String online = session.getOnlineMode();

            // Because && binds tighter than ||, the warning is empty when the title contains "mode
            // " or when the saved mode contains "online", both ignoring case; the next line
            // repeats the online test. For title "Favorit" and a null mode, the result is " (Mode
            // SMS)".
            String modeWarning = title.toLowerCase().contains("mode ") || online != null && online.toLowerCase().contains("online") ? "" : " (Mode SMS)";
            modeWarning = online != null && online.toLowerCase().contains("online") ? "" : modeWarning;
            // 16 = show custom view
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(LayoutIds.actionBarCustomView);
            View vCustom = ((AppCompatActivity) getActivity()).getSupportActionBar().getCustomView();

            TextView toolbarTitle = (TextView) vCustom.findViewById(ResourceIds.toolbarTitle);
            TextView saldoTxt = (TextView) vCustom.findViewById(ResourceIds.saldoText);

            toolbarTitle.setText(Html.fromHtml("<b><font color='#FFFFFF'>  " + title + "</font></b>"));
            toolbarTitle.setTextColor(getResources().getColor(ColorIds.actionBarText));
            saldoTxt.setText(modeWarning);
            saldoTxt.setTextColor(getResources().getColor(ColorIds.actionBarText));
            // The mode text is filled in, but its view is hidden here.
            saldoTxt.setVisibility(View.GONE);

        } catch (Exception ignored) {

        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity. Insertion order puts "TRANSAKSI" at position 0 and "T. DOWNLINE" at position
        // 1.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new FavoriteFragment(), "TRANSAKSI");
        adapter.addFragment(new DownlineFavoriteFragment(), "T. DOWNLINE");

        viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableRes.actionBarBackground));
        } catch (Exception ignored) {

        }
        View view = inflater.inflate(LayoutIds.tabsFragmentLayout, container, false);

        setHasOptionsMenu(true);
        // Asks the activity to rebuild its options menu now that this fragment takes part in it.
        getActivity().invalidateOptionsMenu();

        viewPager = (ViewPager) view.findViewById(ResourceIds.viewPager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) view.findViewById(ResourceIds.tabLayout);
        // Tabs are created from the adapter's page titles, so the adapter must be set on the pager
        // first.
        tabLayout.setupWithViewPager(viewPager);

        // Set Action Bar Title
        updateActionBar("Favorit");


        return view;
    }
}
