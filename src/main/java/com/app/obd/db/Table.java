package com.app.obd.db;

import android.provider.BaseColumns;

/**
 * 数据表基类
 */
public class Table implements BaseColumns {
	/** 表名 **/
	public String sTableName;
	/** 列名 **/
	public String[][] sColumns;
}
