/*
 * Display helpers: choosing the name to show for a user, and JPEG-encoding a bitmap.
 */
package org.ixranex.tour.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class Utils {

	/**
	 * The name shown for a user: the display name if set, else the username (a mobile number,
	 * shown with its middle four digits hidden), else a name made from the user id.
	 */
	public static String formatDisplayName(String userId, String displayName, String username) {
		if (!TextUtils.isEmpty(displayName)) {
			return displayName;
		}
		if (!TextUtils.isEmpty(username)) {
			// Any 11-character username is masked: "13812345678" becomes "138****5678". Other
			// lengths are shown unchanged.
			if (username.length() == 11) {
				return username.substring(0, 3) + "****" + username.substring(7);
			}
			return username;
		}
		if (!TextUtils.isEmpty(userId)) {
			return "用户" + userId;
		}
		return "游客";
	}

	/**
	 * JPEG bytes of the bitmap.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 means the least compression, so the byte array can be large.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
