/*
 * Loads bitmaps by URL for the whole app through one lazily created instance. A call first looks
 * in a soft-reference cache under its own lock, then hands the work to a pool of three threads
 * that download, decode, optionally cache and post the result. Cache hits are posted too, so a
 * callback always runs later on the main thread and never inside loadBitmapFromUrl itself.
 */
package org.ixranex.tour.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixranex.tour.bitmap.Downloader;
import org.ixranex.tour.bitmap.SimpleHttpDownloader;

/**
 * Process-wide bitmap downloader. loadBitmapFromUrl fetches on a worker thread and calls back on
 * the main thread; a failed load calls nothing.
 */
public class AsyncImageLoader {

	private static AsyncImageLoader instance = null;

	/**
	 * Synchronized so that two threads asking at the same moment still share one instance.
	 */
	public static synchronized AsyncImageLoader getInstance() {
		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap bitmap);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * At most three downloads run at once; further calls wait in the pool's queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(3);
	private final Downloader downloader = new SimpleHttpDownloader();

	/**
	 * Bitmaps by URL, held softly so the VM may reclaim them.
	 */
	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private AsyncImageLoader() {
	}

	/**
	 * noCache bypasses the cache both ways. UserPhotoManager passes true: it fetches a head photo
	 * because the user's photo tag changed, so bytes cached under the same URL may be old, and it
	 * keeps the photo itself. PersonalCenterActivity passes false for upload thumbnails, whose
	 * URLs always show the same image.
	 */
	public void loadBitmapFromUrl(final String url, final ImageCallback callback, final boolean noCache) {
		if (!noCache) {
			Bitmap cached = null;
			synchronized (imageCache) {
				// A reference whose bitmap the VM has reclaimed returns null from get(), and the
				// call then falls through to a fresh download as if nothing were cached.
				SoftReference<Bitmap> reference = imageCache.get(url);
				if (reference != null) {
					cached = reference.get();
				}
			}
			if (cached != null) {
				postCallback(callback, cached);
				return;
			}
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The downloader reports failure by returning false; the callback is then never
				// called, so callers cannot count on hearing back.
				if (!downloader.downloadToLocalStreamByUrl(url, out)) {
					return;
				}
				byte[] data = out.toByteArray();
				// decodeByteArray returns null for bytes that are not a decodable image, which
				// also ends the load without a callback.
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				if (!noCache) {
					synchronized (imageCache) {
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
				postCallback(callback, bitmap);
			}
		});
	}

	private void postCallback(final ImageCallback callback, final Bitmap bitmap) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.imageLoaded(bitmap);
			}
		});
	}
}
