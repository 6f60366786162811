/*
 * Maps content URIs to table definitions and converts rows between TableMode, ContentValues and
 * cursors. The static block registers five URI paths whose codes 1 to 5 are each one greater than
 * that table's position in AllTable. FilterTable relies on this to index the array, so both lists
 * must stay in the same order.
 */
package com.app.obd.control;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.app.obd.db.OrderTable;
import com.app.obd.db.PedometerTable;
import com.app.obd.db.SettingTable;
import com.app.obd.db.SleepTable;
import com.app.obd.db.Table;
import com.app.obd.db.TaiYaTable;
import com.app.obd.mode.ObdBleDataMode;
import com.app.obd.mode.TableMode;

public class DatabaseControl {

	private static final int ORDERTABLE = 1;
	private static final int SETTINGTABLE = 2;
	private static final int PEDOMETERTABLE = 3;
	private static final int SLEEPTABLE = 4;
	private static final int TAIYATABLE = 5;
	private static final UriMatcher sMatcher;
	public static final Table[] AllTable;

	static {
		sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sMatcher.addURI("com.app.obd.generations.database", "OrderTable", 1);
		sMatcher.addURI("com.app.obd.generations.database", "SettingTable", 2);
		sMatcher.addURI("com.app.obd.generations.database", "PedometerTable", 3);
		sMatcher.addURI("com.app.obd.generations.database", "SleepTable", 4);
		sMatcher.addURI("com.app.obd.generations.database", "TaiYaTable", 5);
		AllTable = new Table[] { new OrderTable(), new SettingTable(),
				new PedometerTable(), new SleepTable(), new TaiYaTable() };
	}

	/**
	 * Builds the DDL from the table name and its name/type column pairs. For example, name T with
	 * {{_id, integer}, {v, text}} gives "create table T ( _id integer,v text);". A table with no
	 * columns yields the string with no closing part.
	 */
	public static String getCreateTableString(Table mTable) {
		String sSQLCreateTeble = (new StringBuilder("create table ")).append(
				mTable.sTableName).append(" ( ").toString();
		for (int i = 0; i < mTable.sColumns.length; i++) {
			String str = ",";
			if (i == mTable.sColumns.length - 1)
				str = ");";
			sSQLCreateTeble = (new StringBuilder(String.valueOf(sSQLCreateTeble)))
					.append(mTable.sColumns[i][0]).append(" ")
					.append(mTable.sColumns[i][1]).append(str).toString();
		}

		return sSQLCreateTeble;
	}

	public static Table FilterTable(Uri uri) {
		// An unregistered URI matches NO_MATCH (-1), which gives index -2, so the array access
		// throws ArrayIndexOutOfBoundsException.
		int iTable = sMatcher.match(uri) - 1;
		return AllTable[iTable];
	}

	public static ContentValues TableModeToContentValues(TableMode mTableMode,
			Uri uri) {
		String sColumns[][] = FilterTable(uri).sColumns;
		String attribute[] = mTableMode.getAttribute();
		ContentValues mContentValues = new ContentValues();
		// The loop starts at 1, so the first column is never written, and attribute must be at
		// least as long as the column list.
		for (int i = 1; i < sColumns.length; i++)
			mContentValues.put(sColumns[i][0], attribute[i]);

		return mContentValues;
	}

	public static ContentValues ObdBleDataModeContentValues(
			ObdBleDataMode mTableMode, Uri uri) {
		ContentValues mContentValues = new ContentValues();
		// The column names are fixed, and the uri argument is not consulted.
		mContentValues.put("data1", mTableMode.getData1());
		mContentValues.put("data2", mTableMode.getData2());
		mContentValues.put("data3", mTableMode.getData3());
		mContentValues.put("recvTime", mTableMode.getRecvTime());
		return mContentValues;
	}

	public static TableMode ContentValuesToTableMode(Cursor mCursor, Uri uri) {
		TableMode mTableMode = null;
		String sColumns[][] = FilterTable(uri).sColumns;
		mTableMode = new TableMode();
		String attribute[] = new String[sColumns.length];
		// Reads the cursor's current row in column order; the caller must position the cursor
		// first.
		for (int i = 0; i < sColumns.length; i++)
			attribute[i] = mCursor.getString(mCursor.getColumnIndex(sColumns[i][0]));

		mTableMode.setAttribute(attribute);
		return mTableMode;
	}

}
