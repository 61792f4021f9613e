package org.ixranex.tour.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.ixranex.tour.AppStart;
import org.ixranex.tour.R;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.stubserver.StubServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, through the screens as the app joins them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
		ServiceManager.setLogined(false);
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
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
	private static void back(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void loginKeepsWhatIsTickedAndLocksOutAfterFiveFailuresWithinThreeMinutes() throws Exception {
		ActivityController<LoginActivity> screen = open(LoginActivity.class);
		LoginActivity login = screen.get();
		assertEquals("手机号码或密码不能为空", click(login, R.id.button_login));
		synchronized (server) { // the server answers nothing meanwhile
			type(login, R.id.usernameInput, "13800000001");
			type(login, R.id.passwordInput, "x");
			login.findViewById(R.id.button_login).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(1, ((android.view.ViewGroup) login.findViewById(R.id.progress_layout)).getChildCount());
		}
		assertTrue(AppStart.waitFor(() -> "手机号码或密码错误,还有4次登录机会".equals(ShadowToast.getTextOfLatestToast())));
		for (int left = 3; left > 0; left--) {
			assertEquals("手机号码或密码错误,还有" + left + "次登录机会", login(login, "13800000001", "x"));
		}
		assertEquals("非法登陆超过5次，3分钟后再重试", login(login, "13800000001", "x"));
		// kept across the screen's restart: the right password is not even sent
		screen.pause().stop().destroy();
		login = open(LoginActivity.class).get();
		assertEquals("非法登陆超过5次，3分钟后再重试", login(login, "13800000001", "123456"));
		// three minutes on
		android.content.SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(login);
		pres.edit().putLong("lasterrortime", pres.getLong("lasterrortime", 0) - 3 * 60 * 1000).commit();
		login = open(LoginActivity.class).get();
		((CheckBox) login.findViewById(R.id.remember_login_check)).setChecked(true);
		assertEquals("登录成功", login(login, "13800000001", "123456"));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertEquals("13800000001", UserInfoSettingDao.getInstance().getUserInfoSettings().getUsername());
		assertEquals("123456", UserInfoSettingDao.getInstance().getUserInfoSettings().getImsPassword());
		login = open(LoginActivity.class).get();
		assertTrue(((CheckBox) login.findViewById(R.id.remember_login_check)).isChecked());
		assertEquals("13800000001", ((TextView) login.findViewById(R.id.usernameInput)).getText().toString());
	}

	@Test
	public void failuresFurtherApartThanThreeMinutesStartTheCountAgain() throws Exception {
		ActivityController<LoginActivity> screen = open(LoginActivity.class);
		for (int left = 4; left > 1; left--) {
			assertEquals("手机号码或密码错误,还有" + left + "次登录机会", login(screen.get(), "13800000001", "x"));
		}
		screen.pause().stop().destroy();
		android.content.SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(screen.get());
		pres.edit().putLong("lasterrortime", pres.getLong("lasterrortime", 0) - 3 * 60 * 1000).commit();
		assertEquals("手机号码或密码错误,还有4次登录机会", login(open(LoginActivity.class).get(), "13800000001", "x"));
	}

	@Test
	public void aUserWhoseSignatureHoldsASemicolonStillLogsIn() throws Exception {
		assertEquals("登录成功", login(open(LoginActivity.class).get(), "13800000003", "654321"));
		PersonalInfoEditActivity edit = open(PersonalInfoEditActivity.class).get();
		type(edit, R.id.signature_edit_view, "吃;玩");
		assertEquals("保存成功", click(edit, R.id.button_save));
		ServiceManager.setLogined(false);
		assertEquals("登录成功", login(open(LoginActivity.class).get(), "13800000003", "654321"));
		assertEquals("吃;玩", org.ixranex.tour.manager.MyUserInfoManager.getInstance().get().getSignature());
	}
}
