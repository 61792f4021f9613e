/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), which no public
 * repository serves. It sends nothing anywhere: it only logs the calls the app makes.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Ignored here; the SDK uses it to turn on its own logging.
	 */
	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}
}
