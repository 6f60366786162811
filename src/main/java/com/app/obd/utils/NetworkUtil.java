/*
 * Answers connectivity questions through the application's ConnectivityManager, which is looked up
 * again on each call. The Application comes from TjbApp.instance and is captured once, when the
 * class loads. That instance must therefore be set before any method here is first used.
 */
package com.app.obd.utils;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.obd.app.TjbApp;

/**
 * 网络设备工具类
 * 
 */
public class NetworkUtil {
	private static final Application mapp;
	private static final String TAG = NetworkUtil.class.getSimpleName();
	static {
		// mapp is final and assigned only here. If TjbApp.instance is null when the class loads,
		// every later call reaches getSystemService on null.
		mapp = TjbApp.instance;
	}

	/**
	 * 是否有网络连接 ，包括wifi，3g
	 * 
	 * @return
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager Manager = (ConnectivityManager) mapp
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		System.out.println("1111"+ mapp +"     "+Manager+"222222");
		NetworkInfo networkinfo = Manager.getActiveNetworkInfo();
		// isConnected() means a connection exists and data can pass. A null active
		// network returns false.
		return (networkinfo == null ? false : networkinfo.isConnected());
	}

	public static boolean iswificonnected() {
		ConnectivityManager Manager = (ConnectivityManager) mapp
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileinfo = Manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (mobileinfo == null ? false : mobileinfo.isConnected());
	}

	/**
	 * Uses isAvailable rather than isConnected, so this can report true when mobile data could be
	 * used even though no connection is up.
	 */
	public static boolean ismobileconnected() {
		ConnectivityManager Manager = (ConnectivityManager) mapp
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileinfo = Manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (mobileinfo == null ? false : mobileinfo.isAvailable());
	}

	public static int getconnectedType() {
		ConnectivityManager Manager = (ConnectivityManager) mapp
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = Manager.getActiveNetworkInfo();
		// Returns -1 when there is no active network or it is unavailable. Otherwise it returns a
		// ConnectivityManager TYPE_ constant, such as TYPE_WIFI.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return -1;
		}
		return networkinfo.getType();
	}

}
