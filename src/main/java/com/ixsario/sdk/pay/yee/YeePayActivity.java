/*
 * Lets the user pick a saved card, add, edit or remove cards, then charge the chosen card. The
 * cards list backs the spinner's ArrayAdapter, so the adapter's add and remove change the list
 * itself. saveCachedCards then rewrites the stored copy in shared preferences. Three panels
 * (start, card form, paying) are switched by showStartView and showCardInfoViews. pay puts the
 * chosen card in reqContext.extra, and doStep2ServerRequest reads it back to build the charge
 * call.
 */
package com.ixsario.sdk.pay.yee;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcUtils;

@EActivity(resName = "xcsdk_yeepay_fragment")
public class YeePayActivity extends AbstractPayProviderActivity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * The ArrayAdapter shows each card through toString, so the spinner lists masked numbers.
	 */
	public static class CreditCardInfo {
		String cardNum;
		String expireDate;
		String cvv2;
		String phone;

		public CreditCardInfo(String cardNum, String expireDate, String cvv2,
				String phone) {
			this.cardNum = cardNum;
			this.expireDate = expireDate;
			this.cvv2 = cvv2;
			this.phone = phone;
		}

		@Override
		public String toString() {
			// Keeps the first and last four characters, e.g. "6222333344445555" becomes
			// "6222******5555"; the card form accepts only numbers of 16 or more characters.
			return cardNum.subSequence(0, 4) + "******"
					+ cardNum.subSequence(cardNum.length() - 4, cardNum.length());
		}
	}

	/**
	 * Sent as reqContext.paymentType on every charge from this screen.
	 */
	private static final int PAYMENT_TYPE_YEE = 5;

	@ViewById(resName = "xcsdk_yeepay_start")
	View startView;

	@ViewById(resName = "xcsdk_creditcard_list")
	Spinner cardsChooser;

	@ViewById(resName = "xcsdk_pay_with_this")
	Button payBtn;

	@ViewById(resName = "xcsdk_creditcard_modify")
	Button modifyBtn;

	@ViewById(resName = "xcsdk_creditcard_remove")
	Button removeBtn;

	@ViewById(resName = "xcsdk_add_creditcard")
	Button addBtn;

	@ViewById(resName = "xcsdk_card_info")
	View cardInfoView;

	@ViewById(resName = "xcsdk_creditcard_phone")
	EditText cardInfoPhoneView;

	@ViewById(resName = "xcsdk_creditcard_num")
	EditText cardInfoNumView;

	@ViewById(resName = "xcsdk_creditcard_expire")
	EditText cardInfoExpireView;

	@ViewById(resName = "xcsdk_creditcard_cvv2")
	EditText cardInfoCvv2View;

	@ViewById(resName = "xcsdk_creditcard_paying")
	View payingView;

	private SharedPreferences cardsStore;
	private List<CreditCardInfo> cards;
	private ArrayAdapter<CreditCardInfo> creditCardsAdapter;
	
	

	/**
	 * Rebuilds the list from the "cards" JSON string. A missing or empty string gives an empty
	 * list. optString returns "" for absent keys, so reloaded cards have an empty expiry and CVV2.
	 * On a parse error the cards read before it are kept and the error is logged.
	 */
	private void loadCachedCards() {
		cards = new ArrayList<CreditCardInfo>();
		JSONArray cardsJSON = null;
		cardsStore = getSharedPreferences("AllCardNums", MODE_PRIVATE);
		String str = cardsStore.getString("cards", null);
		try {
			if (str == null || str.isEmpty()) {
				cardsJSON = null;
			} else {
				cardsJSON = new JSONArray(str);
			}
			if (cardsJSON != null) {
				for (int i = 0; i < cardsJSON.length(); ++i) {
					JSONObject cardJSON = cardsJSON.getJSONObject(i);
					cards.add(new CreditCardInfo(cardJSON.optString("cardNum"),
							cardJSON.optString("expireDate"), cardJSON
									.optString("cvv2"), cardJSON
									.optString("phone")));
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "解析cards遇到JSON异常", e);
		}
	}

	private void saveCachedCards() {
		// The whole list is written each time, so removed cards disappear from storage.
		JSONArray cardsJSON = new JSONArray();
		for (int i = 0; i < cards.size(); ++i) {
			CreditCardInfo card = cards.get(i);
			JSONObject obj = new JSONObject();
			try {
				// the expiry and the CVV2 stay in memory only: the card form asks for them again
				obj.put("cardNum", card.cardNum);
				obj.put("phone", card.phone);
				cardsJSON.put(i, obj);
			} catch (JSONException e) {
				Log.e(LOG_TAG, "保存卡信息遇到JSON错误", e);
			}
		}
		SharedPreferences.Editor edit = cardsStore.edit();
		edit.putString("cards", cardsJSON.toString());
		// commit writes synchronously, so the stored list matches memory before the method
		// returns.
		edit.commit();
	}

	@AfterViews
	void afterViews() {
		cardsChooser.setOnItemSelectedListener(this);
		// Cards must load before the adapter is built, because the adapter wraps this list.
		loadCachedCards();
		creditCardsAdapter = new ArrayAdapter<CreditCardInfo>(this,
				R.layout.xcsdk_creditcard_item, cards);
		cardsChooser.setAdapter(creditCardsAdapter);
		creditCardsAdapter.notifyDataSetChanged();

		// With no saved cards the form opens straight away instead of the empty start panel.
		if (cards.isEmpty()) {
			addCard();
		} else {
			showStartView();
		}
	}

	@Click(resName = "xcsdk_pay_with_this")
	void pay() {
		CreditCardInfo selectedCard = (CreditCardInfo) cardsChooser
				.getSelectedItem();
		// Cards reloaded from storage have an empty CVV2, so the form is opened to collect it
		// again before any charge.
		if (selectedCard != null && selectedCard.cvv2.isEmpty()) {
			modifyCard();
		} else if (selectedCard != null) {
			reqContext.paymentType = PAYMENT_TYPE_YEE;
			reqContext.extra = selectedCard;
			doStep2ServerRequestAsync();
		}
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(
			PaymentRequestContext reqContext) throws Exception {
		YeePayActivity.CreditCardInfo selectedCard = (YeePayActivity.CreditCardInfo) reqContext.extra;
		// Argument order: phone, payment type, card number, CVV2, amount, expiry, order number.
		return XCAPI.AllYeePaycharge(selectedCard.phone,
				reqContext.paymentType, selectedCard.cardNum,
				selectedCard.cvv2, reqContext.amount, selectedCard.expireDate,
				reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo,
			String ixsarioNotifyUrl) {
		super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);
		finishPayment(92);
	}

	@Click(resName = "xcsdk_add_creditcard")
	void addCard() {
		showCardInfoViews("", "", "", "");
	}

	@Click(resName = "xcsdk_creditcard_modify")
	void modifyCard() {
		CreditCardInfo card = (CreditCardInfo) cardsChooser
				.getSelectedItem();
		if (card != null) {
			showCardInfoViews(card.cardNum, card.expireDate, card.cvv2,
					card.phone);
		}
	}

	@Click(resName = "xcsdk_creditcard_remove")
	void removeCard() {
		CreditCardInfo card = (CreditCardInfo) cardsChooser
				.getSelectedItem();
		if (card != null) {
			// Removing through the adapter updates both the backing list and the spinner.
			creditCardsAdapter.remove(card);
			saveCachedCards();
		}
	}

	@Click(resName = "xcsdk_finish_cardinfo")
	void finishModifyingCard() {
		String cardNum = cardInfoNumView.getText().toString();
		String expire = cardInfoExpireView.getText().toString();
		String cvv2 = cardInfoCvv2View.getText().toString();
		String phone = cardInfoPhoneView.getText().toString();
		// Checks run in order and only the first failure is shown; the form stays open until all
		// pass.
		if (cardNum.length() < 16) {
			Toast.makeText(YeePayActivity.this, R.string.notice_cardwrong,
					Toast.LENGTH_LONG).show();
		} else if (expire.length() != 4) {
			Toast.makeText(YeePayActivity.this, R.string.notice_card_vakdity,
					Toast.LENGTH_LONG).show();
		} else if (cvv2.length() != 3) {
			Toast.makeText(YeePayActivity.this, R.string.notice_card_cvv2,
					Toast.LENGTH_LONG).show();
		} else if (!XcUtils.isMobile(phone)) {
			Toast.makeText(YeePayActivity.this, R.string.notice_cardphone,
					Toast.LENGTH_LONG).show();
		} else {
			CreditCardInfo targetCard = null;
			// Cards are matched by number, so editing a card's number adds a new entry and leaves
			// the old one in place.
			for (CreditCardInfo card : cards) {
				if (card.cardNum.equals(cardNum)) {
					targetCard = card;
					break;
				}
			}
			if (targetCard != null) {
				targetCard.expireDate = expire;
				targetCard.phone = phone;
				targetCard.cvv2 = cvv2;
			} else {
				targetCard = new CreditCardInfo(cardNum, expire, cvv2, phone);
				// Adding through the adapter also appends to cards, which saveCachedCards then
				// writes.
				creditCardsAdapter.add(targetCard);
			}
			saveCachedCards();

			showStartView();
		}
	}

	@Click(resName = "xcsdk_cancel_cardinfo")
	void cancelModifyingCard() {
		showStartView();
	}

	/**
	 * Shows only the form, filled with the given values; empty strings give a blank form for a new
	 * card.
	 */
	private void showCardInfoViews(CharSequence cardNum,
			CharSequence expire, CharSequence cvv2, CharSequence phone) {
		startView.setVisibility(View.GONE);
		cardInfoView.setVisibility(View.VISIBLE);
		payingView.setVisibility(View.GONE);

		cardInfoNumView.setText(cardNum);
		cardInfoExpireView.setText(expire);
		cardInfoCvv2View.setText(cvv2);
		cardInfoPhoneView.setText(phone);

		cardInfoNumView.requestFocus();
		cardInfoNumView.requestFocusFromTouch();
	}

	private void showStartView() {
		startView.setVisibility(View.VISIBLE);
		cardInfoView.setVisibility(View.GONE);
		payingView.setVisibility(View.GONE);

		payBtn.requestFocus();
		payBtn.requestFocusFromTouch();

		// With no cards, pay, modify and remove are hidden and focus moves to the add button
		// instead.
		if (!cards.isEmpty()) {
			enableButtons(true);
			payBtn.requestFocus();
			payBtn.requestFocusFromTouch();
		} else {
			enableButtons(false);
			addBtn.requestFocus();
			addBtn.requestFocusFromTouch();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// Pay, modify and remove are shown only while the spinner has a selection.
		enableButtons(true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		enableButtons(false);
	}

	private void enableButtons(boolean enable) {
		int state = enable ? View.VISIBLE : View.GONE;
		payBtn.setVisibility(state);
		removeBtn.setVisibility(state);
		modifyBtn.setVisibility(state);
	}

	@Override
	@UiThread
	protected void recoverPayment(int messageRes) {
		// A message resource of zero or less shows nothing; the @UiThread annotation makes the
		// toast run on the UI thread.
		if (messageRes > 0)
			Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
	}

}
