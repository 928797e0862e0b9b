package com.zentalin.sdk.view.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.SdkTestSupport.Recorder;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.view.login.LoginBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * Regex for a finished purchase: code 3, result true and an order number of "LS" plus digits,
	 * such as 3 {"result":"true","orderNumber":"LS123"}. The braces are escaped because they are
	 * regex syntax.
	 */
	private static final String PAID = "3 \\{\"result\":\"true\",\"orderNumber\":\"LS\\d+\"\\}";

	/**
	 * A failed purchase still carries an "LS" order number; only back (see
	 * backReportsThePurchaseAsFailed) reports an empty one.
	 */
	private static final String NOT_PAID = "3 \\{\"result\":\"false\",\"orderNumber\":\"LS\\d+\"\\}";

	private final Recorder callback = new Recorder();

	private Activity game;

	private PayActivity pay;

	@Before
	public void setUp() {
		SdkTestSupport.fresh();
		// "0" keeps Pay off the platform-box login path;
		// onAPlatformBoxPayLogsInWithTheBoxAccountFirst sets "1".
		Constant.ISLS = "0";
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// The paid flag is static, so without this reset a test that set it true would make later
		// Alipay payments succeed.
		AliPay.setPaid(false);
	}

	/** The game buys a product; Android opens the pay screen that the SDK asks for. */
	private void buy() throws Exception {
		GameInit.getInstance().Pay("gem60", "60钻石", game, callback);
		// Pay works asynchronously, so poll for the started activity; peek leaves it queued for
		// the next line to take.
		SdkTestSupport.waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
		Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
		// Building PayActivity from the started intent hands it the extras the SDK put there.
		pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
	}

	private String text(int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog saying message and presses its button; answers what the game got. */
	private String confirm(String message) throws Exception {
		SdkTestSupport.waitFor(() -> message.equals(SdkTestSupport.dialogText(LSResource.getID_message())));
		ShadowDialog.getLatestDialog().findViewById(LSResource.getID_positiveButton()).performClick();
		assertTrue(pay.isFinishing());
		// List.toString gives "[a, b]"; dropping the outer brackets leaves a single result
		// matchable against PAID or NOT_PAID.
		return callback.results.toString().replaceAll("^\\[|\\]$", "");
	}

	private String balance() throws Exception {
		// The balance comes from the user info JSON that MethodManager returns for the logged-in
		// user.
		return new JSONObject(MethodManager.getInstance().getUserInfo(Constant.userId, game)).getString("balance");
	}

	@Test
	public void notLoggedInPayAndTheCentreAskToLogInFirst() {
		// Without a login the dialog appears at once, so no waitFor is needed.
		GameInit.getInstance().Pay("gem60", "60钻石", game, callback);
		assertEquals("未登录，请先登录!", SdkTestSupport.dialogText(LSResource.getID_message()));
		ShadowDialog.getLatestDialog().findViewById(LSResource.getID_positiveButton()).performClick();
		assertEquals(LoginBase.class.getName(),
				shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
		GameInit.getInstance().openManagerView(game, callback);
		assertEquals("未登录，请先登录!", SdkTestSupport.dialogText(LSResource.getID_message()));
		// The negative button only closes the dialog: no screen starts and the game gets no
		// callback.
		ShadowDialog.getLatestDialog().findViewById(LSResource.getID_negativeButton()).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		assertTrue(callback.results.isEmpty());
	}

	@Test
	public void onAPlatformBoxPayLogsInWithTheBoxAccountFirst() throws Exception {
		// With ISLS "1" Pay first logs in as "box" plus JQM, as the assertion on Constant.Account
		// shows; JQM is static, hence the reset in finally.
		Constant.ISLS = "1";
		Constant.JQM = "PAYBOX1";
		try {
			GameInit.getInstance().Pay("gem60", "60钻石", game, callback);
			SdkTestSupport.waitFor(() -> callback.got("0 {\"result\":\"true\"}"));
			assertEquals("boxPAYBOX1", Constant.Account);
		} finally {
			Constant.JQM = "";
		}
	}

	@Test
	public void balancePayShowsWhatIsLeftToPayAndTakesThePriceFromTheBalance() throws Exception {
		// Price 6.00 against a balance of 10.00: 6.0 is due before ticking the balance, 0.0 after,
		// and 4.00 stays afterwards.
		SdkServer.topUp(SdkTestSupport.logIn("payer"), "10.00");
		buy();
		assertEquals("60钻石", text(LSResource.getID_prop()));
		assertEquals("6.00元", text(LSResource.getID_amount()));
		assertEquals("优先使用余额支付，当前余额:10.00元", text(LSResource.getID_banlance()));
		assertEquals("实际需支付：6.0元", text(LSResource.getID_shijizhifu()));
		pay.findViewById(LSResource.getID_banlance()).performClick();
		assertEquals("实际需支付：0.0元", text(LSResource.getID_shijizhifu()));
		pay.findViewById(LSResource.getID_pay_zhijie()).performClick();
		assertTrue(confirm("支付成功！").matches(PAID));
		assertEquals("4.00", balance());
	}

	@Test
	public void aBalanceShortOfThePriceFailsTheBalancePay() throws Exception {
		SdkServer.topUp(SdkTestSupport.logIn("short"), "2.00");
		buy();
		pay.findViewById(LSResource.getID_banlance()).performClick();
		// A 2.00 balance against 6.00 leaves 4.0 due, so the direct payment fails and the balance
		// stays 2.00.
		assertEquals("实际需支付：4.0元", text(LSResource.getID_shijizhifu()));
		pay.findViewById(LSResource.getID_pay_zhijie()).performClick();
		assertTrue(confirm("支付失败！").matches(NOT_PAID));
		assertEquals("2.00", balance());
	}

	@Test
	public void alipayFailsUnlessPaidAndThenTheServerVerifiesTheOrder() throws Exception {
		SdkServer.topUp(SdkTestSupport.logIn("alipayer"), "2.00");
		for (boolean paid : new boolean[] { false, true }) {
			AliPay.setPaid(paid);
			// Cleared each round so confirm returns only this round's result.
			callback.results.clear();
			buy();
			pay.findViewById(LSResource.getID_banlance()).performClick();
			pay.findViewById(LSResource.getID_pay_ali()).performClick();
			assertTrue(confirm(paid ? "支付成功！" : "支付失败！").matches(paid ? PAID : NOT_PAID));
		}
		// After the failed and then the paid Alipay round, the 2.00 balance is spent.
		assertEquals("0.00", balance());
	}

	@Test
	public void backReportsThePurchaseAsFailed() throws Exception {
		SdkTestSupport.logIn("leaver");
		buy();
		// Back on key-up reports code 3 with result false and an empty order number, and finishes
		// the screen.
		pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("[3 {\"result\":\"false\",\"orderNumber\":\"\"}]", callback.results.toString());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void anUnknownProductShowsPayFailedAndSendsNoCallback() throws Exception {
		SdkTestSupport.logIn("unknown");
		GameInit.getInstance().Pay("nosuch", "?", game, callback);
		// An unknown product only turns the loading dialog's text to the failure message and then
		// closes it; no pay screen starts.
		SdkTestSupport.waitFor(() -> "支付失败".equals(SdkTestSupport.dialogText(LSResource.getID_id_tv_loadingmsg())));
		Dialog failed = ShadowDialog.getLatestDialog();
		SdkTestSupport.waitFor(() -> !failed.isShowing());
		assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
		assertTrue(callback.results.isEmpty());
	}
}
