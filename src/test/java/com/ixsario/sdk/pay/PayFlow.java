package com.ixsario.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.pay.PayServer;

/** Drives a payment as a partner app does: a caller activity calls PaymentHelper.startMe and the user picks a way. */
public class PayFlow {
	public static final int PARTNER = 1001;

	public final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
	public PaymentActivity payment;
	/** The partner whose grid pick and pickWay start. */
	public int partner = PARTNER;

	public PayFlow() throws Exception {
		PayServer.start();
	}

	/** Starts the pay-way screen for 12.50 yuan as PaymentHelper launches it. */
	public PaymentActivity start(int partnerId, String orderNo, String accessToken) {
		PaymentHelper.startMe(caller, partnerId, 1250, "md5", orderNo, " com.partner.game ", " 100 gems ", "sig-" + orderNo,
				"http://partner.example/notify", "r", "tvgame", "tvgame-secret", accessToken);
		payment = (PaymentActivity) next(caller, 888);
		return payment;
	}

	/** Starts the grid, picks the way of {@code type} once it shows and returns the way's screen. */
	public Activity pick(String orderNo, String accessToken, int type) {
		pickWay(orderNo, accessToken, type);
		return next(payment, 1200);
	}

	/** Starts the grid and picks the way of {@code type} once it shows. */
	public void pickWay(String orderNo, String accessToken, int type) {
		start(partner, orderNo, accessToken);
		final GridView grid = payment.paywaysGridview;
		waitUntil(() -> grid.getAdapter() != null);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View item = adapter.getView(i, null, grid);
			if (item.getTag().equals(String.valueOf(type))) {
				grid.performItemClick(item, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no way " + type);
	}

	/**
	 * The pay-way screen's managed dialog {@code id}, made as Activity.showDialog makes it: Robolectric's
	 * showDialog calls only the one-argument onCreateDialog, which the screen leaves to Activity.
	 */
	public Dialog shownDialog(int id) {
		assertEquals(id, (int) shadowOf(payment).getLastShownDialogId());
		Dialog dialog = payment.onCreateDialog(id, null);
		dialog.show();
		return dialog;
	}

	/** Creates the activity that {@code from} started for {@code requestCode}, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from, int requestCode) {
		idle();
		IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		assertEquals(requestCode, started.requestCode);
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, started.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands {@code finished}'s result back to the activity that started it, and returns the code. */
	public static int deliver(Activity finished, Activity to) {
		waitUntil(finished::isFinishing);
		int code = shadowOf(finished).getResultCode();
		shadowOf(to).receiveResult(finished.getIntent(), code, shadowOf(finished).getResultIntent());
		idle();
		return code;
	}

	public static int resultOf(Activity activity) {
		waitUntil(activity::isFinishing);
		return shadowOf(activity).getResultCode();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 10 s of real time. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
