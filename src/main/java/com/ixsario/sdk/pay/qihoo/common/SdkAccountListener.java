/*
 * Receives either an authorization code or an integer error code.
 */
package com.ixsario.sdk.pay.qihoo.common;

public interface SdkAccountListener {
	void onGotAuthorizationCode(String authorizationCode);

	void onGotError(int errorCode);
}
