/*
 * Caches the screen's pixel width and height in a static field on the first getScreenInfo call and
 * returns that same object afterwards. cleanScreenInfo drops it, so the next call reads the
 * display metrics again.
 */
package com.zalrevia.ott.util.file;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size, read once and kept until cleanScreenInfo.
 */
public class UtilMac {
	private static ScreenInfo screenInfo;

	public static class ScreenInfo {
		private final int screenWidth;
		private final int screenHeight;

		ScreenInfo(int screenWidth, int screenHeight) {
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
		}

		public int getScreenWidth() {
			return screenWidth;
		}

		public int getScreenHeight() {
			return screenHeight;
		}
	}

	public static void cleanScreenInfo() {
		screenInfo = null;
	}

	public static ScreenInfo getScreenInfo(Context context) {
		if (screenInfo == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The values come from the context's resources as they are at the moment of this call.
			screenInfo = new ScreenInfo(dm.widthPixels, dm.heightPixels);
		}
		return screenInfo;
	}
}
