// Stand-in for the Umeng share SDK's UMSocialService, without a network: openShare shows a plain
// dialog of what would be shared and to which platforms, openUserCenter lists the platforms and
// whether they are signed in, doOauthVerify signs in at once with a uid for the platform (kept in the
// app's preferences), and postShareMulti reports every platform as shared (200). Callbacks run on the
// main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UMSocialService {

	/** Names of the platforms added through UMWXHandler, shown by every service's share dialog. */
	static Set<String> customPlatforms = new LinkedHashSet<String>();

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareImage;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		List<String> platforms = new ArrayList<String>();
		for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
			platforms.add(media.toString());
		}
		platforms.addAll(customPlatforms);
		String message = (shareContent == null ? "" : shareContent) + (shareImage == null ? "" : "\n[图片]")
				+ "\n\n" + platforms;
		new AlertDialog.Builder(activity).setTitle("分享").setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void openUserCenter(Context context, int flags) {
		String[] items = new String[SHARE_MEDIA.values().length];
		for (int i = 0; i < items.length; i++) {
			SHARE_MEDIA media = SHARE_MEDIA.values()[i];
			items[i] = media + (UMInfoAgent.isOauthed(context, media) ? " ✓" : "");
		}
		new AlertDialog.Builder(context).setTitle("分享管理").setItems(items, null)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", UMInfoAgent.signIn(context, platform));
				listener.onComplete(value, platform);
			}
		});
	}

	public void postShareMulti(Context context, UMShareMsg shareMsg,
			final SocializeListeners.MulStatusListener listener, final SHARE_MEDIA... platforms) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				MultiStatus status = new MultiStatus(200);
				for (SHARE_MEDIA media : platforms) {
					status.setPlatformStatus(media, 200);
				}
				listener.onComplete(status, 200, new SocializeEntity());
			}
		});
	}
}
