package com.zalrevia.ott.util.self;

import android.content.Context;

import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.value.UtilgetValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Points actions: each is posted to the server in turn on one background thread, whose reply
 * (UtilJson.parseAddIntegral) brings the user's new total.
 */
public class UtilIntegral {
	private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

	/** Posts the points action actionCode (e.g. "103" for binding a phone). */
	public static void integralAction(Context context, final String actionCode) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				String reply = UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(6, actionCode), "info-integral", 3, 3000);
				try {
					Logger.i("info-integral", actionCode + ": " + UtilJson.parseAddIntegral(reply).getIntegralTotal());
				} catch (Exception e) {
					Logger.e("info-integral", e);
				}
			}
		});
	}

	/** The thread the points actions run on; work queued here runs after them. */
	public static ExecutorService getPool() {
		return POOL;
	}
}
