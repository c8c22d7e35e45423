package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.topup.DepositTicketFragment;
import app.topup.TopUpFragment;

/**
 * The two tabs of MainDeposit: the top-up form, and the deposit tickets (page 1, which
 * MainDeposit.onResult looks up by its "android:switcher:<pager>:1" tag).
 */
public class DepositPagerAdapter extends FragmentPagerAdapter {

    public DepositPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return new DepositTicketFragment();
        }
        return new TopUpFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 1 ? "Tiket" : "Top Up";
    }
}
