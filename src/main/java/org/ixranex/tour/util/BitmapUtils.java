/*
 * Two getimage overloads read a photo, one from a content Uri and one from a file path, with the
 * same two-pass decode: first only the bounds are read, then the pixels at the sample size that
 * sampleSize derives from those bounds. rotateImage makes a turned copy of a bitmap.
 */
package org.ixranex.tour.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.InputStream;

import org.ixranex.tour.MainApplication;

/**
 * Decodes photos scaled down so that neither side exceeds MAX_SIDE, and rotates them.
 */
public class BitmapUtils {

	private static final int MAX_SIDE = 800;

	public static Bitmap getimage(Uri uri) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream is = MainApplication.getContext().getContentResolver().openInputStream(uri);
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// returned; this pass consumes the stream, so it is opened again for the real decode.
		BitmapFactory.decodeStream(is, null, opts);
		is.close();
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		is = MainApplication.getContext().getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
		is.close();
		return bitmap;
	}

	public static Bitmap getimage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Doubles until both sides fit: a 3000 x 2000 photo tries 1 (3000 > 800), 2 (1500 > 800) and
	 * stops at 4 (750 x 500). When the bounds could not be read the sizes are -1, so the loop
	 * never runs and 1 is returned.
	 */
	private static int sampleSize(int width, int height) {
		int sampleSize = 1;
		while (width / sampleSize > MAX_SIDE || height / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * A new bitmap turned by degrees (clockwise for positive values).
	 */
	public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The true flag filters the pixels while rotating, which gives smoother edges at angles
		// that are not multiples of 90.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
