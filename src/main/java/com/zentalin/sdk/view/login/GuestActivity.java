/*
 * Runs a guest login as a chain of steps numbered in m_What: a guest-creation request, then a
 * certification request, then a timed success or failure message. Each step sets m_What and posts
 * the same number to handler. The handler's case either shows a progress dialog or calls
 * runStepAfter, whose timer task reads m_What to pick the next step. Server replies arrive through
 * requestDidFinished, which also uses m_What to route them. Success ends with exit() and code 0
 * sent to GameInit.iDispatcherCallBack; every failure path ends in jumpStart, back to LoginBase.
 */
package com.zentalin.sdk.view.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.tool.AsyncHttpRequest;
import com.zentalin.sdk.tool.CallBackFinished;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomProgressDialog;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.RequestCallback;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.SysApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GuestActivity extends BaseActivity implements RequestCallback {

	TextView tv_userid = null;
	private CustomProgressDialog progressDialog = null;
	private CustomProgressDialog2 progressDialog2 = null;
	String returnCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_logining());
		SysApplication.getInstance().addActivity(this);
		dealWithLogin();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}

	private void dealWithLogin() {
		List<String> createlist = new ArrayList<String>();
		// The guest-creation request carries a single empty-string parameter, and this activity is
		// passed in both trailing arguments.
		createlist.add("");
		new AsyncHttpRequest().doRequest(createlist, AsyncHttpRequest.GuestCreate_TAG, this, this);
		Message message = new Message();
		message.what = 0;
		// Step 0 makes requestDidFinished hand the reply to dealGuest; message 0 only shows the
		// logging-in dialog.
		m_What = 0;
		handler.sendMessage(message);
	}

	/**
	 * The Certification_TAG request carries the game id and the user id from the guest reply; step 3 routes its
	 * reply to startAuth.
	 */
	private void authApp() {
		List<String> tmpList = new ArrayList<String>();
		tmpList.add(Constant.gameId);
		tmpList.add(Constant.userId);
		m_What = 3;
		new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.Certification_TAG, this, this);
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startProgressDialog2("正在登录...");
				break;
			// Steps 1, 2 and 4 only wait one second; the timer task then reads m_What to choose
			// what happens next.
			case 1:
				runStepAfter(1000);
				break;
			case 2:
				runStepAfter(1000);
				break;
			case 3:
				startProgressDialog2("正在鉴权...");
				break;
			case 4:
				runStepAfter(1000);
				break;
			case 5:
				// Dismisses the authenticating dialog before the failure message, because no timer
				// step has dismissed it on this path.
				stopProgressDialog2();
				startProgressDialog("鉴权失败", 0, 2000);
				break;
			case 6:
				startProgressDialog(Constant.Account + "登录成功", 1, 2000);
				break;
			case 7:
				startProgressDialog("登录失败", 0, 2000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}

	/**
	 * type is passed to CustomProgressDialog.createDialog: 1 for the success message, 0 for the
	 * failures. After time ms, the timer step for the current m_What runs.
	 */
	private void startProgressDialog(String message, int type, long time) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this, type);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
		runStepAfter(time);
	}

	private void runStepAfter(long time) {
		// Each call starts a new Timer thread. The task runs off the main thread and reads m_What
		// when it fires, not when it is scheduled.
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				stopProgressDialog();
				switch (m_What) {
				case 0:
					break;
				case 1:
					stopProgressDialog2();
					authApp();
					break;
				case 2:
					stopProgressDialog2();
					// A failed guest creation falls back to Tools.dealWithLocalAuth only when both
					// Tools.isLs() and Tools.isSigle() hold; otherwise step 7 shows the login
					// failure.
					if (Tools.isLs() && Tools.isSigle()) {
						boolean tmpRe = Tools.dealWithLocalAuth();
						if (tmpRe) {
							// Message 3 shows the authenticating dialog again, and step 4 then
							// leads to the success message, as a passed certification would.
							handler.sendEmptyMessage(3);
							Message msgg = new Message();
							msgg.what = 4;
							m_What = 4;
							handler.sendMessage(msgg);
						} else {
							jumpStart();
						}
					} else {
						Message msgg = new Message();
						msgg.what = 7;
						m_What = 7;
						handler.sendMessage(msgg);
					}
					break;
				case 3:
					break;
				case 4:
					stopProgressDialog2();
					Message msg = new Message();
					msg.what = 6;
					m_What = 6;
					handler.sendMessage(msg);
					break;
				case 5:
					jumpStart();
					break;
				case 6:
					// Final success step: calls exit() through SysApplication, then reports code 0
					// with result "true" to the dispatcher callback.
					SysApplication.getInstance().exit();
					GameInit.iDispatcherCallBack
							.onFinished(
									0,
									new CallBackFinished().setResult("true")
											.toJsonString());
					break;
				case 7:
					jumpStart();
					break;
				default:
					break;
				}
			}
		}, time);
	}

	private void jumpStart() {
		SysApplication.getInstance().exit();
		startActivity(new Intent(this, LoginBase.class));
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void startProgressDialog2(String message) {
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(this);
			progressDialog2.setMessage(message);
		}
		progressDialog2.show();
	}

	private void stopProgressDialog2() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}

	/**
	 * Current login step, shared by handler, the timer tasks and requestDidFinished; it stays -1
	 * until dealWithLogin sets it to 0.
	 */
	int m_What = -1;

	/**
	 * Example: {"flag":"success","userId":"u1","loginName":"g1"} sets Constant.userId to u1, skips
	 * Tools.setCpId because cpId is absent, and moves to step 1. A missing flag or userId throws
	 * JSONException; that case, like any flag other than success, leads to step 2.
	 */
	private void dealGuest(String json) {
		JSONObject jObject;
		try {
			jObject = new JSONObject(json);
			if (jObject.getString("flag").equals("success")) {
				Constant.userId = jObject.getString("userId");
				if (!jObject.isNull("cpId")) {
					Tools.setCpId(jObject.getString("cpId"));
				}
				Message message = new Message();
				message.what = 1;
				m_What = 1;
				handler.sendMessage(message);
				FileUtils.saveLoginInfo(jObject.getString("loginName"), "null",
						"true", "true");
			} else {
				Message message = new Message();
				message.what = 2;
				m_What = 2;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			Message message = new Message();
			message.what = 2;
			m_What = 2;
			handler.sendMessage(message);
		}

	}

	private void startAuth(String json) {
		Message msg = new Message();
		try {
			// An empty reply counts as a refusal (step 5), as an unreadable one does.
			if (!Tools.isEmpty(json)) {
				JSONObject jObject = new JSONObject(json);
				if (jObject.getString("flag").equals("success")) {
					msg.what = 4;
					m_What = 4;
					handler.sendMessage(msg);
				} else {
					msg.what = 5;
					m_What = 5;
					handler.sendMessage(msg);
				}
			} else {
				msg.what = 5;
				m_What = 5;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			msg.what = 5;
			m_What = 5;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void requestDidFinished(String body) {
		// Only steps 0 and 3 send requests, so only their replies are acted on; a reply that
		// arrives under any other step is ignored.
		switch (m_What) {
		case 0:
			dealGuest(body);
			break;
		case 1:

			break;
		case 2:

			break;
		case 3:
			startAuth(body);
			break;
		case 4:

			break;
		case 5:

			break;
		case 6:

			break;
		case 7:

			break;
		case 8:

			break;
		default:
			break;
		}
	}

}
