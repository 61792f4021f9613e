// Stand-in for the Umeng share SDK's SocializeListeners: the callbacks of sign-in, sharing and custom
// share platforms.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

public class SocializeListeners {

	public interface UMAuthListener {

		public void onError(SocializeException e, SHARE_MEDIA platform);

		public void onComplete(Bundle value, SHARE_MEDIA platform);

		public void onCancel(SHARE_MEDIA platform);

		public void onStart(SHARE_MEDIA platform);
	}

	public interface MulStatusListener {

		public void onStart();

		public void onComplete(MultiStatus status, int stCode, SocializeEntity entity);
	}

	public interface OnCustomPlatformClickListener {

		public void onClick(CustomPlatform platform, String shareContent, UMediaObject media);
	}
}
