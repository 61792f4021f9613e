/*
 * Silently logs in again with the saved username and password when auto-login is enabled, and
 * returns whether the server accepted them. A UserInfo reply with an ID is saved and marks the
 * session logged in. Otherwise a plain "code;message" reply is checked.
 */
package org.ixranex.tour.manager;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;

import org.ixranex.tour.Constants;
import org.ixranex.tour.MainApplication;
import org.ixranex.tour.activity.RegisterActivity;
import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.model.UserInfo;
import org.ixranex.tour.model.UserInfoSetting;
import org.ixranex.tour.parser.UserInfoParser;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.SettingUtils;

public class MyAuthManager {
	
	private static MyAuthManager instance = null;
	
	public static synchronized MyAuthManager getInstance() {
		if(instance == null) {
			instance = new MyAuthManager();
		}
		return instance;
	}
	
	private MyAuthManager() {
		
	}
	
	public boolean backgroundAuth() {
		boolean autoLogin = SettingUtils.getSetting(MainApplication.getContext(), "_AUTO_LOGIN", false);
		final UserInfoSetting userInfoSetting = UserInfoSettingDao.getInstance().getUserInfoSettings();
		
		// Nothing is sent, and false is returned, unless the auto-login setting is on (default
		// off) and both stored credentials are non-empty.
		if(autoLogin && !TextUtils.isEmpty(userInfoSetting.getUsername()) && !TextUtils.isEmpty(userInfoSetting.getImsPassword())) {
			String url = Constants.getLoginUrl();
			String postContent = "mobile=" + RegisterActivity.encodeParam(userInfoSetting.getUsername()) + "&password=" + RegisterActivity.encodeParam(userInfoSetting.getImsPassword()) + "&clientId=" + MainApplication.getClientSessionId();
			HttpClientManager httpClientManager = new HttpClientManager();
			
			boolean result = false;
			byte[] resp = httpClientManager.httpPost(url, postContent.getBytes());
			if(resp != null) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(resp);
					UserInfoParser parser = new UserInfoParser(bais);
					UserInfo userInfo = parser.getUserInfo();
					if(userInfo.getId() != null && userInfo.getId().length() > 0) {
						MyUserInfoManager.getInstance().save(userInfo);
						// An ID of only spaces passes the earlier check, so the user is saved and
						// marked logged in, but no server user ID is stored.
						if(userInfo.getId() != null && userInfo.getId().trim().length() > 0) {
							SettingUtils.setSetting(MainApplication.getInstance(), "_SETTING_SERVER_USER_ID", userInfo.getId());
						}
						ServiceManager.setLogined(true);
						result = true;
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// fall back to a plain "code;message" response
				if(result == false) {
					String response = new String(resp);
					LogHelper.trace("resp:" + response);
					// Success needs code "0" and at least two fields: "0;ok" returns true, while
					// "0" alone or "1;error" returns false. This path saves no user info and
					// leaves the logged-in flag untouched.
					String[] respResults = response.split(";");
					if(respResults.length > 1) {
						String codeStr = respResults[0];
						if(codeStr.equals("0")) {
							return true;
						}
					}
				}
			}
		}		
		return false;
	}

}
