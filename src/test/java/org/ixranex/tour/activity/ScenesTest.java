/*
 * Robolectric tests that drive the scene screens against the in-process StubServer: the label tab,
 * the scene list, scene detail, search, the city picker, prices and the map. Each test starts from
 * AppStart.freshProcess. It may edit the server's seed records before building an activity, then
 * polls with AppStart.waitFor, because loads finish asynchronously, and opens each started screen
 * with AppStart.follow. The private helpers walk view trees. tagged and collect gather the visible
 * views tagged with a model type, row renders one list row through its adapter, and toast waits
 * for a given toast text.
 */
package org.ixranex.tour.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.ixranex.tour.AppStart;
import org.ixranex.tour.Constants;
import org.ixranex.tour.R;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.manager.MyAuthManager;
import org.ixranex.tour.manager.TourSceneInfoManager;
import org.ixranex.tour.model.SceneImage;
import org.ixranex.tour.model.SceneLabel;
import org.ixranex.tour.model.UserInfoSetting;
import org.ixranex.tour.stubserver.StubServer;
import org.ixranex.tour.util.SettingUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The scene screens, each reached through the screens as the app joins them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

	/**
	 * Runs both before and after every test, so each test begins from whatever
	 * AppStart.freshProcess resets and leaves nothing behind for the next one.
	 */
	@Before
	@After
	public void freshProcess() throws Exception {
		AppStart.freshProcess();
	}

	private static SceneLabelActivity labels() throws Exception {
		// The server must be up before setup(), because setup runs onCreate and the label load
		// starts there.
		StubServer.start();
		return Robolectric.buildActivity(SceneLabelActivity.class).setup().get();
	}

	/** The texts of the views under root that carry a tag of the given type, once there are some. */
	private static List<String> tagged(final View root, final Class<?> type) throws Exception {
		final List<String> out = new ArrayList<String>();
		// The list is cleared on every poll so that a retried pass does not keep entries from an
		// earlier partial one. waitFor's result is ignored here, so on a timeout the returned list
		// may be empty and the caller's assertion fails instead.
		AppStart.waitFor(() -> {
			out.clear();
			collect(root, type, out);
			return !out.isEmpty();
		});
		return out;
	}

	private static void collect(View v, Class<?> type, List<String> out) {
		// A visible view whose tag is an instance of type is recorded and not descended into. A
		// TextView gives its text; any other view gives its id as a string, so an image slot
		// yields String.valueOf(R.id.ItemImage1). Invisible or gone views are skipped with their
		// whole subtree, so a set that has been hidden contributes nothing.
		if (v.getVisibility() == View.VISIBLE && type.isInstance(v.getTag())) {
			out.add(v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(v.getId()));
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	private static EditText editIn(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		// Depth-first search where the first EditText found wins. The loop condition also checks
		// for ViewGroup, so a leaf that is not an EditText returns null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editIn(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private static View labelView(Activity a, String name) {
		ArrayList<View> found = new ArrayList<View>();
		// Takes the first view whose text matches name. If the labels are not drawn yet, get(0)
		// throws, so callers first wait with tagged.
		a.findViewById(R.id.contentView).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static void shake(SceneLabelActivity a) {
		// Feeds a synthetic accelerometer reading straight to the activity's listener, bypassing
		// the sensor manager; two axes are well above gravity, so it counts as a shake.
		a.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 30, 20, 9.8f }).build());
	}

	/** The texts of row `row` of a scene list, as its adapter draws it. */
	private static String row(ListView list, int row) {
		// A null convertView makes the adapter inflate a fresh row, so any position can be read,
		// not just the rows on screen.
		View v = list.getAdapter().getView(row, null, list);
		String s = "";
		for (int id : new int[] { R.id.scene_name_view, R.id.market_price_view, R.id.discount_price_view, R.id.vip_price_view,
				R.id.scene_specials_view, R.id.distance_view }) {
			// Every field is followed by "|", so six fields give a string such as
			// "越秀公园|0|无|无|五羊石像|0.0km|" with a trailing separator.
			s += ((TextView) v.findViewById(id)).getText() + "|";
		}
		return s;
	}

	private static ListView listOf(final Activity list) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.list_scenes);
		// Fails the test here if the adapter never gets a row, rather than later on an empty list.
		assertTrue(AppStart.waitFor(() -> lv.getAdapter().getCount() > 0));
		return lv;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast(String text) throws Exception {
		// Returns the latest toast even when the wait timed out, so a failed equality shows the
		// toast that actually appeared.
		AppStart.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		return ShadowToast.getTextOfLatestToast();
	}

	// labels from the app's start, recommended first; a shake brings the two-image set
	@Test
	public void firstTabShowsLabelsRecommendedFirstAndAShakeBringsTheImages() throws Exception {
		TabMainActivity main = AppStart.launch();
		// The first tab's activity is looked up by its tab id in the main activity's
		// LocalActivityManager.
		SceneLabelActivity tab = (SceneLabelActivity) main.getLocalActivityManager().getActivity("tab0");
		List<String> shown = AppStart.sceneLabels(main);
		assertEquals(Arrays.asList("自然风光", "主题乐园", "人文古迹", "城市地标", "亲子游", "岭南文化"), shown.subList(0, 6));

		final View content = tab.findViewById(R.id.contentView);
		shake(tab); // the shown set zooms out at once, the next one comes a second later
		// Runs the tasks posted by the shake so that the hidden state of the shown set is in place
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, content.getVisibility());
		// Shakes again on every poll, because the next set only arrives after a delay and a single
		// early shake may come too soon.
		assertTrue(AppStart.waitFor(() -> {
			shake(tab);
			return content.findViewById(R.id.ItemImage1) != null;
		}));
		assertEquals(Arrays.asList(String.valueOf(R.id.ItemImage1), String.valueOf(R.id.ItemImage2)), tagged(content, SceneImage.class));
		assertEquals(6 + 2, tagged(content, SceneLabel.class).size());
		// The shake vibrates for 300 ms, records that the shake hint is done, and hides that hint.
		assertEquals(300, shadowOf((Vibrator) tab.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(View.GONE, tab.findViewById(R.id.shake_layout).getVisibility());
		assertEquals(1, SettingUtils.getSetting(tab, "_SETTING_SHAKE_DONE", 0));

		// an image opens its scenes, titled with the first
		content.findViewById(R.id.ItemImage1).performClick();
		Activity list = AppStart.follow(tab);
		listOf(list);
		assertEquals("白云山", text(list, R.id.scene_list_title_view));
	}

	// an image that does not come: the images that do keep their own scenes
	@Test
	public void anImageThatDoesNotLoadLeavesTheOthersTheirScenes() throws Exception {
		// Seed records are changed before the activity is built, so its first load already sees
		// them.
		List<Map<String, String>> images = StubServer.start().records("simage");
		images.get(0).put("src", ""); // i1 of 广州, no picture
		images.get(2).put("city", "广州"); // i3, so two pictures still come
		SceneLabelActivity a = Robolectric.buildActivity(SceneLabelActivity.class).setup().get();
		final View content = a.findViewById(R.id.contentView);
		assertTrue(AppStart.waitFor(() -> {
			shake(a);
			return content.findViewById(R.id.ItemImage1) != null;
		}));
		// With i1 having no picture, i2 fills the first image slot.
		assertEquals("i2", ((SceneImage) content.findViewById(R.id.ItemImage1).getTag()).getId());
	}

	// no reply: the reload link and the tip show, and the link loads again
	@Test
	public void withNoReplyTheReloadLinkLoadsTheLabelsAgain() throws Exception {
		// Starting and then stopping the server leaves the app's request with no reply.
		StubServer.start().stop();
		SceneLabelActivity a = Robolectric.buildActivity(SceneLabelActivity.class).setup().get();
		View reload = a.findViewById(R.id.reload_tv);
		assertTrue(AppStart.waitFor(() -> reload.getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, a.findViewById(R.id.net_error_tip).getVisibility());
		// The server is restarted before the click, so the reload succeeds and hides the link
		// again.
		StubServer.start();
		reload.performClick();
		assertTrue(tagged(a.findViewById(R.id.contentView), SceneLabel.class).contains("亲子游"));
		assertEquals(View.GONE, reload.getVisibility());
	}

	// a label's scenes nearest first, and a scene's detail (the 200-character cut, more, unknown id)
	@Test
	public void labelListsItsScenesNearestFirstAndAScenesDetailShowsItsSections() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1390); // at 越秀公园, the seed's second scene of 自然风光
		here.setLongitude(113.2640);
		here.setTime(System.currentTimeMillis());
		// The position is simulated before the activity is built, so the list's distances are
		// measured from it. That gives 0.0km for the first row.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		SceneLabelActivity a = labels();
		tagged(a.findViewById(R.id.contentView), SceneLabel.class);
		labelView(a, "自然风光").performClick();
		Activity list = AppStart.follow(a);
		assertEquals("自然风光", text(list, R.id.scene_list_title_view));
		final ListView lv = listOf(list);
		AppStart.waitFor(() -> row(lv, 0).startsWith("越秀公园"));
		assertEquals(2, TourSceneInfoManager.getInstance().getSceneInfos().size()); // sorting leaves the manager's list whole
		assertEquals("越秀公园|0|无|无|五羊石像|0.0km|", row(lv, 0));
		assertEquals("白云山|5|4|免费|羊城第一秀|6.2km|", row(lv, 1));

		// After sorting, position 1 is 白云山, the farther scene.
		lv.performItemClick(null, 1, 1);
		Activity detail = AppStart.follow(list);
		assertTrue(AppStart.waitFor(() -> "白云山".equals(text(detail, R.id.scene_list_title_view))));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.image_pages);
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.viewGroup);
		assertEquals(2, pager.getAdapter().getCount());
		// Turning to page 1 must move the selected dot to the second indicator and reset the
		// first.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.indicator_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.indicator_default, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals("5|4|免费|06:00-21:00|020-37222222|广州市白云区广园中路801号", text(detail, R.id.market_price_view) + "|"
				+ text(detail, R.id.discount_price_view) + "|" + text(detail, R.id.vip_price_view) + "|" + text(detail, R.id.open_time_view)
				+ "|" + text(detail, R.id.telephone_view) + "|" + text(detail, R.id.address_view));
		ViewGroup sections = (ViewGroup) detail.findViewById(R.id.more_detail_content);
		List<String> titles = new ArrayList<String>();
		View more = null;
		String cut = null;
		// Records every section title and keeps the content of the section whose more link is
		// visible; if several were visible, the last one found would win.
		for (int i = 0; i < sections.getChildCount(); i++) {
			View s = sections.getChildAt(i);
			titles.add(((TextView) s.findViewById(R.id.info_title_view)).getText().toString());
			if (s.findViewById(R.id.more_layout).getVisibility() == View.VISIBLE) {
				more = s.findViewById(R.id.more_layout);
				cut = ((TextView) s.findViewById(R.id.info_content_view)).getText().toString();
			}
		}
		assertEquals(Arrays.asList("景点特色", "景点详情", "游玩攻略", "公交指南", "自驾路线"), titles);
		assertEquals(203, cut.length()); // only the 230-character 游玩攻略 is cut, to 200 and "..."
		assertTrue(cut.endsWith("..."));
		more.performClick();
		Activity whole = AppStart.follow(detail);
		assertEquals("游玩攻略", text(whole, R.id.title_view));
		assertEquals(230, text(whole, R.id.info_content_view).length());
		// The full page starts with the same 200 characters that the cut section showed.
		assertTrue(text(whole, R.id.info_content_view).startsWith(cut.substring(0, 200)));

		// An id the server does not know produces a toast instead of a detail page.
		Intent unknown = new Intent(list, SceneDetailActivity.class).putExtra("id", "s99");
		Robolectric.buildActivity(SceneDetailActivity.class, unknown).setup();
		assertEquals("获取不到数据", toast("获取不到数据"));
	}

	// search
	@Test
	public void searchListsTheMatchesOrToastsWhyNot() throws Exception {
		// The s3 name is given '+' and '&' so that the query must reach the server intact and come
		// back unchanged in the title and in the first row.
		StubServer.start().records("scene").get(2).put("name", "广州塔+珠江夜游&灯光秀"); // s3
		SceneLabelActivity a = Robolectric.buildActivity(SceneLabelActivity.class).setup().get();
		tagged(a.findViewById(R.id.contentView), SceneLabel.class);
		TextView input = (TextView) a.findViewById(R.id.search_input_view);
		View button = a.findViewById(R.id.button_search);
		// The search button stays hidden until the field has text.
		assertEquals(View.GONE, button.getVisibility());
		input.setText("塔+珠江夜游&灯光");
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Activity list = AppStart.follow(a);
		assertEquals("塔+珠江夜游&灯光", text(list, R.id.scene_list_title_view));
		assertTrue(row(listOf(list), 0).startsWith("广州塔+珠江夜游&灯光秀|150|135|无|"));

		input.setText("西樵山"); // a scene of 佛山, not of the current city
		button.performClick();
		assertEquals("搜索不到结果", toast("搜索不到结果"));
		// With the server stopped, the same search gives a failure toast rather than the
		// no-results one.
		StubServer.start().stop();
		button.performClick();
		assertEquals("搜索失败", toast("搜索失败"));
	}

	// voice search
	@Test
	public void theRecognisedTextGoesIntoTheSearchFieldWithoutItsFullStop() throws Exception {
		SceneLabelActivity a = labels();
		a.findViewById(R.id.speak_icon_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The recognised text is typed into the dialog's EditText, found by walking its decor
		// view.
		EditText said = editIn(dialog.getWindow().getDecorView());
		said.setText("白云山。");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper delivers the result; the trailing full stop is dropped and the
		// search button appears.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("白云山", text(a, R.id.search_input_view));
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_search).getVisibility());
	}

	// city
	@Test
	public void aChosenCityShowsAndItsLabelsLoad() throws Exception {
		StubServer.start();
		// The controller is kept so the activity can be paused and resumed around the returned
		// result, as a real return from another screen would do.
		ActivityController<SceneLabelActivity> c = Robolectric.buildActivity(SceneLabelActivity.class).setup();
		SceneLabelActivity a = c.get();
		tagged(a.findViewById(R.id.contentView), SceneLabel.class);
		a.findViewById(R.id.city_layout).performClick();
		// The request is peeked rather than taken, so its intent can be passed back with the
		// result below.
		Intent asked = shadowOf(a).peekNextStartedActivityForResult().intent;
		Activity cities = AppStart.follow(a);
		ListView lv = (ListView) cities.findViewById(R.id.list_citys);
		// Row 1 of the city list is 佛山, and choosing it finishes the picker with a result.
		lv.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		c.pause();
		shadowOf(a).receiveResult(asked, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		c.resume();
		assertEquals("佛山", text(a, R.id.location_city));
		assertEquals(R.drawable.fs_topic_bg, shadowOf(a.findViewById(R.id.contentView_layout).getBackground()).getCreatedFromResId());
		// 佛山 has one image, so the text-only set: ten slots, the one other label repeats
		final List<String> l = new ArrayList<String>();
		// Waits until the Guangzhou-only label 主题乐园 is gone and something is shown, so the check
		// reads the new city's set and not the old one.
		assertTrue(AppStart.waitFor(() -> {
			l.clear();
			collect(a.findViewById(R.id.contentView), SceneLabel.class, l);
			return !l.contains("主题乐园") && !l.isEmpty();
		}));
		assertEquals(Arrays.asList("自然风光", "人文古迹", "岭南文化", "岭南文化", "岭南文化", "岭南文化", "岭南文化", "岭南文化", "岭南文化",
				"岭南文化"), l);
	}

	private static void login(String mobile, String password) {
		// Stores the credentials as the default user setting and turns auto-login on, then
		// requires a background authentication against the stub server to succeed before the test
		// goes on.
		UserInfoSetting s = UserInfoSetting.getDefaultUserInfoSetting();
		s.setUsername(mobile);
		s.setImsPassword(password);
		UserInfoSettingDao.getInstance().saveUserInfoSetting(s);
		SettingUtils.setSetting(RuntimeEnvironment.getApplication(), "_AUTO_LOGIN", true);
		assertTrue(MyAuthManager.getInstance().backgroundAuth());
	}

	// prices, booking and the free ticket (code 3 versus another code)
	@Test
	public void priceDetailShowsDeclarationsDialsAndDownloadsTheFreeTicket() throws Exception {
		StubServer server = StubServer.start();
		Activity detail = Robolectric.buildActivity(SceneDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SceneDetailActivity.class).putExtra("id", "s1")).setup().get();
		// The detail page's content becomes visible only after its data has loaded; the price link
		// is clicked after that.
		AppStart.waitFor(() -> detail.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.price_more_layout).performClick();
		Activity price = AppStart.follow(detail);
		assertEquals("5成人票4网上预订价免费会员凭短信入园", text(price, R.id.market_price_view) + text(price, R.id.market_price_declare_view)
				+ text(price, R.id.discount_price_view) + text(price, R.id.discount_price_declare_view) + text(price, R.id.vip_price_view)
				+ text(price, R.id.vip_price_declare_view));
		price.findViewById(R.id.book_btn_view).performClick();
		Intent call = shadowOf(price).getNextStartedActivity();
		// Booking dials the fixed booking number directly with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL + " tel:" + Constants.SCENE_BOOK_TEL, call.getAction() + " " + call.getData());

		View download = price.findViewById(R.id.download_btn_view);
		download.performClick();
		// With no login, download only toasts and opens LoginActivity.
		assertEquals("请先登录...", toast("请先登录..."));
		assertEquals(LoginActivity.class.getName(), shadowOf(price).getNextStartedActivity().getComponent().getClassName());

		login("13800000001", "123456"); // no seeded account is a member: code 3
		download.performClick();
		assertTrue(AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog member = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("成为会员即可免费下载白云山门票", shadowOf(member).getMessage().toString());
		// The positive button of the member dialog sends an SMS to the member order number with
		// the text "1".
		member.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.telephony.SmsManager sms = android.telephony.SmsManager.getDefault();
		assertEquals(Constants.MEMBER_ORDER_TEL + ":1", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress() + ":"
				+ shadowOf(sms).getLastSentTextMessageParams().getText());

		server.setMember("13800000001"); // bought by the SMS, which reaches no server here: now the server's message
		download.performClick();
		assertEquals("白云山电子门票已发送到13800000001", toast("白云山电子门票已发送到13800000001"));

		// a priced VIP ticket: 我要订 dials too
		Intent s2 = new Intent(detail, PriceDetailActivity.class).putExtra("vipPrice", "200");
		Activity priced = Robolectric.buildActivity(PriceDetailActivity.class, s2).setup().get();
		assertEquals("我要订", text(priced, R.id.download_btn_view));
		priced.findViewById(R.id.download_btn_view).performClick();
		assertEquals("tel:" + Constants.SCENE_BOOK_TEL, shadowOf(priced).getNextStartedActivity().getData().toString());
	}

	// map and routes
	@Test
	public void theMapSearchesARouteFromTheDevicePositionAndShowsItsSteps() throws Exception {
		StubServer.start();
		Activity detail = Robolectric.buildActivity(SceneDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SceneDetailActivity.class).putExtra("id", "s3")).setup().get();
		AppStart.waitFor(() -> detail.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.map_button).performClick();
		Activity map = AppStart.follow(detail);
		View info = map.findViewById(R.id.scene_info_btn);
		// The route button stays hidden until a device position is known.
		assertEquals(View.GONE, info.getVisibility());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.1066);
		here.setLongitude(113.3345); // about 1 km east of 广州塔
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		assertTrue(AppStart.waitFor(() -> info.getVisibility() == View.VISIBLE));
		info.performClick();
		Activity route = AppStart.follow(map);
		assertEquals("查看驾车路线", text(route, R.id.scene_list_title_view));
		String plan = text(route, R.id.scene_route_plan_info);
		// The plan is passed as the assertion message, so a failure shows the whole route text;
		// both endpoints share the latitude and differ by 0.01 in longitude.
		assertTrue(plan, plan.startsWith("距离:1.0") && plan.contains("1: 起点 23.106600,113.334500") && plan.contains("2: 终点 23.106600,113.324500"));

		// Each mode button switches the title and the highlighted icon; the route screen opened
		// afterwards follows the mode chosen last.
		map.findViewById(R.id.map_button_people).performClick();
		assertTrue(AppStart.waitFor(() -> "步行".equals(text(map, R.id.scene_list_title_view))));
		assertEquals(R.drawable.walk, shadowOf(map.findViewById(R.id.map_pic_people).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.drive_nor, shadowOf(map.findViewById(R.id.map_pic_taxi).getBackground()).getCreatedFromResId());
		map.findViewById(R.id.map_button_bus).performClick();
		assertTrue(AppStart.waitFor(() -> "公交".equals(text(map, R.id.scene_list_title_view))));
		assertEquals(R.drawable.bus, shadowOf(map.findViewById(R.id.map_pic_bus).getBackground()).getCreatedFromResId());
		info.performClick();
		assertEquals("查看公交路线", text(AppStart.follow(map), R.id.scene_list_title_view));
	}
}
