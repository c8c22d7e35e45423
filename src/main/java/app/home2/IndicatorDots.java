/*
 * Shared static helpers that rebuild a LinearLayout with one dot image per page and set each dot's
 * alpha so that only the selected index stands out.
 */
package app.home2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The dots both indicator helpers draw: one ImageView per page, the selected one opaque.
 */
final class IndicatorDots {

    private static final float FADED = 0.35f;

    private IndicatorDots() {
    }

    static void draw(Context context, LinearLayout layout, int count, int dotDrawable, int selected) {
        layout.removeAllViews();
        // Four density-independent pixels converted to pixels, e.g. 8 px on each side at density
        // 2.0.
        int margin = Math.round(4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(dotDrawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            layout.addView(dot, params);
        }
        select(layout, selected);
    }

    static void select(LinearLayout layout, int position) {
        // A position outside the children, such as one past the last dot, leaves every dot faded.
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setAlpha(i == position ? 1f : FADED);
        }
    }
}
