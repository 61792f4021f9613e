/*
 * Writes the app's trace messages to the Android log at debug level under one shared tag.
 */
package org.ixranex.tour.util;

import android.util.Log;

public class LogHelper {

	private static final String TAG = "tour";

	public static void trace(String msg) {
		Log.d(TAG, msg);
	}
}
