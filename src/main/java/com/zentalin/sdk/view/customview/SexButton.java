/*
 * Button styled with the SDK's sex-selection drawable, white text and 20px of left padding, and
 * made focusable so a D-pad can reach it. Its key and touch listeners return false for every
 * event, so presses and clicks keep Button's default behaviour. Every constructor stores the
 * context and then calls init() to install the listeners and look.
 */
package com.zentalin.sdk.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.zentalin.sdk.LSResource;

public class SexButton extends Button{

	private Context mContext;
	private boolean focusFlag = false;
	
	public SexButton(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	OnKeyListener mOnKeyListener = new OnKeyListener(){

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Returning false leaves every key to Button's default handling, including a click on
			// Enter or D-pad centre.
			return false;
		}
		
	};
	
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false for every touch lets Button process it, so clicks still register.
			return false;
		}
	};
	
	OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			focusFlag = true;
		}
	};
	
	public void init() {
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnKeyListener(mOnKeyListener);
		setOnTouchListener(onTouchListener);
		setOnFocusChangeListener(focusChangeListener);
		setBackgroundResource(LSResource.getDrawable_ls_sex_btn_select());
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(20, 0, 0, 0);
		setTextColor(getResources().getColor(LSResource.getColor_ls_white()));
		setHintTextColor(getResources().getColor(LSResource.getColor_ls_white()));
		// Sound effects are off, so clicks make no system click sound.
		setSoundEffectsEnabled(false);
	}
	
}
