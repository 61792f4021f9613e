// Stand-in for the Baidu map SDK's MKRoutePlan: a driving or walking plan of one route.
package com.baidu.mapapi.search;

public class MKRoutePlan {

	private MKRoute route;

	MKRoutePlan(MKRoute route) {
		this.route = route;
	}

	/**
	 * The index is ignored.
	 */
	public MKRoute getRoute(int index) {
		return route;
	}
}
