package com.ixsario.sdk.pay.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ixsario.sdk.pay.PayFlow;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfo;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfoTask;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfo;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfoTask;
import com.qihoopay.insdk.matrix.Matrix;

import standin.pay.PayServer;
import tv.ixsario.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class QihooPayActivityTest {
	private static final int PARTNER = 1002;

	@Test
	public void signsInWithCodeTokenAndUserThenPays() throws Exception {
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		assertEquals(0, PayFlow.deliver(flow.pick("360-cancelled", null, 20), flow.payment));
		assertNull(ShadowToast.getLatestToast());
		Matrix.setNextPayErrorCode(0);
		assertEquals(99, PayFlow.deliver(flow.pick("360-paid", null, 20), flow.payment));
		assertEquals(99, PayFlow.resultOf(flow.payment));
	}

	@Test
	public void aLoginFailureToastsAndReturnsToTheWays() throws Exception {
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		Matrix.setNextLoginErrno(-1);
		assertEquals(0, PayFlow.deliver(flow.pick("360-no-login", null, 20), flow.payment));
		assertEquals(flow.caller.getString(R.string.xcsdk_pay_360_fail_login), ShadowToast.getTextOfLatestToast());
		assertFalse(flow.payment.isFinishing());
	}

	@Test
	public void theCodeAndTokenStepsAnswerNullWhenTheServerRefuses() throws Exception {
		PayServer.start();
		Context context = RuntimeEnvironment.getApplication();
		List<Object> answers = new ArrayList<>();
		TokenInfoTask.newInstance().doRequest(context, "code-1", "key", answers::add);
		// Waiting for this first answer alone puts it at index 0, so its access token can feed the
		// last user-info request.
		PayFlow.waitUntil(() -> answers.size() == 1);
		String token = ((TokenInfo) answers.get(0)).getAccessToken();
		// A second token request with the same code-1 is sent, as are an unknown token and the
		// real token.
		TokenInfoTask.newInstance().doRequest(context, "code-1", "key", answers::add);
		QihooUserInfoTask.newInstance().doRequest(context, "no-such-token", "key", answers::add);
		QihooUserInfoTask.newInstance().doRequest(context, token, "key", answers::add);
		PayFlow.waitUntil(() -> answers.size() == 4);
		int nulls = 0;
		// These three requests run at once and may answer in any order. The test therefore counts
		// nulls instead of checking positions: two of the three must be null, and the one other
		// answer must be a valid user.
		for (Object answer : answers.subList(1, 4)) {
			if (answer == null) {
				nulls++;
			} else {
				assertTrue(((QihooUserInfo) answer).isValid());
			}
		}
		assertEquals(2, nulls);
	}
}
