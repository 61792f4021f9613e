/*
 * Each getter returns the given default when the key is absent, and a key has to be read with the
 * type it was written with, since SharedPreferences throws ClassCastException otherwise. Setters
 * commit synchronously, so a getter called right after sees the new value.
 */
package org.ixranex.tour.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed settings kept in one SharedPreferences file.
 */
public class SettingUtils {

	private static final String PREFS_NAME = "settings";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getSetting(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public static int getSetting(Context context, String key, int defValue) {
		return getPrefs(context).getInt(key, defValue);
	}

	public static String getSetting(Context context, String key, String defValue) {
		return getPrefs(context).getString(key, defValue);
	}

	public static void setSetting(Context context, String key, boolean value) {
		// commit writes to disk on the calling thread and returns whether it succeeded; that
		// result is not checked here.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setSetting(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void setSetting(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}
}
