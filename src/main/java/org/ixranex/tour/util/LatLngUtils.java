/*
 * Distance math on latitude and longitude pairs.
 */
package org.ixranex.tour.util;

public class LatLngUtils {

	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * Great-circle distance in km between two points given in degrees (haversine).
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// a lies between 0 and 1. For two points on opposite sides of the globe a is 1, giving 2 *
		// 6371 * asin(1), about 20015 km, half the circumference.
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
	}
}
