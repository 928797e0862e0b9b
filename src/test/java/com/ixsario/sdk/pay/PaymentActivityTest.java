/*
 * Robolectric tests of the pay-way screen, driven through PayFlow. They check the amount text and
 * the order of the ways on the grid, the result code that ends the screen when the first step
 * fails, startMe's argument checks, and how PaymentRequestContext reads the extras. Each test
 * starts PayServer by making a new PayFlow and reads results from the activities' shadows.
 */
package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

	@Test
	public void showsTheAmountAndThePartnersWaysAndBackCancels() throws Exception {
		PayFlow flow = new PayFlow();
		PaymentActivity payment = flow.start(PayFlow.PARTNER, "grid-1", null);
		// The adapter appears later than the screen, so the test runs the looper until it is set.
		PayFlow.waitUntil(() -> payment.paywaysGridview.getAdapter() != null);
		// The 1250 that PayFlow.start passes is shown in yuan as 12.50.
		assertEquals("Amount: 12.50 yuan", payment.payAmountView.getText().toString());
		ListAdapter ways = payment.paywaysGridview.getAdapter();
		StringBuilder types = new StringBuilder();
		for (int i = 0; i < ways.getCount(); i++) {
			types.append(ways.getView(i, null, payment.paywaysGridview).getTag()).append(' ');
		}
		// The tags give the way types in the order the grid shows them for partner 1001.
		assertEquals("24 25 8 5 ", types.toString());
		payment.onBackPressed();
		// Back ends the screen with code 93, which deliver hands to the caller.
		assertEquals(93, PayFlow.deliver(payment, flow.caller));
	}

	@Test
	public void endsWithTheStepOneFailure() throws Exception {
		PayFlow flow = new PayFlow();
		flow.start(PayFlow.PARTNER, "dup-1", null);
		// Starting order "dup-1" again for the same partner ends the second screen with 96.
		assertEquals(96, PayFlow.resultOf(flow.start(PayFlow.PARTNER, "dup-1", null)));
		// Partner 1003 with this order ends with 80, and the unknown partner 4040 ends with 95.
		assertEquals(80, PayFlow.resultOf(flow.start(1003, "none-1", null)));
		assertEquals(95, PayFlow.resultOf(flow.start(4040, "unknown-partner", null)));
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the screen ends with 97.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(97, PayFlow.resultOf(flow.start(PayFlow.PARTNER, "offline-1", null)));
		// offline, the order never reached the server: back online it starts anew
		shadowOf(connectivity).setActiveNetworkInfo(online);
		PaymentActivity again = flow.start(PayFlow.PARTNER, "offline-1", null);
		// Waiting for either outcome lets assertFalse tell a screen that carries on from one that
		// is ending.
		PayFlow.waitUntil(() -> again.paywaysGridview.getAdapter() != null || again.isFinishing());
		assertFalse(again.isFinishing());
	}

	@Test
	public void startMeChecksItsArgumentsBeforeStartingAnything() throws Exception {
		PayFlow flow = new PayFlow();
		// Each row breaks one rule: a blank order number, a null package name or an empty
		// signature.
		String[][] bad = { { " ", "pkg", "sig" }, { "o", null, "sig" }, { "o", "pkg", "" } };
		for (String[] args : bad) {
			try {
				PaymentHelper.startMe(flow.caller, 1001, 100, "RSA", args[0], args[1], "goods", args[2], null, null, "c", "s",
						null, "ch");
				fail("accepted " + String.join(",", String.valueOf(args[0]), String.valueOf(args[1]), args[2]));
			} catch (IllegalArgumentException expected) {
				// refused
			}
		}
		// No activity was started after the three refusals, so the checks run before anything is
		// launched.
		assertNull(shadowOf(flow.caller).getNextStartedActivity());
	}

	@Test
	public void contextReadsTheHelpersExtras() throws Exception {
		PayFlow flow = new PayFlow();
		// The extras are read straight from the started intent, without creating the screen.
		PaymentHelper.startMe(flow.caller, 1001, 100, "rsa", "o-1", " pkg ", " goods ", " sig ", null, null, "c", "s", "t");
		Intent intent = shadowOf(flow.caller).getNextStartedActivity();
		PaymentRequestContext context = PaymentRequestContext.of(intent);
		// The sign type "rsa" is stored upper-cased.
		assertEquals("RSA", context.signType);
		// Spaced strings come back trimmed; the null notify URL and remark, and the channel this
		// overload does not take, read as empty; the token is "t".
		assertEquals("pkg|goods|sig||||t", context.partnerPkgName + "|" + context.goodsDes + "|" + context.sign + "|"
				+ context.partnerNotifyUrl + "|" + context.remark + "|" + context.channel + "|" + context.accessToken);
		assertEquals(1001, context.partnerId);
		assertEquals(100, context.amount);
	}
}
