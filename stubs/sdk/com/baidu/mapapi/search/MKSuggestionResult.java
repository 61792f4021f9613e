// Stand-in for the Baidu map SDK's MKSuggestionResult: a search answer the stand-in MKSearch never gives.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
