package com.zalrevia.ott.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.self.UtilPrice;

/**
 * The pay screen: shows the item to pay for that the previous screen left in MyApp (its name,
 * description, price and discount).
 */
public class PayforActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payfor);
		isUnifyProgressing = true;
		PayforEntity pe = application.getPayfor();
		((TextView) findViewById(R.id.tv_name_payfor_activity)).setText(pe.getName());
		((TextView) findViewById(R.id.tv_description_payfor_activity)).setText(pe.getDescription());
		((TextView) findViewById(R.id.tv_price_payfor_activity)).setText(UtilPrice.parsePrice(pe.getPrice()));
		((TextView) findViewById(R.id.tv_discount_payfor_activity)).setText(UtilPrice.parseDiscount(pe.getDiscount()));
	}

	@Override
	public void hasConnect() {
	}

	@Override
	public void disConnect() {
	}
}
