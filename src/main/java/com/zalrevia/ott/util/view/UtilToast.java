/*
 * Shows short toasts: show uses the application context stored by init, which must run first,
 * while showToast takes any context.
 */
package com.zalrevia.ott.util.view;

import android.content.Context;
import android.widget.Toast;

public class UtilToast {
	private static Context context;

	/** Keeps the application context for show. */
	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static void show(String text) {
		showToast(context, text);
	}

	public static void showToast(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}
}
