/*
 * Keeps key/value string pairs in one SQLite table in the app's private database, reached through
 * the shared instance that getDataBase returns. The constructor opens the database for writing
 * through the inner SQLiteOpenHelper, whose onCreate builds the table the first time the database
 * file is created. Every table method then works on that one open handle. addPushParameter inserts
 * rows, getPushParameter reads the first value stored under a key, and removePushParameters
 * deletes all rows. CloseDatabase closes the helper and drops the shared instance, so the next
 * getDataBase call opens a fresh one.
 */
package com.cyterix.ikea.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cyterix.ikea.IkeaApplication;

public class DB {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "cyterix_ikea.db";
	private static String TAG = DB.class.getName();

	/**
	 * Shared instance handed out by getDataBase and set back to null by CloseDatabase.
	 */
	private static DB msDatabase;

	/**
	 * Handle used by every table method; it stays null if opening it in the constructor threw.
	 */
	private SQLiteDatabase mSQLiteDatabase;
	private DatabaseHelper mDatabaseHelper;
	private Context mContext;

	private final String PUSH_PARAMETERS_TABLE = "push_parametres";
	private final String PUSH_PARAMETERS_INDEX = "push_index";
	private final String PUSH_PARAMETERS_KEY = "push_key";
	private final String PUSH_PARAMETERS_VALUE = "push_value";
	/**
	 * The index column counts up by itself, and the key column has no unique constraint, so one
	 * key can be stored in several rows.
	 */
	private final String PUSH_PARAMETERS_TABLE_CREATE = "create table "
			+ PUSH_PARAMETERS_TABLE + " (" + PUSH_PARAMETERS_INDEX
			+ " integer primary key AUTOINCREMENT, " + PUSH_PARAMETERS_KEY
			+ " varchar(150), " + PUSH_PARAMETERS_VALUE + " varchar(150));";

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context c) {
			super(c, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		/**
		 * An error while creating the table is printed and swallowed, so onCreate still returns
		 * normally.
		 */
		public void createTables(SQLiteDatabase db) {
			try {
				db.execSQL(PUSH_PARAMETERS_TABLE_CREATE);
				if (IkeaApplication.isDebug()) {
					Log.d(TAG,
							"onCreate Success create PUSH_PARAMETERS_TABLE_CREATE");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Raising DATABASE_VERSION reaches this method, which leaves the existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Builds the shared instance from the first context passed in; later contexts are ignored
	 * until CloseDatabase resets it.
	 */
	public static DB getDataBase(Context ctx) {
		if (msDatabase == null) {
			msDatabase = new DB(ctx);
		}
		return msDatabase;
	}

	public DB(Context context) {
		try {
			mContext = context;
			mDatabaseHelper = new DatabaseHelper(mContext);
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			if (IkeaApplication.isDebug()) {
				Log.e(TAG, "DB error -- " + e.getMessage(), e);
			}
			e.printStackTrace();
		}
	}

	/**
	 * Closes the shared instance and clears it, so a later getDataBase reopens the database.
	 */
	public static void CloseDatabase() {
		if (msDatabase != null) {
			msDatabase.close();
			msDatabase = null;
		}
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/*
	 * *************************** PUSH TABLE **********************************
	 * ********
	 */

	public void addPushParameter(String key, String value) {

		if (IkeaApplication.isDebug()) {
			Log.d(TAG, "addPushParameter");
		}

		try {
			ContentValues row = new ContentValues();

			row.put(PUSH_PARAMETERS_KEY, key);
			row.put(PUSH_PARAMETERS_VALUE, value);

			// Each call adds a new row even when the key already exists, and getPushParameter then
			// returns only the first matching row its query yields.
			mSQLiteDatabase.insert(PUSH_PARAMETERS_TABLE, null, row);
		} catch (Exception e) {
			if (IkeaApplication.isDebug()) {
				Log.d(TAG, "addPushParameter failed : " + e.toString());
			}
			e.printStackTrace();
		}
	}

	public void removePushParameters() {
		// Removes every row but keeps the table; SQLite AUTOINCREMENT does not reuse the index
		// values of deleted rows.
		mSQLiteDatabase.execSQL("DELETE FROM " + PUSH_PARAMETERS_TABLE);
	}

	public String getPushParameter(String key) {

		if (IkeaApplication.isDebug()) {
			Log.d(TAG, "getPushParameter");
		}

		String value = null;
		Cursor findCursor = null;
		try {

			// The key is bound as a query argument instead of being pasted into the SQL text.
			String where = PUSH_PARAMETERS_KEY + "=?";

			findCursor = mSQLiteDatabase.query(PUSH_PARAMETERS_TABLE, null,
					where, new String[] { key }, null, null, null);

			if (findCursor != null) {
				// When no row matches, value stays null and is returned; a failed query also
				// returns null after logging.
				if (findCursor.moveToFirst()) {
					value = findCursor.getString(findCursor
							.getColumnIndex(PUSH_PARAMETERS_VALUE));
				}
			}
		} catch (Exception e) {
			if (IkeaApplication.isDebug()) {
				Log.d(TAG, "getPushParameter failed : " + e.toString());
			}
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including when the query throws.
			if (findCursor != null) {
				findCursor.close();
			}
		}
		return value;
	}
}
