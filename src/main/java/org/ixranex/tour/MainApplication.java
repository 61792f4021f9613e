package org.ixranex.tour;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.UUID;

import org.ixranex.tour.dao.UserInfoSettingDao;
import org.ixranex.tour.dao.UserPhotoDao;
import org.ixranex.tour.util.SettingUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainApplication extends Application {

	private static final String SETTING_CLIENT_SESSION_ID = "_SETTING_CLIENT_SESSION_ID";

	private static MainApplication instance;

	private String currentCity;

	public static MainApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		UserInfoSettingDao.createInstance(this);
		UserPhotoDao.createInstance(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * An id for this install, made on first use and kept in settings.
	 */
	public static String getClientSessionId() {
		String id = SettingUtils.getSetting(instance, SETTING_CLIENT_SESSION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			SettingUtils.setSetting(instance, SETTING_CLIENT_SESSION_ID, id);
		}
		return id;
	}

	/**
	 * The server user id saved at login; "" before any login (callers test it with isEmpty and equals).
	 */
	public static String getUserId_2() {
		return SettingUtils.getSetting(instance, "_SETTING_SERVER_USER_ID", "");
	}

	public String getAppVersionName() throws NameNotFoundException {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	public String getCurrentCity() {
		return currentCity;
	}

	public void setCurrentCity(String currentCity) {
		this.currentCity = currentCity;
	}
}
