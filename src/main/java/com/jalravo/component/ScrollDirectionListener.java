/*
 * Turns a list's scroll callbacks into show or hide signals for subclasses. onScroll compares the
 * first visible position with the last one seen. While that position stays the same, it compares
 * the first child's top edge with the stored top and reacts only when the move exceeds the
 * threshold from setThreshold. Without setListView the top always reads as 0.
 */
package com.jalravo.component;

import android.widget.AbsListView;

/**
 * {@link AbsListView.OnScrollListener} implementation which executes a callback when the user is scrolling up/down.
 */
abstract class ScrollDirectionListener implements AbsListView.OnScrollListener {
	private int threshold;
	private int lastFirstVisible;
	private int lastTop;
	private AbsListView listView;

	private int getFirstChildTop() {
		return listView != null && (listView.getChildAt(0) != null) ? listView.getChildAt(0).getTop() : 0;
	}

	private boolean isSameFirstVisible(final int firstVisibleItem) {
		return firstVisibleItem == lastFirstVisible;
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		if (totalItemCount == 0) {
			return;
		}

		if (isSameFirstVisible(firstVisibleItem)) {
			final int newTop = getFirstChildTop();
			final boolean hasScrolled = Math.abs(lastTop - newTop) > threshold;

			if (hasScrolled) {
				// The top moving up means the content is heading toward later items, so the view
				// is hidden. For example, with a threshold of 20, a top going from 40 to 10 hides
				// it.
				if (lastTop > newTop) {
					onScrollToHide();
				} else {
					onScrollToShow();
				}
			}
			lastTop = newTop;
		} else {
			if (firstVisibleItem > lastFirstVisible) {
				onScrollToHide();
			} else {
				onScrollToShow();
			}
			lastTop = getFirstChildTop();
			lastFirstVisible = firstVisibleItem;
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Do nothing.
	}

	abstract void onScrollToShow();

	abstract void onScrollToHide();

	public void setListView(AbsListView listView) {
		this.listView = listView;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}
