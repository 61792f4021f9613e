/*
 * Stores one user's account settings (display name, IMS and XDM credentials and servers) in a
 * single-table SQLite database and reads them back. createInstance must run before getInstance,
 * because it sets the static context that openDb hands to DatabaseHelper; until then getInstance
 * returns null. Each read and write fetches the writable database from the helper.
 * saveUserInfoSetting reads the stored row first to choose between insert and update, so the table
 * is used as one record.
 */
package org.ixranex.tour.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.ixranex.tour.model.UserInfoSetting;
import org.ixranex.tour.util.LogHelper;

public class UserInfoSettingDao {
	private final static String TABLE_NAME = "userInfoSetting";

	private static final String D_ID = "_id";
	private final static String D_USERNAME = "username";
	private final static String D_DISPLAYNAME = "displayName";
	private final static String D_IMS_PRIVATE_ID = "imsPrivateId";
	private final static String D_IMS_PASSWORD = "imsPassword";
	private final static String D_HOME_DOMAIN = "homeDomain";
	private final static String D_IMS_PROXY = "imsProxy";
	private final static String D_IMS_PORT = "imsPort";
	private final static String D_XDM_SERVER = "xdmServer";
	private final static String D_XDM_USERNAME = "xdmUsername";
	private final static String D_XDM_PASSWORD = "xdmPassword";

	/**
	 * Shared by every instance and replaced on each read or write with the helper's writable
	 * database.
	 */
	public static SQLiteDatabase db = null;
	public static DatabaseHelper dbHelper = null;
	private static UserInfoSettingDao instance;
	/**
	 * Set by createInstance before the constructor runs, because openDb reads this field rather
	 * than the constructor's argument.
	 */
	private static Context m_context;

	public static void createInstance(Context context) {
		m_context = context;
		instance = new UserInfoSettingDao(context);
	}

	private UserInfoSettingDao(Context context) {
		openDb();
	}

	public static UserInfoSettingDao getInstance() {
		return instance;
	}

	private void openDb() {
		dbHelper = new DatabaseHelper(m_context);
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;

		private static final String DATABASE_NAME = "UserInfoSetting";

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file is first created. A failing CREATE is logged, not
		 * thrown.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every field, the port included, is stored as TEXT; _id autoincrements.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+
							D_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"+
							D_USERNAME + " TEXT,"+
							D_DISPLAYNAME+ " TEXT,"+
							D_IMS_PRIVATE_ID+ " TEXT,"+
							D_IMS_PASSWORD + " TEXT,"+
							D_HOME_DOMAIN + " TEXT,"+
							D_IMS_PROXY + " TEXT,"+
							D_IMS_PORT + " TEXT,"+
							D_XDM_SERVER + " TEXT,"+
							D_XDM_USERNAME + " TEXT,"+
							D_XDM_PASSWORD + " TEXT"+
							")";
			try {
				db.execSQL(sql);
			} catch (Exception e) {
				Log.e("DialRecordDataBase", "create table fail->" + e.getMessage());
			}

		}

