package com.ixsario.sdk.pay.ali;

import android.app.Activity;

/**
 * Hands a signed order to the Alipay secure-pay client (package com.alipay.android.app) and calls
 * back with its "resultStatus={..};memo={..};result={..}" answer.
 * The hand-over to the client belongs to issue 9; until then every call answers with an exception,
 * which the pay screen reports as a failed payment.
 */
public class MobileSecurePayer {

	public interface PayCallback {
		void onAlipayResponse(Exception exception, String result);
	}

	public void pay(String orderInfo, Activity activity, PayCallback callback) {
		callback.onAlipayResponse(new IllegalStateException("no Alipay client to hand the order to"), null);
	}
}
