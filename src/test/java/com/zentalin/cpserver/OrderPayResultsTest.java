package com.zentalin.cpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.appcenter.OrderPayResultsServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPayResultsTest {

	@Test
	public void orderIsAnsweredBeforeAndAfterItIsPaid() throws Exception {
		OrderPayResultsServer.start();
		String orderId = "cp-" + System.nanoTime();
		assertEquals("", OrderPayResults.getOrderPayResults(orderId));
		OrderPayResultsServer.recorded(orderId);
		JSONObject before = new JSONObject(OrderPayResults.getOrderPayResults(orderId));
		assertEquals(orderId, before.getString("orderId"));
		assertFalse(before.getBoolean("paid"));
		OrderPayResultsServer.paid(orderId);
		assertTrue(new JSONObject(OrderPayResults.getOrderPayResults(orderId)).getBoolean("paid"));
	}
}
