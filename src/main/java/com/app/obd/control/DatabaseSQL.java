/*
 * Thin table-bound wrapper around RecorderContentProvider: the URI given to the constructor picks
 * the table, and each method passes it on with the caller's arguments. Query methods walk the
 * cursor once and turn each row into a TableMode through DatabaseControl. They close the cursor
 * before returning, and the inserts return the new row id.
 */
package com.app.obd.control;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.app.obd.db.RecorderContentProvider;
import com.app.obd.mode.ObdBleDataMode;
import com.app.obd.mode.TableMode;

import java.util.ArrayList;
import java.util.List;

public class DatabaseSQL {

	Uri mUri;
	RecorderContentProvider mContentResolver;

	/**
	 * Only the URI string is used here. It must match one registered in DatabaseControl, or the
	 * row conversions fail.
	 */
	public DatabaseSQL(String string, Context mContext) {
		mUri = Uri.parse(string);
		mContentResolver = new RecorderContentProvider();
	}

	public long insert(TableMode mTableMode) {
		// parseId reads the trailing numeric path segment of the URI that insert returns, so
		// ".../OrderTable/7" gives 7.
		long uri = ContentUris.parseId(mContentResolver.insert(mUri, DatabaseControl
						.TableModeToContentValues(mTableMode, mUri)));
		return uri ;
	}
	
	public long insert(ObdBleDataMode mObdBleDataMode) {
		long uri = ContentUris.parseId(mContentResolver.insert(mUri, DatabaseControl
						.ObdBleDataModeContentValues(mObdBleDataMode, mUri)));
		return uri ;
	}
	
	public long insert(ContentValues mObdBleData) {
		long uri = ContentUris.parseId(mContentResolver.insert(mUri, mObdBleData));
		return uri ;
	}

	public Cursor queryCursor(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return mContentResolver.query(mUri, projection, selection,
				selectionArgs, sortOrder);
	}

	public ArrayList<TableMode> rawquery(String sqlstring,
			String[] selectionArgs) {
		// The raw SQL runs directly on the helper's database, but rows are still converted using
		// this object's URI. The selected columns must therefore include every column of that
		// table.
		SQLiteDatabase db = RecorderContentProvider.DatabaseHelper.getWritableDatabase();
		Cursor mCursor = db.rawQuery(sqlstring, selectionArgs);
		// On an empty result moveToFirst fails and count is 0, so the loop adds nothing and an
		// empty list is returned.
		mCursor.moveToFirst();
		ArrayList<TableMode> listTableMode = new ArrayList<TableMode>();
		int count = mCursor.getCount();
		for (int i = 0; i < count; i++) {
			listTableMode.add(DatabaseControl.ContentValuesToTableMode(
					mCursor, mUri));
			mCursor.moveToNext();
		}
		mCursor.close();
		return listTableMode;
	}

	public ArrayList<TableMode> query(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor mCursor = mContentResolver.query(mUri, projection, selection,
				selectionArgs, sortOrder);
		mCursor.moveToFirst();
		ArrayList<TableMode> listTableMode = new ArrayList<TableMode>();
		int count = mCursor.getCount();
		for (int i = 0; i < count; i++) {
			listTableMode.add(DatabaseControl.ContentValuesToTableMode(
					mCursor, mUri));
			mCursor.moveToNext();
		}
		mCursor.close();
		return listTableMode;
	}
	
	public ArrayList<TableMode> queryBylimit(String[] projection,
			String selection, String[] selectionArgs, String sortOrder,String limit) {
		Cursor mCursor = mContentResolver.queryByLimit(mUri, projection, selection,
				selectionArgs, sortOrder,limit);
		mCursor.moveToFirst();
		ArrayList<TableMode> listTableMode = new ArrayList<TableMode>();
		int count = mCursor.getCount();
		for (int i = 0; i < count; i++) {
			listTableMode.add(DatabaseControl.ContentValuesToTableMode(
					mCursor, mUri));
			mCursor.moveToNext();
		}
		mCursor.close();
		return listTableMode;
	}

	public void insert_(List<String> sqls) {
		mContentResolver.inertOrUpdateDateBatch(sqls);
	}

	public int delete(String where, String[] selectionArgs) {
		return mContentResolver.delete(mUri, where, selectionArgs);
	}

	public int update(TableMode mTableMode, String where, String[] selectionArgs) {
		return mContentResolver.update(mUri, DatabaseControl
				.TableModeToContentValues(mTableMode, mUri), where,
				selectionArgs);
	}

	public int updateByField(String [] fields, String[] fieldsValue, String where, String[] selectionArgs) {
		ContentValues cv = new ContentValues();
		// Names and values are paired by index, so fieldsValue must be at least as long as fields.
		for(int i = 0; i < fields.length; i++) {
			cv.put(fields[i], fieldsValue[i]);
		}
		return mContentResolver.update(mUri,cv, where,selectionArgs);
	}

	public TableMode queryByStringField(String strField, String strContent) {
		// Builds a bound selection such as "name=?" so strContent goes in as an argument. Only the
		// first matching row is returned, or null when nothing matches.
		String strSQL = (new StringBuilder(String.valueOf(strField))).append(
				"=?").toString();
		String values[] = { strContent };
		Cursor mCursor = mContentResolver.query(mUri, null, strSQL, values,
				null);
		int count = mCursor.getCount();
		TableMode tm = null;
		if(count > 0 && mCursor.moveToFirst() ) {
			tm = DatabaseControl.ContentValuesToTableMode(mCursor, mUri);
		}
		mCursor.close();
		return tm;
	}

}
