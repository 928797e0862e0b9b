/*
 * Shows a category's units two per page, with a vertical page indicator, after fetching the list
 * on a background thread. onCreate creates a Handler, then initRequest starts a ThreadDownload
 * that builds a request, fetches and parses the response, and posts init back to the UI thread.
 * init splits the units into pages, draws one indicator image per page and places the current
 * page's fragment. Three CategoryFragment instances hold the current, previous and next pages.
 * onKeyDown rotates them when the shown fragment reports it is at its top or bottom, and page
 * numbers wrap around at both ends.
 */
package com.zalrevia.ott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.entity.CategoryEntity;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.fragment.CategoryFragment;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.util.view.UtilToast;
import com.zalrevia.ott.value.UtilgetValue;

import java.util.ArrayList;

public class CategoryActivity extends BaseActivity {
	/**
	 * These three fragments are recycled in rotation, so only three ever exist however many pages
	 * there are.
	 */
	private CategoryFragment show, next, previous;

	private int currentPage = 0;

	private LinearLayout ll_page;
	/**
	 * Each inner list holds at most two units; for example five units give pages of 2, 2 and 1.
	 */
	private ArrayList<ArrayList<UnitEntity>> page_data;
	private ArrayList<ImageView> page_list;
	/**
	 * More than eight pages (maxPage above 7) switches the indicators to zero height with equal
	 * weight, so they share the strip.
	 */
	private static final int allowMax = 7, bottomMargin = 0;

