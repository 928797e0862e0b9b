package com.ixsario.sdk.pay.qihoo.appserver;

public interface QihooUserInfoListener {
	/** Gets null when the token could not be exchanged. */
	void onGotUserInfo(QihooUserInfo userInfo);
}
