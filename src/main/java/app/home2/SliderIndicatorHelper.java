package app.home2;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Page dots for a ViewPager: one dot per page in the given layout, the dot of the shown page at
 * full strength, the others faded.
 */
public class SliderIndicatorHelper {

    private final Context context;
    private final LinearLayout layout;
    private final ViewPager pager;
    private final int dotDrawable;
    private int count;

    public SliderIndicatorHelper(Context context, LinearLayout layout, ViewPager pager, int dotDrawable) {
        this.context = context;
        this.layout = layout;
        this.pager = pager;
        this.dotDrawable = dotDrawable;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Draws the dots and follows the pager from now on.
     */
    public void start() {
        IndicatorDots.draw(context, layout, count, dotDrawable, pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                IndicatorDots.select(layout, position);
            }
        });
    }
}
