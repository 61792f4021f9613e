/*
 * Base listener whose user-photo update callback does nothing unless overridden.
 */
package org.ixranex.tour.listener;

public class TourServiceListener {

	public void userPhotoUpdate(String userId, String tag, byte[] data) {
	}
	
}
