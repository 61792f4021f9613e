/*
 * Maps a share status code to the text shown to the user; any code other than 200 gives the
 * failure text with the code in brackets, such as "(500)".
 */
package org.ixranex.tour.util;

public class UMengUtils {

	/**
	 * Text for a share status; 200 is success.
	 */
	public static String getErrorMsgByCode(int status) {
		if (status == 200) {
			return "分享成功";
		}
		return "分享失败(" + status + ")";
	}
}
