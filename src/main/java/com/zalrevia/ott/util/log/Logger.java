/*
 * Thin static wrappers over android.util.Log, each passing the message through String.valueOf.
 */
package com.zalrevia.ott.util.log;

import android.util.Log;

/**
 * Log output that takes null messages, which android.util.Log refuses.
 */
public class Logger {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		// The throwable overloads use its toString as the message and also pass it on for the
		// stack trace.
		Log.e(tag, String.valueOf(tr), tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, String.valueOf(tr), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
