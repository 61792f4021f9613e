package org.ixranex.tour.manager;

import java.io.ByteArrayInputStream;

import org.ixranex.tour.Constants;
import org.ixranex.tour.model.AppVersionCheckResp;
import org.ixranex.tour.parser.AppVersionCheckRespParser;

public class AppVersionManager {

	private static AppVersionManager instance = null;
	
	public static AppVersionManager getInstance() {
		if(instance == null) {
			instance = new AppVersionManager();
		}
		return instance;
	}
	
	public AppVersionManager() {
		
	}

	public AppVersionCheckResp checkAppVersion() {
		String appId = Constants.UPDATE_APP_ID;
		String url = "http://www.tour-updates.example:7893/AppMgr/app/reqXml.do?id=" + appId;
		HttpClientManager httpClientManager = new HttpClientManager();
		try {
			byte[] respBytes = httpClientManager.httpGet2(url);
			if(respBytes != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				AppVersionCheckRespParser parser = new AppVersionCheckRespParser(bais);
				AppVersionCheckResp resp = parser.getAppVersionCheckResp();
				return resp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
