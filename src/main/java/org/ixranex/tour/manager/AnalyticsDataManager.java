/*
 * Static forwarders to MobclickAgent. Every activity calls onResume and onPause in pairs from its
 * own lifecycle methods.
 */
package org.ixranex.tour.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Per-screen analytics session hooks, called from each activity's onPause/onResume.
 */
public class AnalyticsDataManager {

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}
}
