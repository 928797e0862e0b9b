/*
 * Holds the access token the app server returned for an authorization code.
 */
package com.ixsario.sdk.pay.qihoo.appserver;

public class TokenInfo {
	private final String accessToken;

	TokenInfo(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
