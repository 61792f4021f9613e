// Stand-in for the Umeng share SDK's UMWXHandler: adds WeChat as a custom platform of the share
// dialog; the WeChat settings are only held.
package com.umeng.socialize.controller;

import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMWXHandler {

	public static String WX_APPID;
	public static String CONTENT_URL;
	public static String CONTENT_TITLE;

	UMWXHandler() {
	}

	public void addWXCustomPlatform(UMSocialService service, String name, int icon, boolean circle,
			SocializeListeners.OnCustomPlatformClickListener listener) {
		// Only the name is kept: icon, circle and listener are dropped, so onClick never runs,
		// unlike the SDK, which calls the listener when the user picks that platform in the share
		// board.
		UMSocialService.customPlatforms.add(name);
	}
}
