/*
 * Tests the coin way (8). The screen shows the amount, 1250 coins, at once and starts a login.
 * After alice logs in it shows her account and her balance of 5000, and enables the pay button.
 * Paying then ends 99 and leaves alice 3750 coins. bob, who has a token from the start, has too
 * few coins: paying toasts the shortfall, returns 0, keeps the payment screen open and leaves his
 * 100 coins untouched.
 */
package com.ixsario.sdk.pay.xccoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixsario.sdk.pay.PayFlow;

import standin.pay.PayServer;
import tv.ixsario.sdk.security.LoginActivityTest;

@RunWith(RobolectricTestRunner.class)
public class IxsarioCoinPayActivityTest {

	@Test
	public void logsInShowsTheBalanceAndPaysWithCoins() throws Exception {
		PayFlow flow = new PayFlow();
		IxsarioCoinPayActivity coins = (IxsarioCoinPayActivity) flow.pick("coin-1", null, 8);
		assertEquals("To pay: 1250 coins", coins.payingAmountView.getText().toString());
		Activity login = PayFlow.next(coins, 90000);
		LoginActivityTest.logIn(login, "alice", "alice-pw");
		PayFlow.deliver(login, coins);
		// Waiting for the pay button to become enabled gives the balance request time to answer
		// before the texts are read.
		PayFlow.waitUntil(coins.payBtn::isEnabled);
		assertEquals("Account: alice", coins.userView.getText().toString());
		assertEquals("Balance: 5000 coins", coins.balanceView.getText().toString());

		coins.payBtn.performClick();
		assertEquals(99, PayFlow.deliver(coins, flow.payment));
		assertEquals(99, PayFlow.resultOf(flow.payment));
		// 5000 - 1250 = 3750, so the server took exactly the order amount.
		assertEquals(3750, PayServer.coinsOf("alice"));
	}

	@Test
	public void aShortBalanceToastsAndGoesBackToTheGrid() throws Exception {
		PayFlow flow = new PayFlow();
		IxsarioCoinPayActivity coins = (IxsarioCoinPayActivity) flow.pick("coin-2", PayServer.tokenOf("bob"), 8);
		PayFlow.waitUntil(coins.payBtn::isEnabled);
		coins.payBtn.performClick();
		assertEquals(0, PayFlow.deliver(coins, flow.payment));
		assertEquals("Your account has not enough coins", ShadowToast.getTextOfLatestToast());
		assertFalse(flow.payment.isFinishing());
		assertEquals(100, PayServer.coinsOf("bob"));
	}
}
