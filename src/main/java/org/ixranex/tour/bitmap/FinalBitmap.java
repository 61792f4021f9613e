/*
 * Downloads and decodes waterfall images off the main thread. init must run before display: it
 * creates the downloader, sets the decode width to the screen width, and starts a pool of three
 * threads. Each display call queues one task that downloads the url into memory, decodes it scaled
 * toward that width, and reports through a CompleteListenerDisplayer. The default_img placeholder
 * is built once, lazily, and shared by every failed load.
 */
package org.ixranex.tour.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixranex.tour.R;
import org.ixranex.tour.model.ImageItem;

/**
 * Loads the bitmaps of waterfall items. display(item) fetches the item's url on one of three
 * worker threads and hands the bitmap with its item to the complete listener, on that worker
 * thread; a failed load hands over the default_img placeholder instead.
 */
public class FinalBitmap {

	public interface ImageLoadCompleteListener {
		void onLoadComplete(Bitmap bitmap, ImageItem item);
	}

	private Context context;
	private Downloader downloader;
	private BitmapDisplayConfig config;
	private ExecutorService executorService;
	private ImageLoadCompleteListener completeListener;
	/**
	 * Built on first failure and shared across the worker threads, so it is only touched inside
	 * the synchronized getter.
	 */
	private Bitmap loadfailBitmap;

	public FinalBitmap(Context context) {
		this.context = context;
	}

	/**
	 * Bitmaps are decoded no narrower than the screen is wide.
	 */
	public FinalBitmap init() {
		downloader = new SimpleHttpDownloader();
		config = new BitmapDisplayConfig();
		config.setBitmapWidth(context.getResources().getDisplayMetrics().widthPixels);
		// At most three downloads run at once; further display calls wait in the pool's queue.
		executorService = Executors.newFixedThreadPool(3);
		return this;
	}

	public void setCompleteListener(ImageLoadCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	public void display(final ImageItem item) {
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				// completeListener is read when the task runs, not when display was called, so a
				// later setCompleteListener also affects queued loads.
				Displayer displayer = new CompleteListenerDisplayer(item, completeListener);
				Bitmap bitmap = null;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The whole response is held in memory, because decode reads the data twice.
				if (downloader.downloadToLocalStreamByUrl(item.getUrl(), out)) {
					bitmap = decode(out.toByteArray());
				}
				if (bitmap != null) {
					displayer.loadCompletedisplay(null, bitmap, config);
				} else {
					// A failed download, or bytes that do not decode, both end here with the
					// placeholder.
					displayer.loadFailDisplay(null, getLoadfailBitmap());
				}
			}
		});
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		// Doubles the sample while the halved width still reaches the target. With a target of 720
		// and a 3000-wide image: 1500 and 750 pass, 375 fails, so the sample is 4 and the result
		// is about 750 wide. A 700-wide image keeps a sample of 1.
		while (options.outWidth / (sampleSize * 2) >= config.getBitmapWidth()) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * default_img drawn into a bitmap once, at its own size (1x1 if it has none).
	 */
	private synchronized Bitmap getLoadfailBitmap() {
		if (loadfailBitmap == null) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.default_img);
			// createBitmap rejects zero or negative sizes, and a drawable without an intrinsic
			// size reports -1.
			int width = Math.max(drawable.getIntrinsicWidth(), 1);
			int height = Math.max(drawable.getIntrinsicHeight(), 1);
			loadfailBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(new Canvas(loadfailBitmap));
		}
		return loadfailBitmap;
	}
}
