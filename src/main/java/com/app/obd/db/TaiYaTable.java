/*
 * Describes the tire table, keyed by car id, and sets its name and columns on the Table base
 * fields.
 */
package com.app.obd.db;

/**
 * 胎压信息表
 */
public class TaiYaTable extends Table 
{
	public static final String TABLENAME = "TaiYaTable";
	
	public static final String CARID = "Car_ID";
	public static final String TAIPOSITION = "Tai_Position";
	public static final String DATE = "Date";
	
	
	/**
	 * The position default holds four comma-separated entries, which the tire fragment reads as
	 * front-left, front-right, back-left and back-right.
	 */
	public static final String[][] Columns = new String[][]{
		 {_ID, "integer primary key autoincrement"},
		 {CARID, "text default ('') "},
		 {TAIPOSITION, "text default ('1,5,9,13') "},
		 {DATE, "text default ('') "},
	 };
	 
	 public TaiYaTable()
	 {
		 sTableName = TABLENAME;
		 sColumns = Columns;
	 }
}
