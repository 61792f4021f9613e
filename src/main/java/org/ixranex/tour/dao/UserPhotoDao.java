/*
 * Keeps a tag per user id in a single-table SQLite database. createInstance must be called before
 * getInstance, because it stores the context that openDb passes to DatabaseHelper. saveUserPhoto
 * looks up the user's row first, then either inserts a new row or rewrites the found row by its
 * _id. getUserPhoto lists all rows and removeData deletes by user id.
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

import org.ixranex.tour.model.UserPhoto;
import org.ixranex.tour.util.LogHelper;

public class UserPhotoDao {
	private final static String TABLE_NAME = "userPhotos";

	private static final String D_ID = "_id";
	private final static String D_USER_ID = "_user_id";
	private final static String D_TAG = "_tag";

	/**
	 * Unlike in UserInfoSettingDao these fields are per instance, though only the instance made by
	 * createInstance is reachable through getInstance.
	 */
	public SQLiteDatabase db = null;
	public DatabaseHelper dbHelper = null;
	private static UserPhotoDao instance;
	private static Context m_context;

	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static final int DATABASE_VERSION = 1;

		private static final String DATABASE_NAME = "UserPhotos";

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+
							D_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT,"+
							D_USER_ID + " TEXT,"+
							D_TAG+ " TEXT"+")";
			try {
				db.execSQL(sql);
			} catch (Exception e) {
				Log.e("DialRecordDataBase", "create table fail->" + e.getMessage());
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	private UserPhotoDao(Context context) {
		openDb();
	}

	public static void createInstance(Context context) {
		m_context = context;
		instance = new UserPhotoDao(context);
	}

	public static UserPhotoDao getInstance() {
		return instance;
	}

	private void openDb() {
		dbHelper = new DatabaseHelper(m_context);
	}

	/**
	 * Returns the first matching row, or null when none matches. String.valueOf turns a null
	 * userId into the text "null", which does not match a row stored with a NULL user id.
	 */
	public synchronized UserPhoto getPhotoByUserId(String userId) {
		db = dbHelper.getWritableDatabase();
		String selection = D_USER_ID+"=?";
		Cursor cursor = null;
		UserPhoto photo = null;
		cursor = db.query(TABLE_NAME, null, selection, new String[] { String.valueOf(userId) }, null, null, null);

		int _id_index = cursor.getColumnIndex(D_ID);
		int user_id_index = cursor.getColumnIndex(D_USER_ID);
		int tag_index = cursor.getColumnIndex(D_TAG);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				photo = new UserPhoto();
				photo.setId(cursor.getInt(_id_index));
				photo.setUserId(cursor.getString(user_id_index));
				photo.setTag(cursor.getString(tag_index));
			}
			cursor.close();
		}
		return photo;
	}
	
	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	public synchronized List<UserPhoto> getUserPhoto() {
		db = dbHelper.getWritableDatabase();
		String selection = null;
		Cursor cursor = null;
		cursor = db.query(TABLE_NAME, null, selection, null, null, null, null);

		int _id_index = cursor.getColumnIndex(D_ID);
		int user_id_index = cursor.getColumnIndex(D_USER_ID);
		int tag_index = cursor.getColumnIndex(D_TAG);

		List<UserPhoto> resultList = new ArrayList<UserPhoto>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					UserPhoto photo = new UserPhoto();
					photo.setId(cursor.getInt(_id_index));
					photo.setUserId(cursor.getString(user_id_index));
					photo.setTag(cursor.getString(tag_index));
					
					resultList.add(photo);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return resultList;
	}

	public synchronized void saveUserPhoto(UserPhoto photo) {
		UserPhoto fetchObj = getPhotoByUserId(photo.getUserId());
		// With no stored row for this user, a new row is inserted. Otherwise the photo takes that
		// row's id, so updateData overwrites the row instead of adding a second one.
		if (fetchObj == null || fetchObj.getUserId()==null) {
			insertData(photo);
		} else {
			photo.setId(fetchObj.getId());
			updateData(photo);
		}
	}

	private synchronized long insertData(UserPhoto photo) {
		db = dbHelper.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(D_USER_ID, photo.getUserId());
		c.put(D_TAG, photo.getTag());
		long _id = db.insert(TABLE_NAME, null, c);
		// The generated id, or -1 if the insert failed, is written back into the caller's object.
		photo.setId(_id);
		return _id;
	}

	/**
	 * Deletes every row with this user id and returns how many rows were removed.
	 */
	public synchronized long removeData(String userId) {
		db = dbHelper.getWritableDatabase();
		 String where = D_USER_ID+"=?";
		return db.delete(TABLE_NAME,where, new String[] { String.valueOf(userId) });
	}
	
	private synchronized int updateData(UserPhoto photo) {
		db = dbHelper.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(D_USER_ID, photo.getUserId());
		c.put(D_TAG, photo.getTag());
		

		// Rewrites both the user id and the tag on the row with this _id.
		int result = db.update(TABLE_NAME, c, D_ID + "=" + photo.getId(), null);
		LogHelper.trace("+++++++++ efection row=" + result);
		return result;
	}
}
