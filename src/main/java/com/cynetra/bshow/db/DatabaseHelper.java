/*
 * Creates and migrates the local SQLite file that holds the single user_info table, at schema
 * version 2. onCreate builds the table and then adds the device_token column, so a fresh install
 * ends with the same columns as an upgraded one. onUpgrade repeats those steps for databases at
 * version 1 or lower, and uses tableExists so it never creates the table twice.
 */
package com.cynetra.bshow.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynetra.bshow.app.AppLog;

/**
 * SQLiteOpenHelper的实现类
 * V 1: V 2: user_info表加入device_token列
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	private final Context context;

	public DatabaseHelper(Context context) {
		// Version 2 makes SQLiteOpenHelper call onUpgrade for files stored at version 1, so any
		// further raise of this number needs a matching branch in onUpgrade.
		super(context, "baoshow.db", null, 2);
		this.context = context;
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public final void onCreate(final SQLiteDatabase db) {
		AppLog.debug("DataHelper", "[onCreate] start to create babyshow.db");
		// The create and the alter run in one transaction, so a failure in either leaves no
		// half-built table; nothing is committed unless setTransactionSuccessful runs before
		// endTransaction.
		db.beginTransaction();
		try {
			db.execSQL("create table user_info (user_id text primary key not null, telephone text, login_type int not null, nickname text, user_name text, access_token text, user_password text, expire_in long, expire_time long, head_data text);");
			// V 2
			db.execSQL("ALTER TABLE user_info ADD COLUMN device_token text default '';");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
	 *      int, int)
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when the upgrade crosses from 1 or below to above 1, for example old 1 and new
		// 2; a file already at 2 never reaches the ALTER, which SQLite would reject for a column
		// that already exists.
		if (newVersion > 1 && oldVersion <= 1) {
			// A version-1 file may lack the table, so it is created first and the ALTER below
			// always has a table to change.
			if (!tableExists(db, "user_info")) {
				db.execSQL("create table user_info (user_id text primary key not null, telephone text, login_type int not null, nickname text, user_name text, access_token text, user_password text, expire_in long, expire_time long, head_data text);");
			}
			db.execSQL("ALTER TABLE user_info ADD COLUMN device_token text default '';");
		}
	}

	/**
	 * * Check the table is exist or not
	 * @param sqliteDatabase - current sqlite database object
	 * @param tablename - table name
	 * @return true-exist or false-not exist
	 */
	private static boolean tableExists(SQLiteDatabase sqliteDatabase, String tablename) {
		// Stays false for a null name, for a query error (which is logged, not thrown) or when
		// sqlite_master has no table of that name; the name is trimmed before matching.
		boolean bRet = false;
		Cursor cursor = null;
		try {
			if (tablename != null) {
				// 判断是否存在表
				String sql = "select count(*) as c from Sqlite_master where type ='table' and name =?";
				cursor = sqliteDatabase.rawQuery(sql, new String[] { tablename.trim() });
				// 判断表中列数据数量
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
					// 等于0 表示不存在，大于0 表示存在
					if (0 < cursor.getInt(0)) {
						bRet = true;
					}
				}
			}
		} catch (Exception e) {
			AppLog.error("DataHelper", e.getMessage());
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return bRet;
	}
}
