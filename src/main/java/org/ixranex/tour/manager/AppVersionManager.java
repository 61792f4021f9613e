/*
 * Fetches the latest version record for the configured app ID over HTTP and parses it, and
 * compares dotted version strings. checkAppVersion returns null when the body is missing or any
 * step throws.
 */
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
			byte[] respBytes = httpClientManager.httpGet(url);
			if(respBytes != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(respBytes);
				AppVersionCheckRespParser parser = new AppVersionCheckRespParser(bais);
				return parser.getAppVersionCheckResp();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Compares dotted versions part by part, numbers as numbers (1.9 is older than 1.10). */
	public static int compareVersion(String version1, String version2) {
		// Parts are compared pairwise. Non-numeric parts fall back to case-insensitive text order,
		// so "2b" sorts after "2A". A digit part too large for a long makes Long.valueOf throw.
		String[] parts1 = version1.split("\\.");
		String[] parts2 = version2.split("\\.");
		for(int i = 0; i < parts1.length && i < parts2.length; i++) {
			int result = parts1[i].matches("\\d+") && parts2[i].matches("\\d+")
					? Long.valueOf(parts1[i]).compareTo(Long.valueOf(parts2[i])) : parts1[i].compareToIgnoreCase(parts2[i]);
			if(result != 0) {
				return result;
			}
		}
		// When all shared parts are equal, the longer string is newer: "1.2" vs "1.2.1" gives 2 -
		// 3 = -1.
		return parts1.length - parts2.length;
	}
	
}
