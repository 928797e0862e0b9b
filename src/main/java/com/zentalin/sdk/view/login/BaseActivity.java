/*
 * Common base for the SDK screens. It initialises LSResource, makes the window full screen with no
 * title bar and a hidden soft keyboard, and registers with SysApplication. It consumes every touch
 * event, so views never receive touches and only key input drives the screens.
 */
package com.zentalin.sdk.view.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.view.SysApplication;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the subclasses call setContentView with LSResource layout ids, which they do
		// only after super.onCreate. The same order puts requestWindowFeature before any content
		// view is set.
		LSResource.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back and gamepad B are swallowed on release; their press events still reach
		// super.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}

}
