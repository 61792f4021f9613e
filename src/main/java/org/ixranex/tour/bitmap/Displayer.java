/*
 * Decides how an ImageView shows a bitmap after a load succeeds or fails.
 */
package org.ixranex.tour.bitmap;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface Displayer {
	
	void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);
	
	void loadFailDisplay(ImageView imageView, Bitmap bitmap);
}
