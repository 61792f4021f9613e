/*
 * Builds its three children in the constructor and keeps a two-value state in which REFRESHING
 * covers both the header and the footer refresh. Subclasses supply the view and say when it is at
 * its top, and they call onReachedBottom. Unlike TryRefreshableView, the state changes before the
 * listener is called, so a listener that calls onRefreshComplete at once leaves the view reset.
 */
package org.ixranex.tour.widget.pulltorefresh;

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
 * A vertical LinearLayout holding a hidden header, the refreshable view T and a hidden footer.
 * Pulling down while T is at its top and releasing past the header's height calls
 * onHeaderRefresh(); a subclass calls onReachedBottom() when T is scrolled to its bottom, which
 * shows the footer and calls onFooterRefresh(). Either refresh lasts until onRefreshComplete(),
 * and no other starts meanwhile.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onHeaderRefresh();

		void onFooterRefresh();
	}

	private static final int RESET = 0;
	private static final int REFRESHING = 1;

	/**
	 * One REFRESHING value for both kinds of refresh is what blocks a pull during a footer load
	 * and a footer load during a pull.
	 */
	private int state = RESET;
	private T refreshableView;
	private OnRefreshListener onRefreshListener;

	private View header;
	private ImageView headerArrow;
	private View headerProgress;
	private TextView headerText;
	private int headerHeight;
	private View footer;

	private int touchSlop;
	private float startY;
	private boolean pulling = false;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerArrow = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		addView(header);

		refreshableView = createRefreshableView(context);
		// Height 0 with weight 1 gives the refreshable view all the room between the header and
		// the footer.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		footer = inflater.inflate(R.layout.my_pull_to_refresh_footer, this, false);
		addView(footer);
		// Runs last, once the header and footer exist, so the view starts with both hidden.
		onRefreshComplete();
	}

	/**
	 * Called from this class's constructor, before a subclass's own field initializers have run,
	 * so an implementation cannot rely on its instance fields.
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * Whether T shows its very top, so that a pull down moves the header.
	 */
	protected abstract boolean isReadyForPullDown();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Hides the header and the footer; the next pull or bottom may start a refresh again.
	 */
	public void onRefreshComplete() {
		state = RESET;
		setHeaderTop(-headerHeight);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setRotation(0);
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_header_pull_label);
		footer.setVisibility(View.GONE);
	}

	protected void onReachedBottom() {
		// Only a bottom in RESET starts a footer refresh; a second bottom during any refresh does
		// nothing.
		if (state == RESET) {
			state = REFRESHING;
			footer.setVisibility(View.VISIBLE);
			if (onRefreshListener != null) {
				onRefreshListener.onFooterRefresh();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// isReadyForPullDown is checked last, so the subclass is only asked once the state and
			// the drag distance already qualify.
			if (state == RESET && ev.getY() - startY > touchSlop && isReadyForPullDown()) {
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
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling) {
				setHeaderTop(Math.max(distance, 0) - headerHeight);
				boolean release = distance >= headerHeight;
				headerArrow.setRotation(release ? 180 : 0);
				headerText.setText(release ? R.string.pull_to_refresh_header_release_label
						: R.string.pull_to_refresh_header_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (distance >= headerHeight) {
					// The state is set before the listener runs, so a listener that calls
					// onRefreshComplete right away ends in RESET.
					state = REFRESHING;
					setHeaderTop(0);
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerText.setText(R.string.pull_to_refresh_header_refreshing_label);
					if (onRefreshListener != null) {
						onRefreshListener.onHeaderRefresh();
					}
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
		// Setting the params again requests a new layout, which is what moves the header.
		params.topMargin = top;
		header.setLayoutParams(params);
	}
}
