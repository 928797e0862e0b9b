package com.shengpay.smc.sdk.callback;

/** Stand-in for the Shengpay SDK's result callback. */
public interface IDispatcherCallback {
	void onFinished(String data);
}
