// Stand-in for the Baidu map SDK's CoordinateConvert: the stand-ins use one coordinate system, so the
// conversion gives back a copy of the point it is given.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {

	/**
	 * Unlike the SDK, applies no offset.
	 */
	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		return new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
	}
}
