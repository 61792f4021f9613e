package org.ixranex.tour.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.ixranex.tour.Constants;
import org.ixranex.tour.AppStart;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.model.ImageDetail;
import org.ixranex.tour.model.ImageItem;
import org.ixranex.tour.model.TourInvite;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.model.UserInfoSetting;
import org.ixranex.tour.stubserver.StubServer;
import org.ixranex.tour.util.SettingUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The managers against the running stub server, called as the screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	@After
	public void freshProcess() throws Exception {
		AppStart.freshProcess();
	}

	@Before
	public void startServer() throws Exception {
		AppStart.freshProcess();
		StubServer.start();
	}

	/** What LoginActivity keeps for "auto login", which MyAuthManager logs in with. */
	private static void remember(String mobile, String password) {
		SettingUtils.setSetting(MainApplication.getContext(), "_AUTO_LOGIN", true);
		UserInfoSetting setting = UserInfoSettingDao.getInstance().getUserInfoSettings();
		setting.setUsername(mobile);
		setting.setImsPassword(password);
		UserInfoSettingDao.getInstance().saveUserInfoSetting(setting);
	}

	@Test
	public void saveToServerReauthenticatesOnceWhenTheSessionIsGone() throws Exception {
		// logged in on an earlier run: the id is kept, the server holds no session for this client
		SettingUtils.setSetting(MainApplication.getContext(), "_SETTING_SERVER_USER_ID", "u2");
		remember("13800000002", "123456");
		UserInfo me = new UserInfo();
		me.setDisplayName("小雅雅");
		me.setGender("0");
		me.setMobile("13800000002");
		me.setPhotoData(Base64.getEncoder().encodeToString(jpeg(120, 120)));
		assertEquals("0", MyUserInfoManager.getInstance().saveToServer(me, true).getCode());
		assertNotNull(MyUserInfoManager.getInstance().get());
		UserInfo stored = MyUserInfoManager.getInstance().getUserInfoById("u2");
		assertEquals("小雅雅", stored.getDisplayName());
		assertNotEquals("1", stored.getTag());

		new HttpClientManager().httpGet2(Constants.getLogoutUrl() + "?clientId=" + MainApplication.getClientSessionId() + "&userId=u2");
		remember("13800000002", "wrong");
		assertEquals("401", MyUserInfoManager.getInstance().saveToServer(me, true).getCode());
	}

	@Test
	public void invitePagesMergeById() {
		TourInviteManager manager = TourInviteManager.getInstance();
		assertTrue(manager.loadInviteList(""));
		// a cursor inside the first page brings part of it again
		assertTrue(manager.loadInviteList(manager.getTourInvites().get(2).getCreateTime()));
		List<String> ids = new ArrayList<String>();
		for (TourInvite invite : manager.getTourInvites()) {
			ids.add(invite.getId());
		}
		assertEquals("[v1, v2, v3, v4, v5, v6, v7, v8, v9]", ids.toString());
	}

	@Test
	public void anUploadShowsInTheStreamAndInItsDetail() throws Exception {
		remember("13800000001", "123456");
		assertTrue(MyAuthManager.getInstance().backgroundAuth());
		byte[] jpeg = jpeg(30, 20);
		CameraImageManager manager = CameraImageManager.getInstance();
		assertEquals("0", manager.imageUpload("s3", "23.1066,113.3245", "广州市海珠区", "新照片", jpeg).getCode());
		assertTrue(manager.loadImageList(""));
		ImageItem top = manager.getImageItems().get(0);
		assertEquals("广州塔", top.getSceneName());
		assertEquals(30, top.getWidth());
		assertTrue(manager.loadImageDetail(top.getId()));
		ImageDetail detail = manager.getImageDetail();
		assertEquals("新照片", detail.getRemark());
		assertEquals("u1", detail.getUserId());
		assertEquals(20, detail.getHeight());
		assertArrayEquals(jpeg, new HttpClientManager().httpGet2(detail.getUrl()));
	}

	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
