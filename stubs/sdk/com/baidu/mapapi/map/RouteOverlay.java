// Stand-in for the Baidu map SDK's RouteOverlay: a driving or walking route on a MapView.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	public String toString() {
		return route == null ? "" : route.getTip();
	}
}
