/*
 * Runs the app under Robolectric against a stub server. launch starts the server, builds the
 * launcher activity and uses follow to build the activity it starts next. tabNames and sceneLabels
 * read what the main screen shows. waitFor drives the main looper while polling a condition, quiet
 * waits for HTTP calls to end, and freshProcess resets the screens and static state so a following
 * run starts as a new process would.
 */
package org.ixranex.tour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.ixranex.tour.activity.SceneLabelActivity;
import org.ixranex.tour.activity.TabMainActivity;
import org.ixranex.tour.activity.TourInviteActivity;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.manager.TourInviteManager;
import org.ixranex.tour.manager.TourServiceCallbackManager;
import org.ixranex.tour.manager.UserPhotoManager;
import org.ixranex.tour.model.SceneLabel;
import org.ixranex.tour.stubserver.StubServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the stub server, launches the app from its launcher
 * activity under Robolectric, follows the splash into the main screen as Android would and
 * prints what the screen shows. Not part of the normal test run (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** Runs the main looper until check holds or 20 s pass; returns whether it held. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
		// The deadline is checked after the condition, so the condition is always tried at least
		// once even with nothing left to wait for.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling runs the tasks queued on the main thread, such as results that background
			// threads have posted back.
			shadowOf(Looper.getMainLooper()).idle();
			if (check.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The pause lets worker threads make progress between two idles.
			Thread.sleep(50);
		}
	}

	/** Waits (20 s at most) until no thread of the app is in an HTTP call, so none outlives a test. */
	public static void quiet() throws Exception {
		waitFor(() -> {
			// A thread counts as busy while any frame of its stack is in HttpClientManager; the
			// wait ends when no thread has such a frame.
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement frame : stack) {
					if (frame.getClassName().equals("org.ixranex.tour.manager.HttpClientManager")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/** The screens started since the last freshProcess. */
	private static final List<Activity> screens = new ArrayList<Activity>();

	/**
	 * Puts the app back as a new process has it: its screens finished and off the window manager (so
	 * no thread of theirs draws into the next test), no HTTP call under way, no login, first tab, no
	 * invites, photos or listeners held.
	 */
	public static void freshProcess() throws Exception {
		for (Activity activity : screens) {
			activity.finish();
			View decor = activity.getWindow().peekDecorView();
			// Only a decor view that is still attached and is the root of its own window is
			// removed; removeViewImmediate detaches it before returning.
			if (decor != null && decor.isAttachedToWindow() && decor.getRootView() == decor) {
				activity.getWindowManager().removeViewImmediate(decor);
			}
		}
		screens.clear();
		// Records every activity created from now on, so the next freshProcess can finish it.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				screens.add(activity);
			}
			public void onActivityStarted(Activity activity) {
			}
			public void onActivityResumed(Activity activity) {
			}
			public void onActivityPaused(Activity activity) {
			}
			public void onActivityStopped(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}
			public void onActivityDestroyed(Activity activity) {
			}
		});
		// Waiting first keeps an HTTP call still under way from writing into the static state
		// reset below.
		quiet();
		ServiceManager.stop();
		ServiceManager.setLogined(false);
		HttpClientManager.setAuthListener(null);
		TourInviteActivity.shouldUpdate = false;
		// LAST_INDEX is private and static, so it is set through reflection with a null target.
		Field tab = TabMainActivity.class.getDeclaredField("LAST_INDEX");
		tab.setAccessible(true);
		tab.set(null, 0);
		for (Class<?> type : new Class<?>[] { TourInviteManager.class, UserPhotoManager.class, TourServiceCallbackManager.class }) {
			// Nulling each static instance field makes the next getInstance build a new object.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** Starts the activity an activity asked for, as Android would, once it has asked. */
	public static Activity follow(final Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Unlike the peek above, this call takes the intent off the shadow's queue. If nothing was
		// started within 20 s it returns null and the line below throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		// setup drives the new activity through create, start, post-create, resume and becoming
		// visible.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Starts the stub server and the app from its launcher, and returns the main screen. */
	public static TabMainActivity launch() throws Exception {
		StubServer.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is read from the package's launch intent, so the entry screen is
		// whatever the manifest names.
		Activity splash = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		return (TabMainActivity) follow(splash);
	}

	/** The texts of the five tabs. */
	public static List<String> tabNames(TabMainActivity main) {
		List<String> names = new ArrayList<String>();
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			names.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tabItemText)).getText().toString());
		}
		return names;
	}

	/** The scene labels the first tab shows, once they are there. */
	public static List<String> sceneLabels(TabMainActivity main) throws Exception {
		// "tab0" is the id under which the first tab's embedded activity is kept in the
		// LocalActivityManager.
		final SceneLabelActivity first = (SceneLabelActivity) main.getLocalActivityManager().getActivity("tab0");
		final List<String> labels = new ArrayList<String>();
		waitFor(() -> {
			labels.clear();
			collect(first.findViewById(R.id.contentView), labels);
			return !labels.isEmpty();
		});
		return labels;
	}

	private static void collect(View view, List<String> labels) {
		// Views that are not visible are skipped together with everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only TextViews tagged with a SceneLabel count, and the search does not go below a
		// matching view.
		if (view instanceof TextView && view.getTag() instanceof SceneLabel) {
			labels.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), labels);
			}
		}
	}

	@Test
	public void start() throws Exception {
		// Launches the app and prints the tab texts and the first tab's scene labels.
		TabMainActivity main = launch();
		System.out.println("Tabs: " + tabNames(main));
		System.out.println("Scene labels of the first tab: " + sceneLabels(main));
	}
}
