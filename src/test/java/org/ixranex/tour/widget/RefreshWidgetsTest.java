package org.ixranex.tour.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.ixranex.tour.widget.pulltorefresh.PullToRefreshBase;
import org.ixranex.tour.widget.pulltorefresh.PullToRefreshListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshWidgetsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();

	/** Twice, as a refresh view that shows or hides its footer while laid out asks for another pass. */
	private static void layout(View view) {
		for (int i = 0; i < 2; i++) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 800);
		}
	}

	private static void scroll(PullToRefreshListView view, int dy) {
		for (int i = 0; i < 10; i++) {
			view.getRefreshableView().scrollListBy(dy);
		}
		layout(view);
	}

	private static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void waterfallAsksOncePerBottomAndRefreshesOnPullDown() {
		final TryRefreshableView rv = new TryRefreshableView(context, null);
		TryPullToRefreshScrollView sv = new TryPullToRefreshScrollView(context, null);
		View content = new View(context);
		content.setMinimumHeight(3000);
		sv.addView(content);
		rv.addView(sv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rv.onFinishInflate();
		rv.sv = sv;
		rv.setOnBottomListener(() -> calls.add("bottom " + rv.mRefreshState));
		rv.setRefreshListener(() -> calls.add("down " + rv.mRefreshState));
		layout(rv);

		sv.scrollTo(0, 5000);
		sv.scrollTo(0, 100);
		sv.scrollTo(0, 5000);
		assertEquals("[bottom 0]", calls.toString());
		rv.returnInitState();
		sv.scrollTo(0, 100);
		sv.scrollTo(0, 5000);
		assertEquals("[bottom 0, bottom 0]", calls.toString());

		rv.returnInitState();
		sv.scrollTo(0, 0);
		touch(rv, MotionEvent.ACTION_DOWN, 100);
		touch(rv, MotionEvent.ACTION_MOVE, 150);
		touch(rv, MotionEvent.ACTION_MOVE, 700);
		touch(rv, MotionEvent.ACTION_UP, 700);
		assertEquals("[bottom 0, bottom 0, down 0]", calls.toString());
		// While the pull-down refresh runs, a bottom reaches ImageFlowActivity in state 4, which it ignores.
		sv.scrollTo(0, 5000);
		assertEquals("[bottom 0, bottom 0, down 0, bottom 4]", calls.toString());
	}

	@Test
	public void listAsksFooterOncePerRefreshDespiteOwnScrollListener() {
		PullToRefreshListView view = new PullToRefreshListView(context, null);
		// A ListView takes touches only while attached to a window.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onHeaderRefresh() {
				calls.add("header");
			}

			public void onFooterRefresh() {
				calls.add("footer");
			}
		});
		ListView list = view.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 50; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView v, int state) {
			}

			public void onScroll(AbsListView v, int first, int visible, int total) {
				calls.add("own");
			}
		});
		layout(view);
		for (int round = 0; round < 2; round++) {
			scroll(view, 700);
			scroll(view, -700);
		}
		assertTrue(calls.remove("own"));
		calls.removeAll(List.of("own"));
		assertEquals("[footer]", calls.toString());
		view.onRefreshComplete();
		scroll(view, 700);
		scroll(view, -700);
		view.onRefreshComplete();
		touch(view, MotionEvent.ACTION_DOWN, 100);
		touch(view, MotionEvent.ACTION_MOVE, 150);
		touch(view, MotionEvent.ACTION_MOVE, 700);
		touch(view, MotionEvent.ACTION_UP, 700);
		calls.removeAll(List.of("own"));
		assertEquals("[footer, footer, header]", calls.toString());
	}
}
