package com.lecloud.common.cde;

import android.content.Context;

/**
 * Stand-in for the video cloud SDK's entry point (LeCloud CDE), which no registry serves: init and
 * destory only mark the cloud service as started or stopped for this process.
 */
public class LeCloud {
	private static Context context;

	public static synchronized void init(Context c) {
		context = c.getApplicationContext();
	}

	public static synchronized void destory() {
		context = null;
	}
}
