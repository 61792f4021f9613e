// Stand-in for the Baidu map SDK's MKWalkingRouteResult: the answer to a walking search, one plan.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {

	private MKPlanNode start;
	private MKRoutePlan plan;

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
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
