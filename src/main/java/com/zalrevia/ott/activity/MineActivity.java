/*
 * Shows the current user's two score values and sends remote-control clicks to a ranking screen, a
 * course category, a watch-record screen or a phone-binding dialog. Network work runs on
 * background threads (BaseThread, ThreadDownload), which report back to the UI-thread handler by
 * message code. Code 2 repaints the scores, 0 and 1 report a bind failure or success, -1 restarts
 * the user-info fetch, and 22 reports the result of a user switch. Every path reads or writes the
 * shared UtilJson.user object, and each fetch thread parses into it before messaging the handler.
 */
package com.zalrevia.ott.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.tool.IDispatcherCallBack;
import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.file.UtilSharedPreferences;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilIntegral;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.util.view.UtilPopWin;
import com.zalrevia.ott.value.UtilgetValue;
import com.zalrevia.ott.value.ValueStatic;

public class MineActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	private TextView integral, achievement;// 积分,成就值
	private ImageView bt_honor, bt_course, bt_record, bt_bind, bt_changeUser;// 荣誉，课程观看记录，备份用户数据
	private Handler handler;
	private Dialog dialog;
	/**
	 * Built lazily in initDialog; it owns the dialog's phone EditText and serves as both the
	 * button listener and the input watcher.
	 */
	private DialogOnClickListener listener;
	/**
	 * Built lazily in changeUser and reused afterwards; handler case 22 reads its isSuccess flag.
	 */
	private ChangeUserListener changeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		isUnifyProgressing = true;
		// init must run before initThread, because the fetch thread sends to handler, which init
		// creates.
		init();
		initThread();
	}

	private void initThread() {

			new BaseThread() {
				public void run() {
					super.run();
					String str = UtilNet.getResponseFromUrlByGET(
							UtilgetValue.getQuestStr(12),
							"info-mineActivity-getUserInfo", 3, 1000);
					// If parsing throws, no message is sent and the views keep the values that
					// init put in them.
					try {
						UtilJson.parseUserInfo(str);
						handler.sendEmptyMessage(2);
					} catch (Exception e) {
						Logger.e("info-mineActivity-Json", e);
					}
				}
			}.start();
		
		

	}

	private void init() {
		// Created on the UI thread in onCreate, so every message from the worker threads is
		// handled on the main looper where views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					UtilPopWin.showCentered(MineActivity.this, "绑定失败，请重试!");
					break;
				case 1:
					// msg.obj carries the number that the bind thread just confirmed, so the local
					// user matches the server before the integral action runs.
					UtilJson.user.setPhone((String) msg.obj);
					UtilIntegral.integralAction(getApplicationContext(), "103");
					// Sending -1 through the integral pool makes the handler rerun initThread,
					// which fetches the user info again and repaints the scores.
					UtilIntegral.getPool().execute(new Runnable() {

						@Override
						public void run() {
							try {
								handler.sendEmptyMessage(-1);
							} catch (Exception e) {
							}
						}

					});

					break;
				case 2:
					// A failure while updating the text is logged, and the previous text stays on
					// screen.
					try {
						integral.setText(UtilJson.user.getIntegral());
						achievement.setText(UtilJson.user.getAchievement());
					} catch (Exception e) {
						Logger.e("info-mineActivity-handler", e);
					}
					break;
				case -1:
					 initThread();
					break;
				case 22:
					Logger.i("info-changeUser", "用户切换成功!");
					// Only ChangeUserListener.updateUserID sends code 22, so changeListener has
					// already been created when this runs.
					if (changeListener.isSuccess) {
						 UtilPopWin.showCentered(MineActivity.this, "用户切换成功!");
					} else {
						 UtilPopWin.showCentered(MineActivity.this, "用户切换失败，请重新进入应用!");
					}
					break;
				}
			}
		};
		integral = (TextView) findViewById(R.id.tv_integral_mine);
		achievement = (TextView) findViewById(R.id.tv_achievement_mine);
		bt_honor = (ImageView) findViewById(R.id.iv_btn_honor_mine);
		bt_course = (ImageView) findViewById(R.id.iv_btn_course_mine);
		bt_record = (ImageView) findViewById(R.id.iv_btn_water_record_mine);
		bt_bind = (ImageView) findViewById(R.id.iv_btn_bind_phone_mine);
		bt_honor.setOnClickListener(this);
		bt_honor.setOnFocusChangeListener(this);
		bt_course.setOnClickListener(this);
		bt_course.setOnFocusChangeListener(this);
		bt_record.setOnClickListener(this);
		bt_record.setOnFocusChangeListener(this);
		bt_bind.setOnClickListener(this);
		bt_bind.setOnFocusChangeListener(this);
		// The first values come from whatever UtilJson.user already holds; message 2 replaces them
		// once initThread finishes.
		integral.setText(UtilJson.user.getIntegral());
		achievement.setText(UtilJson.user.getAchievement());

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_honor_mine:
			Intent intent = new Intent(MineActivity.this,
					IntegralRangingActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_btn_bind_phone_mine:
			// initDialog reuses a single dialog and refills its phone field each time, so stale
			// input is not shown.
			initDialog();
			dialog.show();
			break;
		case R.id.iv_btn_course_mine:
			intent = new Intent(MineActivity.this, CategoryActivity.class);
			intent.putExtra("categoryID", "5");
			startActivity(intent);
			break;
		case R.id.iv_btn_water_record_mine:
			intent = new Intent(MineActivity.this, WatchRecordActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * The same listener is reused for every opening of the manager view; its results arrive in
	 * ChangeUserListener.onFinished.
	 */
	private void changeUser() {

		if (changeListener == null) {
			changeListener = new ChangeUserListener();
		}
		GameInit.getInstance().openManagerView(MineActivity.this,
				changeListener);
		Logger.i("info-changeUser", "准备切换用户");

	}

	/**
	 * Tag 0 starts reloading the user, tag 2 sets the application flag and exits, and tags 1 and 4
	 * only log. isSuccess is written on a download thread and read on the UI thread in case 22.
	 */
	private final class ChangeUserListener extends IDispatcherCallBack {
		boolean isSuccess = false;

		@Override
		public void onFinished(int tag, String body) {
			switch (tag) {
			case 0:
				Logger.i("info-changeUser", "初始化成功");
				updateUserID();
				break;
			case 4:
				Logger.i("info-changeUser", "用户管理界面关闭");
				break;
			case 1:
				Logger.i("info-changeUser", "点击切换用户!");
				break;
			case 2:
				application.isLSgameCallBack = true;
				exitSys();
				break;
			}

		}

		/**
		 * Chains two requests: the home data supplies the new uid, which is stored in preferences
		 * under the "uid=" key, and then the user info is refetched. An exception at any step
		 * leaves isSuccess false, and message 22 is sent in either case.
		 */
		private void updateUserID() {
			new ThreadDownload() {

				public void run() {
					super.run();
					String str = UtilNet.getResponseFromUrlByGET(
							UtilgetValue.getQuestStr(0), "info-main-request",
							5, 5000);
					try {
						UtilJson.parseHome(str);
						ValueStatic.V_uid = UtilJson.user.getUid();
						UtilSharedPreferences.put(MineActivity.this, "uid=",
								ValueStatic.V_uid);
						str = UtilNet.getResponseFromUrlByGET(
								UtilgetValue.getQuestStr(12),
								"info-mineActivity-getUserInfo", 3, 1000);
						UtilJson.parseUserInfo(str);
						isSuccess = true;
					} catch (Exception e) {
						Logger.e("info-changeUser", e);
						isSuccess = false;
					}
					Message.obtain(handler, 22).sendToTarget();

				}

			}.start();

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void hasConnect() {

	}

	@Override
	public void disConnect() {

	}

	private void initDialog() {
		if (dialog == null) {
			View v = View.inflate(this, R.layout.dialog_bind_phone, null);
			ImageView yes = (ImageView) v
					.findViewById(R.id.bt_yes_bind_phone_dialog), no = (ImageView) v
					.findViewById(R.id.bt_no_bind_phone_dialog);
			listener = new DialogOnClickListener();
			listener.phoneInput = (EditText) v.findViewById(R.id.et_dialog_bind_phone);
			yes.setOnClickListener(listener);
			no.setOnClickListener(listener);
			listener.phoneInput.addTextChangedListener(listener);
			dialog = new Dialog(this, R.style.dialog);
			dialog.setContentView(v);
		}
		// Prefills the field with the already bound number, or clears it when there is none.
		if (TextUtils.isEmpty(UtilJson.user.getPhone())) {
			listener.phoneInput.setText("");
		} else {
			listener.phoneInput.setText(UtilJson.user.getPhone());
		}
	}

	private final class DialogOnClickListener implements View.OnClickListener,
			TextWatcher {
		EditText phoneInput;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_no_bind_phone_dialog:
				dialog.dismiss();
				break;
			case R.id.bt_yes_bind_phone_dialog:
				// Checks run in order: empty, then a length other than 11 characters, then a
				// number equal to the current one, which is reported as success without any
				// request. Only the length is checked, not whether the characters are digits.
				final String phone = phoneInput.getText().toString();
				Logger.i("info-bind-phone", "号码:" + phone);
				if (TextUtils.isEmpty(phone)) {
					phoneInput.setError("手机号不能为空");
					break;
				} else if (phone.length() != 11) {
					phoneInput.setError("手机号位数不对");
					break;
				} else if (phone.equals(UtilJson.user.getPhone())) {
					UtilPopWin.showCentered(getApplicationContext(), "绑定成功!");
					dialog.dismiss();
					break;
				}
				new BaseThread() {
					public void run() {

						super.run();
						String str = UtilNet.getResponseFromUrlByGET(
								UtilgetValue.getQuestStr(9, phone),
								"info-Mine-bindPhone", 3, 1000);
						// Only the exact reply "1" counts as success; any other reply, including
						// null, sends code 0.
						if ("1".equals(str)) {
							Message.obtain(handler, 1, 0, 0, phone)
									.sendToTarget();
						} else {
							Message.obtain(handler, 0).sendToTarget();
						}
					};
				}.start();
				// The dialog closes right away; the outcome arrives later as a toast through the
				// handler.
				dialog.dismiss();
				break;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Pasting 13 digits keeps the first 11. The setText call re-enters this watcher once
			// with 11 characters, which passes the check, so the recursion stops.
			String str = s.toString();
			if (str.length() > 11)
				phoneInput.setText(str.substring(0, 11));
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Puts the cursor at the end of the text, capped at position 11, after each edit,
			// including the truncation in onTextChanged.
			if (s.length() > 11) {
				phoneInput.setSelection(11);
			} else {
				phoneInput.setSelection(s.length());
			}
		}
	}

}
