package com.zalrevia.ott.value;

import android.os.Build;

/**
 * Values shared by the whole app. MyApp fills the ones that depend on the device at start-up.
 */
public class ValueStatic {
	/** The user id the server gave; restored from the preference "uid=" at start-up. */
	public static String V_uid = "";
	public static String V_platform = "android";
	public static String V_vendor = Build.MANUFACTURER;
	/** The app's version name; compared as a decimal with the server's update version. */
	public static String V_version = "1.0";
	/** The screen size as width x height. */
	public static String V_dpi = "";
	/** Directory of the downloaded update packages. */
	public static String fileSavePath;
	/** Directory of the cached images. */
	public static String imgSavePath;
	public static String errorSavePath;
	public static boolean isPushMessage = false;
}
