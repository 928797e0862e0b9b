/*
 * A page of up to two course units, an upper and a lower slot, shown as focusable image buttons
 * with price and discount text. Create it only through newInstance, which allocates the per-slot
 * view arrays; onCreateView fills them and onStart's update binds the data into them. Icons load
 * through the host BaseActivity, so the host must be a BaseActivity. onResume restores focus to a
 * slot, onFocusChange tracks the focused slot for isTop/isBottom, and onClick opens CourseActivity
 * for the clicked unit.
 */
package com.zalrevia.ott.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.activity.CourseActivity;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilPrice;

import java.util.ArrayList;

public class CategoryFragment extends Fragment implements OnFocusChangeListener, OnClickListener {

	/**
	 * Only the first max entries are shown. maxId is data.size()-1, so it is -1 for an empty list.
	 */
	private ArrayList<UnitEntity> data;
	private View view;
	private FrameLayout[] fl;
	private LinearLayout[] ll;
	private ImageView[] img;
	private ImageView[] img_delect;
	private TextView[] tv_price;
	private TextView[] tv_discount;

	private ImageButton[] imgBtn;
	
	private boolean isMy;
	
	/**
	 * This is the index of the focused slot, set by onResume and onFocusChange.
	 */
	private int currentId = -1;
	private int maxId = 0;
	/**
	 * A value of -1 means no request, and onResume treats it as slot 0. A value of -100 marks a
	 * request as already applied, so later resumes keep the focus that onFocusChange recorded.
	 */
	private int requestfocusId = -1;
	/**
	 * onCreateView looks up exactly two slots, index 0 and index 1, so max must match the layout.
	 */
	private static final int max = 2; //最大显示个数

	/**
	 * A null list becomes an empty one, so data is never null here. The arrays stay empty until
	 * onCreateView fills them.
	 */
	public static CategoryFragment newInstance(ArrayList<UnitEntity> data, boolean isMy)
	{
		CategoryFragment f = new CategoryFragment();
		if(data == null)
		{
			data = new ArrayList<UnitEntity>(0);
		}
		f.isMy = isMy;
		f.data = data;
		f.maxId = data.size()-1;
		f.fl = new FrameLayout[max];
		f.ll = new LinearLayout[max];
		f.img = new ImageView[max];
		f.imgBtn = new ImageButton[max];
		f.tv_price = new TextView[max];
		f.tv_discount = new TextView[max];
		f.img_delect = new ImageView[max];
		return f;
	}
	
	/**
	 * This does not redraw the slots; the new list appears at the next onStart. maxId is
	 * recomputed, so isBottom and focus clamping follow the new size.
	 */
	public synchronized void setData(ArrayList<UnitEntity> data)
	{
		this.data = data;
		maxId = data.size()-1;
	}
	
