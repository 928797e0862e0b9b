package com.zalrevia.ott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zalrevia.ott.Home;
import com.zalrevia.ott.Idle;
import com.zalrevia.ott.R;
import com.zalrevia.ott.value.ValueStatic;

import standin.ott.OttServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Test
	public void twoUnitsAPageDownTurnsAndAUnitOpensItsCourses() throws Exception {
		Home.open().findViewById(R.id.img_ysxt).performClick();
		CategoryActivity category = Home.next(CategoryActivity.class);
		// This polls until the fragment's down button exists, for up to 5000 ms of wall time.
		Idle.until(() -> category.findViewById(R.id.imgBtn_down_fragment_category_product) != null, 5000);
		View down = category.findViewById(R.id.imgBtn_down_fragment_category_product);
		assertTrue(category.findViewById(R.id.fl_down_fragment_category_product).isShown());
		down.requestFocus();
		// The key goes to onKeyDown with focus on the down button; true means the screen handled
		// it.
		assertTrue(category.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
		// Once the page has turned, the down frame stops showing.
		Idle.until(() -> !category.findViewById(R.id.fl_down_fragment_category_product).isShown(), 3000);
		opensTheUnit(category, "301", false);
	}

	@Test
	public void myCoursesListOrderedUnitsOrLeadToTheShop() throws Exception {
		Home.open().findViewById(R.id.img_wd).performClick();
		MineActivity mine = Home.next(MineActivity.class);
		mine.findViewById(R.id.iv_btn_course_mine).performClick();
		CategoryActivity none = Home.next(CategoryActivity.class);
		View dialog = none.findViewById(R.id.fl_my_order_dialog);
		Idle.until(dialog::isShown, 5000);
		none.findViewById(R.id.img_bt_my_order_dialog).performClick();
		Home.next(ShopActivity.class);
		// Leaving for the shop finishes the empty category screen.
		assertTrue(none.isFinishing());

		// The order is recorded for ValueStatic.V_uid, the user the launch signed in, so my
		// courses now has a unit to list.
		OttServer.order(ValueStatic.V_uid, "201");
		mine.findViewById(R.id.iv_btn_course_mine).performClick();
		CategoryActivity mineOnly = Home.next(CategoryActivity.class);
		Idle.until(() -> mineOnly.findViewById(R.id.imgBtn_up_fragment_category_product) != null, 5000);
		assertFalse(mineOnly.findViewById(R.id.fl_my_order_dialog).isShown());
		assertFalse(mineOnly.findViewById(R.id.fl_down_fragment_category_product).isShown());
		opensTheUnit(mineOnly, "201", true);
	}

	@Test
	public void aFailedLoadToastsInsteadOfCrashing() throws Exception {
		Home.open().findViewById(R.id.img_mdg).performClick();
		// The server is set down after the tile press but before the category screen is built, so
		// the screen's own load is the one that fails.
		OttServer.setDown(true);
		CategoryActivity category = Home.next(CategoryActivity.class);
		Idle.until(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals("无法连接服务器!请检查网络!"), 5000);
		// Back is sent as a key-down to onKeyDown, and the screen must then be finishing.
		category.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(category.isFinishing());
	}

	/** Pressing the page's upper unit opens that unit's courses, saying whether they are mine. */
	private static void opensTheUnit(CategoryActivity category, String unitId, boolean isMy) {
		category.findViewById(R.id.imgBtn_up_fragment_category_product).performClick();
		Intent unit = Home.started(CourseActivity.class);
		assertEquals(unitId, unit.getStringExtra("unitID"));
		// The default is the opposite of isMy, so a missing unit_isMy extra fails the check.
		assertEquals(isMy, unit.getBooleanExtra("unit_isMy", !isMy));
	}
}
