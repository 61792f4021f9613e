package org.ixranex.tour.listener;

public class TourServiceListener {

	public void userPhotoUpdate(String id, String lastUpdate, byte[] data) {
	}
	
}
