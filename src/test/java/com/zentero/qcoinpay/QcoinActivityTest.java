/*
 * Robolectric tests of QcoinActivity, whose views are found by position: the content root's first
 * child is the list of amounts, the second the pay button. Picking a row recolours its icon.
 * Pressing pay disables the button and shows loadingDialog until PayResultCallback gives both
 * back. Some tests run against the local QcoinPayServer; others call PayResultCallback directly
 * with a loader status and a JSON reply.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Servers;
import standin.qcoin.QcoinPayServer;

@RunWith(RobolectricTestRunner.class)
public class QcoinActivityTest {

	/**
	 * Opaque ARGB values compared with the pixel that iconColour reads from a row's icon.
	 */
	private static final int SELECTED = 0xFF2E9E44;
	private static final int NOT_SELECTED = 0xFFBBBBBB;

	private QcoinActivity activity;
	private ListView amounts;
	private Button pay;

	@Before
	public void openScreen() {
		QcoinPayServer.start();
		activity = Robolectric.buildActivity(QcoinActivity.class).setup().get();
		// android.R.id.content wraps the activity's own view; the indices below depend on the
		// order in which the activity adds its children.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		amounts = (ListView) layout.getChildAt(0);
		pay = (Button) layout.getChildAt(1);
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 5 s, idling the main looper every 10 ms so posted results run; the final
		// assert makes a timeout fail the test.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void payAndWaitForTheButton() throws InterruptedException {
		pay.performClick();
		// Right after the click the button is disabled and the loading dialog shown; both must be
		// undone once the reply arrives.
		assertFalse(pay.isEnabled());
		assertTrue(activity.loadingDialog.isShowing());
		waitFor(pay::isEnabled);
		assertFalse(activity.loadingDialog.isShowing());
	}

	private int iconColour(int row) {
		View icon = ((ViewGroup) amounts.getChildAt(row)).getChildAt(1);
		// The icon is the row's second child, and its background must be a BitmapDrawable for the
		// cast to hold.
		return ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(12, 12);
	}

	@Test
	public void paidAmountClosesTheScreenWithTheTradeCode() throws InterruptedException {
		shadowOf(amounts).performItemClick(2);
		// Idling lets the list redraw after the click, so row 2 shows as selected and row 0 no
		// longer does.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NOT_SELECTED, iconColour(0));
		assertEquals(SELECTED, iconColour(2));
		// The server accepts the next payment with trade code T-42, which the screen returns with
		// RESULT_OK.
		QcoinPayServer.acceptNext("T-42");
		payAndWaitForTheButton();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("T-42", shadowOf(activity).getResultIntent().getStringExtra(QcoinActivity.EXTRA_MER_TRADE_CODE));
	}

	@Test
	public void paidReplyNeedsItsTradeCodeButNotItsMessage() throws Exception {
		// Result "0000" without a record only shows result_msg and keeps the screen open; with
		// record.mer_trade_code it finishes with that code.
		new PayResultCallback(activity, pay).callback(1, new JSONObject().put("result_code", "0000").put("result_msg", "paid 10"));
		assertEquals("paid 10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		new PayResultCallback(activity, pay).callback(1,
				new JSONObject().put("result_code", "0000").put("record", new JSONObject().put("mer_trade_code", "T-7")));
		assertTrue(activity.isFinishing());
		assertEquals("T-7", shadowOf(activity).getResultIntent().getStringExtra(QcoinActivity.EXTRA_MER_TRADE_CODE));
	}

	@Test
	public void refusalShowsTheServersMessageAndGivesTheButtonBack() throws InterruptedException {
		// Without acceptNext the server refuses; the non-cancelable dialog names the chosen
		// amount, AMOUNTS[1].
		shadowOf(amounts).performItemClick(1);
		payAndWaitForTheButton();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(QcoinActivity.AMOUNTS[1]));
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void networkFailureShowsItsMessage() throws InterruptedException {
		// Closing the exchange without a reply fails the request, which shows the net_io message
		// in a cancelable dialog.
		Servers.handle(QcoinPayServer.PORT, QcoinPayServer.PATH, exchange -> exchange.close());
		payAndWaitForTheButton();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(StringLookup.getString(MessageKey.net_io), shadowOf(dialog).getMessage().toString());
		assertTrue(shadowOf(dialog).isCancelable());
	}

	@Test
	public void eachLoaderFailureShowsItsMessageAndGivesTheButtonBack() {
		// Loader statuses 3, 4 and 5 map to the timeout, null-pointer and general error messages.
		int[] statuses = { 3, 4, 5 };
		MessageKey[] keys = { MessageKey.net_timeout, MessageKey.net_nullpointer, MessageKey.net_ex };
		for (int i = 0; i < statuses.length; i++) {
			// Each round first disables the button and shows the dialog, so the assertions prove
			// the callback gave them back.
			pay.setEnabled(false);
			activity.loadingDialog.show();
			new PayResultCallback(activity, pay).callback(statuses[i], null);
			assertEquals(StringLookup.getString(keys[i]),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertTrue(pay.isEnabled());
			assertFalse(activity.loadingDialog.isShowing());
		}
	}
}
