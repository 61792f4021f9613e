// Stand-in for the Baidu map SDK's MKTransitRouteResult: the answer to a transit search, one plan.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {

	private MKPlanNode start;
	private MKTransitRoutePlan plan;

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		this.start = start;
		this.plan = plan;
	}

	public MKPlanNode getStart() {
		return start;
	}

	/**
	 * Any index gives the one plan.
	 */
	public MKTransitRoutePlan getPlan(int index) {
		return plan;
	}
}
