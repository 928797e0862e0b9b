package com.ixsario.sdk.pay.ali;

import android.util.Log;

import java.io.IOException;

public class BaseHelper {

	/** Sets the file's mode, e.g. so the package installer may read a file in the cache. */
	public static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (IOException e) {
			Log.e("BaseHelper", "chmod " + mode + " " + path, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
