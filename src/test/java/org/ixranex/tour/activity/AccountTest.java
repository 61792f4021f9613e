/*
 * Exercises the account flows across screens: login with its lockout, registration, password
 * reset, auto-login, the personal centre with its photo tab, and the profile editor. start brings
 * up a StubServer, logs the app out and installs a ProxySelector that records every URI the app's
 * connections ask for. It also marks whether each request was made on the main thread. Tests use
 * this record to check that passwords stay out of URLs and that the start does not wait for the
 * login on the main thread. Helpers fill in fields, click and wait for the toast that follows, and
 * hand a finished screen's result to the screen that opened it. Robolectric does not deliver
 * activity results by itself. After each test the saved ProxySelector is put back and the process
 * reset.
 */
package org.ixranex.tour.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixranex.tour.AppStart;
import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.MyUserInfoManager;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.stubserver.StubServer;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.widget.MyScrollView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Login, registration, password reset and the personal centre, through the screens as the app
 * joins them, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private StubServer server;
	/**
	 * The default selector found at start; every call is passed on to it, and it is restored after
	 * the test.
	 */
	private ProxySelector proxies;
	/** The URLs the app asked for, each marked when it was asked on the main thread. */
	private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void start() throws Exception {
		server = StubServer.start();
		// Every test begins logged out, whatever the previous one left.
		ServiceManager.setLogined(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's SD card
		proxies = ProxySelector.getDefault();
		// Java's URL connections consult the default ProxySelector before connecting, so this sees
		// every request the app makes through them.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri + (Looper.getMainLooper().isCurrentThread() ? " on the main thread" : ""));
				// Defers to the saved selector so connections go out exactly as before.
				return proxies.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
	}

	@After
	public void freshProcess() throws Exception {
		// Restored before the reset, so later tests get the default selector back.
		ProxySelector.setDefault(proxies);
		AppStart.freshProcess();
	}

	/** The URLs asked for that hold the path. */
	private List<String> asked(String path) {
		List<String> urls = new ArrayList<String>();
		// Copied to an array first: the list is synchronized, but iterating it directly is not,
		// and app threads may still be adding to it.
		for (String url : asked.toArray(new String[0])) {
			if (url.contains(path)) {
				urls.add(url);
			}
		}
		return urls;
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come as key, value pairs, so open(X, "type", "myPersonalInfo") puts one extra;
		// the count must be even.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and returns the toast that follows. */
	private static String click(Activity a, int id) throws Exception {
		// The count is taken before the click so a toast already shown is not taken for the
		// answer; the wait covers toasts posted from request threads.
		final int shown = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		assertTrue(AppStart.waitFor(() -> ShadowToast.shownToastCount() > shown));
		return ShadowToast.getTextOfLatestToast();
	}

	private static String login(Activity login, String mobile, String password) throws Exception {
		type(login, R.id.usernameInput, mobile);
		type(login, R.id.passwordInput, password);
		return click(login, R.id.button_login);
	}

	/** Hands the result the finished screen set to the screen that started it. */
	private static void back(final Activity from, Activity to) throws Exception {
		assertTrue(AppStart.waitFor(() -> from.isFinishing())); // screens set their result on their own threads
		// The finished screen's own intent tells the opener which request this answers; the result
		// code and intent go to the opener's onActivityResult.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void loginKeepsWhatIsTickedAndLocksOutAfterFiveFailuresWithinThreeMinutes() throws Exception {
		ActivityController<LoginActivity> screen = open(LoginActivity.class);
		LoginActivity login = screen.get();
		// Empty fields are refused before any request is made.
		assertEquals("手机号码或密码不能为空", click(login, R.id.button_login));
		synchronized (server) { // the server answers nothing meanwhile
			type(login, R.id.usernameInput, "13800000001");
			type(login, R.id.passwordInput, "x");
			login.findViewById(R.id.button_login).performClick();
			// Idling runs what the click posted, so the one progress child is in place while the
			// server's answer is held back.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ((ViewGroup) login.findViewById(R.id.progress_layout)).getChildCount());
		}
		// The first failure leaves 4 chances; five failures in all lock the user out.
		assertTrue(AppStart.waitFor(() -> "手机号码或密码错误,还有4次登录机会".equals(ShadowToast.getTextOfLatestToast())));
		// Failures 2 to 4 count down through 3, 2 and 1; the fifth returns the lockout message
		// instead.
		for (int left = 3; left > 0; left--) {
			assertEquals("手机号码或密码错误,还有" + left + "次登录机会", login(login, "13800000001", "x"));
		}
		assertEquals("非法登陆超过5次，3分钟后再重试", login(login, "13800000001", "x"));
		// kept across the screen's restart: the right password is not even sent
		screen.pause().stop().destroy();
		login = open(LoginActivity.class).get();
		assertEquals("非法登陆超过5次，3分钟后再重试", login(login, "13800000001", "123456"));
		// three minutes on
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
		// Moving lasterrortime back by 3 * 60 * 1000 = 180000 ms makes the lockout look expired
		// without waiting.
		prefs.edit().putLong("lasterrortime", prefs.getLong("lasterrortime", 0) - 3 * 60 * 1000).commit();
		login = open(LoginActivity.class).get();
		((CheckBox) login.findViewById(R.id.remember_login_check)).setChecked(true);
		// With remember ticked, the next screen opens with the box ticked and the number filled
		// in.
		assertEquals("登录成功", login(login, "13800000001", "123456"));
		final LoginActivity done = login;
		assertTrue(AppStart.waitFor(() -> done.isFinishing())); // the result is set on the login thread, after the toast is posted
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The stored login is read back from UserInfoSettingDao: the number as the username and
		// the password through getImsPassword.
		assertEquals("13800000001", UserInfoSettingDao.getInstance().getUserInfoSettings().getUsername());
		assertEquals("123456", UserInfoSettingDao.getInstance().getUserInfoSettings().getImsPassword());
		login = open(LoginActivity.class).get();
		assertTrue(((CheckBox) login.findViewById(R.id.remember_login_check)).isChecked());
		assertEquals("13800000001", ((TextView) login.findViewById(R.id.usernameInput)).getText().toString());
	}

	@Test
	public void failuresFurtherApartThanThreeMinutesStartTheCountAgain() throws Exception {
		ActivityController<LoginActivity> screen = open(LoginActivity.class);
		// Three failures, leaving 4, 3 and then 2 chances.
		for (int left = 4; left > 1; left--) {
			assertEquals("手机号码或密码错误,还有" + left + "次登录机会", login(screen.get(), "13800000001", "x"));
		}
		screen.pause().stop().destroy();
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen.get());
		// With the last failure pushed 180000 ms into the past, the next failure restarts the
		// count at 4 instead of going on to 1.
		prefs.edit().putLong("lasterrortime", prefs.getLong("lasterrortime", 0) - 3 * 60 * 1000).commit();
		assertEquals("手机号码或密码错误,还有4次登录机会", login(open(LoginActivity.class).get(), "13800000001", "x"));
	}

	@Test
	public void aSignatureWithASemicolonAndAnAmpersandIsSavedWholeAndTheUserStillLogsIn() throws Exception {
		assertEquals("登录成功", login(open(LoginActivity.class).get(), "13800000003", "654321"));
		PersonalInfoEditActivity edit = open(PersonalInfoEditActivity.class).get();
		// The signature mixes & and ;, and it must come back unchanged both from the in-memory
		// user and after a fresh login.
		type(edit, R.id.signature_edit_view, "早茶&夜宵;看海");
		assertEquals("保存成功", click(edit, R.id.button_save));
		assertEquals("早茶&夜宵;看海", MyUserInfoManager.getInstance().get().getSignature());
		// Dropping the local login makes the second login go through the server again.
		ServiceManager.setLogined(false);
		assertEquals("登录成功", login(open(LoginActivity.class).get(), "13800000003", "654321"));
		assertEquals("早茶&夜宵;看海", text(open(PersonalInfoEditActivity.class).get(), R.id.signature_edit_view));
		assertEquals("1", MyUserInfoManager.getInstance().get().getTag()); // the head photo's version
	}

	@Test
	public void registrationChecksInOrderThenLogsInAndOpensTheEditorForTheNewUser() throws Exception {
		// Opening one's own centre while logged out leads to login first.
		PersonalCenterActivity centre = open(PersonalCenterActivity.class, "type", "myPersonalInfo").get();
		LoginActivity login = (LoginActivity) AppStart.follow(centre);
		login.findViewById(R.id.button_register).performClick();
		RegisterActivity reg = (RegisterActivity) AppStart.follow(login);
		final Button check = (Button) reg.findViewById(R.id.button_vertify);
		type(reg, R.id.usernameInput, "13800000001");
		// Typing alone triggers the availability check; for a taken number the check button reads
		// 号码已存在.
		assertTrue(AppStart.waitFor(() -> "号码已存在".equals(check.getText().toString())));
		type(reg, R.id.usernameInput, "1391234567");
		// Ten digits fail the number format check.
		assertEquals("请输入正确的手机号码", click(reg, R.id.button_register));
		type(reg, R.id.usernameInput, "13912345678");
		assertTrue(AppStart.waitFor(() -> "号码可以使用".equals(check.getText().toString())));
		// The remaining checks fail one at a time in this order: nickname, a password of at least
		// 6 characters (abc12 has 5), the matching confirmation, then the check code.
		assertEquals("昵称不能为空", click(reg, R.id.button_register));
		type(reg, R.id.displayNameInput, "新人");
		type(reg, R.id.passwordInput, "abc12");
		assertEquals("密码不能为空且不能少于6位", click(reg, R.id.button_register));
		type(reg, R.id.passwordInput, "yue&hai+2025");
		assertEquals("确认密码与密码不一致", click(reg, R.id.button_register));
		type(reg, R.id.passwordInputConfirm, "yue&hai+2025");
		assertEquals("验证码不能为空", click(reg, R.id.button_register));
		final Button getCode = (Button) reg.findViewById(R.id.button_get_check_code);
		getCode.performClick();
		assertTrue(AppStart.waitFor(() -> "请求成功".equals(ShadowToast.getTextOfLatestToast())));
		// After a successful request the code button counts down from 60 and is disabled; 59 is
		// accepted in case a tick has already passed.
		assertTrue(getCode.getText().toString().matches("60|59") && !getCode.isEnabled());
		// The code the StubServer issued for this number.
		type(reg, R.id.checkCodeInput, server.checkCode("13912345678"));
		assertEquals("注册成功，正在登录", click(reg, R.id.button_register));
		assertTrue(AppStart.waitFor(() -> reg.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Handing RESULT_OK back to login makes it log in, and that success finishes login too.
		back(reg, login);
		assertTrue(AppStart.waitFor(() -> login.isFinishing()));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Login's result reaches the centre, which then opens the editor for the new user with the
		// chosen nickname.
		back(login, centre);
		PersonalInfoEditActivity edit = (PersonalInfoEditActivity) AppStart.follow(centre);
		assertEquals("新人", ((TextView) edit.findViewById(R.id.display_name_edit_view)).getText().toString());
	}

	@Test
	public void aPasswordResetFromTheLoginScreenThenLogsInWithTheNewPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class).get();
		login.findViewById(R.id.button_forget_password).performClick();
		RegisterActivity reset = (RegisterActivity) AppStart.follow(login);
		// Forget password reuses RegisterActivity under the title 重置密码.
		assertEquals("重置密码", ((TextView) reset.findViewById(R.id.register_title_view)).getText().toString());
		type(reset, R.id.usernameInput, "13800000003");
		reset.findViewById(R.id.button_get_check_code).performClick();
		assertTrue(AppStart.waitFor(() -> "请求成功".equals(ShadowToast.getTextOfLatestToast())));
		type(reset, R.id.passwordInput, "newpw1");
		type(reset, R.id.passwordInputConfirm, "newpw1");
		type(reset, R.id.checkCodeInput, server.checkCode("13800000003"));
		assertEquals("重置密码成功，正在登录", click(reset, R.id.button_register));
		back(reset, login);
		assertTrue(AppStart.waitFor(() -> login.isFinishing()));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// the passwords travel in the bodies, not in the URLs that logs keep
		assertEquals(Arrays.asList(Constants.getPasswordResetUrl()), asked("forgetPasswordMobile.do"));
		assertEquals(Arrays.asList(Constants.getLoginUrl()), asked("loginMobile.do"));
	}

	@Test
	public void withAutoLoginTickedTheNextStartLogsInByItself() throws Exception {
		LoginActivity login = open(LoginActivity.class).get();
		((CheckBox) login.findViewById(R.id.auto_login_check)).setChecked(true);
		// Auto-login ticked, so the login is stored for the next start.
		assertEquals("登录成功", login(login, "13800000002", "123456"));
		// the next start: a new process and a server that holds no session
		ServiceManager.setLogined(false);
		// Clearing the logged-in flag and the stored server user id makes the next launch behave
		// as a fresh start.
		SettingUtils.setSetting(login, "_SETTING_SERVER_USER_ID", "");
		// Emptied so only the launch's requests are checked below.
		asked.clear();
		AppStart.launch();
		// The login runs in the background, so the test polls until it is done and the server id
		// u2 is set.
		assertTrue(AppStart.waitFor(() -> ServiceManager.isLogined()));
		assertEquals("u2", MainApplication.getServerUserId());
		// the start does not wait for the login on the main thread
		assertEquals(Arrays.asList(Constants.getLoginUrl()), asked("loginMobile.do"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int resOf(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static int width(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		// -1 while the view still shows a resource drawable, so waiting for a width of 64 or 120
		// means the downloaded or cropped photo has arrived.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The rows of the info tab as label=value. */
	private static String info(Activity a) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.userinfo_content_layout);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Joins each row as label=value with spaces, for example 出生日期=1985-06-01
			// 手机号码=13800000001 邮箱=未公开.
			sb.append(((TextView) rows.getChildAt(i).findViewById(R.id.label_view)).getText()).append('=')
					.append(((TextView) rows.getChildAt(i).findViewById(R.id.value_view)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void personalCentreShowsOneselfAfterLoginAndOthersWithPrivateFieldsHiddenAndLogsOut() throws Exception {
		HomeActivity home = open(HomeActivity.class).get();
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		final PersonalCenterActivity me = (PersonalCenterActivity) AppStart.follow(home);
		// logged out, one's own centre asks for login first
		Intent login = shadowOf(me).getNextStartedActivityForResult().intent;
		// The centre asked LoginActivity for a result, so that intent is kept to answer it.
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logs in directly through sendLoginRequest, where code 0 means success, and then answers
		// the centre as the login screen would.
		assertEquals("0", TabMainActivity.sendLoginRequest("13800000001", "123456").getCode());
		// Auto-login turned on so the logout below can be seen turning it off.
		SettingUtils.setSetting(RuntimeEnvironment.getApplication(), "_AUTO_LOGIN", true);
		shadowOf(me).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, me.findViewById(R.id.button_logout).getVisibility());
		// Polls until the 64-pixel head photo is decoded.
		assertTrue(AppStart.waitFor(() -> width(me.findViewById(R.id.user_photo_vew)) == 64));
		assertEquals("阿明", text(me, R.id.user_name_view));
		assertEquals("走遍岭南", text(me, R.id.signature_view));
		assertEquals(R.drawable.gender_male_icon, resOf(me.findViewById(R.id.user_gender_vew)));
		// Tapping the info row reveals it; fields the user keeps private read 未公开.
		me.findViewById(R.id.userinfo_layout).performClick();
		assertEquals(View.VISIBLE, me.findViewById(R.id.userinfo_content_layout).getVisibility());
		assertEquals("出生日期=1985-06-01 手机号码=13800000001 邮箱=未公开", info(me));

		// another user with no photos and a signature longer than the screen
		server.records("cam").removeIf(c -> c.get("userId").equals("u2"));
		// The other user's photo records are removed and a signature of 40 lines is set, so the
		// no-photo tip shows and the page can scroll.
		server.records("user").get(1).put("signature", "爱拍照\n".repeat(40));
		final PersonalCenterActivity other = open(PersonalCenterActivity.class, "id", "u2").get();
		assertTrue(AppStart.waitFor(() -> width(other.findViewById(R.id.user_photo_vew)) == 64));
		assertEquals("小雅", text(other, R.id.user_name_view));
		assertEquals(R.drawable.gender_female_icon, resOf(other.findViewById(R.id.user_gender_vew)));
		assertEquals("出生日期=1992-03-15 手机号码=未公开 邮箱=xiaoya@tour-app.example", info(other));
		assertEquals(View.GONE, other.findViewById(R.id.button_logout).getVisibility());
		assertTrue(AppStart.waitFor(() -> other.findViewById(R.id.none_photo_tip_layout).getVisibility() == View.VISIBLE));
		other.findViewById(R.id.photo_scrollview).scrollTo(0, 100000); // its bottom: no page to ask for
		// A positive scrollY shows that the content is taller than the screen.
		assertTrue(other.findViewById(R.id.photo_scrollview).getScrollY() > 0);

		me.findViewById(R.id.button_logout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		// Logout opens the login screen, clears the logged-in flag and turns auto-login off.
		assertTrue(!ServiceManager.isLogined() && !SettingUtils.getSetting(me, "_AUTO_LOGIN", true));
		// the server was told: the session is gone
		assertTrue(AppStart.waitFor(() -> "401".equals(MyUserInfoManager.getInstance().saveToServer(MyUserInfoManager.getInstance().get(), false).getCode())));
	}

	private static long at(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Noon of the given day, with the month counted from 1; noon keeps d - 1 to d - 4
		// milliseconds on the same day.
		c.set(year, month - 1, day, 12, 0, 0);
		return c.getTimeInMillis();
	}

	/** The date labels of each day of the photo tab: day, month and weekday, year. */
	private static List<String> days(Activity a) {
		ViewGroup divs = (ViewGroup) a.findViewById(R.id.photo_content_layout);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < divs.getChildCount(); i++) {
			String label = "";
			for (int id : new int[] { R.id.date_of_month_view, R.id.week_and_month_view, R.id.year_view }) {
				TextView view = (TextView) divs.getChildAt(i).findViewById(id);
				// Hidden labels are skipped, so today reads just 今天 and days of this year carry no
				// year.
				label += view.getVisibility() == View.VISIBLE ? view.getText() + " " : "";
			}
			labels.add(label.trim());
		}
		return labels;
	}

	/** The photos of day i of the photo tab, row by row. */
	private static ViewGroup rows(Activity a, int i) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.photo_content_layout)).getChildAt(i).findViewById(R.id.photo_list_layout);
	}

	@Test
	public void photoTabLabelsEachDayPutsFourToARowAndLoadsOlderDaysAtTheBottom() throws Exception {
		// Logged in directly through the request, so no login screen is involved.
		TabMainActivity.sendLoginRequest("13800000001", "123456");
		Calendar thisYear = Calendar.getInstance();
		// Day 1 of this year, or day 2 if today is 1 January, so the date is in this year but
		// never today.
		thisYear.set(Calendar.DAY_OF_YEAR, thisYear.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1);
		List<Map<String, String>> cams = server.records("cam");
		// Of u1's photos only c1 is kept, and it is dated now, so today has exactly one photo.
		cams.removeIf(c -> c.get("userId").equals("u1") && !c.get("id").equals("c1"));
		cams.get(0).put("time", "" + System.currentTimeMillis()); // c1
		long y = thisYear.getTimeInMillis(), d = at(2020, 3, 15);
		// Four photos on the first day of this year, five on 2020-03-15 and one on 2019-07-01.
		// With c1 that makes 11, so the first page of 9 ends after four photos of 2020-03-15.
		long[] times = { y, y - 1, y - 2, y - 3, d, d - 1, d - 2, d - 3, d - 4, at(2019, 7, 1) }; // a page is 9
		for (long time : times) {
			// Copied into a HashMap because Map.of gives an immutable map.
			cams.add(new HashMap<String, String>(Map.of("id", "x" + time, "userId", "u1", "file", "cam2.png", "time", "" + time)));
		}
		final PersonalCenterActivity me = open(PersonalCenterActivity.class, "type", "myPersonalInfo").get();
		// The first page holds three days: today, the chosen day of this year and 2020-03-15.
		assertTrue(AppStart.waitFor(() -> days(me).size() == 3));
		// DAY_OF_WEEK runs from 1 for Sunday, so Sunday takes index 0, the first character.
		String week = "日一二三四五六".substring(thisYear.get(Calendar.DAY_OF_WEEK) - 1).substring(0, 1);
		// Days of this year omit the year, while 2020-03-15, a Sunday, shows it.
		assertEquals(Arrays.asList("今天", thisYear.get(Calendar.DAY_OF_MONTH) + " 1月，周" + week, "15 3月，周日 2020"), days(me));
		// the camera tile first, then the day's photos
		ViewGroup today = (ViewGroup) rows(me, 0).getChildAt(0);
		// Today's first row starts with the camera tile and then c1; 2020-03-15 so far fills one
		// row of four.
		assertEquals(R.drawable.photo_taken, resOf(today.getChildAt(0)));
		today.getChildAt(0).performClick();
		assertEquals(ImageUploadActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		today.getChildAt(1).performClick();
		assertEquals("c1", shadowOf(me).getNextStartedActivity().getStringExtra("id"));
		assertEquals(1, rows(me, 2).getChildCount());
		// the bottom of the page brings the next page: one more photo of 2020-03-15 and an older day
		final MyScrollView scroll = (MyScrollView) me.findViewById(R.id.photo_scrollview);
		// Scrolling to the bottom loads page two: 2020-03-15 grows to five photos in rows of 4 and
		// 1, and 2019-07-01, a Monday, is added.
		scroll.scrollTo(0, 100000);
		assertTrue(AppStart.waitFor(() -> days(me).size() == 4 && rows(me, 2).getChildCount() == 2));
		assertEquals("1 7月，周一 2019", days(me).get(3));
		assertEquals("4 1", ((ViewGroup) rows(me, 2).getChildAt(0)).getChildCount() + " " + ((ViewGroup) rows(me, 2).getChildAt(1)).getChildCount());
		for (int i = 0; i < 2; i++) {
			// Each later scroll waits until the loading dialog is gone, then scrolls away and back
			// down to ask for a page past the end.
			assertTrue(AppStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing())); // the page asked for has come
			scroll.scrollTo(0, 0);
			scroll.scrollTo(0, 100000);
		}
		// Once no photos are left, the app says 已经加载完毕.
		assertTrue(AppStart.waitFor(() -> "已经加载完毕".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theEditorSavesEveryFieldWithACroppedCameraPhotoAndTheCentreShowsThem() throws Exception {
		LoginActivity login = open(LoginActivity.class).get();
		((CheckBox) login.findViewById(R.id.auto_login_check)).setChecked(true);
		// Auto-login ticked, which stores the login used to log in again when saving below.
		assertEquals("登录成功", login(login, "13800000002", "123456"));
		final PersonalCenterActivity centre = open(PersonalCenterActivity.class, "type", "myPersonalInfo").get();
		centre.findViewById(R.id.personal_edit_btn).performClick();
		PersonalInfoEditActivity edit = (PersonalInfoEditActivity) AppStart.follow(centre);
		assertEquals("小雅", text(edit, R.id.display_name_edit_view));
		type(edit, R.id.display_name_edit_view, "");
		// An empty nickname is refused before saving.
		assertEquals("昵称不能为空", click(edit, R.id.button_save));
		type(edit, R.id.display_name_edit_view, "雅雅");
		type(edit, R.id.signature_edit_view, "看海");
		for (int id : new int[] { R.id.gender_male_layout, R.id.mobile_open_layout, R.id.email_open_layout, R.id.birthday_edit_layout }) {
			// Each layout click flips or opens a setting. For this user the mobile becomes shown
			// and the email hidden, as the info rows prove later, and the birthday picker opens
			// last, so it is the latest dialog.
			edit.findViewById(id).performClick();
		}
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 1 is February, and 29 is valid because 2000 is a leap
		// year.
		date.updateDate(2000, 1, 29);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the head photo from the camera, then cropped
		edit.findViewById(R.id.user_photo_layout).performClick();
		// Item 0 of the photo source list is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Answering the camera makes the app ask for the CROP action, whose answer carries a 120
		// by 120 bitmap under data.
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		// the server lost the session meanwhile: the save logs in again from the stored login
		new HttpClientManager().httpGet(Constants.getLogoutUrl() + "?clientId=" + MainApplication.getClientSessionId());
		// One click still yields 保存成功, so both the new login and the save finish before the toast
		// appears.
		assertEquals("保存成功", click(edit, R.id.button_save));
		back(edit, centre);
		// Polls until the centre shows the new nickname and the 120-pixel cropped photo.
		assertTrue(AppStart.waitFor(() -> "雅雅".equals(text(centre, R.id.user_name_view)) && width(centre.findViewById(R.id.user_photo_vew)) == 120));
		assertEquals("看海", text(centre, R.id.signature_view));
		assertEquals(R.drawable.gender_male_icon, resOf(centre.findViewById(R.id.user_gender_vew)));
		assertEquals("出生日期=2000-02-29 手机号码=13800000002 邮箱=未公开", info(centre));
		edit.findViewById(R.id.button_modify_password).performClick();
		// Changing the password opens the reset flow with action passwordReset.
		assertEquals("passwordReset", shadowOf(edit).getNextStartedActivity().getStringExtra("action"));
	}
}
