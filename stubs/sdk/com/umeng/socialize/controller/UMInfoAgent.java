// Stand-in for the Umeng share SDK's UMInfoAgent: whether a platform is signed in, here from the uid
// the stand-in sign-in (UMSocialService.doOauthVerify) keeps in the app's preferences.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("umeng_socialize_standin", Context.MODE_PRIVATE);
	}

	public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
		return prefs(context).contains(platform.toString());
	}

	static String signIn(Context context, SHARE_MEDIA platform) {
		String uid = platform.toString().toLowerCase() + "-user";
		prefs(context).edit().putString(platform.toString(), uid).commit();
		return uid;
	}
}
