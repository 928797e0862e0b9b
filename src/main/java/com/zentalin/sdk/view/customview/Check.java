/*
 * CheckBox styled with the SDK's selector drawable that asks the input method to show the soft
 * keyboard whenever a touch is lifted on it. Every constructor stores the context and then calls
 * init(), which sets focus behaviour, installs the listeners and applies the look.
 */
package com.zentalin.sdk.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.zentalin.sdk.LSResource;

public class Check extends CheckBox {
	private Context mContext;
	private boolean focusFlag = false;

	public Check(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public Check(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public Check(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * Field initializers like this run right after super() returns and before the constructor
	 * body, so the listener already exists when init() installs it.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

			}
			// Returning false lets CheckBox handle the same touch normally, so the box still
			// toggles.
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
		setOnTouchListener(onTouchListener);
		setOnFocusChangeListener(focusChangeListener);
		setBackgroundResource(LSResource.getDrawable_ls_checkbox_selector());
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 0, 0, 0);
		// Sound effects are off, so toggling makes no system click sound.
		setSoundEffectsEnabled(false);
	}
	
	

}
