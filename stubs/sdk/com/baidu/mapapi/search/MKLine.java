// Stand-in for the Baidu map SDK's MKLine: one vehicle line of a transit plan.
package com.baidu.mapapi.search;

public class MKLine {

	public String getTip() {
		return "";
	}
}
