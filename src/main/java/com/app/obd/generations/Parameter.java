/*
 * Holds two mutable static values, a fixed string and a flag that starts false, open to any class.
 */
package com.app.obd.generations;

public class Parameter
{

	public static String ascii = "010203040A0B0C0D020512160C153549";
	public static boolean Rotate_In = false;
	
}
