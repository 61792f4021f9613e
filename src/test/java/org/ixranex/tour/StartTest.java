/*
 * Runs the cold start from end to end: the splash animates its dots and posts the device position,
 * then hands over to the tab screen. The tab screen lists scene labels, swaps tab icons on
 * selection, offers a newer version and asks before exit. Other test classes call three helpers
 * from here. background reads which drawable resource a view's background came from, press waits
 * for a dialog by its message and answers it, and otherBrowser installs a third-party browser and
 * turns on activity checking. The process is reset after each test, and this test also resets
 * before it starts.
 */
package org.ixranex.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabWidget;

import java.util.Arrays;
import java.util.List;

import org.ixranex.tour.activity.SplashActivity;
import org.ixranex.tour.activity.TabMainActivity;
import org.ixranex.tour.stubserver.StubServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The resource a view's background was made from. */
	static int background(android.view.View v) {
		// Robolectric records the resource id a drawable was inflated from, so tests compare it
		// with R.drawable ids to tell pressed icons from plain ones.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Waits for the shown dialog whose message contains the text and presses its button (or fails). */
	static void press(final String text, int button) throws Exception {
		// Polls because dialogs may be shown later from posted work. Matching the message picks
		// the right dialog when several have been shown, and the text doubles as the failure
		// message.
		assertTrue(text, AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Drains the main looper so the click's handler has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the device one without the stock browser: another one opens web links, and starting a missing screen fails. */
	static void otherBrowser() throws Exception {
		// A browser component registered only in the package manager shadow, not an installed app.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		// Matches VIEW intents for http links with the default category, which implicit
		// startActivity calls carry, so download links resolve to this browser.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
		// With checking on, starting an activity that no registered component resolves throws, so
		// a screen the device lacks fails the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	@After
	public void freshProcess() throws Exception {
		AppStart.freshProcess();
	}

	@Test
	public void splashSendsThePositionAndLeadsToTheTabsWhichOfferTheUpdateAndAskBeforeExit() throws Exception {
		AppStart.freshProcess(); // whatever tests ran before
		final StubServer server = StubServer.start();
		// Read after the reset so the id is the one the new process sends.
		final String clientId = MainApplication.getClientSessionId();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Built from the launcher intent, as a tap on the app icon would start it.
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// the dots run
		assertTrue(AppStart.waitFor(() -> background(splash.findViewById(R.id.ImageView03)) == R.drawable.welcome_pressed_dot));
		// the device position goes to the server
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// The coordinates reach the server as given; the wait below compares them joined as
		// 23.125,113.25.
		location.setLatitude(23.125);
		location.setLongitude(113.25);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// The position is posted off the main thread, hence the polling.
		assertTrue(AppStart.waitFor(() -> "23.125,113.25".equals(server.position(clientId))));

		// The screen the splash started, here the tab host.
		TabMainActivity main = (TabMainActivity) AppStart.follow(splash);
		assertEquals(Arrays.asList("首页", "途景", "约伴", "导游", "出游"), AppStart.tabNames(main));
		// Only the order of the first three labels is fixed; the rest are checked as a set.
		List<String> labels = AppStart.sceneLabels(main);
		// the seed's labels of 广州: recommended ones first
		assertEquals(Arrays.asList("自然风光", "主题乐园", "人文古迹"), labels.subList(0, 3));
		assertTrue(labels.containsAll(Arrays.asList("城市地标", "亲子游", "岭南文化")));
		// the icons follow the chosen tab
		TabWidget tabs = main.getTabHost().getTabWidget();
		// Clicking tab 3 gives it the pressed icon and puts tab 0 back to its plain one; clicking
		// tab 0 swaps them again.
		tabs.getChildAt(3).performClick();
		assertEquals(R.drawable.icon_tourist_guider_pressed, background(tabs.getChildAt(3).findViewById(R.id.tabItemImage)));
		assertEquals(R.drawable.icon_home, background(tabs.getChildAt(0).findViewById(R.id.tabItemImage)));
		tabs.getChildAt(0).performClick();
		assertEquals(R.drawable.icon_home_pressed, background(tabs.getChildAt(0).findViewById(R.id.tabItemImage)));

		// the seed's 1.2.0 is newer than the app's 1.0: the dialog offers its download, in whatever browser there is
		otherBrowser();
		// The update dialog from startup is still waiting, and pressing its positive button starts
		// a VIEW intent for the download link.
		press("检测到更新版本", DialogInterface.BUTTON_POSITIVE);
		// Cast to Activity so shadowOf returns the activity shadow that records started intents.
		assertEquals("http://www.tour-updates.example:7893/AppMgr/download/tour-1.2.0.apk", shadowOf((android.app.Activity) main).getNextStartedActivity().getDataString());

		// Back on the tab screen asks before leaving; confirming finishes it and kills the
		// process.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press("是否退出", DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
