/*
 * Shows a progress dialog that names the stored account as logging in and ignores touches. After
 * five seconds it dismisses the dialog and calls SysApplication.exit(). onDestroy also dismisses
 * the dialog if the activity is destroyed first.
 */
package com.zentalin.sdk.view.login;

import android.os.Bundle;
import android.view.MotionEvent;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.view.SysApplication;

import java.util.Timer;
import java.util.TimerTask;

public class AccountActivity extends BaseActivity {

	private CustomProgressDialog2 progressDialog2 = null;
	/**
	 * Read once, when the activity object is built, from key userAccount in the
	 * Constant.SDKSTBINFOPATH file; a null result would appear as "null" in the dialog text.
	 */
	private String account = FileUtils.getSTBINFO("userAccount", Constant.SDKSTBINFOPATH);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_accountlogin());
		SysApplication.getInstance().addActivity(this);
		InitView();
	}

	private void InitView() {
		startProgressDialog2(account + "正在登录...");
		Timer tt = new Timer(true);
		TimerTask tk = new MyTask();
		tt.schedule(tk, 5 * 1000);
	}

	private void startProgressDialog2(String message) {
		// The message is set only when the dialog is created, so a second call with other text
		// keeps showing the first text.
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(this);
			progressDialog2.setMessage(message);
		}
		progressDialog2.show();
	}

	private void stopProgressDialog() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}

	public class MyTask extends TimerTask {
		public void run() {
			stopProgressDialog();
			SysApplication.getInstance().exit();
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

}