		/**
		 * Empty, so raising DATABASE_VERSION leaves the existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
	
	/**
	 * Reads every row but returns only the first. With an empty table it returns UserInfoSetting's
	 * default object rather than null.
	 */
	public synchronized UserInfoSetting getUserInfoSettings() {
		db = dbHelper.getWritableDatabase();
		String selection = null;
		Cursor cursor = null;
		List<UserInfoSetting> dataList = new ArrayList<UserInfoSetting>();
		cursor = db.query(TABLE_NAME, null, selection, null, null, null, null);

		// Indices are looked up by column name, so they stay correct if the column order in CREATE
		// TABLE changes.
		int _id_index = cursor.getColumnIndex(D_ID);
		int username_index = cursor.getColumnIndex(D_USERNAME);
		int displayName_index = cursor.getColumnIndex(D_DISPLAYNAME);
		int imsPrivateId_index = cursor.getColumnIndex(D_IMS_PRIVATE_ID);
		int imsPassword_index = cursor.getColumnIndex(D_IMS_PASSWORD);
		int homeDomain_index = cursor.getColumnIndex(D_HOME_DOMAIN);
		int imsProxy_index = cursor.getColumnIndex(D_IMS_PROXY);
		int imsPort_index = cursor.getColumnIndex(D_IMS_PORT);
		int xdmServer_index = cursor.getColumnIndex(D_XDM_SERVER);
		int xdmUsername_index = cursor.getColumnIndex(D_XDM_USERNAME);
		int xdmPassword_index = cursor.getColumnIndex(D_XDM_PASSWORD);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					UserInfoSetting data = new UserInfoSetting();
					data.setId(cursor.getInt(_id_index));
					data.setUsername(cursor.getString(username_index));
					data.setDisplayName(cursor.getString(displayName_index));
					data.setImsPrivateId(cursor.getString(imsPrivateId_index));
					data.setImsPassword(cursor.getString(imsPassword_index));
					data.setHomeDomain(cursor.getString(homeDomain_index));
					data.setImsProxy(cursor.getString(imsProxy_index));
					data.setImsPort(cursor.getString(imsPort_index));
					data.setXdmServer(cursor.getString(xdmServer_index));
					data.setXdmUsername(cursor.getString(xdmUsername_index));
					data.setXdmPassword(cursor.getString(xdmPassword_index));
					
					
					dataList.add(data);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		// 获得当前连接的sqlite数据库句柄
		db = dbHelper.getWritableDatabase();
		return dataList.size()>0? dataList.get(0):UserInfoSetting.getDefaultUserInfoSetting();
	}
	
	public synchronized void saveUserInfoSetting(UserInfoSetting userInfoSetting) {
		UserInfoSetting myUserInfoSetting = getUserInfoSettings();
		// A null username on the stored settings is taken to mean nothing has been saved yet, so a
		// new row is inserted. Otherwise the passed object takes the stored row's id and that row
		// is overwritten.
		if (myUserInfoSetting == null || myUserInfoSetting.getUsername()==null) {
			insertData(userInfoSetting);
		} else {
			userInfoSetting.setId(myUserInfoSetting.getId());
			updateUserInfoSetting(userInfoSetting);
		}
	}

	/**
	 * Writes every column except _id, which SQLite assigns. The insert returns the new row id, or
	 * -1 on failure.
	 */
	private synchronized long insertData(UserInfoSetting userInfoSetting) {
		db = dbHelper.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(D_USERNAME, userInfoSetting.getUsername());
		c.put(D_DISPLAYNAME, userInfoSetting.getDisplayName());
		c.put(D_IMS_PRIVATE_ID, userInfoSetting.getImsPrivateId());
		c.put(D_IMS_PASSWORD, userInfoSetting.getImsPassword());
		c.put(D_HOME_DOMAIN, userInfoSetting.getHomeDomain());
		c.put(D_IMS_PROXY, userInfoSetting.getImsProxy());
		c.put(D_IMS_PORT, userInfoSetting.getImsPort());
		c.put(D_XDM_SERVER, userInfoSetting.getXdmServer());
		c.put(D_XDM_USERNAME, userInfoSetting.getXdmUsername());
		c.put(D_XDM_PASSWORD, userInfoSetting.getXdmPassword());
		
		return db.insert(TABLE_NAME, null, c);
	}

	/**
	 * Matches the row by _id only and returns the number of rows changed, which is 0 if no row has
	 * that id.
	 */
	private synchronized int updateUserInfoSetting(UserInfoSetting userInfoSetting) {
		db = dbHelper.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(D_USERNAME, userInfoSetting.getUsername());
		c.put(D_DISPLAYNAME, userInfoSetting.getDisplayName());
		c.put(D_IMS_PRIVATE_ID, userInfoSetting.getImsPrivateId());
		c.put(D_IMS_PASSWORD, userInfoSetting.getImsPassword());
		c.put(D_HOME_DOMAIN, userInfoSetting.getHomeDomain());
		c.put(D_IMS_PROXY, userInfoSetting.getImsProxy());
		c.put(D_IMS_PORT, userInfoSetting.getImsPort());
		c.put(D_XDM_SERVER, userInfoSetting.getXdmServer());
		c.put(D_XDM_USERNAME, userInfoSetting.getXdmUsername());
		c.put(D_XDM_PASSWORD, userInfoSetting.getXdmPassword());

		int result = db.update(TABLE_NAME, c, D_ID + "=" + userInfoSetting.getId(), null);
		LogHelper.trace("+++++++++ efection row=" + result);
		return result;
	}
}
