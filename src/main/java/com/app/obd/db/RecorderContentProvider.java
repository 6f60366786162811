/*
 * Serves reads and writes on one SQLite database through a content provider, picking the table for
 * each call from the URI with DatabaseControl.FilterTable. onCreate builds the static
 * DatabaseHelper that every other method uses, so it must have run before any query, insert,
 * update or delete. Each method takes the helper's database, acquires an extra reference and then
 * calls close, which releases only that reference. The nested helper creates every table in
 * DatabaseControl.AllTable from its column list, and on a version change it drops and recreates
 * them all.
 */
package com.app.obd.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.app.obd.control.DatabaseControl;

import java.util.List;

/**
 * 数据库 提供类
 */
public class RecorderContentProvider extends ContentProvider{
	/**
	 * Static, so it is shared by every provider instance and by any code that reaches it through
	 * the class.
	 */
	public static DatabaseHelper DatabaseHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
		// close releases one reference, so acquiring one first leaves the helper's shared database
		// open for later calls.
		db.acquireReference();
		int count = db.delete(DatabaseControl.FilterTable(uri).sTableName,
				selection, selectionArgs);
		db.close();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// 不提供MIME类型
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
		db.acquireReference();
		long rowId = db.insert(DatabaseControl.FilterTable(uri).sTableName,
				null, values);
		db.close();
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert yields null instead of a
		// row URI.
		if (rowId > 0) {
			// 将新行的ID追加到URI后
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			return rowUri;
		}
		return null;
	}

	/**
	 * Runs every statement inside one transaction: if any statement throws, nothing is marked
	 * successful, endTransaction rolls the whole batch back, and the error is rethrown wrapped in
	 * a RuntimeException.
	 */
	public void inertOrUpdateDateBatch(List<String> sqlList) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
		db.acquireReference();
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (String sql : sqlList) {
				db.execSQL(sql);
			}

			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			db.endTransaction(); // 使用完成事务
			db.close();
		}
	}

	@Override
	public boolean onCreate() {
		Log.e("Create Database", "onCreate");
		try {
			DatabaseHelper = new DatabaseHelper(getContext());
		} catch (SQLException e) {
			Log.e("Create Database", "SQLException");
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = null;
		try {
			// Falls back to a writable database only when opening a readable one throws.
			db = DatabaseHelper.getReadableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			if (db == null) {
				db = DatabaseHelper.getWritableDatabase();
			}
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();// 一个能更容易构建查询语句的方便类
		qb.setTables(DatabaseControl.FilterTable(uri).sTableName);// 设置查询表名
		qb.getTables();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		db.acquireReference();
		// getCount makes the cursor run the query and fill its window before this call's
		// reference to the database is released below.
		c.getCount();
		db.close();
		return c;
	}

	public Cursor queryByLimit(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, String limit) {
		SQLiteDatabase db = null;
		try {
			db = DatabaseHelper.getReadableDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			if (db == null) {
				db = DatabaseHelper.getWritableDatabase();
			}
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();// 一个能更容易构建查询语句的方便类
		qb.setTables(DatabaseControl.FilterTable(uri).sTableName);// 设置查询表名
		qb.getTables();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder, limit);
		db.acquireReference();
		// As in query, the count is taken before this call's reference to the database is released.
		c.getCount();
		db.close();
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
		db.acquireReference();
		int count = db.update(DatabaseControl.FilterTable(uri).sTableName,
				values, selection, selectionArgs);
		db.close();

		return count;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "OBD_DB.db";

		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which
		 * discards all stored rows.
		 */
		public static int DATABASE_VERSION = 2;

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e("Create Database", "Createataetaetaeteataetaetaet");

			// Runs one CREATE statement per entry in DatabaseControl.AllTable, built from that
			// table's name and columns.
			for (int i = 0; i < DatabaseControl.AllTable.length; i++) {
				Log.e("Create Database", "Createataetaetaeteataetaetaet");
				db.execSQL(DatabaseControl
						.getCreateTableString(DatabaseControl.AllTable[i]));
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 删除所有表后重新创建
			int i;
			// Drops every table before any is recreated, so all rows are lost on upgrade, whatever
			// the old and new versions are.
			for (i = 0; i < DatabaseControl.AllTable.length; i++) {
				db.execSQL("drop table if exists "
						+ DatabaseControl.AllTable[i].sTableName);
			}

			for (i = 0; i < DatabaseControl.AllTable.length; i++) {
				db.execSQL(DatabaseControl
						.getCreateTableString(DatabaseControl.AllTable[i]));
			}
		}

	}
}
