// Stand-in for the Baidu map SDK's OverlayItem: an item of an ItemizedOverlay.
package com.baidu.mapapi.map;

public class OverlayItem {
}
