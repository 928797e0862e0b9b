package com.qihoo.gamecenter.sdk.common;

/** Stand-in for the 360 SDK's callback: gets the JSON answer of a login or a payment. */
public interface IDispatcherCallback {
	void onFinished(String data);
}
