/*
 * Fixes a ListView's height to the measured height of at most its first three rows, plus dividers
 * and padding, and returns false without changes when no adapter is set.
 */
package com.jalravo.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public abstract class ListViewHeightUtils {
    public static boolean sizeListViewToContent(ListView listView, int totalItems){
        Adapter adapter = listView.getAdapter();
        if (adapter == null)
            return false;

        int totalHeight = 0;

        // Only the first three rows are measured
        for (int i = 0; i < totalItems; i++) {
            // Example: totalItems 5 with 40px rows, 2px dividers and 8px top and bottom padding
            // gives 120 + 2*2 + 16 = 140px.
            if (i>= 3) continue;
            View listItem = adapter.getView(i, null, listView);
            // Width is capped at 500dp converted to pixels; height is unspecified, so each row
            // reports its natural height.
            listItem.measure(View.MeasureSpec.makeMeasureSpec((int) (500 * listView.getResources().getDisplayMetrics().density), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (Math.min(totalItems, 3) - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();

        return true;
    }
}
