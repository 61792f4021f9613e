/*
 * A ScrollView that detects the moment the user scrolls to the bottom of its content and asks its
 * listener to refresh.
 */
package org.ixranex.tour.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that calls OnScrollListener.refresh() each time the user scrolls it to its bottom.
 */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		void refresh();
	}

	private OnScrollListener onScrollListener;

	/**
	 * Whether the last scroll left the view at its bottom. refresh() fires only when this turns
	 * true, so staying at the bottom asks once.
	 */
	private boolean atBottom = false;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		// The view is at the bottom when the scroll offset plus the visible height reaches the
		// content height: with content 2000 px tall and the view 800 px tall, t = 1200 counts.
		// Without a child the view is never at the bottom.
		boolean bottom = child != null && t + getHeight() >= child.getHeight();
		if (bottom && !atBottom && onScrollListener != null) {
			onScrollListener.refresh();
		}
		// Updated on every scroll, so leaving the bottom re-arms the next refresh.
		atBottom = bottom;
	}
}
