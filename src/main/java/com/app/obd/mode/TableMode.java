/*
 * Base class holding one row as a string array, which is empty until setAttribute replaces it;
 * subclasses parse and rebuild that row.
 */
package com.app.obd.mode;

public class TableMode {

	private String[] Attribute = new String[]{};

	public TableMode(){};
	
	public String[] getAttribute() {
		return Attribute;
	}

	public void setAttribute(String[] attribute) {
		Attribute = attribute;
	}
	
}
