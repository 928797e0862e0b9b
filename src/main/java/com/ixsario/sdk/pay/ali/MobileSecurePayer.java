package com.ixsario.sdk.pay.ali;

import android.app.Activity;

import com.alipay.android.app.SecurePayClient;

/**
 * Hands a signed order to the Alipay secure-pay client (package com.alipay.android.app) off the UI
 * thread and calls back, from that thread, with its "resultStatus={..};memo={..};result={..}" answer,
 * or with the exception that stopped the payment.
 */
public class MobileSecurePayer {

	public interface PayCallback {
		void onAlipayResponse(Exception exception, String result);
	}

	public void pay(final String orderInfo, final Activity activity, final PayCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					result = SecurePayClient.pay(activity, orderInfo);
				} catch (Exception e) {
					callback.onAlipayResponse(e, null);
					return;
				}
				callback.onAlipayResponse(null, result);
			}
		}, "alipay-pay").start();
	}
}
