// Stand-in for the Umeng share SDK's MultiStatus: the status codes of a share to several platforms
// (200 = shared).
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

public class MultiStatus {

	private int stCode;
	private Map<SHARE_MEDIA, Integer> platformStatus = new HashMap<SHARE_MEDIA, Integer>();

	public MultiStatus(int stCode) {
		this.stCode = stCode;
	}

	public void setPlatformStatus(SHARE_MEDIA media, int status) {
		platformStatus.put(media, status);
	}

	public int getStCode() {
		return stCode;
	}

	public int getPlatformStatus(SHARE_MEDIA media) {
		Integer status = platformStatus.get(media);
		return status == null ? -1 : status;
	}

	@Override
	public String toString() {
		return "MultiStatus " + stCode + " " + platformStatus;
	}
}
