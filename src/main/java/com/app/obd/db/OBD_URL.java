/*
 * Builds the content URI for each table by joining the shared provider authority with a table
 * name; the tire fragment passes TAITAURL to DatabaseSQL to reach the tire table.
 */
package com.app.obd.db;

/**
 * 支持数据库url的信息类
 */
public class OBD_URL
{
	public static final String AUTHORITY = "com.app.obd.generations.database";
	
	public static final String TAITAURL = "content://" + AUTHORITY+ "/TaiYaTable";
	public static final String PEDOURL = "content://" + AUTHORITY+ "/PedometerTable";
	public static final String SETTINGURL = "content://" + AUTHORITY+ "/SettingTable";
	public static final String SLEEPURL = "content://" + AUTHORITY+ "/SleepTable";
	public static final String ORDERURL = "content://" + AUTHORITY+ "/OrderTable";


	public static final String[] sqls = {};
}
