// Stand-in for the Baidu map SDK's BMapManager: the map engine handle. The stand-in map and search
// need no engine; it only records that it was destroyed, so the app can make a new one.
package com.baidu.mapapi;

public class BMapManager {

	private boolean destroyed = false;

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
		destroyed = true;
	}

	public boolean isDestroyed() {
		return destroyed;
	}
}
