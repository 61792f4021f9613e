/*
 * Keeps a registry of TourServiceListener objects on a singleton and fans out user-photo updates
 * to them. Listeners are added without duplicates and removed by the same equality.
 */
package org.ixranex.tour.manager;

import java.util.ArrayList;
import java.util.List;

import org.ixranex.tour.listener.TourServiceListener;

/**
 * 通知注册的listener
 */
public class TourServiceCallbackManager {

    private static TourServiceCallbackManager instance;

    private List<TourServiceListener> listeners = new ArrayList<TourServiceListener>();

    private TourServiceCallbackManager() {
    }

    public synchronized static TourServiceCallbackManager getInstance() {
	if (instance == null) {
	    instance = new TourServiceCallbackManager();
	}
	return instance;
    }

    public void handleUserPhotoUpdate(String userId, String tag, byte[] data) {
	// Iterating over a copy lets listeners add or remove themselves during the callback without
	// disturbing the loop.
	List<TourServiceListener> processList = new ArrayList<TourServiceListener>();
	processList.addAll(listeners);
	// The try encloses the whole loop, so an exception from one listener stops later listeners
	// from being called.
	try {
	    for (TourServiceListener listener : processList) {
		if (listener != null) {
		    listener.userPhotoUpdate(userId, tag, data);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public void addListener(TourServiceListener listener) {
	// contains uses equals, so adding the same listener twice keeps a single entry.
	if (!listeners.contains(listener)) {
	    listeners.add(listener);
	}
    }

    public void removeListener(TourServiceListener listener) {
	listeners.remove(listener);
    }

}
