// Stand-in for the Baidu map SDK's MyLocationOverlay: the user's position on a MapView (no compass).
package com.baidu.mapapi.map;

import java.util.Locale;

public class MyLocationOverlay extends Overlay {

	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}

	@Override
	public String toString() {
		return data == null ? "我的位置" : String.format(Locale.US, "我的位置 %.6f,%.6f", data.latitude, data.longitude);
	}
}
