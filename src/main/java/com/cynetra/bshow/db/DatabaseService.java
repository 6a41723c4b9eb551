/*
 * Static data-access wrapper over one DatabaseHelper. init must be called once with a Context
 * before any other method, because every call opens the writable database from the helper that
 * init sets. update, insert, query and clearTable pass table names and selections straight to
 * SQLiteDatabase.
 */
package com.cynetra.bshow.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynetra.bshow.app.AppLog;

/**
 * 基于SQLLite的DAO类
 */
public final class DatabaseService {
	private static Context context;
	private static DatabaseHelper dbHelper;

	public static void init(Context c) {
		context = c;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * 更新动作（update）
	 */
	public static int update(String tableName, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// Returns the number of changed rows that SQLiteDatabase reports; a null selection applies
		// the update to every row.
		return sqLiteDatabase.update(tableName, values, selection, selectionArgs);
	}

	/**
	 * 操作插入
	 */
	public static long insert(String tableName, ContentValues values) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// A null values argument is replaced by an empty ContentValues; the result is the new row
		// id, or -1 when the insert fails.
		return sqLiteDatabase.insert(tableName, null, (values != null) ? new ContentValues(values) : new ContentValues());
	}

	/**
	 * 查询Cursor对象<br>
	 */
	public static Cursor query(String tableName, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			cursor = sqLiteDatabase.query(tableName, null, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			AppLog.error("DatabaseService", e.getMessage());
		}
		// Null when opening or querying throws, so callers must check for null and must close any
		// cursor they receive.
		return cursor;
	}

	public static void clearTable(String tableName) {
		StringBuilder sql = new StringBuilder();
		sql.append("delete from ");
		sql.append(tableName);
		sql.append(";");
		// 删除表中的数据sql
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		// The table name is concatenated into the SQL text, so it must be a plain table name;
		// every row is deleted but the table stays.
		sqLiteDatabase.execSQL(sql.toString());
	}
}
