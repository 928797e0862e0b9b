package com.ixsario.sdk.pay.sheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixsario.sdk.pay.PayFlow;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;

import tv.ixsario.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class ShengPayActivityTest {
	private static final int PARTNER = 1002;

	@Test
	public void handsTheOrderJsonOverAndEndsPaidOnSuccess() throws Exception {
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		SMCPaymentClient.setNextStatus("SUCCESS");
		assertEquals(99, PayFlow.deliver(flow.pick("sheng-paid", null, 22), flow.payment));
		assertEquals(99, PayFlow.resultOf(flow.payment));
		JSONObject order = SMCPaymentClient.lastOrder();
		assertEquals("12.5", order.getString("orderAmount"));
		assertTrue(order.getString("orderNo").matches("XC\\d+-22"));
		// traceNo must repeat orderNo exactly.
		assertEquals(order.getString("orderNo"), order.getString("traceNo"));
		assertEquals("http://xcpay.example:8093/xcapi/notify/22", order.getString("notifyUrl"));
		assertEquals("100 gems", order.getString("productName"));
		// orderTime is checked only for its 14-character length, because its value depends on the
		// clock.
		assertEquals(14, order.getString("orderTime").length());
	}

	@Test
	public void aFailureToastsAndReturnsToTheWaysAnyOtherAnswerIsPending() throws Exception {
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		assertEquals(0, PayFlow.deliver(flow.pick("sheng-failed", null, 22), flow.payment));
		assertEquals(flow.caller.getString(R.string.xcsdk_pay_fail_recover), ShadowToast.getTextOfLatestToast());
		assertFalse(flow.payment.isFinishing());
		SMCPaymentClient.setNextStatus("PROCESSING");
		assertEquals(92, PayFlow.deliver(flow.pick("sheng-pending", null, 22), flow.payment));
	}
}
