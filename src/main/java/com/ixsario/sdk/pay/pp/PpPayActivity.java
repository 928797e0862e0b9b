/*
 * Pays through the PP credit SDK: after the views load it sets payment type 9 and starts the base
 * step-2 request, which creates a server order with the amount and outOrderNo. On success the PP
 * payment screen is opened with the returned order number and notify URL, and onActivityResult
 * turns that screen's result code into finishing or recovering the payment.
 */
package com.ixsario.sdk.pay.pp;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

@EActivity(resName = "xcsdk_paying")
public class PpPayActivity extends AbstractPayProviderActivity {
	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;
	private static final int PAYMENT_TYPE_PP = 9;
	private static final int REQUEST_PPAPPCODE = 10000;

	@AfterViews
	void afterViews() {
		statusView.setText(R.string.xcsdk_request_pp);

		reqContext.paymentType = PAYMENT_TYPE_PP;
		doStep2ServerRequestAsync();
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) throws Exception {
		return XCAPI.createOrder(reqContext.amount, PAYMENT_TYPE_PP, reqContext.outOrderNo);
	}

    @Override
    protected void forStep2ServerResponseSuccess(String ixsarioOrderNo, String ixsarioNotifyUrl) {
        super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);

        String sdkid = "YOUR_PP_SDK_ID";  // PP分配的渠道号
        String userid = null;

        // Request code 10000 routes the PP screen's result back to onActivityResult; userid is
        // passed as null.
        PPCreditInterface_v1_1.startPPCreditPayment_v1_1(this, ixsarioOrderNo, userid, sdkid, "", ixsarioNotifyUrl, REQUEST_PPAPPCODE);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PPAPPCODE:
            if(data != null) {
                String pp_result = data.getStringExtra("pp_result");
                Log.i(LOG_TAG, "onActivityResult, PP result=" + pp_result);
            }

            // RESULT_FIRST_USER ends with 99, RESULT_CANCELED and -3 end with 92, -2 and -4 call
            // recoverPayment with the failure message or -1, and other codes take no action here.
            switch (resultCode) {
                case RESULT_FIRST_USER:
                    finishPayment(99);
                    break;
                case RESULT_CANCELED:
                    finishPayment(92);
                    break;
                case -2:
                    recoverPayment(R.string.xcsdk_pay_fail_recover);
                    break;
                case -3:
                    finishPayment(92);
                    break;
                case -4:
                    recoverPayment(-1);
                    break;
            }

			break;

		default:
			// Unknown request codes are only logged; the payment is neither finished nor
			// recovered.
			Log.e(LOG_TAG, "onActivityResult，requst不能识别：" + requestCode);
			break;
		}
	}
}
