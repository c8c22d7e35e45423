/*
 * Gives every RecyclerView item the same gap on all four sides, taken from the itemSpacing
 * dimension.
 */
package app.ui.decor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DimenIds;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ItemSpacingDecoration(Context context) {
        // Converted once to whole pixels when the decoration is built, so the gap reflects the
        // resources in effect at that moment.
        spacing = context.getResources().getDimensionPixelSize(DimenIds.itemSpacing);
    }

    /**
     * Neighbouring items each add their own offset, so the gap between two items is twice the
     * value, e.g. 8 px at the edges and 16 px between items.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Atur jarak untuk semua sisi
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
