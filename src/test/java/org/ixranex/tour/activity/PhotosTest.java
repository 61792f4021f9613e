/*
 * Robolectric tests for the photo stream, the photo detail, the upload screen and the
 * nearby-scenes list, run against the stub server through the activities the app starts. The
 * stream's two-column waterfall is flattened into a list of tiles, and detail comments are read as
 * "author:content". Location fixes, camera and gallery results, and JPEG files made with ImageIO
 * stand in for the device. openNewest sets the static server, which the 401 test later reads for
 * the comments it stored. Every test starts from a reset process with the storage card mounted and
 * ends with another reset.
 */
package org.ixranex.tour.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.ixranex.tour.AppStart;
import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.R;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.flow.FlowView;
import org.ixranex.tour.manager.HttpClientManager;
import org.ixranex.tour.manager.MyAuthManager;
import org.ixranex.tour.manager.TourServiceCallbackManager;
import org.ixranex.tour.model.SceneInfo;
import org.ixranex.tour.model.UserInfoSetting;
import org.ixranex.tour.stubserver.StubServer;
import org.ixranex.tour.util.SettingUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The photo stream, photo detail and upload through the screens as the app joins them, against the
 * stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/**
	 * Only runs after a test; the reset before a test is done by mountStorage.
	 */
	@After
	public void freshProcess() throws Exception {
		AppStart.freshProcess();
	}

	/** A device with its storage card in, where the camera and the head photos write. */
	@Before
	public void mountStorage() throws Exception {
		// Reset first, then the card is mounted for the test.
		AppStart.freshProcess();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The tiles of the stream, column by column. */
	private static List<View> tiles(ImageFlowActivity flow) {
		List<View> tiles = new ArrayList<View>();
		ViewGroup columns = (ViewGroup) flow.findViewById(R.id.waterfall_container);
		// Tiles are gathered column by column, so list order is not the order of the stream.
		for (int c = 0; c < columns.getChildCount(); c++) {
			ViewGroup column = (ViewGroup) columns.getChildAt(c);
			for (int i = 0; i < column.getChildCount(); i++) {
				tiles.add(column.getChildAt(i));
			}
		}
		return tiles;
	}

	private static String caption(View tile) {
		TextView tips = (TextView) tile.findViewById(R.id.image_tips_view);
		// A hidden caption counts as an empty string.
		return tips.getVisibility() == View.VISIBLE ? tips.getText().toString() : "";
	}

	private static Set<String> captions(ImageFlowActivity flow) {
		// A set, so repeated captions collapse and order is lost.
		Set<String> captions = new HashSet<String>();
		for (View tile : tiles(flow)) {
			captions.add(caption(tile));
		}
		return captions;
	}

	private static boolean waitTiles(final ImageFlowActivity flow, final int n) throws Exception {
		return AppStart.waitFor(() -> tiles(flow).size() == n);
	}

	@Test
	public void streamShowsNewestInTwoColumnsPagesOnAndToastsWithoutServer() throws Exception {
		TabMainActivity main = AppStart.launch();
		// Tab index 1 is registered as "tab1".
		main.getTabHost().setCurrentTab(1);
		final ImageFlowActivity flow = (ImageFlowActivity) main.getLocalActivityManager().getActivity("tab1");
		assertTrue(waitTiles(flow, 6));
		ViewGroup columns = (ViewGroup) flow.findViewById(R.id.waterfall_container);
		View first = ((ViewGroup) columns.getChildAt(0)).getChildAt(0);
		View second = ((ViewGroup) columns.getChildAt(1)).getChildAt(0);
		assertEquals("白云山", caption(first));
		assertEquals("广州塔", caption(second));
		// the image without scene and place has no caption
		assertEquals(new HashSet<String>(Arrays.asList("白云山", "广州塔", "陈家祠", "祖庙", "长隆欢乐世界", "")), captions(flow));
		// cam1 is 240x320, cam2 320x240: each tile as high as its image's proportions
		FlowView pic1 = (FlowView) first.findViewById(R.id.news_pic);
		FlowView pic2 = (FlowView) second.findViewById(R.id.news_pic);
		// With the column width w, portrait tiles get w*320/240 and landscape ones w*240/320,
		// rounded down; for w = 240 these are 320 and 180.
		int w = pic1.getLayoutParams().width;
		assertEquals(w * 320 / 240, pic1.getLayoutParams().height);
		assertEquals(w * 240 / 320, pic2.getLayoutParams().height);
		assertTrue(AppStart.waitFor(() -> width(pic1) == 240)); // FinalBitmap's picture

		// the bottom asks for the page after the last item's datetime
		bottom(flow);
		// A second page of three is added to the six.
		assertTrue(waitTiles(flow, 9));
		assertTrue(captions(flow).containsAll(Arrays.asList("西樵山", "世界之窗", "越秀公园")));
		System.setProperty("http.proxyPort", "1"); // no server answers
		bottom(flow);
		// The network failure is reported with a toast instead of new tiles.
		assertTrue(AppStart.waitFor(() -> "网络无法链接，请检查网络。进行下拉操作重新加载".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Scrolls the stream up a little, then to its bottom. */
	private static void bottom(ImageFlowActivity flow) {
		View scroll = flow.findViewById(R.id.waterfall_scroll);
		// scrollTo calls onScrollChanged only when the position changes, so the jump back to the
		// top keeps the move to the bottom, which the view clamps, from being a no-op.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 1000000);
	}

	/**
	 * Set by openNewest and read later in the same test.
	 */
	private static StubServer server;

	/** Starts the server and the stream, taps the newest image's tile (c1) and returns its detail, once shown. */
	private static ImageDetailActivity openNewest() throws Exception {
		// Each call starts a fresh server, so the counts and comments begin as the server serves
		// them first.
		server = StubServer.start();
		ImageFlowActivity flow = Robolectric.buildActivity(ImageFlowActivity.class).setup().get();
		assertTrue(waitTiles(flow, 6));
		// The first tile of the first column is the newest image.
		ViewGroup column = (ViewGroup) ((ViewGroup) flow.findViewById(R.id.waterfall_container)).getChildAt(0);
		column.getChildAt(0).findViewById(R.id.news_pic).performClick();
		final ImageDetailActivity detail = (ImageDetailActivity) AppStart.follow(flow);
		// contentView is shown only once the image's data has arrived.
		assertTrue(AppStart.waitFor(() -> detail.findViewById(R.id.contentView).getVisibility() == View.VISIBLE));
		return detail;
	}

	private static int width(ImageView view) {
		// 0 unless a bitmap is set, which keeps waits on a width going until the picture is
		// decoded.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The comments shown, each as "author:content". */
	private static List<String> comments(ImageDetailActivity detail) {
		List<String> list = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.more_detail_content);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Comment rows use username_view for the author.
			list.add(text(rows.getChildAt(i), R.id.username_view) + ":" + text(rows.getChildAt(i), R.id.comment_view));
		}
		return list;
	}

	private static void login(String mobile) {
		SettingUtils.setSetting(MainApplication.getContext(), "_AUTO_LOGIN", true);
		UserInfoSetting setting = UserInfoSettingDao.getInstance().getUserInfoSettings();
		setting.setUsername(mobile);
		setting.setImsPassword("123456");
		UserInfoSettingDao.getInstance().saveUserInfoSetting(setting);
		// Unlike just storing the credentials, this logs in at once and asserts that it worked.
		assertTrue(MyAuthManager.getInstance().backgroundAuth());
	}

	private static boolean toasted(String text) throws Exception {
		// Polls until the latest toast is exactly this text.
		return AppStart.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTileOpensItsImageWithAuthorPlaceCountsApproversAndComments() throws Exception {
		final ImageDetailActivity detail = openNewest();
		final ImageView image = (ImageView) detail.findViewById(R.id.image_view);
		final ImageView head = (ImageView) detail.findViewById(R.id.photo_head_view);
		// the picture (240 px wide) and the author's photo (64 px, the stand-in photo is 48)
		assertTrue(AppStart.waitFor(() -> width(image) == 240 && width(head) == 64));
		assertEquals("山顶看日出", text(detail, R.id.image_remark_view));
		assertEquals("阿明", text(detail, R.id.user_display_name_view));
		assertTrue(text(detail, R.id.create_time_location_view).contains("广州市白云区广园中路"));
		// Read count and approve count as the server sends them; the two approver photos match the
		// count.
		assertEquals("13", text(detail, R.id.read_count_view));
		assertEquals("2", text(detail, R.id.approve_count_view));
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.approve_photo_layout)).getChildCount());
		assertEquals(Arrays.asList("老陈:几点上山的？", "小雅:好美的日出"), comments(detail));

		// An id the server does not know brings a toast and no content.
		Intent unknown = new Intent(detail, ImageDetailActivity.class).putExtra("id", "c404");
		ActivityController<ImageDetailActivity> none = Robolectric.buildActivity(ImageDetailActivity.class, unknown).setup();
		assertTrue(toasted("获取不到数据"));
		// an avatar update leaves the screen without an image as it is
		TourServiceCallbackManager.getInstance().handleUserPhotoUpdate("u1", "t2", new byte[0]);
		// Runs the main-thread work the update posted before the screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, none.get().findViewById(R.id.contentView).getVisibility());
		// Destroyed within the test, after the update has been handled.
		none.destroy();
	}

	@Test
	public void approveOncePerUserElseTheServersMessage() throws Exception {
		ImageDetailActivity detail = openNewest();
		View approve = detail.findViewById(R.id.approve_layout);
		ViewGroup approvers = (ViewGroup) detail.findViewById(R.id.approve_photo_layout);
		approve.performClick();
		// Logged out, the tap only toasts and the count stays at two.
		assertTrue(toasted("请先登录"));
		assertEquals("2", text(detail, R.id.approve_count_view));
		login("13800000001");
		approve.performClick();
		// The count and the approver photos both rise to three.
		assertTrue(toasted("成功"));
		assertEquals("3", text(detail, R.id.approve_count_view));
		assertEquals(3, approvers.getChildCount());
		// already given: not sent again
		approve.performClick();
		assertTrue(toasted("您已经赞过这张图片了"));
		// The repeated tap leaves three approver photos.
		assertEquals(3, approvers.getChildCount());
	}

	@Test
	public void aSentCommentComesFirstAnEmptyOneIsRefused() throws Exception {
		ImageDetailActivity detail = openNewest();
		login("13800000001");
		detail.findViewById(R.id.comment_layout).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.input_comment_layout).getVisibility());
		View send = detail.findViewById(R.id.comment_send_view);
		send.performClick();
		// Empty text is refused before anything is sent.
		assertTrue(toasted("输入的内容能够不能为空"));
		// &, + and % are special in a form-encoded request, so the text read back must match it
		// exactly.
		String typed = "我们2+1人 & 一只狗，50%会迟到";
		((TextView) detail.findViewById(R.id.comment_input_view)).setText(typed);
		send.performClick();
		assertTrue(toasted("成功"));
		// The new comment is added above the older ones.
		assertEquals(Arrays.asList("阿明:" + typed, "老陈:几点上山的？", "小雅:好美的日出"), comments(detail));
		// The input closes after a successful send.
		assertEquals(View.GONE, detail.findViewById(R.id.input_comment_layout).getVisibility());
		// opened again, the server's copy is the text as typed
		final ImageDetailActivity again = Robolectric.buildActivity(ImageDetailActivity.class, detail.getIntent()).setup().get();
		assertTrue(AppStart.waitFor(() -> again.findViewById(R.id.contentView).getVisibility() == View.VISIBLE));
		// The server's first comment is the text exactly as typed.
		assertEquals("阿明:" + typed, comments(again).get(0));
	}

	/**
	 * Opens the input, types and sends, as a user would.
	 */
	private static void comment(ImageDetailActivity detail, String text) {
		detail.findViewById(R.id.comment_layout).performClick();
		((TextView) detail.findViewById(R.id.comment_input_view)).setText(text);
		detail.findViewById(R.id.comment_send_view).performClick();
	}

	@Test
	public void aCommentAnsweredWithStatus401AsksForLoginThenLogsInAgainAndSendsItOnce() throws Exception {
		// Launched first so the login screen the app starts can be followed from the main
		// activity.
		TabMainActivity main = AppStart.launch();
		ImageDetailActivity detail = openNewest();
		comment(detail, "同去");
		assertTrue(toasted("请先登录"));
		// The comment sent while logged out brings the login screen.
		LoginActivity login = (LoginActivity) AppStart.follow(main);
		((CheckBox) login.findViewById(R.id.remember_login_check)).setChecked(true);
		((TextView) login.findViewById(R.id.usernameInput)).setText("13800000001");
		((TextView) login.findViewById(R.id.passwordInput)).setText("123456");
		// Remember is checked, so the credentials are stored for the later automatic re-login.
		login.findViewById(R.id.button_login).performClick();
		assertTrue(toasted("登录成功"));
		// the server drops the session: the comment logs in again and is sent again
		new HttpClientManager().httpGet(Constants.getLogoutUrl() + "?clientId=" + MainApplication.getClientSessionId());
		comment(detail, "同去");
		// showedToast looks at every toast shown, not just the latest one.
		assertTrue(AppStart.waitFor(() -> ShadowToast.showedToast("请求成功")));
		// Exactly one stored comment with this text: the retry after logging in again sends it
		// once.
		assertEquals(1, server.records("ccomment").stream().filter(m -> m.get("content").equals("同去")).count());
	}

	@Test
	public void theAuthorsOrACommentersPhotoOpensTheirPersonalCenter() throws Exception {
		ImageDetailActivity detail = openNewest();
		detail.findViewById(R.id.photo_head_view).performClick();
		// The author's head photo opens their centre with the author's id.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(PersonalCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("u1", next.getStringExtra("id"));
		ViewGroup rows = (ViewGroup) detail.findViewById(R.id.more_detail_content);
		rows.getChildAt(0).findViewById(R.id.comment_photo_head_view).performClick();
		// The first comment row's head photo opens its author's centre.
		assertEquals("u3", shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void shareOpensWithTheComposedTextAndThePicture() throws Exception {
		final ImageDetailActivity detail = openNewest();
		final ImageView image = (ImageView) detail.findViewById(R.id.image_view);
		// The picture has to be loaded before sharing, so there is an image to send with the text.
		assertTrue(AppStart.waitFor(() -> width(image) == 240));
		detail.findViewById(R.id.share_layout).performClick();
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Takes the "yyyy/MM/dd HH:mm:ss" part out of the time and place line, to rebuild the text
		// the share should start with.
		String time = text(detail, R.id.create_time_location_view).replaceAll(".*(\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d).*", "$1");
		assertTrue(shown, shown.startsWith("阿明于" + time + "在广州市白云区广园中路拍的这幅图超赞！"));
		// The private shareImage field is read by reflection to check that a picture was prepared.
		Field picture = ImageDetailActivity.class.getDeclaredField("shareImage");
		picture.setAccessible(true);
		assertNotNull(picture.get(detail));
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank RGB image of the given size encoded as JPEG, a real file that the app's decoder
		// can read and measure.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** Where the device is: 西樵山 is 11 km away, no scene nearer. */
	private static void deviceAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// Hands the GPS fix to the shadow location manager, as if the device had reported it.
		shadowOf((LocationManager) MainApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private static void pick(int choice) {
		// Runs main-thread work due within 600 ms before clicking; choice 0 leads to the camera,
		// choice 1 to the gallery.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	private static int[] size(ImageView view) {
		// Width and height of the bitmap that is shown.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return new int[] { bitmap.getWidth(), bitmap.getHeight() };
	}

	@Test
	public void uploadATakenOrPickedPhotoTurnedWithPlaceSceneAndRemarkThenShareIt() throws Exception {
		StubServer.start();
		login("13800000001");
		// Placed near the scene that is 11 km away.
		deviceAt(22.85, 112.90);
		ImageFlowActivity flow = Robolectric.buildActivity(ImageFlowActivity.class).setup().get();
		assertTrue(waitTiles(flow, 6));
		flow.findViewById(R.id.camera_btn).performClick();
		final ImageUploadActivity upload = (ImageUploadActivity) AppStart.follow(flow);
		final ImageView photo = (ImageView) upload.findViewById(R.id.photo_selected_btn);
		// The position shows with six decimals once the fix is received.
		assertTrue(AppStart.waitFor(() -> "22.850000,112.900000".equals(text(upload, R.id.location_text_view))));

		// the camera writes to the file it is given
		pick(0);
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written to the path of the EXTRA_OUTPUT uri, and the result carries no
		// data.
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), jpeg(40, 30));
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		assertArrayEquals(new int[] { 40, 30 }, size(photo));

		// choose again, from the gallery: a picked file that is gone leaves no photo to send
		photo.performClick();
		// The dialog's negative button is what offers the choice again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pick(1);
		Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A file uri whose file does not exist.
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/gone.jpg"))));
		upload.findViewById(R.id.comment_send_view).performClick();
		// Nothing is loaded from the missing file, so sending is refused.
		assertTrue(toasted("请选择上传的照片"));
		photo.performClick();
		pick(1);
		gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
		final Uri picked = Uri.parse("content://media/external/images/media/7");
		final byte[] pickedData = jpeg(60, 20);
		// Reads of this content uri through the resolver now return the JPEG bytes.
		shadowOf(upload.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(pickedData));
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new int[] { 60, 20 }, size(photo));

		// turned left in the edit dialog, then saved
		photo.performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// Turning left swaps the sides, so 60x20 becomes 20x60.
		edit.findViewById(R.id.turn_left_view).performClick();
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The saved, turned bitmap is set by main-thread work that runs here.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] { 20, 60 }, size(photo));

		// a nearby scene
		upload.findViewById(R.id.plus_selected_layout).performClick();
		// The nearby-scenes screen is started for a result.
		Intent nearbyIntent = shadowOf(upload).getNextStartedActivityForResult().intent;
		final SceneNearbyActivity nearby = Robolectric.buildActivity(SceneNearbyActivity.class, nearbyIntent).setup().get();
		final ListView scenes = (ListView) nearby.findViewById(R.id.list_scenes);
		assertTrue(AppStart.waitFor(() -> scenes.getAdapter().getCount() > 0));
		shadowOf(scenes).performItemClick(0);
		assertTrue(nearby.isFinishing());
		// The scene picked is passed back to the upload screen as its result.
		shadowOf(upload).receiveResult(nearbyIntent, shadowOf(nearby).getResultCode(), shadowOf(nearby).getResultIntent());
		assertEquals("西樵山", text(upload, R.id.scene_selected_text_view));

		TextView remark = (TextView) upload.findViewById(R.id.comment_input_view);
		remark.setText(new String(new char[141]).replace('\0', '景'));
		// 141 characters leave -1 of 140.
		assertEquals("-1/140", text(upload, R.id.input_word_count_view));
		upload.findViewById(R.id.comment_send_view).performClick();
		assertTrue(toasted("输入的内容能够不能大于140个字符"));
		remark.setText("山上看日落");
		// Five characters leave 135 of 140.
		assertEquals("135/140", text(upload, R.id.input_word_count_view));
		upload.findViewById(R.id.sina_weibo_view).performClick();
		assertTrue(toasted("授权成功"));

		upload.findViewById(R.id.comment_send_view).performClick();
		// Both the upload and the share are reported, as toasts that need not be the latest.
		assertTrue(AppStart.waitFor(() -> ShadowToast.showedToast("发布成功") && ShadowToast.showedToast("分享成功")));
		assertTrue(upload.isFinishing());

		// a pull down at the top of the stream loads from the start: the new image comes first
		View pull = flow.findViewById(R.id.trymyRV);
		// A 600 px drag down from y 100, replayed at the top of the stream.
		touch(pull, MotionEvent.ACTION_DOWN, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 150);
		touch(pull, MotionEvent.ACTION_MOVE, 700);
		touch(pull, MotionEvent.ACTION_UP, 700);
		// The count grows from six to seven.
		assertTrue(waitTiles(flow, 7));
		ViewGroup columns = (ViewGroup) flow.findViewById(R.id.waterfall_container);
		View newest = ((ViewGroup) columns.getChildAt(0)).getChildAt(0);
		// The new image may land in either column, so both first tiles are tried.
		if (!"西樵山".equals(caption(newest))) {
			newest = ((ViewGroup) columns.getChildAt(1)).getChildAt(0);
		}
		assertEquals("西樵山", caption(newest));
		newest.findViewById(R.id.news_pic).performClick();
		final ImageDetailActivity detail = (ImageDetailActivity) AppStart.follow(flow);
		final ImageView image = (ImageView) detail.findViewById(R.id.image_view);
		// The uploaded picture comes back 20 px wide, turned.
		assertTrue(AppStart.waitFor(() -> width(image) == 20));
		assertEquals("山上看日落", text(detail, R.id.image_remark_view));
		// The location line ends with the device's position.
		assertTrue(text(detail, R.id.create_time_location_view).endsWith("22.850000,112.900000"));
	}

	private static void touch(View view, int action, float y) {
		// Down time 0 and a fixed x of 100; recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The scenes SceneNearbyActivity lists for a position, as the upload screen asks for them. */
	private static List<String> nearbyScenes(double lat, double lng) throws Exception {
		// The position is passed as "lat" and "lng" extras.
		Intent intent = new Intent(MainApplication.getContext(), SceneNearbyActivity.class).putExtra("lat", lat).putExtra("lng", lng);
		final ListView list = (ListView) Robolectric.buildActivity(SceneNearbyActivity.class, intent).setup().get().findViewById(R.id.list_scenes);
		assertTrue(AppStart.waitFor(() -> list.getAdapter().getCount() > 0));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((SceneInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void nearbyScenesWithinFiveKmElseWidenedUpToFifteen() throws Exception {
		// From the first point, only the scenes within 5 km are listed; from the second, nothing
		// lies within 5 km, so the search widens and finds the 11 km scene.
		StubServer.start();
		// 陈家祠 2.5 km, 白云山 6 km and 广州塔 7 km away from 越秀公园
		assertEquals(Arrays.asList("越秀公园", "陈家祠"), nearbyScenes(23.1390, 113.2640));
		// 西樵山 11 km away, nothing nearer
		assertEquals(Arrays.asList("西樵山"), nearbyScenes(22.85, 112.90));
	}
}
