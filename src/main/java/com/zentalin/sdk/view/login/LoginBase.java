/*
 * Shows the login choice screen with four buttons. Each click records a statistics tag through
 * StatRunData, closes the activities registered with SysApplication and starts the guest, account
 * login, registration or exit screen. The guest button takes focus on start and touch events are
 * swallowed, so the choice is made by moving focus and pressing keys. The panel scales in from its
 * centre on its first layout.
 */
package com.zentalin.sdk.view.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.StatRunData;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.view.SysApplication;
import com.zentalin.sdk.view.hint.ExitDialogActivity;
import com.zentalin.sdk.view.register.RegisterActivity;

/**
 * 登陆权限选择界面
 * 
 */
public class LoginBase extends BaseActivity implements View.OnClickListener {
	Context context;
	private Button btn_guest = null;
	private Button btn_account = null;
	private Button btn_register = null;
	private Button btn_exit = null;
	/**
	 * Set on the first layout so the scale animation is attached only once.
	 */
	boolean isInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_loginbase720());
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		btn_guest = (Button) findViewById(LSResource.getID_loginbase_laibin());
		btn_account = (Button) findViewById(LSResource
				.getID_loginbase_account());
		btn_register = (Button) findViewById(LSResource
				.getID_loginbase_register());
		btn_exit = (Button) findViewById(LSResource.getID_loginbase_exit());

		btn_guest.setOnClickListener(this);
		btn_account.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		
		// Making the guest button focusable in touch mode and requesting focus gives key
		// navigation a starting point, since touches are consumed in dispatchTouchEvent.
		btn_guest.setFocusable(true);
		btn_guest.setFocusableInTouchMode(true);
		btn_guest.requestFocus();  
		
		final View vv = findViewById(LSResource.getID_login());
        
		vv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			 @Override
			 public void onLayoutChange(View paramView, int paramInt1,
			   int paramInt2, int paramInt3, int paramInt4, int paramInt5,
			   int paramInt6, int paramInt7, int paramInt8) {
			   if (isInit==false) {
				isInit = true;
			    // Pivot at half the laid-out width and height: a 720 by 400 panel grows from the
			    // point at 360, 200 over 200 ms.
			    Animation scaleAnimation = new  ScaleAnimation(0, 1, 0, 1,
			      vv.getWidth() * 0.5f, vv.getHeight() * 0.5f);
			    scaleAnimation.setDuration(200);
			    vv.setAnimation(scaleAnimation);
			   }
			  }
			 });
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == LSResource.getID_loginbase_laibin()) {
			// Each branch records its statistics tag before the stack is cleared and the next
			// screen is opened.
			StatRunData.countInfo(Constant.TAG_INIT_GUEST);
			SysApplication.getInstance().exit();
			startActivity(new Intent(this, GuestActivity.class));
		} else if (v.getId() == LSResource.getID_loginbase_account()) {
			StatRunData.countInfo(Constant.TAG_INIT_LOGIN);
			SysApplication.getInstance().exit();
			startActivity(new Intent(this, LoginActivity.class));
		} else if (v.getId() == LSResource.getID_loginbase_register()) {
			StatRunData.countInfo(Constant.TAG_INIT_REGESTER);
			SysApplication.getInstance().exit();
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (v.getId() == LSResource.getID_loginbase_exit()) {
			StatRunData.countInfo(Constant.TAG_INIT_EXIT);
			SysApplication.getInstance().exit();
			startActivity(new Intent(this, ExitDialogActivity.class));
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returns true without calling super, so no child view receives touch events.
		return true;
	}
}
