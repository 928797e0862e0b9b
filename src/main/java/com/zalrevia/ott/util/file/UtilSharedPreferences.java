package com.zalrevia.ott.util.file;

import android.content.Context;

/**
 * The app's saved settings.
 */
public class UtilSharedPreferences {
	private static final String NAME = "ott";

	public static void put(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Returns the value saved under key, or null. */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
	}
}
