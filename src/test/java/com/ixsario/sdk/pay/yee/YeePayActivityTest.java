/*
 * Drives the Yee card way (5). open picks the way, presses go on the security dialog and opens the
 * card screen; enter types the four card fields and presses finish. The first test adds, modifies,
 * adds and removes cards, checks what is saved in AllCardNums, and pays to 92. A new payment then
 * offers the saved card masked but asks again for expiry and CVV2. The second test feeds four bad
 * inputs and expects a toast for each and nothing saved.
 */
package com.ixsario.sdk.pay.yee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixsario.sdk.pay.PayFlow;

import tv.ixsario.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class YeePayActivityTest {

	private static YeePayActivity open(PayFlow flow, String orderNo) {
		flow.pickWay(orderNo, null, 5);
		// Pressing go on the security dialog that the pick shows starts the card screen, which
		// next then opens.
		flow.shownDialog(2).findViewById(R.id.xcsdk_yeepay_security_go).performClick();
		return (YeePayActivity) PayFlow.next(flow.payment, 1200);
	}

	private static void enter(YeePayActivity yee, String number, String expiry, String cvv2, String phone) {
		yee.cardInfoNumView.setText(number);
		yee.cardInfoExpireView.setText(expiry);
		yee.cardInfoCvv2View.setText(cvv2);
		yee.cardInfoPhoneView.setText(phone);
		yee.findViewById(R.id.xcsdk_finish_cardinfo).performClick();
		// Idling runs what the finish press posted before the caller reads the views.
		PayFlow.idle();
	}

	@Test
	public void addsModifiesRemovesCardsAndPaysPending() throws Exception {
		PayFlow flow = new PayFlow();
		YeePayActivity yee = open(flow, "yee-1");
		assertEquals(View.VISIBLE, yee.cardInfoView.getVisibility());
		enter(yee, "4111222233331111", "1228", "123", "13800138000");
		assertEquals(View.VISIBLE, yee.startView.getVisibility());
		// The first four and last four digits show, and the eight between are masked:
		// 4111222233331111 becomes 4111******1111.
		assertEquals("4111******1111", yee.cardsChooser.getSelectedItem().toString());

		// Modify refills the form from the selected card, including its stored phone.
		yee.modifyBtn.performClick();
		assertEquals("13800138000", yee.cardInfoPhoneView.getText().toString());
		enter(yee, "4111222233331111", "1229", "321", "13900139000");
		yee.addBtn.performClick();
		enter(yee, "5500666677772222", "0130", "456", "13700137000");
		assertEquals(2, yee.cardsChooser.getCount());
		// Index 1 is the card added second, so remove drops 5500666677772222.
		yee.cardsChooser.setSelection(1);
		yee.removeBtn.performClick();
		PayFlow.idle();
		assertEquals(1, yee.cardsChooser.getCount());
		// Only number and phone are saved, with the phone as changed by modify; expiry and CVV2
		// are absent from the stored JSON.
		assertEquals("[{\"cardNum\":\"4111222233331111\",\"phone\":\"13900139000\"}]",
				yee.getSharedPreferences("AllCardNums", 0).getString("cards", null));

		yee.payBtn.performClick();
		assertEquals(92, PayFlow.deliver(yee, flow.payment));
		assertEquals(92, PayFlow.resultOf(flow.payment));

		// the next payment offers the saved card and asks again for its expiry and CVV2
		PayFlow next = new PayFlow();
		YeePayActivity again = open(next, "yee-3");
		assertEquals("4111******1111", again.cardsChooser.getSelectedItem().toString());
		// With a saved card, the first pay press reopens the form with number and phone filled in
		// and expiry and CVV2 empty; it does not pay.
		again.payBtn.performClick();
		assertEquals(View.VISIBLE, again.cardInfoView.getVisibility());
		assertEquals("4111222233331111|||13900139000", again.cardInfoNumView.getText() + "|" + again.cardInfoExpireView.getText()
				+ "|" + again.cardInfoCvv2View.getText() + "|" + again.cardInfoPhoneView.getText());
		enter(again, "4111222233331111", "1229", "321", "13900139000");
		again.payBtn.performClick();
		assertEquals(92, PayFlow.deliver(again, next.payment));
	}

	@Test
	public void refusesCardsThatFailTheChecks() throws Exception {
		YeePayActivity yee = open(new PayFlow(), "yee-2");
		// Each row holds number, expiry, CVV2, phone and the expected toast, and each breaks one
		// rule: a 15-digit number, a 3-digit expiry, a 2-digit CVV2, or a phone starting 12.
		String[][] cases = { { "411122223333111", "1228", "123", "13800138000", "The card number needs at least 16 digits" },
				{ "4111222233331111", "122", "123", "13800138000", "The expiry needs 4 digits (MMYY)" },
				{ "4111222233331111", "1228", "12", "13800138000", "The CVV2 needs 3 digits" },
				{ "4111222233331111", "1228", "123", "12800138000", "Please enter a valid mobile number" } };
		for (String[] c : cases) {
			enter(yee, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, yee.cardInfoView.getVisibility());
		}
		// No rejected card reached the preferences.
		assertFalse(yee.getSharedPreferences("AllCardNums", 0).contains("cards"));
	}
}
