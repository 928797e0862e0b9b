package com.ixsario.sdk.pay.qihoo.appserver;

public interface TokenInfoListener {
	/** Gets null when the code could not be exchanged. */
	void onGotTokenInfo(TokenInfo tokenInfo);
}
