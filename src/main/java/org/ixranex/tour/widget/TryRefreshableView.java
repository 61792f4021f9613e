/*
 * The touch flow is split between onInterceptTouchEvent, which takes the gesture away from sv once
 * a downward drag starts while sv is at scroll 0 in NORMAL, and onTouchEvent, which moves the
 * header by changing its top margin and decides on release. The header is hidden by a negative top
 * margin equal to its measured height. Bottom detection runs in onContentScrolled, which sv calls.
 * sv is a public field that this class never assigns, so the owner has to set it before sv can
 * scroll.
 */
package org.ixranex.tour.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ixranex.tour.R;

/**
 * Wraps the waterfall's scroll view (sv) in a vertical LinearLayout with a hidden header above it
 * and a footer below it. Pulling down while sv is at its top and releasing past the header's
 * height calls RefreshListener.onDownRefresh(); scrolling sv to its bottom calls
 * OnBottomListener.onBottom(). returnInitState() ends either.
 *
 * The listeners run while mRefreshState still holds the state it had before the event, and only
 * then does the state move on: a pull-down from NORMAL moves to REFRESHING, a bottom from NORMAL
 * to LOADING. ImageFlowActivity reads mRefreshState in its listeners (a pull-down counts only in
 * NORMAL, a bottom is ignored in REFRESHING).
 */
public class TryRefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onDownRefresh();
	}

	public interface OnBottomListener {
		void onBottom();
	}

	public static final int NORMAL = 0;
	/**
	 * LOADING is private, yet code outside can still see its value in the public mRefreshState.
	 */
	private static final int LOADING = 3;
	public static final int REFRESHING = 4;

	public TryPullToRefreshScrollView sv;
	/**
	 * Public so that listeners can read it; only this class moves it between states.
	 */
	public int mRefreshState = NORMAL;

	private RefreshListener refreshListener;
	private OnBottomListener onBottomListener;

	private View header;
	private ImageView headerArrow;
	private View headerProgress;
	private TextView headerText;
	private int headerHeight;
	private View footer;

	private int touchSlop;
	private float startY;
	private boolean pulling = false;
	/**
	 * Whether sv was at its bottom after its last scroll. onBottom fires only when this turns
	 * true, so a layout pass that re-clamps sv at the bottom does not ask again.
	 */
	private boolean atBottom = false;

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The smallest movement the platform treats as a drag; smaller moves never start a pull.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Adds the header above and the footer below the children of the layout, which share the
	 * height left between them.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
			// Height 0 with weight 1 makes the inflated children share the room that the header
			// and footer, added afterwards at their own heights, leave free.
			params.height = 0;
			params.weight = 1;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		header = inflater.inflate(R.layout.my_pull_to_refresh_header, this, false);
		headerArrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// Measuring with UNSPECIFIED gives the header's natural height before any layout pass,
		// which the hiding margin and the release threshold both need.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// Index 0 places the header above the inflated children.
		addView(header, 0);
		footer = inflater.inflate(R.layout.my_pull_to_refresh_footer, this, false);
		addView(footer);
		// Starts hidden in NORMAL. It needs the header views found above, so calling
		// returnInitState before inflation has finished would fail on null views.
		returnInitState();
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnBottomListener(OnBottomListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	/**
	 * Hides the header and footer and goes back to NORMAL.
	 */
	public void returnInitState() {
		mRefreshState = NORMAL;
		// A top margin of minus the header's height pushes it fully above the visible area.
		setHeaderTop(-headerHeight);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setRotation(0);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.refresh_down_text);
		footer.setVisibility(View.GONE);
	}

	/**
	 * Called by sv after each scroll.
	 */
	void onContentScrolled() {
		View child = sv.getChildAt(0);
		boolean bottom = child != null && sv.getScrollY() + sv.getHeight() >= child.getHeight();
		// While LOADING, further bottoms are ignored until returnInitState moves the state back to
		// NORMAL.
		if (bottom && !atBottom && mRefreshState != LOADING) {
			// The state is captured before the listener runs, so the move to LOADING is decided by
			// the state at the event. In REFRESHING the listener is still called, but the state
			// stays REFRESHING and the footer stays hidden.
			int state = mRefreshState;
			if (onBottomListener != null) {
				onBottomListener.onBottom();
			}
			if (state == NORMAL) {
				mRefreshState = LOADING;
				footer.setVisibility(View.VISIBLE);
			}
		}
		atBottom = bottom;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every gesture starts as not pulling, so a pull never carries over to the next touch.
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A scroll offset of 0 means sv shows its top; once pulling is true, returning it
			// steals the rest of the gesture from sv and later events go to onTouchEvent.
			if (mRefreshState == NORMAL && sv != null && sv.getScrollY() == 0
					&& ev.getY() - startY > touchSlop) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Half the finger's travel moves the header, so it lags behind the finger.
		int distance = (int) (ev.getY() - startY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down event only arrives here when no child took it; returning true keeps the move
			// and up events coming.
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling) {
				// Math.max keeps the header from rising above its hidden position when the finger
				// moves back up. With a header 80 px tall, a finger travel of 60 px gives distance
				// 30 and margin -50, so 30 px of header show.
				setHeaderTop(Math.max(distance, 0) - headerHeight);
				boolean release = distance >= headerHeight;
				headerArrow.setRotation(release ? 180 : 0);
				headerText.setText(release ? R.string.refresh_release_text : R.string.refresh_down_text);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				// The decision uses the release position: a finger travel of 200 px gives distance
				// 100, which passes a header 80 px tall and starts a refresh.
				if (distance >= headerHeight) {
					if (refreshListener != null) {
						refreshListener.onDownRefresh();
					}
					mRefreshState = REFRESHING;
					// Margin 0 keeps the whole header in view, showing the spinner, until
					// returnInitState hides it.
					setHeaderTop(0);
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerText.setText(R.string.pull_to_refresh_header_refreshing_label);
				} else {
					setHeaderTop(-headerHeight);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderTop(int top) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = top;
		// Setting the params again requests a new layout, which is what moves the header.
		header.setLayoutParams(params);
	}
}
