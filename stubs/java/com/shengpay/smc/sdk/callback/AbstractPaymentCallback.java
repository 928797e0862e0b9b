package com.shengpay.smc.sdk.callback;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Shengpay SDK's callback base: reads the answer's "status" (SUCCESS, FAILED, other). */
public abstract class AbstractPaymentCallback implements IDispatcherCallback {
	private String status = "";

	@Override
	public void onFinished(String data) {
		try {
			status = new JSONObject(data).optString("status");
		} catch (JSONException | NullPointerException e) {
			status = "";
		}
		onPaymentFinished(data);
	}

	protected abstract void onPaymentFinished(String data);

	public boolean isSuccess() {
		return "SUCCESS".equals(status);
	}

	public boolean isFailed() {
		return "FAILED".equals(status);
	}
}
