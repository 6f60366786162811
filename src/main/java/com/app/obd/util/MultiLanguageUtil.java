/*
 * Builds a context whose resources use the language saved in the app's shared preferences file,
 * reading that file directly instead of through ConfigTools.
 */
package com.app.obd.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class MultiLanguageUtil {

	/**
	 * Applies the language stored under config "LOCALE_LANGUAGE" ("CN"/"EN"); none stored keeps
	 * the system locale.
	 */
	public static Context setLocal(Context context) {
		String language = context.getSharedPreferences("tjb_share_preference_ThreeBleCar", Context.MODE_PRIVATE)
				.getString("LOCALE_LANGUAGE", "");
		// Any value other than "CN" or "EN" also leaves the context unchanged.
		Locale locale = "CN".equals(language) ? Locale.SIMPLIFIED_CHINESE
				: "EN".equals(language) ? Locale.ENGLISH : null;
		if (locale == null) {
			return context;
		}
		// Copying the current configuration changes only the locale and leaves the passed context
		// as it was.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}
}