	/**
	 * Time of the last accepted page flip; flips less than interval milliseconds apart are
	 * swallowed.
	 */
	private long time = 0;
	private int interval = 500;
	private FrameLayout myOrderDialog;
	private ImageView myOrderButton;
	private Handler handler;
	private ArrayList<UnitEntity> data;
	private String categoryId = "";
	private boolean isMy = false;
	private boolean isLoaded = false;
	private boolean isShowDialog = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		isUnifyProgressing = true;
		// Created on the UI thread before initRequest, because the download thread posts its
		// results through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};
		initRequest();
		initAnim();
	}

	private void initAnim() {
		// isMy is already set here, because initRequest runs first and sets it synchronously
		// before starting its thread.
		if (isMy) {
			findViewById(R.id.iv_brid1_category).setVisibility(View.GONE);
			findViewById(R.id.iv_brid2_category).setVisibility(View.GONE);
			findViewById(R.id.iv_brid3_category).setVisibility(View.GONE);
		} else {
			findViewById(R.id.iv_brid1_category).startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.anim_brid1));
			findViewById(R.id.iv_brid2_category).startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.anim_brid2));
			findViewById(R.id.iv_brid3_category).startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.anim_brid3));
		}
	}

	@Override
	public void hasConnect() {
		UtilToast.showToast(this, "cate--connect");
	}

	@Override
	public void disConnect() {
		UtilToast.showToast(this, "cate--disconnect");
	}

	private void initRequest() {
		categoryId = getIntent().getStringExtra("categoryID");
		UtilCount.onEvent(this, "1", "enter_product_page_count");

		// Only this id selects the "mine" variant: it uses a different request and parser, a
		// different background, and the empty-order dialog.
		if ("5".equals(categoryId)) {

			myOrderDialog = (FrameLayout) findViewById(R.id.fl_my_order_dialog);
			myOrderButton = (ImageView) findViewById(R.id.img_bt_my_order_dialog);

			((ImageView) findViewById(R.id.img_bg_category))
					.setImageResource(R.drawable.bg_mine);
			isMy = true;
		}

		ThreadDownload t = new ThreadDownload() {
			public void run() {
				super.run();

				CategoryEntity category = null;
				String request;
				if (isMy) {
					request = UtilgetValue.getQuestStr(4);
				} else {
					request = UtilgetValue.getQuestStr(1, categoryId);
				}
				Log.e("首页跳转子页面的地址===============================", request);

				// Fetches with the URL built above; the response may be null, and that failure
				// surfaces in the parse step below.
				String response = UtilNet.getResponseFromUrlByGET(request,
						"info-net", 5, 5000);
				Log.e("首页跳转子页面返回的数据===============================", String.valueOf(response));

				// Any exception from parsing, including a null category, ends the thread with an
				// error toast, so init never runs.
				try {
					if (isMy) {
						category = UtilJson.parseMy(response);
					} else {
						category = UtilJson.parseCategory(response);
					}
					// Written on the download thread and read by init only after the post below
					// hands control to the UI thread.
					data = category.getUnitList();
				} catch (Exception e2) {

					Logger.e("info-json", e2);
					handler.post(new Runnable() {

						@Override
						public void run() {
							UtilToast.showToast(CategoryActivity.this, "无法连接服务器!请检查网络!");
						}
					});
					return;
				}

				handler.post(new Runnable() {

					@Override
					public void run() {
						init();
					}
				});
			}
		};
		t.start();
	}

	private void init() {
		findViewById(R.id.pb_activity_category).setVisibility(View.GONE);
		ll_page = (LinearLayout) findViewById(R.id.ll_page_category);

		page_data = new ArrayList<ArrayList<UnitEntity>>();

		// two units per page
		int count = 0;
		ArrayList<UnitEntity> temp = null;
		for (UnitEntity e : data) {
			if (isMy) {
				// Every unit on this screen is marked as ordered before it is paged.
				e.setIsOrder("1");
			}

			// A new page list starts at every even index, and count wraps back to zero after every
			// second unit.
			if (count == 0) {
				temp = new ArrayList<UnitEntity>(2);
				page_data.add(temp);
			}

			temp.add(e);
			if (2 == ++count) {
				count = 0;
			}
		}
		// maxPage is the last page index; an empty list gives -1.
		maxPage = page_data.size() - 1;

		page_list = new ArrayList<ImageView>();
		// For example, ten pages give each indicator a weight of 0.1.
		float weight = 1f / page_data.size();
		for (int i = 0; i < page_data.size(); i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = bottomMargin;

			if (maxPage > allowMax) {
				params.height = 0;
				params.weight = weight;
			}

			iv.setLayoutParams(params);
			iv.setFocusable(false);
			if (currentPage == i) {
				iv.setImageResource(R.drawable.page_icon_y);
			} else {
				iv.setImageResource(R.drawable.page_icon_n_categroy);
			}

			page_list.add(iv);

			ll_page.addView(iv);
		}

		// The dialog and its button exist only in the "mine" variant, which the isMy check
		// guarantees here.
		if (data.size() == 0 && isMy) {
			isShowDialog = true;
			myOrderDialog.setVisibility(View.VISIBLE);
			myOrderButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(CategoryActivity.this, ShopActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		if (isShowDialog) {
			myOrderButton.requestFocus();
		}

		// With no units page_data is empty, so the get throws; the catch then leaves isLoaded
		// false and key navigation stays disabled.
		try {
			show = CategoryFragment
					.newInstance(page_data.get(currentPage), isMy);
			// Only show is attached; previous and next are prepared so a flip needs just setData
			// and a replace.
			previous = CategoryFragment.newInstance(
					page_data.get(getPreviousPage()), isMy);
			next = CategoryFragment.newInstance(page_data.get(getNextPage()),
					isMy);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ft.replace(R.id.space_fragement_category, show);

			ft.commitAllowingStateLoss();
			isLoaded = true;
		} catch (Exception e) {

			Logger.e("info-categoryActivity-init", e);
			isLoaded = false;

		}
	}

	@Override
	protected void downloadsucceedCallback(BeanImage v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// While the dialog is shown, arrow keys pull focus back to its button and every key
			// other than back is left unhandled.
			if (isShowDialog && keyCode != KeyEvent.KEYCODE_BACK) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					myOrderButton.requestFocus();

					break;
				default:
					return false;
				}
			}

			// Until a fragment has been placed, only back is acted on.
			if (!isLoaded && KeyEvent.KEYCODE_BACK != keyCode) {
				return false;
			}

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				// Flips only when the fragment says it is at its top edge; otherwise the key is
				// not consumed and normal focus movement applies.
				if (show.isTop()) {
					long now = System.currentTimeMillis();
					if (now - time < interval) {
						return true;
					}
					time = now;

					// A single page has nothing to flip to, but the key is still consumed.
					if (maxPage == 0) {
						return true;
					}

					// Rotation example with pages 0 to 2 and current 0: show holds 0, previous 2
					// and next 1; after the swap show holds 2, next 0, and the old next becomes
					// previous and is loaded with page 1.
					CategoryFragment t = next;
					next = show;
					show = previous;
					previous = t;

					page_list.get(currentPage).setImageResource(
							R.drawable.page_icon_n_categroy);
					minusPage();
					// Must run after minusPage, so the previous index is computed from the new
					// current page.
					t.setData(page_data.get(getPreviousPage()));
					page_list.get(currentPage).setImageResource(
							R.drawable.page_icon_y);

					show.setRequestFocusId(1);
					changeFragment(R.anim.up_enter, R.anim.down_out);
					result = true;
					break;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (show.isBottom()) {
					long now = System.currentTimeMillis();
					if (now - time < interval) {
						return true;
					}
					time = now;

					if (maxPage == 0) {
						return true;
					}

					// Mirror of the up case: the old previous becomes next and is reloaded with
					// the page after the new current one.
					CategoryFragment t = previous;
					previous = show;
					show = next;
					next = t;
					page_list.get(currentPage).setImageResource(
							R.drawable.page_icon_n_categroy);
					addPage();
					t.setData(page_data.get(getNextPage()));
					page_list.get(currentPage).setImageResource(
							R.drawable.page_icon_y);

					show.setRequestFocusId(0);
					changeFragment(R.anim.down_enter, R.anim.up_out);
					result = true;
					break;
				}

			}
		}

		return result;
	}

	/**
	 * Swaps the container to the fragment now in show, with the given enter and exit animations;
	 * allowing state loss lets it commit even after state is saved.
	 */
	private void changeFragment(int in, int out) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(in, out);
		ft.replace(R.id.space_fragement_category, show);

		ft.commitAllowingStateLoss();

	}

	/**
	 * Set once by init and read by the page helpers; it stays 0 until init runs.
	 */
	private int maxPage = 0;

	/**
	 * Advances and wraps to page 0 past the last page; with maxPage 2, page 2 goes to 0.
	 */
	private int addPage() {
		currentPage++;
		if (currentPage > maxPage) {
			currentPage = 0;
		}
		return currentPage;
	}

	/**
	 * Same wrap as addPage but leaves currentPage unchanged; with two pages both neighbours of
	 * page 0 are page 1.
	 */
	private int getNextPage() {
		int index = currentPage + 1;
		if (index > maxPage) {
			index = 0;
		}
		return index;
	}

	/**
	 * Wraps to maxPage below zero; with maxPage 2, page 0 gives 2.
	 */
	private int getPreviousPage() {
		int index = currentPage - 1;
		if (index < 0) {
			index = maxPage;
		}
		return index;
	}

	private int minusPage() {
		currentPage--;
		if (currentPage < 0) {
			currentPage = maxPage;
		}
		return currentPage;
	}

}
