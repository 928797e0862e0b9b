/*
 * Tests PayManager.pay against a paid answer prepared with PayHelper.answerPaid. payAndWait clears
 * the captured state, starts a payment with the given order id and fee, and idles the main looper
 * until either callback records its thread. It then asserts that the callback ran on the main
 * thread. A paid Bundle for order c-1 at fee 990 satisfies only a request matching both, and its
 * fields come back on the PayOrder.
 */
package com.xiaomi.mitv.osspay.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

	private PayOrder order;
	private Integer errorCode;
	/**
	 * Whichever callback runs sets this field. A non-null value ends the wait, and it must equal
	 * the main looper's thread.
	 */
	private Thread callbackThread;

	private void payAndWait(String cOrderId, long fee) throws InterruptedException {
		// Clearing all three fields stops an earlier call's answer from ending this wait or
		// passing its asserts.
		order = null;
		errorCode = null;
		callbackThread = null;
		new PayManager(RuntimeEnvironment.getApplication()).pay(7L, cOrderId, "Course", fee, "one course", "x",
				new PayCallback() {
					@Override
					public void onSuccess(PayOrder paid) {
						order = paid;
						callbackThread = Thread.currentThread();
					}

					@Override
					public void onError(int code, String msg) {
						errorCode = code;
						callbackThread = Thread.currentThread();
					}
				});
		// The loop stops once a callback has run or 5000 ms of wall time have passed. On timeout
		// callbackThread stays null and the assertSame below fails.
		for (long end = System.currentTimeMillis() + 5000; callbackThread == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertSame(Looper.getMainLooper().getThread(), callbackThread);
	}

	@Test
	public void onlyThePaidOrderAndFeeAnswerPaidWithTheOrderFields() throws InterruptedException {
		Bundle paid = new Bundle();
		paid.putString("mi_orderId", "mi-9");
		paid.putString("customer_orderId", "c-1");
		paid.putLong("paytime", 2000L);
		paid.putLong("payfee", 990L);
		paid.putLong("createtime", 1000L);
		PayHelper.answerPaid(paid);
		// Order c-2 is not the paid c-1, so the request is refused with CODE_NOT_PAID.
		payAndWait("c-2", 990L);
		assertEquals(Integer.valueOf(PayRequest.CODE_NOT_PAID), errorCode);
		// The right order with fee 9900 instead of 990 is refused as well.
		payAndWait("c-1", 9900L);
		assertEquals(Integer.valueOf(PayRequest.CODE_NOT_PAID), errorCode);
		payAndWait("c-1", 990L);
		assertNotNull(order);
		assertEquals("mi-9", order.getMiOrderId());
		assertEquals("c-1", order.getCustomerOrderId());
		assertEquals(2000L, order.getPayTime());
		assertEquals(1000L, order.getCreateTime());
		assertEquals(990L, order.getPayFee());
	}
}
