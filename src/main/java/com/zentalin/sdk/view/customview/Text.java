/*
 * TextView made clickable and focusable, including in touch mode, so it can take focus from a
 * D-pad or a touch. Its text is white and vertically centred, with a black hint. initView() runs
 * from every constructor after super(), when the focus listener field is already assigned.
 */
package com.zentalin.sdk.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;

public class Text extends TextView {
	
	private Context mContext;
	private boolean focusFlag = false;

	public Text(Context context){
		super(context);
		this.mContext = context;
		initView();
	}
	
	public Text(Context context, AttributeSet attrs){
		super(context,attrs);
		this.mContext = context;
		initView();
	}
	
	public Text(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs ,defStyle);
		this.mContext = context;
		initView();
	}
	
	OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			focusFlag = true;
		}
	};
	
	private void initView() {
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnFocusChangeListener(focusChangeListener);
		setGravity(Gravity.CENTER_VERTICAL);
		//设置文本框内边距
		setPadding(0, 0, 0,0 );
		// Resources.getColor takes a color resource id, so the LSResource getters must return ids
		// rather than color values.
		setTextColor(getResources().getColor(LSResource.getColor_ls_white()));
		setHintTextColor(getResources().getColor(LSResource.getColor_ls_black()));
	}
	
	
	
	
}
