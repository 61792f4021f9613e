// Stand-in for the Umeng share SDK's UMLocation: the place a share is posted from, in degrees.
package com.umeng.socialize.bean;

public class UMLocation {

	private double latitude;
	private double longitude;

	public UMLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
