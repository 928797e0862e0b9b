package com.lecloud.common.cde;

import android.content.Context;

/**
 * Stand-in for the video cloud SDK's entry point (LeCloud CDE), which no registry serves: init and
 * destory mark the cloud service as started or stopped for this process; getPlayUrl turns a cloud
 * video id into the address of its stream on the cloud's media host (media.example:1500).
 */
public class LeCloud {
	private static Context context;

	public static synchronized void init(Context c) {
		context = c.getApplicationContext();
	}

	public static synchronized void destory() {
		context = null;
	}

	/** The stream of the cloud video videoId for the account userId / userKey. */
	public static String getPlayUrl(String userId, String userKey, String videoId) {
		return "http://media.example:1500/cloud/" + userId + "/" + videoId + ".mp4";
	}
}
