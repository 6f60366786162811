/*
 * Describes the sleep table, storing deep-sleep time, total time and date as text that defaults to
 * empty, and sets them on the Table base fields when constructed.
 */
package com.app.obd.db;

/**
 * 睡眠信息表
 */
public class SleepTable extends Table 
{
	public static final String TABLENAME = "SleepTable";
	
	public static final String DEEPTIME = "DeepTime";
	public static final String TOTALTIME = "TotalTime";
	public static final String DATE = "Date";
	
	
	public static final String[][] Columns = new String[][]{
		 {_ID, "integer primary key autoincrement"},
		 {DEEPTIME, "text default ('') "},
		 {TOTALTIME, "text default ('') "},
		 {DATE, "text default ('') "},
	 };
	 
	 public SleepTable()
	 {
		 sTableName = TABLENAME;
		 sColumns = Columns;
	 }
}
