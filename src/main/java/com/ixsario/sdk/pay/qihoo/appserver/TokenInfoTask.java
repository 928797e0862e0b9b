/*
 * Each task owns one AppServerRequest. doRequest sends the code and app key to "qihoo/token", and
 * the listener gets its answer on the main thread; doCancel suppresses that callback.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

import android.content.Context;

import org.json.JSONObject;

/** Exchanges a 360 authorization code for an access token at the app server. */
public class TokenInfoTask {
	private final AppServerRequest request = new AppServerRequest();

	public static TokenInfoTask newInstance() {
		return new TokenInfoTask();
	}

	public void doRequest(Context context, String authorizationCode, String appKey, final TokenInfoListener listener) {
		request.start("qihoo/token", new AppServerRequest.Answer() {
			@Override
			public void onAnswer(JSONObject json) {
				// A reply without access_token yields a TokenInfo with an empty token, not null.
				listener.onGotTokenInfo(json == null ? null : new TokenInfo(json.optString("access_token")));
			}
		}, "code", authorizationCode, "appKey", appKey);
	}

	public void doCancel() {
		request.cancel();
	}
}
