package com.zalrevia.ott.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.dialog.UtilDialog;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.lsgame_pay.UtilLSGamePay;
import com.zalrevia.ott.util.self.UtilPrice;

/**
 * The pay screen: shows the item to pay for that the previous screen left in MyApp (its name,
 * description, price and discount); its button orders it through the game SDK, a unit with
 * lsgamePay and a shop item with lsgameShopPay, and the handler shows the result. A paid item
 * answers RESULT_OK to the screen that asked for a result.
 */
public class PayforActivity extends BaseActivity {
	private PayforEntity pe;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = null;
			switch (msg.what) {
			case 100:
				text = "恭喜你!支付成功!积分增加了噢!";
				setResult(RESULT_OK);
				break;
			case 101:
				// A failure with an empty text or a cancel reason shows nothing.
				if (!TextUtils.isEmpty((String) msg.obj) && !"取消".equals(msg.obj) && !"cancel".equals(msg.obj)) {
					text = "支付失败了?如果已扣款，请10分钟后再次查看，给您带来的不便，请谅解...";
				}
				break;
			case 102:
				text = "您已经购买成功了！快去“我的”里看看吧！";
				break;
			case 104:
				text = "超时了!建议您10分钟后,再次查看!不要重复订购噢!";
				break;
			}
			if (text != null) {
				UtilDialog.createOrderResult(PayforActivity.this, text).show();
			}
			Logger.d("info-PaybforActivity-result", msg.what + ":" + msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfor);
		isUnifyProgressing = true;
		pe = application.getPayfor();
		((TextView) findViewById(R.id.tv_name_payfor_activity)).setText(pe.getName());
		((TextView) findViewById(R.id.tv_description_payfor_activity)).setText(pe.getDescription());
		((TextView) findViewById(R.id.tv_price_payfor_activity)).setText(UtilPrice.parsePrice(pe.getPrice()));
		((TextView) findViewById(R.id.tv_discount_payfor_activity)).setText(UtilPrice.parseDiscount(pe.getDiscount()));
		findViewById(R.id.img_btn_payfor_activity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pe.getUnitEntity() != null) {
					UtilLSGamePay.lsgamePay(PayforActivity.this, pe, mHandler);
				} else {
					UtilLSGamePay.lsgameShopPay(PayforActivity.this, pe, mHandler);
				}
			}
		});
	}

	@Override
	public void hasConnect() {
	}

	@Override
	public void disConnect() {
	}
}
