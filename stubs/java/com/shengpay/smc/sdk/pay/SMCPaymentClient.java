package com.shengpay.smc.sdk.pay;

import android.app.Activity;

import org.json.JSONObject;

import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;

/**
 * Stand-in for the Shengpay SDK's payment client (a billing service, not rebuilt): it answers
 * FAILED for the order unless a test's own call set another status first.
 */
public class SMCPaymentClient {
	private static String nextStatus = "FAILED";
	private static JSONObject lastOrder;

	/** For tests: the order JSON last handed over. */
	public static JSONObject lastOrder() {
		return lastOrder;
	}

	/** For tests: the status the next payment answers (SUCCESS, FAILED or any other for pending). */
	public static void setNextStatus(String status) {
		nextStatus = status;
	}

	public static void performPay(Activity activity, final IDispatcherCallback callback, final JSONObject order,
			Stage stage) {
		final String status = nextStatus;
		lastOrder = order;
		nextStatus = "FAILED";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onFinished("{\"status\":\"" + status + "\",\"orderNo\":\"" + order.optString("orderNo") + "\"}");
			}
		});
	}
}
