/*
 * Thin wrappers over Android's Base64. Decoding with DEFAULT also accepts encoded text that
 * contains line breaks, while encoding with NO_WRAP gives one unbroken line.
 */
package org.ixranex.tour.util;

import android.util.Base64;

public class MyBase64 {

	public static byte[] decode(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	public static byte[] decode(byte[] input) {
		return Base64.decode(input, Base64.DEFAULT);
	}

	public static String encodeToString(byte[] input) {
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}
}
