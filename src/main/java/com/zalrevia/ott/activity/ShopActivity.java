/*
 * Loads the shop's commodity list on a background thread, then builds a row of page-indicator
 * icons and shows one ShopFragment per commodity as a wrapping carousel driven by the D-pad. Three
 * fragment objects, show, previous and next, rotate on each left or right press. The one that
 * leaves the far side is refilled with the commodity that becomes the new neighbour, so a page
 * turn needs only one setData and one replace. currentPage indexes commodities and maxPage is its
 * last index; the page helpers wrap between 0 and maxPage.
 */
package com.zalrevia.ott.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.entity.CommodityEntity;
import com.zalrevia.ott.fragment.ShopFragment;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.value.UtilgetValue;

import java.util.ArrayList;

public class ShopActivity extends BaseActivity {
	// 缓存数据
	private ArrayList<CommodityEntity> commodities;
	private int currentPage = 0;
	private int maxPage = 0;
	/**
	 * time and interval debounce page turns: a press within 700 ms of the last accepted turn is
	 * consumed and ignored.
	 */
	private long time = 0;
	private int interval = 700;
	private boolean isShop = false;
	private String theme = null;
	private boolean isFinish = false;
	private ArrayList<ImageView> page_list;
	private Handler handler;
	// L控件
	private TextView tvName;
	private LinearLayout ll_page;
	private ShopFragment show, previous, next;

	/**
	 * Once maxPage exceeds 11 (13 or more items), the indicators get zero width and an equal
	 * weight. With 20 items, maxPage is 19 and each weight is 1/20 = 0.05.
	 */
	private static final int allowMax = 11;
	private static final int rightMargin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		isUnifyProgressing = true;
		// The handler has no message cases; it serves only to post the content setup back to the
		// main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {

			}
		};
		initRequest();
	}

	@Override
	public void hasConnect() {
	}

	@Override
	public void disConnect() {
	}

	private void initRequest() {
		tvName = (TextView) findViewById(R.id.tv_name_activity_shop);
		tvName.setText("商 店");
		ThreadDownload t = new ThreadDownload() {
			public void run() {
				super.run();
				String str = UtilNet.getResponseFromUrlByGET(
						UtilgetValue.getQuestStr(3), "info-net", 5, 5000);
				try {
					// If parsing fails, commodities stays null. initContent then throws, the
					// exception is caught, and isFinish stays false.
					commodities = UtilJson.parseShop(str);
				} catch (Exception e) {
					Logger.e("info-json", e);
				}
				// Posted back in any case, so initContent runs on the UI thread even when the
				// request or the parsing failed.
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							initContent();
							isFinish = true;
						} catch (Exception e) {
							Logger.e("info-shop-init", e);
							isFinish = false;
						}
					}
				});
			}
		};
		t.start();
	}

	private void initContent() {
		// Back起作用在此
		findViewById(R.id.pb_shop_activity_category).setVisibility(View.GONE);
		ll_page = (LinearLayout) findViewById(R.id.ll_page_shop);
		// An empty list gives maxPage -1; the float division yields infinity without throwing, and
		// commodities.get(0) then throws, which is caught in the posted Runnable.
		maxPage = commodities.size() - 1;
		page_list = new ArrayList<ImageView>();
		ImageView iv;
		LinearLayout.LayoutParams params;
		float weight = 1.0f / commodities.size();
		for (int i = 0; i < commodities.size(); i++) {
			iv = new ImageView(this);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = rightMargin;
			// 过多则按权重平分宽度
			if (maxPage > allowMax) {
				params.width = 0;
				params.weight = weight;
			}
			iv.setLayoutParams(params);
			iv.setFocusable(false);
			// currentPage is still 0 here, so the first icon is the highlighted one.
			if (currentPage == i) {
				iv.setImageResource(R.drawable.page_icon_y);
			} else {
				iv.setImageResource(R.drawable.page_icon_n_course);
			}
			page_list.add(iv);
			ll_page.addView(iv);
		}
		// With a single item, getPreviousPage and getNextPage both return 0, so all three fragments
		// hold the same entity. Only show is attached here.
		show = ShopFragment.newInstance(commodities.get(currentPage));
		previous = ShopFragment.newInstance(commodities.get(getPreviousPage()));
		next = ShopFragment.newInstance(commodities.get(getNextPage()));
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// previous and next stay unattached until a key press rotates them into show.
		ft.replace(R.id.spare_fragment_shop, show);
		ft.commitAllowingStateLoss();

	}

	private void changeFragment(int in, int out) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replaces the container with whatever show now holds. commitAllowingStateLoss lets the
		// commit go through even after the activity state has been saved.
		ft.setCustomAnimations(in, out);
		ft.replace(R.id.spare_fragment_shop, show);
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Until initContent has succeeded, every key gets the default handling.
		if (!isFinish) {
			return super.onKeyDown(keyCode, event);
		}
		// Only ACTION_DOWN events are handled; all others return false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// A page turns only when the shown fragment reports it is at its left edge;
				// otherwise the key is left unconsumed.
				if (show.isLeft()) {
					long now = System.currentTimeMillis();
					if (now - time < interval) {
						return true;
					}
					// With one item (maxPage 0) there is nothing to rotate, so the key is consumed
					// with no change.
					if (maxPage == 0) {
						return true;
					}
					time = now;
					// With 4 items on page 0: the old next becomes t, minusPage wraps to 3, and t
					// is refilled with item 2, the new previous.
					ShopFragment t = next;
					next = show;
					show = previous;
					previous = t;
					page_list.get(currentPage).setImageResource(R.drawable.page_icon_n_course);
					minusPage();
					t.setData(commodities.get(getPreviousPage()));
					page_list.get(currentPage).setImageResource(R.drawable.page_icon_y);
					changeFragment(R.anim.left_enter, R.anim.right_out);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (show.isRight()) {
					long now = System.currentTimeMillis();
					if (now - time < interval) {
						return true;
					}
					if (maxPage == 0) {
						return true;
					}
					time = now;
					// With 4 items on page 3: the old previous becomes t, addPage wraps to 0, and
					// t is refilled with item 1, the new next.
					ShopFragment t = previous;
					previous = show;
					show = next;
					next = t;
					page_list.get(currentPage).setImageResource(R.drawable.page_icon_n_course);
					addPage();
					t.setData(commodities.get(getNextPage()));
					page_list.get(currentPage).setImageResource(R.drawable.page_icon_y);
					changeFragment(R.anim.right_enter, R.anim.left_out);
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Moves currentPage forward, wrapping from maxPage to 0; minusPage does the reverse, wrapping
	 * from 0 to maxPage.
	 */
	private int addPage() {
		currentPage += 1;
		if (currentPage > maxPage) {
			currentPage = 0;
		}
		return currentPage;
	}

	private int minusPage() {

		currentPage -= 1;
		if (currentPage < 0)
			currentPage = maxPage;
		return currentPage;
	}

	/**
	 * Pure lookups that never change currentPage: getNextPage gives the wrapped index after it,
	 * and getPreviousPage the one before it.
	 */
	private int getNextPage() {
		int p = currentPage + 1;
		if (p > maxPage) {
			p = 0;
		}
		return p;
	}

	private int getPreviousPage() {
		int i = currentPage - 1;
		if (i < 0)
			i = maxPage;
		return i;
	}

	@Override
	protected void onDestroy() {
		Log.e("========================", "shopjiemianxiaohui");
		super.onDestroy();
	}
}
