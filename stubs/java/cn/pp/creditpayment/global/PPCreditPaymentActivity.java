package cn.pp.creditpayment.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the PP credit payment SDK's screen: answers at once with the result PPCreditInterface_v1_1 holds. */
public class PPCreditPaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(PPCreditInterface_v1_1.nextResult,
				new Intent().putExtra("pp_result", "order " + getIntent().getStringExtra("orderNo")));
		PPCreditInterface_v1_1.nextResult = -4;
		finish();
	}
}
