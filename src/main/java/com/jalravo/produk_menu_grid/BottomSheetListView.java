/*
 * A ListView for use inside a scrolling parent such as a bottom sheet. It takes every touch for
 * itself. While it is scrolled away from the top, it asks its parent not to intercept, so the list
 * keeps the gesture.
 */
package com.jalravo.produk_menu_grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

public class BottomSheetListView extends ListView {

    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true routes every gesture to this list's onTouchEvent instead of to its child
        // rows.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAtListEdge(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Because canScrollDown can only be true when canScrollUp is already true, the result is true
     * exactly when the list is not resting at the top. For example, first position 0 with top 0
     * gives false, and the parent may then take the drag.
     */
    public boolean isAtListEdge(@Nullable AbsListView listView) {
        if (listView == null) {
            return false;
        }

        boolean canScrollUp = false, canScrollDown = false;

        if (listView.getChildCount() > 0) {
            //Child Count 0 means list is empty
            //At/near Top
            if (!(listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0)) {
                canScrollUp = true;
            }

            //At/near Bottom
            if (canScrollUp && getLastVisiblePosition() == listView.getChildCount()) {
                canScrollDown = true;
            }
        }
        return canScrollUp || canScrollDown;

    }

}
