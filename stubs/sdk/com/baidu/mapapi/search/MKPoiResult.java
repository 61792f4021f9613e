// Stand-in for the Baidu map SDK's MKPoiResult: a search answer the stand-in MKSearch never gives.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
