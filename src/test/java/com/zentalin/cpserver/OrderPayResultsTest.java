/*
 * Checks OrderPayResults.getOrderPayResults against the SDK platform and OrderPayResultsServer: an
 * order made through MethodManager is first reported unpaid, then paid after payOrder, and an
 * unknown id answers an empty string.
 */
package com.zentalin.cpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.tool.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.appcenter.OrderPayResultsServer;
import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPayResultsTest {

	@Test
	public void aPlatformOrderIsAnsweredBeforeAndAfterItIsPaid() throws Exception {
		// Resets the SDK's constants and saved files so the order belongs only to the account
		// logged in below.
		SdkTestSupport.fresh();
		OrderPayResultsServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// Topping the new account up with 6.00 covers the 6.00 order, so payOrder can succeed.
		SdkServer.topUp(SdkTestSupport.logIn("cp"), "6.00");
		String orderId = new JSONObject(MethodManager.getInstance().getOrder(Constant.userId, Constant.gameId, "6.00", "1",
				"6.00", "0", app)).getString("orderId");
		JSONObject before = new JSONObject(OrderPayResults.getOrderPayResults(orderId));
		assertEquals(orderId, before.getString("orderId"));
		assertFalse(before.getBoolean("paid"));
		MethodManager.getInstance().payOrder(orderId, "", "", app);
		assertTrue(new JSONObject(OrderPayResults.getOrderPayResults(orderId)).getBoolean("paid"));
		assertEquals("", OrderPayResults.getOrderPayResults("LS0"));
	}
}
