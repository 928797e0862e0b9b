/*
 * EditText for remote and touch input that opens the soft keyboard on Enter or D-pad centre and
 * when a touch is lifted. It is styled with the SDK's input selector and white text and hint. Each
 * constructor stores the context before init(), because the listeners use it to reach
 * InputMethodManager.
 */
package com.zentalin.sdk.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zentalin.sdk.LSResource;

public class EditTextView extends EditText {
	private Context mContext;
	private boolean focusFlag = false;
	
	public EditTextView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public EditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	OnKeyListener mOnKeyListener = new OnKeyListener(){

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean flag = false;
			 // Only key-down is handled here; key-up and all other keys return false and keep
			 // their default handling.
			 if (event.getAction() == KeyEvent.ACTION_DOWN ) 
		        { 
		          switch (keyCode) 
		           { 
		            case KeyEvent.KEYCODE_ENTER : 
		            case KeyEvent.KEYCODE_DPAD_CENTER:
		            	// Returning true consumes Enter and D-pad centre, so the default action
		            	// for those keys does not run and the keyboard is shown instead.
		            	flag = true;  
		            	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
						imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		            break; 
		            default:  break; 
		           } 
		         }
			return flag;
		}
		
	};
	
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);

			}
			
			// Returning false leaves cursor placement and focus to EditText's own touch handling.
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
		setBackgroundResource(LSResource.getDrawable_ls_base_input_selector());
		setPadding(5, 0, 0, 0);
		setGravity(Gravity.CENTER_VERTICAL);
		// Text and hint use the same white color resource, so a hint looks like typed text.
		setTextColor(getResources().getColor(LSResource.getColor_ls_white()));
		setHintTextColor(getResources().getColor(LSResource.getColor_ls_white()));
		setSoundEffectsEnabled(false);
	}
	
	

}
