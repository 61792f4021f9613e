// Stand-in for the Umeng share SDK's UMServiceFactory: hands out the stand-in share services.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.media.UMImage;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}

	public static UMWXHandler getUMWXHandler(Context context) {
		return new UMWXHandler();
	}

	public static void shareTo(Activity activity, String content, UMImage image) {
		UMSocialService service = new UMSocialService();
		service.setShareContent(content);
		service.setShareImage(image);
		service.openShare(activity, false);
	}
}
