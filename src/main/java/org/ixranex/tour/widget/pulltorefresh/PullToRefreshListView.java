/*
 * Puts a ListView inside PullToRefreshBase. Its InternalListView registers itself as the list's
 * own scroll listener and keeps any listener the owner sets in outerListener, forwarding every
 * call after running its bottom check. The base class asks isReadyForPullDown during drags, and
 * onScroll reports the bottom.
 */
package org.ixranex.tour.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * PullToRefreshBase around a ListView. The list reports its scrolls here even when its owner sets
 * its own OnScrollListener; a scroll that brings the list's last row fully into view, with rows
 * hidden above, is the bottom.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new InternalListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// A list that cannot scroll up shows its first row in full; an empty list also counts as
		// at its top.
		return !getRefreshableView().canScrollList(-1);
	}

	private class InternalListView extends ListView implements AbsListView.OnScrollListener {

		private AbsListView.OnScrollListener outerListener;
		/**
		 * Whether the list was at its bottom after its last scroll; the bottom counts only when
		 * this turns true, so a list that stays there (nothing more came) does not ask again.
		 */
		private boolean atBottom = false;

		InternalListView(Context context) {
			super(context);
			// Calling super skips the override below, which would only store the listener in
			// outerListener.
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(AbsListView.OnScrollListener l) {
			// A listener set by the owner never replaces the internal one; it only receives the
			// calls forwarded after the bottom check.
			outerListener = l;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Requiring that the list can scroll up means a list short enough to fit on screen,
			// say three rows, is never at its bottom and never starts a footer refresh.
			boolean bottom = !canScrollList(1) && canScrollList(-1);
			if (bottom && !atBottom) {
				onReachedBottom();
			}
			atBottom = bottom;
			if (outerListener != null) {
				outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (outerListener != null) {
				outerListener.onScrollStateChanged(view, scrollState);
			}
		}
	}
}
