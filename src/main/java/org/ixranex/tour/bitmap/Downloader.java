/*
 * Copies a URL's content into a given stream, returning whether it succeeded.
 */
package org.ixranex.tour.bitmap;

import java.io.OutputStream;

public interface Downloader {
	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream);
		
}
