package com.app.obd.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class Utils {

	/**
	 * Stable device id sent as "un_code": ANDROID_ID, or a generated id kept in preferences.
	 */
	public static String getMac(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
			id = sp.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("id", id).commit();
			}
		}
		return id;
	}
}
