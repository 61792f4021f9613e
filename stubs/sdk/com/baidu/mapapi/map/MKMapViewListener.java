// Stand-in for the Baidu map SDK's MKMapViewListener: map view events (the stand-in MapView has none).
package com.baidu.mapapi.map;

public interface MKMapViewListener {
}
