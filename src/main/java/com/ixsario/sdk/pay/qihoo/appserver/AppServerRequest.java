package com.ixsario.sdk.pay.qihoo.appserver;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import tv.ixsario.sdk.XcServiceClient;

/** One call to the app server (the payment server) off the main thread; the answer, or null on failure, comes back on it. */
final class AppServerRequest {
	interface Answer {
		void onAnswer(JSONObject json);
	}

	private volatile boolean cancelled;

	void start(final String path, final Answer answer, final Object... params) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				try {
					json = XcServiceClient.call(path, params);
					if (json.optInt("status") != 200) {
						json = null;
					}
				} catch (RuntimeException e) {
					json = null;
				}
				final JSONObject result = json;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							answer.onAnswer(result);
						}
					}
				});
			}
		}).start();
	}

	void cancel() {
		cancelled = true;
	}
}
