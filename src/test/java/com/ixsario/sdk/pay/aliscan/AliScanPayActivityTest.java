package com.ixsario.sdk.pay.aliscan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixsario.sdk.pay.PayFlow;

import standin.pay.PayServer;

@RunWith(RobolectricTestRunner.class)
public class AliScanPayActivityTest {

	/** Lets the 10 s poll run until the screen closes, and returns its result. */
	public static int pollUntilClosed(android.app.Activity scan) {
		// Each check runs 10 s of the main looper's clock, so the screen's timed poll fires
		// between isFinishing checks. pollUntilClosed is public because WeiXinScanPayActivityTest
		// reuses it.
		PayFlow.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			return scan.isFinishing();
		});
		return shadowOf(scan).getResultCode();
	}

	/** Picks Alipay QR for the partner's order and waits until the code shows. */
	static AliScanPayActivity showCode(PayFlow flow, String orderNo) {
		AliScanPayActivity scan = (AliScanPayActivity) flow.pick(orderNo, PayServer.tokenOf("alice"), 24);
		PayFlow.waitUntil(() -> scan.qrCodeImgView.getDrawable() != null);
		return scan;
	}

	@Test
	public void showsTheQrCodeAndEndsPaidOnceTheServerSaysSo() throws Exception {
		PayFlow flow = new PayFlow();
		AliScanPayActivity scan = showCode(flow, "ali-1");
		// State 200 is the server code that PayCallbackInfoTest maps to 99.
		PayServer.setState(PayFlow.PARTNER, "ali-1", 200);
		assertEquals(99, pollUntilClosed(scan));
		assertEquals(99, PayFlow.deliver(scan, flow.payment));
		assertEquals(99, PayFlow.resultOf(flow.payment));
	}
}
