/*
 * Shows one commodity bundle as a large tile, with up to four of its items as small tiles in two
 * rows, and starts a purchase when a tile is clicked. newInstance sets the entity and the arrays
 * that onCreateView fills. onStart then calls update to bind prices, discounts and images. Focus
 * changes record which tile is selected in currentId, which isLeft and isRight read. A click
 * builds a PayforEntity and either opens PayforActivity or posts an already-purchased message to
 * the Handler made in onActivityCreated, which shows a result dialog for each message code.
 */
package com.zalrevia.ott.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevia.ott.R;
import com.zalrevia.ott.activity.MyApp;
import com.zalrevia.ott.activity.PayforActivity;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.dialog.UtilDialog;
import com.zalrevia.ott.entity.CommodityEntity;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilPrice;

import java.util.ArrayList;

public class ShopFragment extends Fragment implements View.OnFocusChangeListener,
		View.OnClickListener {

	private static final String TAG = "ShopFragment";

	/**
	 * 0为大的，1-4为小的
	 */
	private int maxId = 0;
	/**
	 * Id of the tile that last gained focus: 0 for the large tile, 1 to 4 for the small ones. Set
	 * only in onFocusChange.
	 */
	private int currentId = 0;

	/**
	 * Bundle entity shown on the large tile; its list supplies the small tiles.
	 */
	private CommodityEntity ce;
	/**
	 * Items for the small tiles; only the first TILE_COUNT are shown, but maxId counts them all.
	 */
	private ArrayList<CommodityEntity> data;

	private ProgressDialog dialog;
	/**
	 * Created on the first onCreateView and kept, so a null value means the layout has not been
	 * inflated yet.
	 */
	private ViewHolder bigVH;

	private LinearLayout[] rows; // 0为上面的，1为下面的
	/**
	 * Holds each small tile's focus ImageView, tagged with its ViewHolder, so update can reach
	 * every holder.
	 */
	private View[] smallItems; // 一和二为上面的 三和四为下面的

	/**
	 * Created in onActivityCreated; onClick posts code 102 to it.
	 */
	private Handler mHandler;

	public static ShopFragment newInstance(CommodityEntity bean) {
		ShopFragment f = new ShopFragment();
		f.ce = bean;
		f.data = bean.getList();
		// When getList returns null, size() throws, and the catch puts an empty list on the bean,
		// so maxId becomes 0.
		try {
			f.maxId = f.data.size();
		} catch (Exception e) {
			bean.setList(new ArrayList<CommodityEntity>());
			f.data = bean.getList();
			f.maxId = f.data.size();
			Logger.e("info-shopFragment-newInstance", e);
		}
		// onCreateView and update index these arrays, so the fragment must be built through this
		// method.
		f.rows = new LinearLayout[2];
		f.smallItems = new View[TILE_COUNT];
		return f;
	}

	/**
	 * Only replaces the fields; the tiles change when update next runs, which happens in onStart.
	 */
	public void setData(CommodityEntity ce) {
		this.ce = ce;
		this.data = ce.getList();
		maxId = this.data.size();
	}

	public boolean isLeft() {
		return currentId == 0;
	}

	/**
	 * Ids 2 and 4 are the right-hand column. Matching maxId marks the last filled tile as an edge:
	 * with 3 items maxId is 3, so the bottom-left tile counts. With no items maxId is 0, so the
	 * large tile counts.
	 */
	public boolean isRight() {
		return currentId == maxId || currentId == 2 || currentId == 4;
	}

	public int getCurrentId() {
		return currentId;
	}

	public static final int TILE_COUNT = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once. On later calls it is detached from its old parent, because a
		// view that still has a parent cannot be added to a new one.
		if (bigVH == null) {
			bigVH = new ViewHolder();
			bigVH.view = inflater.inflate(R.layout.fragment_shop, container,
					false);

			rows[0] = (LinearLayout) bigVH.view
					.findViewById(R.id.ll_up_fragment_shop);
			rows[1] = (LinearLayout) bigVH.view
					.findViewById(R.id.ll_down_fragment_shop);

			bigVH.ce = ce;
			bigVH.cover = (ImageView) bigVH.view
					.findViewById(R.id.iv_cover_big);
			bigVH.delete = (ImageView) bigVH.view
					.findViewById(R.id.iv_delete_big);

			bigVH.focus = (ImageView) bigVH.view
					.findViewById(R.id.iv_focus_big);
			bigVH.icon = (ImageView) bigVH.view.findViewById(R.id.iv_icon_big);
			bigVH.discount = (TextView) bigVH.view
					.findViewById(R.id.tv_discount_shop_big);
			bigVH.price = (TextView) bigVH.view
					.findViewById(R.id.tv_price_shop_big);

			bigVH.id = 0;

			bigVH.focus.setTag(bigVH);
			bigVH.focus.setOnClickListener(this);
			bigVH.focus.setOnFocusChangeListener(this);
			// Tiles i=0,1 go to the top row and i=2,3 to the bottom row, with ids 1 to 4 to match
			// currentId.
			for (int i = 0; i < smallItems.length; i++) {
				ViewHolder vh = new ViewHolder();
				vh.view = inflater.inflate(R.layout.view_shop_item_small, null,
						false);
				if (i <= 1) {
					rows[0].addView(vh.view);
				} else {
					rows[1].addView(vh.view);
				}
				vh.id = i + 1;
				vh.delete = (ImageView) vh.view
						.findViewById(R.id.iv_delete_small);
				vh.icon = (ImageView) vh.view
						.findViewById(R.id.iv_icon_shop_small);
				vh.cover = (ImageView) vh.view
						.findViewById(R.id.iv_cover_shop_small);
				vh.focus = (ImageView) vh.view
						.findViewById(R.id.iv_focus_shop_small);
				vh.price = (TextView) vh.view
						.findViewById(R.id.tv_price_shop_small);
				vh.discount = (TextView) vh.view
						.findViewById(R.id.tv_discount_shop_small);
				// The focus image is the clickable, focusable target; its ViewHolder tag lets
				// onClick and onFocusChange find the tile's data.
				smallItems[i] = vh.focus;
				smallItems[i].setTag(vh);
				vh.focus.setOnClickListener(this);
				vh.focus.setOnFocusChangeListener(this);
			}

		} else {
			((ViewGroup) bigVH.view.getParent()).removeView(bigVH.view);
		}

		return bigVH.view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts focus on the large tile, so currentId begins at 0 and isLeft is true.
		bigVH.focus.requestFocus();

		// Codes: 100 success, 101 failure, 102 and 103 already purchased, 104 timeout. Every case
		// logs msg.obj.toString(), so senders must pass a non-null obj.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					UtilDialog
							.createOrderResult(getActivity(),
									"恭喜你!支付成功!积分增加了噢!").show();
					Logger.d("info-PaybforActivity-result",
							"成功结果:" + msg.obj.toString());
					break;
				case 101:
					// Empty results and the two cancel strings close the progress dialog without a
					// failure dialog.
					if (!TextUtils.isEmpty((String) msg.obj)
							&& !"取消".equals(msg.obj)
							&& !"cancel".equals(msg.obj)) {
						UtilDialog.createOrderResult(
								getActivity(),
								"支付失败了?如果已扣款，请10分钟后再次查看，给您带来的不便，请谅解...")
								.show();
					}
					Logger.d("info-PaybforActivity-result",
							"失败原因:" + msg.obj.toString());
					break;
				case 102:
					UtilDialog
							.createOrderResult(getActivity(),
									"您已经购买成功了！快去“我的”里看看吧！")
							.show();
					Logger.d("info-PaybforActivity-result",
							"失败原因:" + msg.obj.toString());
					break;
				case 103:
					UtilDialog
							.createOrderResult(getActivity(),
									"您已经购买成功了！快去“我的”里看看吧！")
							.show();
					Logger.d("info-PaybforActivity-result",
							"失败原因:" + msg.obj.toString());
					break;
				case 104:
					UtilDialog.createOrderResult(getActivity(),
							"超时了!建议您10分钟后,再次查看!不要重复订购噢!").show();
					Logger.d("info-PaybforActivity-result",
							"失败原因:" + msg.obj.toString());
					break;
				}
				// Runs after every code, including unknown ones.
				if (dialog != null)
					dialog.dismiss();
			}
		};
	}

	/**
	 * The host activity must be a BaseActivity. Each icon's tag holds the image it last requested,
	 * and that request is removed before the new one is set.
	 */
	private synchronized void update() {
		BaseActivity activity = (BaseActivity) getActivity();
		bigVH.ce = ce;
		bigVH.price.setText(UtilPrice.parsePrice(bigVH.ce.getPrice()));
		bigVH.discount.setText(UtilPrice.parseDiscount(bigVH.ce.getDiscount()));
		BeanImage bigBean = (BeanImage) bigVH.icon.getTag();
		if (bigBean != null) {
			activity.removeSetImageView(bigBean, bigVH.icon);
		}
		bigVH.icon.setTag(bigVH.ce.getBean());
		activity.setBitmap(bigVH.icon, bigVH.ce.getBean());

		for (int i = 0; i < smallItems.length; i++) {
			ViewHolder vh = (ViewHolder) smallItems[i].getTag();
			// Tiles past the end of the list become INVISIBLE rather than GONE, so the row layout
			// keeps its size; their ce is cleared.
			if (i < data.size()) {
				vh.view.setVisibility(View.VISIBLE);
				vh.ce = data.get(i);
				vh.price.setText(UtilPrice.parsePrice(vh.ce.getPrice()));
				vh.discount.setText(UtilPrice.parseDiscount(vh.ce.getDiscount()));
				BeanImage bean = (BeanImage) vh.icon.getTag();
				if (bean != null) {
					activity.removeSetImageView(bean, vh.icon);
				}
				vh.icon.setTag(data.get(i).getBean());
				activity.setBitmap(vh.icon, data.get(i).getBean());
			} else {
				vh.view.setVisibility(View.INVISIBLE);
				vh.ce = null;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Rebinds on every start, including the return from PayforActivity.
		update();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {
		UtilCount.onEvent(getActivity(), "1", "enter_order_count");
		ViewHolder vh = (ViewHolder) view.getTag();

		// The discount string must parse as an integer; 0 means free, so no order is made.
		int p = Integer.valueOf(vh.ce.getDiscount());

		if (p == 0) {
			Toast.makeText(getActivity(), "暂时免费,无需支付。", Toast.LENGTH_LONG).show();
		} else {

			PayforEntity pe = new PayforEntity();
			// 设置名称
			pe.setName(vh.ce.getName());
			// 设置描述
			pe.setDescription(vh.ce.getDescribe());
			// 设置折扣
			pe.setDiscount(vh.ce.getDiscount());
			// 设置原价
			pe.setPrice(vh.ce.getPrice());
			// 设置id
			pe.setPackageId(vh.ce.getId());
			// 设置类型
			pe.setType(vh.ce.getType());
			// 设置商品标示
			pe.setCode(vh.ce.getCode());
			// Type 1 attaches the big entity, which is the whole bundle, not the clicked item.
			// The other types check for a null course list before logging its size.
			if (vh.ce.getType() == 1) {
				pe.setName(pe.getName() + "组合包");
				pe.setCommodityEntity(bigVH.ce);
				Log.e(TAG, pe.getCommodityEntity().getYearAccode() + "组合包价格参数，包含课程为"
						+ pe.getCommodityEntity().getList().size() + "个");
			} else if (vh.ce.getType() == 2) {
				pe.setName(pe.getName() + "课程包");
				pe.setCommodityEntity(vh.ce);
				if (pe.getCommodityEntity().getList() != null) {
					Log.e(TAG, pe.getCommodityEntity().getYearAccode()
							+ "课程包价格参数，包含课程为"
							+ pe.getCommodityEntity().getList().size() + "个");
				} else {
					Log.e(TAG, pe.getCommodityEntity().getYearAccode()
							+ "课程包价格参数，没有包含课程");
				}

			} else {
				pe.setName(pe.getName() + "课程包");
				pe.setCommodityEntity(vh.ce);

				Log.e(TAG, pe.getCommodityEntity().getYearAccode() + "课程包价格参数，包含课程为"
						+ (pe.getCommodityEntity().getList() == null ? 0 : pe.getCommodityEntity().getList().size()) + "个");
			}
			// When the order is already verified, the handler shows the already-purchased dialog.
			// Otherwise the entity is stored on MyApp before PayforActivity starts.
			if(UtilAli.verifyOrder(pe)){
				Message.obtain(mHandler, 102,
						"102用户已经订购!").sendToTarget();
			}else{
				((MyApp) getActivity().getApplication()).setPayfor(pe);
				Intent intent = new Intent(getActivity(), PayforActivity.class);
				startActivity(intent);
			}
			
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ViewHolder vh = (ViewHolder) v.getTag();
		// Losing focus leaves currentId unchanged, so it keeps the last tile that gained focus.
		if (hasFocus) {
			currentId = vh.id;
		}
	}

	/**
	 * Per-tile views and data: id 0 for the large tile and 1 to 4 for the small ones; ce is null
	 * on hidden small tiles.
	 */
	private final class ViewHolder {
		ImageView focus, icon, cover, delete;
		TextView price, discount;
		View view;
		CommodityEntity ce;
		int id;
	}

}
