// Stand-in for the Baidu map SDK's TransitOverlay: a transit plan on a MapView.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

public class TransitOverlay extends Overlay {

	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}

	@Override
	public String toString() {
		return plan == null ? "" : plan.getRoute(0).getTip();
	}
}
