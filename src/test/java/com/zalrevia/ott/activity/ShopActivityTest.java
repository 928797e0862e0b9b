/*
 * Opens the shop from the home screen and checks where each tile leads: products and packages to
 * the pay screen with their pay entity, a free product to a toast, and a bought package to the
 * BOUGHT dialog. products lists the small product tiles in order, and the big tile is the package.
 */
package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.zalrevia.ott.Home;
import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.Screens;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

	@Test
	public void aPackageAPageFreeToastsBoughtSaysSoOthersGoToPay() throws Exception {
		Home.open().findViewById(R.id.img_sd).performClick();
		ShopActivity shop = Home.next(ShopActivity.class);
		// The first page shows four products once loaded.
		Idle.until(() -> products(shop).size() == 4, 5000);
		products(shop).get(0).performClick();
		Home.started(PayforActivity.class);
		assertEquals("少儿绘画课程包", payfor(shop).getName());
		assertEquals(2, payfor(shop).getType());

		products(shop).get(1).requestFocus();
		// Right on the second product turns to the next page, which shows two.
		shop.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		Idle.until(() -> products(shop).size() == 2, 3000);
		// That page's second product is free, so a toast shows instead of a pay entity being set.
		products(shop).get(1).performClick();
		assertEquals("暂时免费,无需支付。", ShadowToast.getTextOfLatestToast());

		View pack = Screens.views(shop.findViewById(R.id.spare_fragment_shop), R.id.iv_focus_big).get(0);
		pack.performClick();
		Home.started(PayforActivity.class);
		PayforEntity pe = payfor(shop);
		assertEquals("艺术套餐组合包", pe.getName());
		assertEquals("2", pe.getPackageId());

		// Marks this package's order as bought; the looper is then drained because the dialog
		// after the next click shows asynchronously.
		UtilAli.modifyOrderState(pe);
		pack.performClick();
		ShadowLooper.idleMainLooper();
		Dialog bought = ShadowDialog.getLatestDialog();
		assertTrue(bought.isShowing());
		assertEquals("您已经购买成功了！快去“我的”里看看吧！",
				((TextView) bought.findViewById(R.id.tv_dialog_order_result)).getText().toString());
	}

	static List<View> products(ShopActivity shop) {
		return Screens.views(shop.findViewById(R.id.spare_fragment_shop), R.id.iv_focus_shop_small);
	}

	private static PayforEntity payfor(ShopActivity shop) {
		return ((MyApp) shop.getApplication()).getPayfor();
	}
}
