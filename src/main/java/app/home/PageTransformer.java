package app.home;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Transformer of the notification banner: pages beside the centre one are shrunk a little, so the
 * neighbours peeking in at the padded edges read as side pages. With fade set they are also
 * dimmed.
 */
public class PageTransformer implements ViewPager2.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    private final boolean fade;

    public PageTransformer(boolean fade) {
        this.fade = fade;
    }

    @Override
    public void transformPage(View page, float position) {
        float offset = Math.min(1f, Math.abs(position));
        page.setScaleY(1f - (1f - MIN_SCALE) * offset);
        if (fade) {
            page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
        }
    }
}
