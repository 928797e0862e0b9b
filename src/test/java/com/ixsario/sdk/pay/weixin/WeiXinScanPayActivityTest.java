/*
 * Tests the WeChat QR way (25). Without a token the way first starts a login screen. After alice
 * logs in the QR code shows, and back then ends with the current status, 92. A new payment backed
 * out before its code shows ends 98. The second test makes the server drop wx-3's queries and
 * expects polling to go on until the screen closes with 92.
 */
package com.ixsario.sdk.pay.weixin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixsario.sdk.pay.PayFlow;
import com.ixsario.sdk.pay.aliscan.AliScanPayActivityTest;

import standin.pay.PayServer;
import tv.ixsario.sdk.security.LoginActivityTest;

@RunWith(RobolectricTestRunner.class)
public class WeiXinScanPayActivityTest {

	/**
	 * Only a key-down event is sent, straight to the screen's onKeyDown, with no key-up.
	 */
	private static void back(Activity scan) {
		scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void logsInShowsTheQrCodeAndBackEndsWithTheCurrentStatus() throws Exception {
		PayFlow flow = new PayFlow();
		WeiXinScanPayActivity scan = (WeiXinScanPayActivity) flow.pick("wx-1", null, 25);
		Activity login = PayFlow.next(scan, 90000);
		LoginActivityTest.logIn(login, "alice", "alice-pw");
		// Handing the login result back to the scan screen lets it go on to show the QR code.
		PayFlow.deliver(login, scan);
		PayFlow.waitUntil(() -> scan.qrCodeImgView.getDrawable() != null);
		back(scan);
		assertEquals(92, PayFlow.deliver(scan, flow.payment));
		assertEquals(92, PayFlow.resultOf(flow.payment));

		// the next payment starts anew: back before its code shows is a failure
		WeiXinScanPayActivity next = (WeiXinScanPayActivity) new PayFlow().pick("wx-2", PayServer.tokenOf("alice"), 25);
		back(next);
		assertEquals(98, PayFlow.resultOf(next));
	}

	@Test
	public void keepsPollingThroughAFailedQueryAndEndsPendingAfterItsLastPoll() throws Exception {
		PayFlow flow = new PayFlow();
		WeiXinScanPayActivity scan = (WeiXinScanPayActivity) flow.pick("wx-3", PayServer.tokenOf("alice"), 25);
		PayFlow.waitUntil(() -> scan.qrCodeImgView.getDrawable() != null);
		// With queries dropped, every later poll fails, so the end result comes from the poll
		// running out rather than from a server state.
		PayServer.dropQueries(PayFlow.PARTNER, "wx-3");
		assertEquals(92, AliScanPayActivityTest.pollUntilClosed(scan));
	}
}
