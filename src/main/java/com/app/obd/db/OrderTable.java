/*
 * Describes the order table through its name and a column list that pairs each column name with
 * its SQL type and default; the constructor copies both into the Table base fields.
 */
package com.app.obd.db;

/**
 * 订单信息表
 */
public class OrderTable extends Table 
{
	public static final String TABLENAME = "OrderTable";
	
	public static final String CARID = "Car_ID";
	public static final String STATE = "State";
	public static final String CONTENT = "Content";
	public static final String DATE = "Date";
	
	
	/**
	 * Apart from the autoincrement _ID key, every column is text and defaults to an empty string.
	 */
	public static final String[][] Columns = new String[][]{
		 {_ID, "integer primary key autoincrement"},
		 {CARID, "text default ('') "},
		 {STATE, "text default ('') "},
		 {CONTENT, "text default ('') "},
		 {DATE, "text default ('') "},
	 };
	 
	 public OrderTable()
	 {
		 sTableName = TABLENAME;
		 sColumns = Columns;
	 }
}
