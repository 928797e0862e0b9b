package com.ixsario.sdk.pay.pp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import com.ixsario.sdk.pay.PayFlow;

import tv.ixsario.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class PpPayActivityTest {
	private static final int PARTNER = 1002;

	/** Picks PP credit and lets its screen answer {@code ppResult} for the created order; returns what the PP way ends with. */
	private static int payWithPp(PayFlow flow, String orderNo, int ppResult) {
		PPCreditInterface_v1_1.setNextResult(ppResult);
		Activity pp = flow.pick(orderNo, null, 19);
		// The PP screen is started asynchronously, so the test polls for the started intent before
		// next opens it.
		PayFlow.waitUntil(() -> shadowOf(pp).peekNextStartedActivityForResult() != null);
		Activity screen = PayFlow.next(pp, 10000);
		// The created order number is XC, digits, a dash and the way number 19.
		assertTrue(screen.getIntent().getStringExtra("orderNo").matches("XC\\d+-19"));
		// The PP screen returns ppResult unchanged; the way's own mapping shows only in the next
		// delivery.
		assertEquals(ppResult, PayFlow.deliver(screen, pp));
		return PayFlow.deliver(pp, flow.payment);
	}

	@Test
	public void paysThroughThePpScreenWithTheCreatedOrder() throws Exception {
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		assertEquals(99, payWithPp(flow, "pp-paid", 1));
		assertEquals(99, PayFlow.resultOf(flow.payment));
	}

	@Test
	public void mapsThePpResultsAsTheScreenHasThem() throws Exception {
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		assertEquals(0, payWithPp(flow, "pp-back", -4));
		assertEquals(null, ShadowToast.getLatestToast());
		assertEquals(0, payWithPp(flow, "pp-failed", -2));
		assertEquals(flow.caller.getString(R.string.xcsdk_pay_fail_recover), ShadowToast.getTextOfLatestToast());
		assertFalse(flow.payment.isFinishing());
		assertEquals(92, payWithPp(flow, "pp-pending", 0));
	}
}
