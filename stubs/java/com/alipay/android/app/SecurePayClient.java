package com.alipay.android.app;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Alipay secure-pay client, the app of package com.alipay.android.app that takes a
 * signed order string and answers "resultStatus={..};memo={..};result={..}" (a billing service, not
 * rebuilt). It is not installed unless a test installs its package, and it grants nothing by itself:
 * each order is answered 6001 (the user left the payment) unless a test's own call set another status
 * for the next one (9000 paid, 4000 being processed, any other a failure). A paid answer carries the
 * order's fields and success="true", unsigned: the stand-in holds no Alipay key.
 */
public class SecurePayClient {
	public static final String PACKAGE = "com.alipay.android.app";

	private static String nextStatus = "6001";
	private static String lastOrder;

	/** For tests: the resultStatus of the next order. */
	public static synchronized void setNextStatus(String resultStatus) {
		nextStatus = resultStatus;
	}

	/** For tests: the order string last handed over. */
	public static synchronized String lastOrder() {
		return lastOrder;
	}

	/** Blocks like the client's pay call; throws when the client is not installed. */
	public static String pay(Context context, String orderInfo) throws PackageManager.NameNotFoundException {
		context.getPackageManager().getPackageInfo(PACKAGE, 0);
		String status;
		synchronized (SecurePayClient.class) {
			lastOrder = orderInfo;
			status = nextStatus;
			nextStatus = "6001";
		}
		String result = "";
		if ("9000".equals(status)) {
			int signAt = orderInfo.indexOf("&sign=");
			result = (signAt < 0 ? orderInfo : orderInfo.substring(0, signAt)) + "&success=\"true\"";
		}
		return "resultStatus={" + status + "};memo={};result={" + result + "}";
	}
}
