package cn.pp.creditpayment.global;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the PP credit payment SDK's entry point (a billing service, not rebuilt): it starts
 * its own screen for result, which answers -4 (left without paying) unless a test's own call set
 * another result code first.
 */
public class PPCreditInterface_v1_1 {
	static int nextResult = -4;

	/** For tests: the result code the next payment screen answers (1 paid, 0 or -3 pending, -2 failed). */
	public static void setNextResult(int resultCode) {
		nextResult = resultCode;
	}

	public static void startPPCreditPayment_v1_1(Activity caller, String orderNo, String userId, String sdkId,
			String extra, String notifyUrl, int requestCode) {
		Intent intent = new Intent(caller, PPCreditPaymentActivity.class);
		intent.putExtra("orderNo", orderNo);
		caller.startActivityForResult(intent, requestCode);
	}
}
