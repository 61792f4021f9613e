/*
 * Mutable holder for the one width that FinalBitmap.init sets from the screen and its decode step
 * reads.
 */
package org.ixranex.tour.bitmap;

/**
 * How FinalBitmap decodes its bitmaps: images wider than bitmapWidth are scaled down by powers of
 * two while they stay at least that wide.
 */
public class BitmapDisplayConfig {

	private int bitmapWidth;

	public int getBitmapWidth() {
		return bitmapWidth;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}
}
