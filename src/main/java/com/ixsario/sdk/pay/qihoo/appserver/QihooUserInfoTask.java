/*
 * Each task owns one AppServerRequest. doRequest sends the token and app key to "qihoo/user", and
 * the listener gets its answer on the main thread; doCancel suppresses that callback.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.content.Context;

import org.json.JSONObject;

/** Gets the 360 user of an access token from the app server. */
public class QihooUserInfoTask {
	private final AppServerRequest request = new AppServerRequest();

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, String accessToken, String appKey, final QihooUserInfoListener listener) {
		request.start("qihoo/user", new AppServerRequest.Answer() {
			@Override
			public void onAnswer(JSONObject json) {
				// A reply without an id still yields a QihooUserInfo, whose empty id isValid
				// rejects.
				listener.onGotUserInfo(json == null ? null : new QihooUserInfo(json.optString("id")));
			}
		}, "access_token", accessToken, "appKey", appKey);
	}

	public void doCancel() {
		request.cancel();
	}
}
