/*
 * Callbacks reporting a page load's start, progress, completion or error code.
 */
package org.ixranex.tour.listener;

public interface PageLoadingListener {
	
	public void onPageStarted();
	
	public void onPageProgress(int progress);
	
	public void onPageFinished();
	
	public void onPageError(int errorCode);
	
}
