/*
 * Holds two process-wide static flags: a started flag toggled by start and stop, and a login flag
 * that callers set.
 */
package org.ixranex.tour.manager;

/**
 * 服务控制
 */
public class ServiceManager {

    private static boolean started;
    private static boolean isLogined = false;

    /**
     * Both start and stop return true whatever the prior state.
     */
    public static boolean start() {
	if (!started) {
	    started = true;
	}
	return true;
    }

    public static boolean stop() {
	if (started) {
	    started = false;
	}
	return true;
    }

    public static boolean isStarted() {
	return started;
    }

    public static boolean isLogined() {
	return isLogined;
    }

    public static void setLogined(boolean isLogined) {
	ServiceManager.isLogined = isLogined;
    }

}
