package com.app.obd.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.app.obd.app.TjbApp;

public class Util {

	/**
	 * Closes every task of the app; the process itself is left alive.
	 */
	public static void KillApp() {
		TjbApp app = TjbApp.instance;
		if (app == null) {
			return;
		}
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.AppTask task : am.getAppTasks()) {
			task.finishAndRemoveTask();
		}
		if (app.getmContext() instanceof Activity) {
			((Activity) app.getmContext()).finish();
		}
	}

	/**
	 * "aabbccddeeff" gives "AA:BB:CC:DD:EE:FF"; an address that has colons is only upper-cased.
	 */
	public static String getMacaddres(String mac) {
		String hex = mac.replace(":", "").toUpperCase();
		if (mac.indexOf(':') >= 0 || hex.length() != 12) {
			return mac.toUpperCase();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 12; i += 2) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}
}
