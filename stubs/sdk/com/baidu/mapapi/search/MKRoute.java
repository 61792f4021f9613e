// Stand-in for the Baidu map SDK's MKRoute: a straight route from the start node to the end node,
// its distance in metres computed from the two points, its steps naming them.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKRoute {

	private int distance;
	private MKStep[] steps;

	MKRoute(GeoPoint start, GeoPoint end) {
		double lat1 = Math.toRadians(start.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(end.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((end.getLongitudeE6() - start.getLongitudeE6()) / 1E6);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Great-circle distance on a 6371 km sphere (0.001° of latitude gives 111), not the road
		// distance the SDK reports.
		distance = (int) Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)));
		steps = new MKStep[] { new MKStep("起点 " + format(start)), new MKStep("终点 " + format(end)) };
	}

	private static String format(GeoPoint point) {
		return String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	public int getDistance() {
		return distance;
	}

	public int getNumSteps() {
		return steps.length;
	}

	public MKStep getStep(int index) {
		return steps[index];
	}

	public String getTip() {
		return steps[0].getContent() + " → " + steps[1].getContent() + " " + distance + "米";
	}
}
