package com.lecloud.common.cde;

import android.content.Context;

/**
 * Stand-in for the video cloud SDK's entry point (LeCloud CDE), which no registry serves: init and
 * destory have no service to start or stop in this process; getPlayUrl turns a cloud video id into
 * the address of its stream on the cloud's media host (media.example:1500).
 */
public class LeCloud {

	public static void init(Context c) {
	}

	public static void destory() {
	}

	/** The stream of the cloud video videoId for the account userId / userKey. */
	public static String getPlayUrl(String userId, String userKey, String videoId) {
		return "http://media.example:1500/cloud/" + userId + "/" + videoId + ".mp4";
	}
}
