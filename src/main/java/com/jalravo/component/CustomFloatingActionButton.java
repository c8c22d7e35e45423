package com.jalravo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.resources2.DimenIds;

import fab.FabScrollCallback;

public class CustomFloatingActionButton extends FloatingActionButton {

	private boolean visible = true;

	private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

	public CustomFloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This yields 0 unless the layout params carry margins.
	 */
	private int getMarginBottom() {
		int marginBottom = 0;
		final ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
			marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
		}
		return marginBottom;
	}

	/**
	 * The clickable state of the FAB is always preserved.
	 *
	 * @return always true
	 */
	private boolean keepsClickableState() {
		return true;
	}

	/**
	 * Set the visibility of the view depending on whether the floating action
	 * button is visible.
	 *
	 * @param visibility
	 *            visibility to be used
	 */
	private void setCustomVisibility(boolean visibility) {
		setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Show or hide the FAB, optionally with an animation.
	 *
	 * @param visible
	 *            flag indicating the requested visibility
	 * @param animate
	 *            flag indicating if animation should be applied
	 * @param force
	 *            flag indicating if visibility should be enforced
	 */
	private void animateVisibility(boolean visible, boolean animate, boolean force) {
		// This only acts when the requested state differs from the last requested one, unless
		// force is set. Every caller here passes force false, so a repeated show or hide does
		// nothing.
		if (this.visible != visible || force) {
			this.visible = visible;
			int height = getHeight();

			int translationY = 0;
			if (!visible) {
				// The hidden offset is the height plus the bottom margin, so the button slides
				// fully past the bottom edge. For example, a 56px button with a 16px margin moves
				// by 72px. Before layout, getHeight() is 0, so only the margin is applied.
				translationY = height + getMarginBottom();
			}
			// The animated path only changes translationY and never changes visibility. The other
			// path sets the same translation at once, then the visibility.
			if (animate) {
				animate().setInterpolator(interpolator).setDuration(200).translationY(translationY);
			} else {
				setTranslationY(translationY);
				setCustomVisibility(visible);
				setCustomVisibility(this.visible);
			}
			if (!keepsClickableState()) {
				setClickable(visible);
			}
		}
	}

	/**
	 * Attach an {@link AbsListView} to the FAB so that the FAB is shown or hidden while the list scrolls.
	 *
	 * @param listView
	 *            the view to be observed for scrolls
	 * @param fabScrollCallback
	 *            the scroll callback definition
	 * @param additionalScrollListener
	 *            scrollListener set by the user
	 */
	public void attachToListView(final AbsListView listView, final FabScrollCallback fabScrollCallback, final AbsListView.OnScrollListener additionalScrollListener) {
		// The threshold is in pixels. Scroll events reach the extra listener first and are then
		// checked for direction.
		DelegatingScrollListener listener = new DelegatingScrollListener();
		listener.setCallback(fabScrollCallback);
		listener.setScrollListener(additionalScrollListener);
		listener.setListView(listView);
		listener.setThreshold(getResources().getDimensionPixelOffset(DimenIds.fabScrollThreshold));
		// This replaces whatever scroll listener the list already had.
		listView.setOnScrollListener(listener);
	}

	/**
	 * Hide the Floating Action Button with an animation.
	 */
	public void hideAnimated() {
		hideFab(true);
	}

	/**
	 * Hide the Floating Action Button.
	 *
	 * @param animate
	 *            flag whether the Floating Action Button should be hidden with an animation.
	 */
	public void hideFab(boolean animate) {
		animateVisibility(false, animate, false);
	}

	/**
	 * Show the Floating Action Button with an animation.
	 */
	public void showAnimated() {
		showFab(true);
	}

	/**
	 * Show the Floating Action Button.
	 *
	 * @param animate
	 *            flag whether the Floating Action Button should be shown with an animation.
	 */
	public void showFab(boolean animate) {
		animateVisibility(true, animate, false);
	}

	/** Delegating OnScrollListener. */
	private class DelegatingScrollListener extends ScrollDirectionListener {

		/** Callback to be notified of scroll. */
		private FabScrollCallback fabScrollCallback;

		/** OnScrollListener set by the user. */
		private AbsListView.OnScrollListener scrollListener;

		private void setCallback(FabScrollCallback callback) {
			fabScrollCallback = callback;
		}

		@Override
		public void onScrollToShow() {
			showAnimated();
			if (fabScrollCallback != null) {
				fabScrollCallback.onShow();
			}
		}

		@Override
		public void onScrollToHide() {
			hideAnimated();
			if (fabScrollCallback != null) {
				fabScrollCallback.onHide();
			}
		}

		public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
			this.scrollListener = scrollListener;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
			super.onScrollStateChanged(view, scrollState);
		}
	}
}
