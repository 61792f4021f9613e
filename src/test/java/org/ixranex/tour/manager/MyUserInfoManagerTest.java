package org.ixranex.tour.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.ixranex.tour.model.UserInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyUserInfoManagerTest {

	@Test
	public void savedUserInfoIsReadBackThroughUserInfoParser() {
		UserInfo info = new UserInfo();
		info.setId("42");
		info.setUsername("13800001111");
		info.setDisplayName("小明");
		info.setGender("1");
		info.setBirthday("1990-01-01");
		info.setMobileOpen("0");
		info.setEmailOpen("1");
		info.setPhotoData("AAEC/w==");
		info.setTag("3");
		MyUserInfoManager.getInstance().save(info);

		UserInfo read = MyUserInfoManager.getInstance().get();
		assertEquals("42", read.getId());
		assertEquals("13800001111", read.getUsername());
		assertEquals("小明", read.getDisplayName());
		assertEquals("1", read.getGender());
		assertEquals("1990-01-01", read.getBirthday());
		assertEquals("0", read.getMobileOpen());
		assertEquals("1", read.getEmailOpen());
		assertEquals("AAEC/w==", read.getPhotoData());
		assertEquals("3", read.getTag());
		// fields never set were written as the text "null" and come back as null
		assertNull(read.getSignature());
		assertNull(read.getPhoto());
	}
}
