/*
 * Robolectric tests that drive the invite list, an invite's detail with its comments, and the
 * publish screen against the stub server, building the activities from the intents the app itself
 * starts. The helpers turn bound views into strings such as rows of "name|count|text" or comments
 * of "floor author text", and started() drains the application's queue of started intents, so
 * assertOpens always checks the latest one. Work that runs off the main thread is awaited with
 * AppStart.waitFor, whose boolean result the tests assert. Each test usually starts the server
 * first, then builds the list and waits for its first page of six invites.
 */
package org.ixranex.tour.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.ixranex.tour.AppStart;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.listener.TourServiceListener;
import org.ixranex.tour.manager.TourInviteManager;
import org.ixranex.tour.manager.TourServiceCallbackManager;
import org.ixranex.tour.manager.UserPhotoManager;
import org.ixranex.tour.model.UserInfoSetting;
import org.ixranex.tour.stubserver.StubServer;
import org.ixranex.tour.util.SettingUtils;
import org.ixranex.tour.widget.pulltorefresh.PullToRefreshListView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The invite list, an invite with its comments, and publishing, through the screens as the app joins them, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitesTest {

	/**
	 * Dates and minutes zero-padded with optional seconds; because every field has a fixed width,
	 * two such strings compare alphabetically in time order, which the newest-first check relies
	 * on.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d(:\\d\\d)?";
	/**
	 * The shadow of this application records every activity start, which is what started() reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** A fresh process, before and after: no login, first tab, no invites, photos or listeners held. */
	@Before
	@After
	public void freshProcess() throws Exception {
		// Annotated both @Before and @After, so each test begins and ends with the process state
		// reset.
		AppStart.freshProcess();
	}

	/** What LoginActivity keeps for "auto login". */
	private static void remember(String mobile, String password) {
		// Only stores the flag and credentials and does not log in, so a session is made later
		// from them, either when the app starts or when a lost session is renewed.
		SettingUtils.setSetting(MainApplication.getContext(), "_AUTO_LOGIN", true);
		UserInfoSetting setting = UserInfoSettingDao.getInstance().getUserInfoSettings();
		setting.setUsername(mobile);
		setting.setImsPassword(password);
		UserInfoSettingDao.getInstance().saveUserInfoSetting(setting);
	}

	/** The third tab's screen, built with the intent TabMainActivity gives it. */
	private TourInviteActivity invites() throws Exception {
		// setup() runs the whole create/start/resume cycle; the wait for six rows is the first
		// page the stub server sends.
		final TourInviteActivity invites = Robolectric.buildActivity(TourInviteActivity.class, new Intent(app, TourInviteActivity.class)).setup().get();
		assertTrue(AppStart.waitFor(() -> list(invites).getAdapter().getCount() == 6));
		return invites;
	}

	private static PullToRefreshListView pull(Activity invites) {
		return (PullToRefreshListView) invites.findViewById(R.id.list_invites);
	}

	private static ListView list(Activity invites) {
		// The pull-to-refresh widget wraps the ListView that holds the adapter.
		return pull(invites).getRefreshableView();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Searching from the decor view finds ids anywhere in the window.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static boolean shown(Activity activity, int id) {
		// Only VISIBLE counts as shown, so both INVISIBLE and GONE read as false.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Each row as the list's adapter binds it: name|comment count|text. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position, so rows
			// that are not laid out on screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.user_name_view) + "|" + text(row, R.id.reply_count_view) + "|" + text(row, R.id.invite_content_view));
		}
		return rows;
	}

	/** The comments the detail shows: floor author text. */
	private static List<String> comments(Activity detail) {
		ViewGroup content = (ViewGroup) detail.findViewById(R.id.more_detail_content);
		List<String> comments = new ArrayList<String>();
		for (int i = 0; i < content.getChildCount(); i++) {
			View row = content.getChildAt(i);
			// Every comment row's time is checked against TIME while the row is read.
			assertTrue(text(row, R.id.reply_datetime_view).matches(TIME));
			comments.add(text(row, R.id.reply_index_view) + " " + text(row, R.id.user_name_view) + " " + text(row, R.id.comment_view));
		}
		return comments;
	}

	/** The activity the app asked for last. */
	private Intent started() {
		Intent last = null;
		// getNextStartedActivity removes each intent as it returns it, so the loop empties the
		// queue and keeps the last one, or null when nothing was started.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			last = next;
		}
		return last;
	}

	private void assertOpens(Class<?> type, String userId) {
		Intent intent = started();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// LoginActivity is checked with null, because the app starts it without an "id" extra.
		assertEquals(userId, intent.getStringExtra("id"));
	}

	/** The login dialog shows; its confirm opens LoginActivity. */
	private void assertLoginDialog() throws Exception {
		// The dialog can appear only after a background call ends, so this polls for it.
		assertTrue(AppStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The result is not asserted here; if nothing starts, started() returns null and
		// assertOpens ends in an exception.
		AppStart.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertOpens(LoginActivity.class, null);
		// Cleared so that a later wait for a dialog does not find this one again.
		ShadowAlertDialog.reset();
	}

	private static void toBottom(PullToRefreshListView view) {
		for (int i = 0; i < 20; i++) {
			// Twenty steps of 300 px, 6000 px in all, to bring the last row into view.
			view.getRefreshableView().scrollListBy(300);
		}
	}

	/** The app's threads that are loading a page of invites. */
	private static long loading() {
		// Counts the live threads with a loadInviteList frame on their stack, which is how many
		// page loads are still waiting on the server.
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("loadInviteList"))).count();
	}

	private static void pullDown(PullToRefreshListView view) {
		// The list goes back to its top first, then a drag is replayed on the widget.
		for (int i = 0; i < 20; i++) {
			view.getRefreshableView().scrollListBy(-300);
		}
		// Down at y 100, a small move to 150, a move to 700 and up there: a 600 px drag downwards
		// at a fixed x of 100.
		float[] ys = { 100, 150, 700, 700 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static TourInviteDetailActivity openDetail(TourInviteActivity invites, int position) throws Exception {
		ListView list = list(invites);
		// getChildAt needs the row to be laid out, so position must be among the visible rows.
		list.performItemClick(list.getChildAt(position), position, position);
		// follow gives the activity that the list screen started.
		final TourInviteDetailActivity detail = (TourInviteDetailActivity) AppStart.follow(invites);
		// a head photo arriving meanwhile shows contentView before the invite is there: wait for its text
		assertTrue(AppStart.waitFor(() -> shown(detail, R.id.contentView) && text(detail, R.id.invite_content_view).length() > 0));
		// Returned only once the invite's own text is shown, so the callers can read the detail
		// right away.
		return detail;
	}

	private static void comment(final TourInviteDetailActivity detail, String content) throws Exception {
		// Reset so the wait below sees only the toast of this send.
		ShadowToast.reset();
		((EditText) detail.findViewById(R.id.comment_input_view)).setText(content);
		detail.findViewById(R.id.comment_send_view).performClick();
		// Whichever answer comes first ends the wait; the callers assert which one came, and when
		// neither comes the wait just ends with false.
		AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void thirdTabListsTheInvitesNewestFirstWithTheLoginStateAndReloadsAfterNoReply() throws Exception {
		// Started and stopped at once, so the first load gets no answer and the error layout
		// shows.
		StubServer.start().stop();
		final TourInviteActivity offline = Robolectric.buildActivity(TourInviteActivity.class, new Intent(app, TourInviteActivity.class)).setup().get();
		assertTrue(AppStart.waitFor(() -> shown(offline, R.id.network_error_layout)));
		assertTrue(shown(offline, R.id.login_btn));
		assertTrue(!shown(offline, R.id.userinfo_layout));
		StubServer.start();
		offline.findViewById(R.id.reload_tv).performClick();
		// The reload button fetches again, now from the running server, and the error layout goes.
		assertTrue(AppStart.waitFor(() -> list(offline).getAdapter().getCount() == 6 && !shown(offline, R.id.network_error_layout)));

		// Credentials are stored before launch, so the tab screen shows the user's info and not
		// the login button.
		remember("13800000001", "123456");
		TabMainActivity main = AppStart.launch();
		main.getTabHost().setCurrentTab(2);
		// "tab2" is the third tab's id in the LocalActivityManager.
		final TourInviteActivity invites = (TourInviteActivity) main.getLocalActivityManager().getActivity("tab2");
		final ListView list = list(invites);
		assertTrue(AppStart.waitFor(() -> list.getAdapter().getCount() == 6));
		assertEquals("[阿明|2|周六去白云山爬山，有人一起吗, 小雅|0|下周想去长隆，求同行, 老陈|1|佛山祖庙一日游，AA制]", rows(list).subList(0, 3).toString());
		// Any TIME string starts with a year digit below "9", so the first row passes; each later
		// row must then be strictly older than the one before it.
		String newer = "9";
		for (int i = 0; i < 6; i++) {
			String time = text(list.getAdapter().getView(i, null, list), R.id.invite_datetime_view);
			assertTrue(time.matches(TIME) && time.compareTo(newer) < 0);
			newer = time;
		}
		assertTrue(!shown(invites, R.id.login_btn));
		assertEquals("阿明", text(invites, R.id.display_name_view));
		invites.findViewById(R.id.my_photo_view).performClick();
		// The user's own photo opens their centre as u1, and a row's head photo opens that row's
		// author.
		assertOpens(PersonalCenterActivity.class, "u1");
		list.getChildAt(1).findViewById(R.id.invite_head_img).performClick();
		assertOpens(PersonalCenterActivity.class, "u2");
	}

	@Test
	public void theBottomBringsOlderInvitesAndPullingDownStartsAgainFromTheNewest() throws Exception {
		StubServer server = StubServer.start();
		final TourInviteActivity invites = invites();
		final ListView list = list(invites);
		// The end is reached a second time, after scrolling back 600 px, while the first request
		// still has no answer; one loading thread after 200 ms shows that no second page load was
		// started.
		synchronized (server) { // no answer meanwhile: the bottom reached again asks no second time
			toBottom(pull(invites));
			list.scrollListBy(-600);
			toBottom(pull(invites));
			assertTrue(AppStart.waitFor(() -> loading() > 0));
			Thread.sleep(200);
			assertEquals(1, loading());
		}
		// Once the server answers, the second page of six is added below the first.
		assertTrue(AppStart.waitFor(() -> list.getAdapter().getCount() == 12));
		List<String> rows = rows(list);
		assertEquals("阿明|0|广州塔夜景摄影", rows.get(6));
		assertEquals("老陈|0|清明回乡顺路拼车", rows.get(11));

		// A different user logs in and publishes through the manager directly, where "0" is the
		// success code.
		TabMainActivity.sendLoginRequest("13800000003", "654321");
		assertEquals("0", TourInviteManager.getInstance().invitePublish("端午看龙舟", true).getCode());
		// Pulling down reloads from the newest, so the twelve rows drop back to one page of six
		// with the new invite first.
		pullDown(pull(invites));
		assertTrue(AppStart.waitFor(() -> list.getAdapter().getCount() == 6));
		assertEquals("老陈|0|端午看龙舟", rows(list).get(0));
	}

	@Test
	public void theMergeOfAnOlderPageKeepsTheInvitesItHolds() throws Exception {
		StubServer.start();
		TourInviteManager manager = TourInviteManager.getInstance();
		// An empty cursor loads the first page; the call answers true on success.
		assertTrue(manager.loadInviteList(""));
		TabMainActivity.sendLoginRequest("13800000002", "123456");
		// The server's copy of v3 now has a comment that the held copy does not show.
		assertEquals("0", manager.inviteComment("v3", "同去", true).getCode());
		// The create time of the second held invite is the cursor, so the older page also brings
		// back invites the manager already holds, v3 among them.
		assertTrue(manager.loadInviteList(manager.getTourInvites().get(1).getCreateTime()));
		// v3 came again with two comments; the held one (one comment) stays
		assertEquals("v3", manager.getTourInvites().get(2).getId());
		assertEquals("1", manager.getTourInvites().get(2).getCommentCount());
		// Six held plus only those invites of the page that were not held yet.
		assertEquals(8, manager.getTourInvites().size());
	}

	@Test
	public void anInviteOpensItsDetailWithTheCommentsByFloorAndTheirAuthors() throws Exception {
		StubServer.start();
		// Row 0 is the newest invite.
		TourInviteDetailActivity detail = openDetail(invites(), 0);
		assertEquals("周六去白云山爬山，有人一起吗", text(detail, R.id.invite_content_view));
		assertEquals("阿明", text(detail, R.id.user_name_view));
		assertTrue(text(detail, R.id.invite_datetime_view).matches(TIME));
		// Floors count from 1 in the order the detail lists the comments.
		assertEquals("[1楼 老陈 几点集合？, 2楼 小雅 我去！]", comments(detail).toString());
		detail.findViewById(R.id.invite_head_img).performClick();
		assertOpens(PersonalCenterActivity.class, "u1");
		((ViewGroup) detail.findViewById(R.id.more_detail_content)).getChildAt(0).findViewById(R.id.invite_head_img).performClick();
		// The first comment row's head photo opens its author's centre.
		assertOpens(PersonalCenterActivity.class, "u3");
	}

	@Test
	public void aSentCommentShowsFirstAnEmptyOneIsRefusedAndLoggedOutUsersAreAskedToLogIn() throws Exception {
		StubServer server = StubServer.start();
		final TourInviteDetailActivity detail = openDetail(invites(), 2);
		// Logged out, tapping the comment area asks for a login instead of opening the input.
		detail.findViewById(R.id.comment_layout).performClick();
		assertLoginDialog();

		// After the login the same tap opens the input field.
		TabMainActivity.sendLoginRequest("13800000002", "123456");
		detail.findViewById(R.id.comment_layout).performClick();
		assertTrue(shown(detail, R.id.input_comment_layout));
		// Empty text is refused on the device with a toast.
		comment(detail, "");
		assertEquals("输入的内容能够不能为空", ShadowToast.getTextOfLatestToast());
		// The text holds &, + and %, which are special in a form-encoded request; the server's
		// stored copy must match it exactly.
		String typed = "带上相机&三脚架，10+人更好玩 100%";
		comment(detail, typed);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The reply count goes from one to two, the new comment takes floor 1 and the older one
		// moves to floor 2.
		assertTrue(AppStart.waitFor(() -> "2".equals(text(detail, R.id.reply_count_view))));
		assertEquals("[1楼 小雅 " + typed + ", 2楼 阿明 算我一个]", comments(detail).toString());
		List<Map<String, String>> stored = server.records("icomment");
		assertEquals(typed, stored.get(stored.size() - 1).get("content"));
		// The list screen's static flag is left set after a comment.
		assertTrue(TourInviteActivity.shouldUpdate);
	}

	@Test
	public void aLostSessionIsRenewedOnceFromTheStoredLoginElseTheLoginDialogShows() throws Exception {
		StubServer.start();
		TabMainActivity.sendLoginRequest("13800000002", "123456");
		final TourInviteDetailActivity detail = openDetail(invites(), 2);
		detail.findViewById(R.id.comment_layout).performClick();
		// A new server start leaves the session on the device unknown to the server.
		StubServer.start(); // the server forgot the session
		// The stored password is right, so the single renewal succeeds and the comment is sent.
		remember("13800000002", "123456");
		comment(detail, "我也去");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppStart.waitFor(() -> "2".equals(text(detail, R.id.reply_count_view))));

		// The session is dropped again, this time with a stored password that no longer matches.
		StubServer.start();
		remember("13800000002", "changed");
		comment(detail, "我也去");
		// The failed renewal shows no toast at all, only the login dialog.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertLoginDialog();
	}

	@Test
	public void publishingAsksLoggedOutUsersToLogInAndPutsTheNewInviteFirst() throws Exception {
		StubServer.start();
		final TourInviteActivity invites = invites();
		final ListView list = list(invites);
		// Twelve rows before publishing, so six afterwards shows that the list was reloaded from
		// the newest.
		toBottom(pull(invites));
		assertTrue(AppStart.waitFor(() -> list.getAdapter().getCount() == 12));
		invites.findViewById(R.id.invite_edit_btn).performClick();
		assertLoginDialog();

		TabMainActivity.sendLoginRequest("13800000001", "123456");
		invites.findViewById(R.id.invite_edit_btn).performClick();
		// The publish screen is started for a result, and its intent is used to build it here.
		ShadowActivity.IntentForResult asked = shadowOf(invites).getNextStartedActivityForResult();
		final TourInvitePublishActivity publish = Robolectric.buildActivity(TourInvitePublishActivity.class, asked.intent).setup().get();
		// The counter shows characters left, starting at 140.
		assertEquals("140", text(publish, R.id.words_view));
		EditText input = (EditText) publish.findViewById(R.id.comment_input_view);
		// Each case: the text, the toast expected, and the counter; 141 characters leave -1.
		for (String[] refused : new String[][] { { "", "输入的内容能够不能为空", "140" }, { new String(new char[141]).replace('\0', '游'), "字数超过限制", "-1" } }) {
			input.setText(refused[0]);
			assertEquals(refused[2], text(publish, R.id.words_view));
			publish.findViewById(R.id.comment_send_view).performClick();
			AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		input.setText("周末一起去白云山看日出");
		// Eleven characters typed leave 140 − 11 = 129.
		assertEquals("129", text(publish, R.id.words_view));
		publish.findViewById(R.id.comment_send_view).performClick();
		assertTrue(AppStart.waitFor(() -> publish.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		// Hands the publish screen's result back to the list, as the system would after it
		// finishes.
		shadowOf(invites).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
		assertTrue(AppStart.waitFor(() -> list.getAdapter().getCount() == 6 && rows(list).get(0).equals("阿明|0|周末一起去白云山看日出")));
	}

	@Test
	public void aHeadPhotoIsFetchedOnceAndTheScreensRedrawWhenItArrives() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the photos are kept on the SD card
		// The private static photo folder is read by reflection, and its files are deleted so each
		// head photo has to be fetched.
		Field dir = UserPhotoManager.class.getDeclaredField("PHOTO_DIR");
		dir.setAccessible(true);
		File[] kept = ((File) dir.get(null)).listFiles();
		for (int i = 0; kept != null && i < kept.length; i++) {
			kept[i].delete();
		}
		StubServer.start();
		final List<String> fetched = new ArrayList<String>();
		// Each photo update is recorded by user id, which counts the fetches.
		TourServiceCallbackManager.getInstance().addListener(new TourServiceListener() {
			@Override
			public void userPhotoUpdate(String id, String tag, byte[] data) {
				fetched.add(id);
			}
		});
		final TourInviteActivity invites = invites();
		// the row bound before the photo came shows it once it has arrived
		assertTrue(AppStart.waitFor(() -> photoWidth((ImageView) list(invites).getChildAt(0).findViewById(R.id.invite_head_img)) == 64));
		assertEquals("1", UserPhotoManager.getInstance().getUserPhoto("u1").getTag());
		int before;
		// Waits until half a second passes with no new fetch, so the list's fetches are all
		// counted before the detail opens.
		do { // until the list's fetches have ended
			before = fetched.size();
			Thread.sleep(500);
			AppStart.waitFor(() -> true);
		} while (fetched.size() != before);

		// kept: the detail shows it without fetching it again
		final TourInviteDetailActivity detail = openDetail(invites, 0);
		assertTrue(AppStart.waitFor(() -> photoWidth((ImageView) detail.findViewById(R.id.invite_head_img)) == 64));
		// The count from before the detail opened is unchanged.
		assertEquals(before, fetched.size());
	}

	private static int photoWidth(ImageView view) {
		Drawable drawable = view.getDrawable();
		// Returns 0 unless a bitmap is set, so a wait on a width holds until the decoded picture
		// is in place.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}
}
