/*
 * Drives the home grid, the guide tab, the local screen and the settings screen under Robolectric,
 * against a StubServer that is started anew before each test. Every test resets the process
 * through AppStart.freshProcess both before and after it runs, so server state, the client session
 * id and shadows from earlier tests do not carry over. The tab helper builds TabMainActivity and
 * returns the activity hosted in one tab. The follow helper takes the next screen an activity
 * started. The page helper fetches over a URL connection the HTML the StubServer serves, so
 * assertions check both the URL a WebView was handed and what that URL returns.
 */
package org.ixranex.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixranex.tour.activity.AboutActivity;
import org.ixranex.tour.activity.AgreementActivity;
import org.ixranex.tour.activity.BrowserBusinessActivity;
import org.ixranex.tour.activity.FeedbackActivity;
import org.ixranex.tour.activity.HomeActivity;
import org.ixranex.tour.activity.LocalActivity;
import org.ixranex.tour.activity.MoreActivity;
import org.ixranex.tour.activity.TabMainActivity;
import org.ixranex.tour.activity.TouristGuiderActivity;
import org.ixranex.tour.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The fifth and fourth tabs, the local page and the settings, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Started anew in start; tests set its file versions and read back the positions the app
	 * posted under each client id.
	 */
	private StubServer server;
	/**
	 * The id the app sends as clientId, read after the reset so it belongs to the process the test
	 * runs in.
	 */
	private String clientId;

	@After
	public void freshProcess() throws Exception {
		// Resetting after each test as well leaves the next test class a fresh process, even if
		// that class does not reset on its own.
		AppStart.freshProcess();
	}

	@Before
	public void start() throws Exception {
		// Must come before StubServer.start and getClientSessionId, so both the server and the id
		// belong to the new process.
		AppStart.freshProcess();
		server = StubServer.start();
		clientId = MainApplication.getClientSessionId();
	}

	/** The main screen as the splash opens it, showing the tab of the index. */
	private Activity tab(int index) {
		server.setFileVersion(Constants.UPDATE_APP_ID, "1.0"); // no update dialog in the way
		// setup runs create, start and resume, so the tab host and its tabs exist before one is
		// selected.
		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class)).setup().get();
		// Selecting the tab first makes the TabHost create its content, so the hosted activity
		// exists when it is looked up under the id "tab" plus the index.
		main.getTabHost().setCurrentTab(index);
		return main.getLocalActivityManager().getActivity("tab" + index);
	}

	/** The page the stub server gives for a URL, as a WebView would get it. */
	private static String page(String url) throws Exception {
		// A plain connection made outside the app, so the assertion sees what any client loading
		// that URL would get.
		InputStream in = new URL(url).openStream();
		try {
			// Decoded as UTF-8 so the Chinese page titles compare equal to the literals.
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the URL recorded by the WebView's shadow; Robolectric's WebView renders nothing, so
	 * the URL is all there is to check.
	 */
	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.WebView)).getLastLoadedUrl();
	}

	/**
	 * Casting here makes a screen of the wrong type fail the test with a ClassCastException.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		return type.cast(AppStart.follow(from));
	}

	@Test
	public void homeGridOpensTheBusinessPagesTheSettingsAndAsksBeforeExit() throws Exception {
		HomeActivity home = (HomeActivity) tab(4);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		List<String> names = new ArrayList<String>();
		// Each cell is built through the adapter rather than read from laid-out children, so all
		// six labels are read even if the grid was never measured.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.ItemText)).getText().toString());
		}
		assertEquals(Arrays.asList("个人中心", "VIP专区", "度假", "酒店", "设置", "退出"), names);
		// Expected page titles for cells 1 to 3; cell 2 is labelled 度假 but opens a page titled
		// 度假线路, so label and page title are checked separately.
		String[] pages = { "VIP专区", "度假线路", "酒店" };
		for (int i = 1; i <= 3; i++) {
			// The title bar repeats the cell's label from names, while the page fetched from the
			// loaded URL must carry its own title.
			grid.performItemClick(null, i, i);
			BrowserBusinessActivity browser = follow(home, BrowserBusinessActivity.class);
			assertEquals(names.get(i), ((TextView) browser.findViewById(R.id.browser_title_view)).getText().toString());
			assertTrue(page(loaded(browser)).contains("<title>" + pages[i - 1] + "</title>"));
		}
		// Cell 4 opens the settings screen; follow checks only its type.
		grid.performItemClick(null, 4, 4);
		follow(home, MoreActivity.class);
		grid.performItemClick(null, 5, 5);
		// Cell 5 asks before leaving; the positive button both finishes the screen and kills the
		// process, which ShadowProcess records.
		StartTest.press("是否退出", DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing() && ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void guideTabShowsTheGuidePageWithProgressBackOffTheFirstLevelAndRefresh() throws Exception {
		TouristGuiderActivity guide = (TouristGuiderActivity) tab(3);
		// The guide page is loaded with the client's session id appended as clientId.
		String url = Constants.getTouristGuiderUrl() + "&clientId=" + clientId;
		assertEquals(url, loaded(guide));
		assertTrue(page(url).contains("广州·白云山"));
		WebView wv = (WebView) guide.findViewById(R.id.WebView);
		ShadowWebView web = shadowOf(wv);
		View progress = guide.findViewById(R.id.progress_view);
		View back = guide.findViewById(R.id.button_back);
		// The client callbacks are called by hand because Robolectric's WebView loads nothing: a
		// page start shows the progress bar.
		web.getWebViewClient().onPageStarted(wv, url, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		web.getWebChromeClient().onProgressChanged(wv, 50);
		// The bar's width follows progress as a share of the screen width, so at 50 it is
		// widthPixels / 2, for example 240 on a 480-pixel display.
		assertEquals(guide.getResources().getDisplayMetrics().widthPixels / 2, progress.getLayoutParams().width);
		web.getWebViewClient().onPageFinished(wv, url);
		assertEquals(View.GONE, progress.getVisibility());
		// On the first-level page there is nothing to go back to, so the back button stays hidden.
		assertEquals(View.GONE, back.getVisibility());
		// a link off the first level
		web.performSuccessfulPageLoadClientCallbacks();
		// After performSuccessfulPageLoadClientCallbacks, this loadUrl runs the client callbacks,
		// so the screen sees the ticket page start and finish.
		wv.loadUrl(Constants.getTicketUrl());
		// Drains the main looper so the posted callbacks have run before visibility is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, back.getVisibility());
		// The shadow keeps no history, so canGoBack is set by hand; the back button then calls
		// goBack exactly once.
		web.setCanGoBack(true);
		back.performClick();
		assertEquals(1, web.getGoBackInvocations());
		// Refresh reloads the first-level guide URL, not the ticket page shown last.
		guide.findViewById(R.id.button_refresh).performClick();
		assertEquals(url, loaded(guide));
	}

	@Test
	public void localAsksForGpsThenSendsTheFirstPositionAndShowsTheNearestScenes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, LocalActivity.class);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Built and then left before any location arrives: the GPS check toast appears on
		// creation, and leaving removes the update listener.
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class, intent).setup().pause().stop().get();
		assertEquals("GPS模块正常", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty()); // left before a fix, it listens no more

		// With GPS off and the network provider on, a new screen offers to open the location
		// settings, and the positive button starts that settings screen.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		local = Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
		StartTest.press("为了更精确的定位", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(local).getNextStartedActivity().getAction());

		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(23.033); // 佛山祖庙
		location.setLongitude(113.113);
		location.setTime(System.currentTimeMillis());
		// Delivered through the shadow LocationManager to the listener that the second screen
		// registered.
		shadowOf((LocationManager) local.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// The position is posted off the main thread, so the test polls until the server holds it
		// under this client id as latitude,longitude.
		assertTrue(AppStart.waitFor(() -> "23.033,113.113".equals(server.position(clientId))));
		String url = Constants.getLocalUrl() + "&clientId=" + clientId;
		assertEquals(url, loaded(local));
		// The page for this client lists the scene at the posted point first, 0.0 km away.
		assertTrue(page(url).contains("<ul><li>祖庙　0.0 km"));
		// back on the page with no history leaves it
		local.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		local.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(local.isFinishing());
	}

	@Test
	public void settingsRowsOpenTheirScreensTheUpdateCheckTheShareAndBack() throws Exception {
		// Built on its own rather than as a tab, so the intents it starts can be read from its own
		// shadow.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
		more.findViewById(R.id.feedbackContent).performClick();
		follow(more, FeedbackActivity.class);
		more.findViewById(R.id.aboutContent).performClick();
		// The about screen shows the app's version name, V1.0.
		assertEquals("V1.0", ((TextView) follow(more, AboutActivity.class).findViewById(R.id.app_version_tv)).getText().toString());
		more.findViewById(R.id.agreementContent).performClick();
		assertTrue(((TextView) follow(more, AgreementActivity.class).findViewById(R.id.content)).getText().length() > 0);

		// The invite row shows a dialog whose message holds the share text and the client download
		// address.
		more.findViewById(R.id.inviteContent).performClick();
		String share = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(share.contains("特惠游广东") && share.contains(Constants.CLIENT_DOWNLOAD_URL));
		// The invite dialog is kept so that the share row's dialog can be proven to be a new one.
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		more.findViewById(R.id.shareMgrContent).performClick();
		assertNotSame(invite, ShadowAlertDialog.getLatestAlertDialog()); // the share manager opens
		// Dismissed so that no dialog is still showing when the up-to-date case is checked below.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the update rule: the same version is the latest, a newer one is offered (1.10 after 1.9)
		server.setFileVersion(Constants.UPDATE_APP_ID, "1.0");
		more.findViewById(R.id.updateContent).performClick();
		// The checking toast appears at once, while the answer arrives from a background request,
		// hence the wait for the second toast.
		assertEquals("检测更新中...", ShadowToast.getTextOfLatestToast());
		assertTrue(AppStart.waitFor(() -> "您目前版本已经是最新版本，谢谢".equals(ShadowToast.getTextOfLatestToast())));
		// Matching versions bring up no update dialog.
		assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The installed versionName is edited through the package manager shadow, so the app reads
		// 1.9 on its next check.
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = "1.9";
		server.setFileVersion(Constants.UPDATE_APP_ID, "1.10");
		more.findViewById(R.id.updateContent).performClick();
		// Installed before the press, so the download's VIEW intent resolves to a third-party
		// browser.
		StartTest.otherBrowser();
		StartTest.press("检测到更新版本", DialogInterface.BUTTON_POSITIVE);
		// The download address does not follow the version set above; it is the same as the one
		// StartTest expects.
		assertEquals("http://www.tour-updates.example:7893/AppMgr/download/tour-1.2.0.apk", shadowOf(more).getNextStartedActivity().getDataString());

		// A fresh screen with no intent of its own; its back button finishes it.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.button_back).performClick();
		assertTrue(more.isFinishing());
	}
}
