package org.ixranex.tour.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.ixranex.tour.AppStart;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.manager.ServiceManager;
import org.ixranex.tour.stubserver.StubServer;
import org.ixranex.tour.util.SettingUtils;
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

	@Test
	public void registrationChecksInOrderThenLogsInAndOpensTheEditorForTheNewUser() throws Exception {
		PersonalCenterActivity centre = open(PersonalCenterActivity.class, "type", "myPersonalInfo").get();
		LoginActivity login = (LoginActivity) AppStart.follow(centre);
		login.findViewById(R.id.button_register).performClick();
		RegisterActivity reg = (RegisterActivity) AppStart.follow(login);
		final Button check = (Button) reg.findViewById(R.id.button_vertify);
		type(reg, R.id.usernameInput, "13800000001");
		assertTrue(AppStart.waitFor(() -> "号码已存在".equals(check.getText().toString())));
		type(reg, R.id.usernameInput, "1391234567");
		assertEquals("请输入正确的手机号码", click(reg, R.id.button_register));
		type(reg, R.id.usernameInput, "13912345678");
		assertTrue(AppStart.waitFor(() -> "号码可以使用".equals(check.getText().toString())));
		assertEquals("昵称不能为空", click(reg, R.id.button_register));
		type(reg, R.id.displayNameInput, "新人");
		type(reg, R.id.passwordInput, "abc12");
		assertEquals("密码不能为空且不能少于6位", click(reg, R.id.button_register));
		type(reg, R.id.passwordInput, "abc123");
		assertEquals("确认密码与密码不一致", click(reg, R.id.button_register));
		type(reg, R.id.passwordInputConfirm, "abc123");
		assertEquals("验证码不能为空", click(reg, R.id.button_register));
		final Button getCode = (Button) reg.findViewById(R.id.button_get_check_code);
		getCode.performClick();
		assertTrue(AppStart.waitFor(() -> "请求成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(getCode.getText().toString().matches("60|59") && !getCode.isEnabled());
		type(reg, R.id.checkCodeInput, server.checkCode("13912345678"));
		assertEquals("注册成功，正在登录", click(reg, R.id.button_register));
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		back(reg, login);
		assertTrue(AppStart.waitFor(() -> login.isFinishing()));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		back(login, centre);
		PersonalInfoEditActivity edit = (PersonalInfoEditActivity) AppStart.follow(centre);
		assertEquals("新人", ((TextView) edit.findViewById(R.id.display_name_edit_view)).getText().toString());
	}

	@Test
	public void aPasswordResetFromTheLoginScreenThenLogsInWithTheNewPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class).get();
		login.findViewById(R.id.button_forget_password).performClick();
		RegisterActivity reset = (RegisterActivity) AppStart.follow(login);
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
	}

	@Test
	public void withAutoLoginTickedTheNextStartLogsInByItself() throws Exception {
		LoginActivity login = open(LoginActivity.class).get();
		((CheckBox) login.findViewById(R.id.auto_login_check)).setChecked(true);
		assertEquals("登录成功", login(login, "13800000002", "123456"));
		// the next start: a new process and a server that holds no session
		ServiceManager.setLogined(false);
		SettingUtils.setSetting(login, "_SETTING_SERVER_USER_ID", "");
		AppStart.launch();
		assertTrue(ServiceManager.isLogined());
		assertEquals("u2", MainApplication.getUserId_2());
	}
}
