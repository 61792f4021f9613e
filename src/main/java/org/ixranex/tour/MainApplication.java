/*
 * Process-wide state of the app, which Android creates before any screen. onCreate stores the
 * single instance that the static getters return. It then creates the DAO singletons and the image
 * loader, and builds the shared LocationClient, whose listener forwards each fix to the Handler
 * most recently passed to setHandler. initEngineManager makes the map engine on demand. The
 * install id and the server user id are read from settings through SettingUtils, so those static
 * getters need onCreate to have run first.
 */
package org.ixranex.tour;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;

import java.util.UUID;

import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.dao.UserPhotoDao;
import org.ixranex.tour.util.SettingUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends Application {

	/**
	 * Settings key under which getClientSessionId stores the generated id once.
	 */
	private static final String SETTING_CLIENT_SESSION_ID = "_SETTING_CLIENT_SESSION_ID";

	/**
	 * Null until onCreate runs, so getInstance and getContext return null before that.
	 */
	private static MainApplication instance;

	private String currentCity;

	private BMapManager mBMapManager;

	/**
	 * Shared by the map, list and upload screens, which set its options and start and stop it. Its
	 * fixes go to the handler of the latest setHandler as what 1, arg1 = latitude x 1E6, arg2 =
	 * longitude x 1E6.
	 */
	public LocationClient mLocationClient;

	/**
	 * Replaced by each setHandler call and read on every fix; null means fixes are dropped.
	 */
	private Handler handler;

	public static MainApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the rest of onCreate, so the static getters work from this point on.
		instance = this;
		UserInfoSettingDao.createInstance(this);
		UserPhotoDao.createInstance(this);
		// The image loader singleton must be initialised once before any screen uses it; here it
		// gets the library's default configuration.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Without a handler the fix is discarded, not queued for a later setHandler.
				if (handler != null) {
					// Degrees are scaled to integer micro-degrees to fit the Message's int args,
					// with the cast truncating toward zero: latitude 23.5 gives 23500000.
					handler.sendMessage(handler.obtainMessage(1, (int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6)));
				}
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
	}

	/**
	 * Makes the map engine on first use, and again after a screen destroyed it
	 * (SceneMapAcitivity.onDestroy).
	 */
	public void initEngineManager(Context context) {
		// A live engine is kept, so repeated calls from screens do not replace it.
		if (mBMapManager == null || mBMapManager.isDestroyed()) {
			mBMapManager = new BMapManager();
		}
	}

	public BMapManager getmBMapManager() {
		return mBMapManager;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * An id for this install, made on first use and kept in settings.
	 */
	public static synchronized String getClientSessionId() {
		// Made synchronized so that two first-time callers cannot each generate and store a
		// different id.
		String id = SettingUtils.getSetting(instance, SETTING_CLIENT_SESSION_ID, null);
		if (id == null) {
			// A random UUID's 36 characters lose their 4 hyphens, leaving 32 hex digits.
			id = UUID.randomUUID().toString().replace("-", "");
			SettingUtils.setSetting(instance, SETTING_CLIENT_SESSION_ID, id);
		}
		return id;
	}

	/**
	 * The server user id saved at login; "" before any login (callers test it with isEmpty and equals).
	 */
	public static String getServerUserId() {
		return SettingUtils.getSetting(instance, "_SETTING_SERVER_USER_ID", "");
	}

	public String getAppVersionName() throws NameNotFoundException {
		// Throws NameNotFoundException if the package lookup fails, and callers must handle it.
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}
}
