// Stand-in for the Baidu map SDK's MKSearchListener: receives the answers of an MKSearch.
package com.baidu.mapapi.search;

public interface MKSearchListener {

	public void onGetAddrResult(MKAddrInfo result, int error);

	public void onGetBusDetailResult(MKBusLineResult result, int error);

	public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	public void onGetPoiDetailSearchResult(int type, int error);

	public void onGetPoiResult(MKPoiResult result, int type, int error);

	public void onGetSuggestionResult(MKSuggestionResult result, int error);

	public void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);
}
