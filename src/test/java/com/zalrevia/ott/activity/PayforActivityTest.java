/*
 * Runs purchases end to end through PayforActivity and the game SDK's PayActivity, plus plain
 * checks on the SDK result parser and the order URL builder. pay presses the pay button and
 * returns the SDK screen once it has opened with the expected amount; result waits for the SDK's
 * own result dialog, confirms it and returns the text of the app's order result dialog. A paid
 * order is checked with UtilAli.verifyOrder on the application's pay entity, and a bought item
 * must show the BOUGHT dialog without starting any screen. AliPay.setPaid decides whether an
 * AliPay payment succeeds and is reset after every test.
 */
package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.zalrevia.ott.Home;
import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.Screens;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;
import com.zalrevia.ott.util.lsgame_pay.LSGameResultEntity;
import com.zalrevia.ott.util.lsgame_pay.UtilLSGamePay;
import com.zalrevia.ott.value.ValueStatic;
import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.SdkTestSupport;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.view.pay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.sdk.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayforActivityTest {
	private static final String PAID = "恭喜你!支付成功!积分增加了噢!";
	private static final String FAILED = "支付失败了?如果已扣款，请10分钟后再次查看，给您带来的不便，请谅解...";
	private static final String BOUGHT = "您已经购买成功了！快去“我的”里看看吧！";

	private MainActivity home;
	private String account;

	/** A new user: from the launcher, the game SDK's guest login, then the home screen. */
	@Before
	public void logIn() throws Exception {
		home = Home.open();
		// Read after login so the first test can top up this account on SdkServer.
		account = Constant.Account;
	}

	@After
	public void unpay() {
		// Resets the paid flag so a later test's AliPay payments fail unless that test sets it
		// again.
		AliPay.setPaid(false);
	}

	@Test
	public void aPaidCourseOpensPayAndOncePaidTheUnitShowsOrderedAndPlays() throws Exception {
		CourseActivity course = CourseActivityTest.open("301", false);
		CourseActivityTest.tiles(course).get(1).performClick();
		Intent asked = Home.started(PayforActivity.class);
		PayforActivity payfor = Robolectric.buildActivity(PayforActivity.class, asked).setup().get();
		// The pay screen lists the package name, course name, original and current yearly price
		// and the pay button.
		assertEquals("[趣味科学课程包, 动手做实验, 原:9.9元/年, 现:5.9元/年, 立即支付]", Screens.texts(payfor.getWindow().getDecorView()).toString());

		PayActivity sdk = pay(payfor, "5.90元");
		// Backing out of the SDK screen finishes it and leaves the order unverified.
		sdk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(sdk.isFinishing());
		assertFalse(UtilAli.verifyOrder(((MyApp) payfor.getApplication()).getPayfor()));

		sdk = pay(payfor, "5.90元");
		// Without the paid flag the AliPay option fails, and the app shows FAILED.
		sdk.findViewById(LSResource.getID_pay_ali()).performClick();
		assertEquals(FAILED, result(sdk, "支付失败！"));
		assertFalse(UtilAli.verifyOrder(((MyApp) payfor.getApplication()).getPayfor()));

		// A 10.00 balance covers the 5.90 price, so paying from the balance succeeds and the order
		// verifies.
		SdkServer.topUp(account, "10.00");
		sdk = pay(payfor, "5.90元");
		sdk.findViewById(LSResource.getID_banlance()).performClick();
		sdk.findViewById(LSResource.getID_pay_zhijie()).performClick();
		assertEquals(PAID, result(sdk, "支付成功！"));
		assertTrue(UtilAli.verifyOrder(((MyApp) payfor.getApplication()).getPayfor()));

		// Hands the pay screen's result code back to the course screen as its activity result;
		// after that the same tile plays, with 30112 first in the queue.
		shadowOf(course).receiveResult(asked, shadowOf(payfor).getResultCode(), null);
		CourseActivityTest.tiles(course).get(1).performClick();
		Home.started(VideoplayActivity.class);
		assertEquals("30112", ((MyApp) course.getApplication()).getPlayQueue().getCourseList().get(0).getId());
	}

	@Test
	public void aShopProductAndPackagePayTheirOwnPriceAndWhatIsBoughtIsNotOrderedTwice() throws Exception {
		home.findViewById(R.id.img_sd).performClick();
		ShopActivity shop = Home.next(ShopActivity.class);
		Idle.until(() -> ShopActivityTest.products(shop).size() == 4, 5000);
		AliPay.setPaid(true);
		ShopActivityTest.products(shop).get(0).performClick();
		// AliPay now succeeds, so product 0 is paid at 9.90.
		PayActivity sdk = pay(Home.next(PayforActivity.class), "9.90元");
		sdk.findViewById(LSResource.getID_pay_ali()).performClick();
		assertEquals(PAID, result(sdk, "支付成功！"));

		// A second click on the bought product shows BOUGHT at once and starts no screen.
		ShopActivityTest.products(shop).get(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(BOUGHT, SdkTestSupport.dialogText(R.id.tv_dialog_order_result));
		assertNull(shadowOf(shop.getApplication()).getNextStartedActivity());

		// The big tile is the package, paid at 69.00.
		Screens.views(shop.findViewById(R.id.spare_fragment_shop), R.id.iv_focus_big).get(0).performClick();
		sdk = pay(Home.next(PayforActivity.class), "69.00元");
		sdk.findViewById(LSResource.getID_pay_ali()).performClick();
		assertEquals(PAID, result(sdk, "支付成功！"));

		// After the package is paid, product 3 still opens the pay screen, but its pay button
		// answers BOUGHT instead of starting the SDK.
		ShopActivityTest.products(shop).get(3).performClick();
		PayforActivity payfor = Home.next(PayforActivity.class);
		payfor.findViewById(R.id.img_btn_payfor_activity).performClick();
		SdkTestSupport.waitFor(() -> BOUGHT.equals(SdkTestSupport.dialogText(R.id.tv_dialog_order_result)));
		assertNull(shadowOf(shop.getApplication()).getNextStartedActivity());
	}

	@Test
	public void theSdksResultOrABrokenOneIsReadAsPaidOrNot() {
		// parse takes the SDK's JSON and the app's own order number; result "true" with an order
		// number reads as paid, "false" or a missing orderNumber reads as not paid, and non-JSON
		// input gives null.
		LSGameResultEntity paid = LSGameResultEntity.parse("{\"result\":\"true\",\"orderNumber\":\"LS7\"}", "s1");
		assertTrue(paid.result());
		assertEquals("LS7", paid.getLSGameOrderNumber());
		assertEquals("s1", paid.getZalreviaOrderNumber());
		assertFalse(LSGameResultEntity.parse("{\"result\":\"false\",\"orderNumber\":\"\"}", "s1").result());
		assertFalse(LSGameResultEntity.parse("{\"result\":\"true\"}", "s1").result());
		assertNull(LSGameResultEntity.parse("<html>", "s1"));
	}

	@Test
	public void theOrderUrlNamesAPackageOrAProductAndRefusesAnyOtherType() throws Exception {
		PayforEntity pe = new PayforEntity();
		pe.setName("全科 年卡");
		pe.setPackageId("1");
		pe.setDiscount("6900");
		pe.setType(1);
		// Type 1 names a packageId; parameters are form encoded in UTF-8, so the space in the name
		// becomes "+" and the "+" in serial "a_1+" becomes %2B.
		assertEquals("http://ott-server.example:19090/ottthreepoint/addZentalinOrder.htm.htm?uid=" + ValueStatic.V_uid
				+ "&packageId=1&price=6900&packageName=%E5%85%A8%E7%A7%91+%E5%B9%B4%E5%8D%A1&order_serial=a_1%2B&order_source=lspay",
				UtilLSGamePay.createLSGameURL(pe, "a_1+"));
		pe.setType(2);
		// Type 2 puts the same id under productId.
		assertTrue(UtilLSGamePay.createLSGameURL(pe, "s").contains("&productId=1&price=6900&"));
		pe.setType(3);
		// Any other type throws a RuntimeException whose message the test compares.
		try {
			UtilLSGamePay.createLSGameURL(pe, "s");
			throw new AssertionError("no error");
		} catch (RuntimeException e) {
			assertEquals("未知订购产品种类", e.getMessage());
		}
	}

	@Test
	public void aFailureShowsItsTextUnlessItIsACancel() {
		CourseActivityTest.tiles(CourseActivityTest.open("301", false)).get(1).performClick();
		PayforActivity payfor = Home.next(PayforActivity.class);
		for (String cancel : new String[] { "", "取消", "cancel" }) {
			// Message 101 carries the failure text; an empty text, 取消 and cancel count as cancels
			// and show no dialog.
			Message.obtain(payfor.mHandler, 101, cancel).sendToTarget();
			ShadowLooper.idleMainLooper();
			assertNull(SdkTestSupport.dialogText(R.id.tv_dialog_order_result));
		}
		// Another text, 未支付, shows FAILED.
		Message.obtain(payfor.mHandler, 101, "未支付").sendToTarget();
		ShadowLooper.idleMainLooper();
		assertEquals(FAILED, SdkTestSupport.dialogText(R.id.tv_dialog_order_result));
	}

	/** Presses pay; answers the SDK's pay screen that opens, which must ask for amount. */
	private static PayActivity pay(PayforActivity payfor, String amount) throws Exception {
		payfor.findViewById(R.id.img_btn_payfor_activity).performClick();
		// The SDK opens its screen asynchronously, so the helper waits until a started activity is
		// queued before taking it.
		SdkTestSupport.waitFor(() -> shadowOf(payfor.getApplication()).peekNextStartedActivity() != null);
		PayActivity sdk = Home.next(PayActivity.class);
		assertEquals(amount, ((TextView) sdk.findViewById(LSResource.getID_amount())).getText().toString());
		return sdk;
	}

	/** Confirms the SDK's result dialog saying sdkSays; answers what the pay screen then shows. */
	private static String result(Activity sdk, String sdkSays) throws Exception {
		SdkTestSupport.waitFor(() -> sdkSays.equals(SdkTestSupport.dialogText(LSResource.getID_message())));
		View ok = ShadowDialog.getLatestDialog().findViewById(LSResource.getID_positiveButton());
		ok.performClick();
		// The app's dialog appears only after the SDK dialog is confirmed, so this second wait
		// must follow the click.
		SdkTestSupport.waitFor(() -> SdkTestSupport.dialogText(R.id.tv_dialog_order_result) != null);
		String shown = SdkTestSupport.dialogText(R.id.tv_dialog_order_result);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_back_order_result_dialog).performClick();
		return shown;
	}
}
