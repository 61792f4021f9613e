/*
 * Forwards each scroll first to the optional OnScrollListener and then to a TryRefreshableView
 * parent, which is where the bottom check happens.
 */
package org.ixranex.tour.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * The waterfall's ScrollView. It reports every scroll to its OnScrollListener, and to the
 * TryRefreshableView that holds it, which watches for the bottom.
 */
public class TryPullToRefreshScrollView extends ScrollView {

	public interface OnScrollListener {
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}

	private OnScrollListener onScrollListener;

	public TryPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
		ViewParent parent = getParent();
		// Only a TryRefreshableView parent is told; inside any other parent no bottom detection
		// takes place.
		if (parent instanceof TryRefreshableView) {
			((TryRefreshableView) parent).onContentScrolled();
		}
	}
}
