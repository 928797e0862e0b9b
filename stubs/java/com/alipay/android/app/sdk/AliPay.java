package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay mobile SDK's AliPay (not served by any registry): pay answers that the
 * order is not paid, unless a test has called setPaid(true); a paid answer carries the order
 * string back as its result.
 */
public class AliPay {

	private static volatile boolean paid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: whether the next payments go through. */
	public static void setPaid(boolean willPay) {
		paid = willPay;
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={not paid};result={}";
	}
}
