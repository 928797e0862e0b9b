package com.zalrevia.ott.util.self;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrevia.ott.util.log.Logger;

/**
 * Usage statistics: counts each event on the device. type "1" counts launches and pages, "2" home
 * tile clicks, "3" units, "4" and "5" courses played; id names the event.
 */
public class UtilCount {

	public static synchronized void onEvent(Context context, String type, String id) {
		SharedPreferences counts = context.getSharedPreferences("count", Context.MODE_PRIVATE);
		String key = type + ":" + id;
		int n = counts.getInt(key, 0) + 1;
		counts.edit().putInt(key, n).commit();
		Logger.i("info-count", key + "=" + n);
	}
}
