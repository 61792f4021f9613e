/*
 * Makes string ids from the current time.
 */
package org.ixranex.tour.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class IDGenerator {

	private static final Random random = new Random();

	/**
	 * An id of the given length: the current time as yyyyMMddHHmmssSSS, padded with random digits
	 * (or cut) to length.
	 */
	public static String getIDByCurrentTime(int length) {
		// The timestamp has 17 digits, so length 20 gives the timestamp plus 3 random digits and
		// length 10 keeps only yyyyMMddHH. A negative length makes substring throw.
		StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		while (sb.length() < length) {
			sb.append(random.nextInt(10));
		}
		return sb.substring(0, length);
	}
}
