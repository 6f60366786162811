/*
 * Describes the settings table: user name, setting name, setting state, password and date, all
 * text columns that default to an empty string, plus the autoincrement id; the constructor fills
 * the Table base fields.
 */
package com.app.obd.db;

/**
 * 设置信息表
 */
public class SettingTable extends Table {
	public static final String TABLENAME = "SettingTable";

	public static final String USERNAME = "UserName";
	public static final String SETTINGNAME = "SettingName";
	public static final String SETTINGSTATE = "SettingState";
	public static final String PASSWORD = "PassWord";
	public static final String DATE = "Date";

	public static final String[][] Columns = new String[][] { { _ID,
			"integer primary key autoincrement" },
			{ USERNAME, "text default ('') " },
			{ SETTINGNAME, "text default ('') " },
			{ SETTINGSTATE, "text default ('') " },
			{ PASSWORD, "text default ('') " }, { DATE, "text default ('') " }, };

	public SettingTable() {
		sTableName = TABLENAME;
		sColumns = Columns;
	}
}
