// Stand-in for the Baidu map SDK's MKTransitRoutePlan: a transit plan of one route and no vehicle
// lines (the stand-in plans no public transport).
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {

	private MKRoute route;

	MKTransitRoutePlan(MKRoute route) {
		this.route = route;
	}

	public MKRoute getRoute(int index) {
		return route;
	}

	public int getNumRoute() {
		return 1;
	}

	public int getNumLines() {
		return 0;
	}

	public MKLine getLine(int index) {
		return null;
	}
}
