/*
 * Blocking download of a URL into a caller-supplied stream. It copies the body in 8 KB chunks and
 * always closes the input and disconnects in the finally block.
 */
package org.ixranex.tour.bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL with HttpURLConnection (so the http.proxyHost/http.proxyPort settings apply).
 * False on any failure, including an error status.
 */
public class SimpleHttpDownloader implements Downloader {

	public boolean downloadToLocalStreamByUrl(String urlString, OutputStream outputStream) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			// getInputStream throws an IOException on an error status, which sends it to the false
			// branch.
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				outputStream.write(buffer, 0, n);
			}
			// True only after the whole body has been copied; after a failure the output stream
			// may already hold part of the body.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// A failure while closing is ignored, so it cannot change the result already chosen.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
