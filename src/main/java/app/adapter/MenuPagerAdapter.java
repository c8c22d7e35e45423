/*
 * Serves a pager's pages and tab titles from two parallel lists that the caller passes in and the
 * adapter keeps as given, so position i yields the i-th fragment and the i-th title.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MenuPagerAdapter extends FragmentPagerAdapter {

    private ArrayList fragments = new ArrayList();
    private ArrayList titles = new ArrayList();
    private Context context;

    public MenuPagerAdapter(Context context, FragmentManager fm, ArrayList titles, ArrayList fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public Fragment getItem(int position) {

        return (Fragment) fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return (CharSequence) titles.get(position);

    }

    @Override
    public int getCount() {
        // The page count follows the fragment list alone, so the title list needs at least as many
        // entries.
        return fragments.size();
    }
}
