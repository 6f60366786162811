/*
 * Defines the step-count table with an autoincrement id, an integer step count defaulting to 0 and
 * a text date, exposed through the Table base fields.
 */
package com.app.obd.db;

/**
 * 计步信息表
 */
public class PedometerTable extends Table 
{
	public static final String TABLENAME = "PedometerTable";
	
	public static final String STEPS = "Steps";
	public static final String DATE = "Date";
	
	public static final String[][] Columns = new String[][]{
		 {_ID, "integer primary key autoincrement"},
		 {STEPS, "integer default (0) "},
		 {DATE, "text default ('') "},
	 };
	 
	 public PedometerTable()
	 {
		 sTableName = TABLENAME;
		 sColumns = Columns;
	 }
}
