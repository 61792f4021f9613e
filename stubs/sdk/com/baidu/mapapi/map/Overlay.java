// Stand-in for the Baidu map SDK's Overlay: what a MapView holds in getOverlays(); MapView shows each
// one as its toString().
package com.baidu.mapapi.map;

public class Overlay {
}
