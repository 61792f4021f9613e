// Stand-in for the Baidu map SDK's MKBusLineResult: a search answer the stand-in MKSearch never gives.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
