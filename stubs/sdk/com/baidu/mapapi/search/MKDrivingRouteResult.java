// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the answer to a driving search, one plan.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {

	private MKPlanNode start;
	private MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	/**
	 * Any index gives the one plan.
	 */
	public MKRoutePlan getPlan(int index) {
		return plan;
	}
}
