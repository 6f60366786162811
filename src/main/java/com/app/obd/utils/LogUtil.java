package com.app.obd.utils;

import android.util.Log;

public class LogUtil {

	/**
	 * This flag is always true: the only write is in the constructor, and it writes true, so every
	 * call logs.
	 */
	private static boolean isLogOn = true;

	
	public LogUtil(){
		isLogOn = true;
	}
	
	/**
	 * Log.i.
	 * 
	 * @param TAG
	 *            标签名
	 * @param msg
	 *            日志内容
	 */
	public static void log(String TAG, String msg) {
		if (isLogOn) {
			Log.i(TAG, msg);
		}
	}
	
	/**
	 * Log.v.
	 * 
	 * @param TAG
	 *            标签名
	 * @param msg
	 *            日志内容
	 */
	public static void logV(String TAG, String msg) {
		if (isLogOn) {
			Log.v(TAG, msg);
		}
	}
	
	/**
	 * Log.D.
	 * 
	 * @param TAG
	 *            标签名
	 * @param msg
	 *            日志内容
	 */
	public static void logD(String TAG, String msg) {
		if (isLogOn) {
			Log.d(TAG, msg);
		}
	}
	
	/**
	 * Log.W.
	 * 
	 * @param TAG
	 *            标签名
	 * @param msg
	 *            日志内容
	 */
	public static void logW(String TAG, String msg) {
		if (isLogOn) {
			Log.w(TAG, msg);
		}
	}

	/**
	 * Log.E.
	 * 
	 * @param TAG
	 *            标签名
	 * @param msg
	 *            日志内容
	 */
	public static void logE(String TAG, String msg) {
		if (isLogOn) {
			Log.e(TAG, msg);
		}
	}
	
}
