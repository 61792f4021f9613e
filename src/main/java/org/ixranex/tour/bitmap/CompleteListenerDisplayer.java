/*
 * Adapter that turns both success and failure of a FinalBitmap load into one onLoadComplete call,
 * pairing the bitmap with the item it was loaded for.
 */
package org.ixranex.tour.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.ixranex.tour.model.ImageItem;

/**
 * FinalBitmap's Displayer for one item. The waterfall keeps its tiles itself and finds a tile by
 * the item's id, so showing a bitmap means handing it with its item to the complete listener; the
 * ImageView argument is unused.
 */
public class CompleteListenerDisplayer implements Displayer {

	/**
	 * Fixed at construction, so each load reports the item it started with.
	 */
	private final ImageItem item;
	private final FinalBitmap.ImageLoadCompleteListener listener;

	public CompleteListenerDisplayer(ImageItem item, FinalBitmap.ImageLoadCompleteListener listener) {
		this.item = item;
		this.listener = listener;
	}

	public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
		listener.onLoadComplete(bitmap, item);
	}

	/**
	 * Failure is reported through the same callback as success, carrying the placeholder bitmap
	 * that FinalBitmap passes in.
	 */
	public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
		listener.onLoadComplete(bitmap, item);
	}
}
