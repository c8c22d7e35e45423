/*
 * Holds the banner pager and dot layout. start draws one dot per counted page with the current
 * page highlighted, then moves the highlight on every page change.
 */
package app.home2;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page dots for the notification banner (a ViewPager2), drawn like SliderIndicatorHelper's.
 */
public class BannerIndicatorHelper {

    private final Context context;
    private final LinearLayout layout;
    private final ViewPager2 pager;
    private final int dotDrawable;
    private int count;

    public BannerIndicatorHelper(Context context, LinearLayout layout, ViewPager2 pager, int dotDrawable) {
        this.context = context;
        this.layout = layout;
        this.pager = pager;
        this.dotDrawable = dotDrawable;
    }

    /**
     * Must be called before start: count is read only there, so changing it later does not redraw
     * the dots, and leaving it unset draws none. Each call to start registers one more page
     * callback.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Draws the dots and follows the pager from now on.
     */
    public void start() {
        IndicatorDots.draw(context, layout, count, dotDrawable, pager.getCurrentItem());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                IndicatorDots.select(layout, position);
            }
        });
    }
}
