/*
 * Sets the http.keepAlive system property to "false" and then returns.
 */
package org.ixranex.tour.activity;

public class Snippet {
	
	public static void main(String[] args) {
		System.setProperty("http.keepAlive", "false");
	}
	
}