	public ArrayList<UnitEntity> getData()
	{
		return data;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached. On reuse it is detached from its old parent first, because
		// a View with a parent cannot be added to another container.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_category_product, container, false);

			fl[0] = (FrameLayout) view.findViewById(R.id.fl_up_fragment_category_product);
			fl[1] = (FrameLayout) view.findViewById(R.id.fl_down_fragment_category_product);
			ll[0] = (LinearLayout) view.findViewById(R.id.ll_up_text_fragment_category_product);
			ll[1] = (LinearLayout) view.findViewById(R.id.ll_down_text_fragment_category_product);
			img[0] = (ImageView) view.findViewById(R.id.img_up_fragment_category_product);
			img[1] = (ImageView) view.findViewById(R.id.img_down_fragment_category_product);
			imgBtn[0] = (ImageButton) view.findViewById(R.id.imgBtn_up_fragment_category_product);
			imgBtn[1] = (ImageButton) view.findViewById(R.id.imgBtn_down_fragment_category_product);
			tv_price[0] = (TextView) view.findViewById(R.id.tv_up_price_fragment_category_product);
			tv_price[1] = (TextView) view.findViewById(R.id.tv_down_price_fragment_category_product);
			tv_discount[0] = (TextView) view.findViewById(R.id.tv_up_discount_fragment_category_product);
			tv_discount[1] = (TextView) view.findViewById(R.id.tv_down_discount_fragment_category_product);
			img_delect[0] = (ImageView) view.findViewById(R.id.img_up_price_delect_fragment_category_product);
			img_delect[1] = (ImageView) view.findViewById(R.id.img_down_price_delect_fragment_category_product);
			imgBtn[0].setOnClickListener(this);
			imgBtn[0].setOnFocusChangeListener(this);
			imgBtn[1].setOnClickListener(this);
			imgBtn[1].setOnFocusChangeListener(this);
		}else
		{
			((ViewGroup)view.getParent()).removeView(view);
		}
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		update();
	}
	
	/**
	 * Indexes outside 0..maxId are ignored. For example, with one unit maxId is 0, so showPrice(1)
	 * does nothing.
	 */
	public void showPrice(int i)
	{
		if(i < 0 || i > maxId)
		{
			return;
		}
		ll[i].setVisibility(View.VISIBLE);
	}
	
	private synchronized void update() {
		// Price rows start hidden on every update and appear only through showPrice.
		ll[0].setVisibility(View.INVISIBLE);
		ll[1].setVisibility(View.INVISIBLE);
		BaseActivity activity = (BaseActivity)getActivity();
		for (int i = 0;i < max ;i++) {
			if(i < data.size())
			{
				fl[i].setVisibility(View.VISIBLE);
				// The bean previously bound to this ImageView is read from its tag and handed to
				// removeSetImageView before the new bean replaces it.
				BeanImage bean = (BeanImage)img[i].getTag();
				if(bean != null)
				{
					activity.removeSetImageView(bean, img[i]);
				}
				UnitEntity unitEntity = data.get(i);
				img[i].setTag(unitEntity.getBean());
				unitEntity.getBean().setTag(i);
				activity.setBitmap(img[i], unitEntity.getBean());
				tv_price[i].setText(UtilPrice.parsePrice(unitEntity.getPrice()));
				tv_discount[i].setText(UtilPrice.parseDiscount(unitEntity.getDiscount()));
				// Before layout getWidth may still be 0, so the width is set now and again in a
				// posted runnable. That runnable runs after the current message, when the price
				// text may have been measured.
				LayoutParams p = img_delect[i].getLayoutParams();
				p.width = tv_price[i].getWidth();
				img_delect[i].setLayoutParams(p);
				// This is a final copy of the loop index so the anonymous Runnable can capture it.
				final int slot = i;
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						LayoutParams p = img_delect[slot].getLayoutParams();
						p.width = tv_price[slot].getWidth();
						img_delect[slot].setLayoutParams(p);
					}});
			}else
			{
				// Unused slots stay INVISIBLE rather than GONE, so they keep their space in the
				// layout.
				fl[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The requested index is clamped into 0..maxId. For example, a request of 5 with maxId 1
		// gives 1, and a request of -1 gives 0.
		if(requestfocusId != -100)
		{
			if(requestfocusId < 0)
			{
				currentId = 0;
			}else if(requestfocusId > maxId)
			{
				currentId = maxId;
			}else
			{
				currentId = requestfocusId;
			}
			requestfocusId = -100;
		}
		imgBtn[currentId].requestFocus();
	}
	
	public void setRequestFocusId(int id)
	{
		requestfocusId = id;
	}
	
	/**
	 * The host can use this and isBottom to decide when focus should leave this page.
	 */
	public boolean isTop()
	{
		return currentId == 0;
	}
	
	public boolean isBottom()
	{
		return currentId == maxId;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus)
		{
			for (int i = 0; i < max; i++) {
				if(v == imgBtn[i])
				{
					currentId = i;
					return;
				}
			}
			Logger.e("info-Focus", "焦点错误！");
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CourseActivity.class);
		UnitEntity unit = null;
		if(v == imgBtn[0])
		{
			unit = data.get(0);
		}
		if (v == imgBtn[1]) {
			unit = data.get(1);
		}
		intent.putExtra("unitID", unit.getId());
		intent.putExtra("unit_isMy", isMy);
		UtilCount.onEvent(getActivity(), "3", unit.getCode());
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
