/*
 * Keeps per-user profile photos as JPEG files in one external-storage folder, reads them into a
 * soft-reference memory cache on a pool of worker threads, and downloads newer ones. setPhoto
 * shows what getPhoto returns at once and lets a background read fill the view later through the
 * handler. When the stored tag differs from the given one, setPhoto calls loadPhoto. loadPhoto
 * writes the file with savePhoto, records the tag through the DAO and reloads the tag map.
 */
package org.ixranex.tour.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixranex.tour.dao.UserPhotoDao;
import org.ixranex.tour.model.UserPhoto;
import org.ixranex.tour.util.AsyncImageLoader;
import org.ixranex.tour.util.LogHelper;
import org.ixranex.tour.util.Utils;

public class UserPhotoManager {
	
	private static UserPhotoManager instance = null;
	
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/MobileTour/heads");

	public static synchronized UserPhotoManager getInstance() {
		if (instance == null) {
			instance = new UserPhotoManager();
		}
		return instance;
	}
	
	public interface PhotoLoadCallback {
		void loaded(Bitmap photo);
	}

	private AsyncImageLoader imageLoader = AsyncImageLoader.getInstance();

	private Map<String, UserPhoto> userPhotoMap = new HashMap<String, UserPhoto>();

	/**
	 * Holds the time in milliseconds of the last queued file read for each user, and holds back
	 * repeated reads while that user's photo is not cached.
	 */
	private Map<String, Long> nullReturnMap = new HashMap<String, Long>();
	
	private ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * Created with the instance, so it posts to the looper of the thread that first calls
	 * getInstance, and load callbacks run on that thread.
	 */
	private final Handler handler = new Handler();

	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private UserPhotoManager() {
		reload();
	}

	/**
	 * Builds the new map outside the lock and swaps its contents in under the lock. When two
	 * records share a user id the later one wins, and an empty DAO result empties the map.
	 */
	private void reload() {
		List<UserPhoto> userPhotos = UserPhotoDao.getInstance().getUserPhoto();

		Map<String, UserPhoto> map = new HashMap<String, UserPhoto>();

		for (UserPhoto userPhoto : userPhotos) {
			map.put(userPhoto.getUserId(), userPhoto);
		}

		synchronized (userPhotoMap) {
			userPhotoMap.clear();
			userPhotoMap.putAll(map);
		}
	}

	public UserPhoto getUserPhoto(String userId) {
		return userPhotoMap.get(userId);
	}

	/**
	 * Returns null when the canonical path does not lie inside PHOTO_DIR (for example a userId of
	 * ../x) or when resolving it fails. Callers treat null as no file.
	 */
	private static File photoFile(String userId) {
		File file = new File(PHOTO_DIR + "/" + userId + ".jpg");
		try {
			String base = PHOTO_DIR.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base)) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public synchronized void removeCache(String userId) {
		imageCache.remove(userId);
		nullReturnMap.remove(userId);
	}

	/**
	 * Returns a usable cached bitmap at once. Otherwise it returns null and, unless throttled,
	 * queues a background read whose bitmap is cached and handed to the callback on the handler
	 * thread. useCache false bypasses both the cache and the throttle.
	 */
	public synchronized Bitmap getPhoto(final String userId, final PhotoLoadCallback callback, boolean useCache) {
		if (useCache) {
			SoftReference<Bitmap> softReference = imageCache.get(userId);
			if (softReference != null) {
				Bitmap cachedBitmap = softReference.get();
				if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
					return cachedBitmap;
				}
			}
		}

		Long processTime = nullReturnMap.get(userId);

		// When cached, the file is read again at most once every 30 seconds per user
		if (!useCache || processTime == null || (System.currentTimeMillis() - processTime > 30000)) {
			// Stamped before the task runs, so the 30-second window also holds when the file turns
			// out to be missing. For example, a read queued at 0 s blocks cached calls at 10 s and
			// lets one through at 31 s.
			nullReturnMap.put(userId, System.currentTimeMillis());

			executorService.submit(new Runnable() {
				@Override
				public void run() {
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						if (!PHOTO_DIR.exists()) {
							PHOTO_DIR.mkdirs();
						}

						File file = photoFile(userId);

						if (file != null && file.exists()) {
							final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
							synchronized (UserPhotoManager.this) {
								imageCache.put(userId, new SoftReference<Bitmap>(bitmap));
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.loaded(bitmap);
								}
							});
						}
					}
				}
			});
		}

		return null;
	}

	/**
	 * Shows the cached photo or defaultDrawable immediately, and a later background read replaces
	 * it through the callback. A download starts only when photoUrl and tag are both given and the
	 * user has no record or a different tag, e.g. stored "a" and given "b".
	 */
	public synchronized void setPhoto(final String userId, final ImageView targetView, Drawable defaultDrawable,
			final String photoUrl, final String tag, boolean useCache) {
		LogHelper.trace("** userId=" + userId + ", photoUrl=" + photoUrl);

		Bitmap bitmap = getPhoto(userId, new PhotoLoadCallback() {
			@Override
			public void loaded(Bitmap bitmap) {
				targetView.setImageBitmap(bitmap);
			}
		}, useCache);

		if (bitmap != null) {
			targetView.setImageBitmap(bitmap);
		} else {
			targetView.setImageDrawable(defaultDrawable);
		}

		if (photoUrl != null && tag != null) {
			UserPhoto userPhoto = getInstance().getUserPhoto(userId);
			if (userPhoto == null || !userPhoto.getTag().equals(tag)) {
				getInstance().loadPhoto(userId, tag, photoUrl);
			}
		}
	}

	/**
	 * Overwrites any existing file. Errors are printed, not thrown, and the cache is cleared even
	 * when nothing was written. Returns whether the file was written.
	 */
	public synchronized boolean savePhoto(String userId, byte[] photo) {
		boolean saved = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			
			File file = photoFile(userId);

			FileOutputStream fos = null;
			try {
				if (file == null) {
					throw new IOException("invalid photo path, userId=" + userId);
				}
				fos = new FileOutputStream(file);
				fos.write(photo);
				saved = true;
				LogHelper.trace("*** success to save photo, userId=" + userId + ", file=" + file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Runs even when nothing was written, so the next cached getPhoto rereads the file at once
		// instead of waiting out the 30-second window.
		removeCache(userId);
		return saved;
	}

	/**
	 * On download, the bitmap is re-encoded and the file written before the tag is stored and the
	 * map reloaded, and listeners are told last. A file that could not be written stores no tag,
	 * so the photo is downloaded again.
	 */
	public synchronized void loadPhoto(final String userId, final String tag, final String url) {
		imageLoader.loadBitmapFromUrl(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap) {
				final byte[] photo = Utils.Bitmap2Bytes(bitmap);
				if (!savePhoto(userId, photo)) {
					return;
				}
				UserPhoto userPhoto = new UserPhoto();
				userPhoto.setUserId(userId);
				userPhoto.setTag(tag);

				UserPhotoDao.getInstance().saveUserPhoto(userPhoto);

				// Refreshes the tag map so the next setPhoto compares against the new tag and does
				// not download again.
				reload();

				TourServiceCallbackManager.getInstance().handleUserPhotoUpdate(userId, tag, photo);
			}
		}, true);
	}
}
