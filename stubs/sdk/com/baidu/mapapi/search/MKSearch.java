// Stand-in for the Baidu map SDK's MKSearch: answers on the main thread through its MKSearchListener,
// without a network. A route search gives one plan of one straight route from the start node to the
// end node; reverse geocoding gives the point it was given, written out in degrees, as the address.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored: every policy gives the same straight route.
	 */
	public void setDrivingPolicy(int policy) {
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The error code is always 0, while the SDK's search reports a nonzero code when
				// no route is found.
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
	}

	public void walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult result = new MKWalkingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result, 0);
			}
		});
	}

	public void transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult result = new MKTransitRouteResult(start,
				new MKTransitRoutePlan(new MKRoute(start.pt, end.pt)));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(result, 0);
			}
		});
	}

	public void reverseGeocode(GeoPoint point) {
		final MKAddrInfo result = new MKAddrInfo();
		result.strAddr = String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(result, 0);
			}
		});
	}
}
