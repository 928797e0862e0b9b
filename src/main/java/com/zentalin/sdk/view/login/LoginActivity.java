/*
 * Runs the account login screen as a small state machine. dealwithLogin sends the account and an
 * MD5 of the password, and requestDidFinished routes each reply by the shared step m_What. The
 * handler and the timer-delayed runStepAfter then move the flow from login to app certification
 * and on to a success or failure dialog. m_What must be written before each message or request,
 * because the reply dispatch and the delayed timer task both read it later instead of the message
 * itself. On final success the registered activities are closed and GameInit's dispatcher callback
 * receives a result of "true"; on final failure the hidden form is shown again.
 */
package com.zentalin.sdk.view.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 登陆界面
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		RequestCallback {
	private EditText et_account = null;
	private EditText et_pwd = null;
	private Button btn_login = null;
	private Button btn_back = null;
	private TextView tv_error = null;
	// json返回参数
	private String returnMsg = "";
	private String returnCode = "";
	private String result = "";
	/* 当前流程状态，与 handler 的消息类型对应 */
	int m_What = 0;
	View mView = null;
	/**
	 * Guards the open animation so it is attached on the first layout pass only, not on later
	 * relayouts such as hiding and showing the form.
	 */
	boolean isInit = false;
	private CustomProgressDialog progressDialog = null;
	private CustomProgressDialog2 progressDialog2 = null;

	/**
	 * Created with the activity, so each message is handled on that thread. Cases 1, 2 and 4 only
	 * start a one-second delay, and the follow-up step is chosen by m_What when the timer fires,
	 * not by msg.what.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				//正在登录...
				startProgressDialog2("\u6b63\u5728\u767b\u5f55...");
				hideMainView();
				break;
			case 1:
				runStepAfter(1000);
				break;
			case 2:
				runStepAfter(1000);
				break;
			case 3:
				startProgressDialog2("\u6b63\u5728\u9274\u6743...");
				break;
			case 4:
				runStepAfter(1000);
				break;
			case 5:
				stopProgressDialog2();
				// This type 0 dialog also starts a 2000 ms delay; with m_What at 5, the timer then
				// moves the flow to step 7.
				startProgressDialog("\u9274\u6743\u5931\u8d25", 0,
						2000);
				break;
			case 6:
				// Type 1 dialog; after 2000 ms the timer, seeing m_What 6, closes the activities
				// and reports success to GameInit.
				startProgressDialog(Constant.Account
						+ "\u767b\u5f55\u6210\u529f", 1, 2000);
				break;
			case 7:
				// After 2000 ms, step 7 posts message 8, which restores the form hidden in case 0.
				startProgressDialog("\u767b\u5f55\u5931\u8d25", 0,
						2000);
				break;
			case 8:
				showMainView();
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_loginview720());
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		et_account = (EditText) findViewById(LSResource
				.getID_login_zhanghaocontent());
		et_pwd = (EditText) findViewById(LSResource.getID_login_mimacontent());
		btn_login = (Button) findViewById(LSResource.getID_login_login());
		btn_back = (Button) findViewById(LSResource.getID_login_back());
		tv_error = (TextView) findViewById(LSResource.getID_login_error());

		btn_login.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		mView = findViewById(LSResource.getID_mainLoginView());
		
		// The pivot is the view centre, and the size is only known after layout. For a view 720
		// pixels wide, the scale grows from x=360 over 200 ms.
		mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			 @Override
			 public void onLayoutChange(View paramView, int paramInt1,
			   int paramInt2, int paramInt3, int paramInt4, int paramInt5,
			   int paramInt6, int paramInt7, int paramInt8) {
			   if (isInit==false) {
				isInit = true;
			    Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
			      mView.getWidth() * 0.5f, mView.getHeight() * 0.5f);
			    //缩放动画0.2秒
			    scaleAnimation.setDuration(200);  
			    mView.setAnimation(scaleAnimation);
			   }
			  }
			 });
	}

	/**
	 * 关闭输入法
	 */
	private void closeIME() {
		// 收起输入法键盘
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacting only on ACTION_UP makes one back press leave once, and returning true keeps the
		// default back handling from also running.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			jumpStart();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == LSResource.getID_login_login()) {
			//点击登录，进行登录操作
			dealwithLogin();
		} else if (v.getId() == LSResource.getID_login_back()) {
			jumpStart();
		}
	}

	/**
	 * 回到登录权限选择界面
	 */
	private void jumpStart() {
		// Hides the keyboard while the window still exists, closes the activities registered with
		// SysApplication, then opens the login choice screen.
		closeIME();
		SysApplication.getInstance().exit();
		startActivity(new Intent(this, LoginBase.class));
	}

	/**
	 * 登录操作
	 */
	private void dealwithLogin() {
		String account = et_account.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();

		// Both fields are trimmed first, so input of only spaces counts as empty and shows the
		// matching error instead of sending a request.
		if (account.equals("")) {
			tv_error.setText(LSResource.getString_ls_input_account_not_null());
		} else if (pwd.equals("")) {
			tv_error.setText(LSResource.getString_ls_input_password_not_null());
		} else {
			// 开始发送数据
			List<String> tmpList = new ArrayList<String>();
			tmpList.add(account);
			// Only the MD5 digest of the password goes into the request list, after the account.
			tmpList.add(Tools.getMD5(pwd));
			new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.LOGIN_TAG, this, this);
			Message message = new Message();
			// 正在登录...
			message.what = 0;
			// Set to 0 so that requestDidFinished hands the login reply to dealwithResult.
			m_What = 0;
			handler.sendMessage(message);
		}
	}

	@Override
	public void requestDidFinished(String body) {
		// Replies are routed by the current step, not by request tag: step 0 is the login reply
		// and step 3 the certification reply. A reply arriving in any other step is dropped.
		switch (m_What) {
		case 0:
			dealwithResult(body);
			break;
		case 3:
			startAuth(body);
			break;
		default:
			break;
		}

	}

	/**
	 * 登录之后返回的结果处理
	 * 
	 * @param json
	 */
	private void dealwithResult(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			returnCode = jObject.getString("returnCode");
			// The "json" field holds a second JSON document as a string, which is parsed again.
			// Success needs both its flag to be "success" and returnCode to be "0".
			result = jObject.getString("json");
			JSONObject jObject2 = new JSONObject(result);
			if (jObject2.getString("flag").equals("success")
					&& returnCode.equals("0")) {
				//登录成功
                Constant.userId = jObject2.getString("userId");
                // cpId is optional; when it is absent or JSON null, Tools.setCpId is not called.
                if (!jObject2.isNull("cpId")) {
					//如果返回的cpid有值
					Tools.setCpId(jObject2.getString("cpId"));
				}
				Message message = new Message();
				// 登录成功，进行鉴权操作
				message.what = 1;
				m_What = 1;
				handler.sendMessage(message);
				//保存用户相关信息
				String mAccount = et_account.getText().toString().trim();
				String mPwd = Tools.getMD5(et_pwd.getText().toString()
						.trim());
				// The password is saved as its MD5 digest, the same form that was sent to the
				// server.
				FileUtils.saveLoginInfo(mAccount, mPwd, "false", "true");
			} else {
				//登录失败
				returnMsg = jObject.getString("returnMsg");
				Message message = new Message();
				 //登录失败
				message.what = 2;
				m_What = 2;
				handler.sendMessage(message);
				tv_error.setText(returnMsg);
			}
		} catch (JSONException e) {
			// Malformed replies or missing keys are treated like a rejected login.
			Message message = new Message();
			// 登录失败
			message.what = 2;
			m_What = 2;
			handler.sendMessage(message);
			e.printStackTrace();
		}
	}
	
	private void hideMainView(){
		mView.setVisibility(View.GONE);
	}
	
	private void showMainView(){
		mView.setVisibility(View.VISIBLE);
	}

	/**
	 * 带图片的登录弹出框
	 * 
	 * @param message
	 */
	private void startProgressDialog(String message, int type, long time) {
		// Message and type are applied only when a dialog is created, so a still-open dialog is
		// shown again with its old text. Every call also schedules the next step after time ms.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog
					.createDialog(LoginActivity.this, type);
			progressDialog.setMessage(message);
		}

		progressDialog.show();
		runStepAfter(time);
	}

	/**
	 * 指定时间后关闭进度框,并并且回调
	 */
	private void runStepAfter(long time) {
		// Each call makes its own Timer. The task runs on that timer's thread, first closes the
		// picture dialog, then picks the next step from m_What at the moment it fires.
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				stopProgressDialog();
				switch (m_What) {
				case 1:
					stopProgressDialog2();
					authApp();
					break;
				case 2:
					stopProgressDialog2();
					// A rejected login can still continue when Tools.isLs() and Tools.isSigle()
					// hold and Tools.dealWithLocalAuth() returns true. The flow then skips server
					// certification and goes straight to step 4, which leads to success.
					if(Tools.isLs() && Tools.isSigle()){
						boolean tmpRe = Tools.dealWithLocalAuth();
						if(tmpRe==true){
							//开始鉴权
							handler.sendEmptyMessage(3);
							Message msgg=new Message();
							msgg.what=4;
							m_What = 4;
							handler.sendMessage(msgg);
						}else{
							Message msgg=new Message();
							msgg.what=7;
							m_What = 7;
							handler.sendMessage(msgg);
						}
					}else{
						Message msgg=new Message();
						msgg.what=7;
						m_What = 7;
						handler.sendMessage(msgg);
					}
					break;
				case 4:
					stopProgressDialog2();
					Message msg = new Message();
					// 鉴权成功
					msg.what = 6;
					m_What = 6;
					handler.sendMessage(msg);
					break;
				case 5:
					Message msg2 = new Message();
					// 鉴权失败
					msg2.what = 7;
					m_What = 7;
					handler.sendMessage(msg2);
					break;
				case 6:
					// Last success step: closes the registered activities and reports the result
					// to GameInit.
					SysApplication.getInstance().exit();
					GameInit.iDispatcherCallBack.onFinished(0,
							new CallBackFinished().setResult("true")
									.toJsonString());
					break;
				case 7:
					//打开失败
					Message msgg=new Message();
					msgg.what=8;
					m_What = 8;
					handler.sendMessage(msgg);
					break;
				default:
					break;
				}
			}
		}, time);
	}

	/**
	 * 获取鉴权参数
	 */
	private void authApp() {
		List<String> tmpList = new ArrayList<String>();
		// Needs Constant.userId, which dealwithResult stores on a successful login.
		tmpList.add(Constant.gameId);
		tmpList.add(Constant.userId);
		// Set before the request starts so the certification reply is routed to startAuth.
		m_What = 3;
		new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.Certification_TAG, this, this);
		Message msg = new Message();
		// 正在鉴权...
		msg.what = 3;
		handler.sendMessage(msg);
	}

	/**
	 * 鉴权参数json解析
	 * 
	 * @param json
	 */
	private void startAuth(String json) {
		
		Message msg=new Message();
		try {
			// An empty body, a flag other than "success" and a parse error all end in step 5, the
			// certification failure.
			if(!Tools.isEmpty(json)){
				JSONObject jObject = new JSONObject(json);
				String flag = jObject.getString("flag");
				if(flag.equals("success")){
					// 鉴权成功
					msg.what = 4;
					m_What = 4;
					handler.sendMessage(msg);
					
				}else{
					// 鉴权失败
					msg.what = 5;
					m_What = 5;
					handler.sendMessage(msg);
				}
			}else{
				// 鉴权失败
				msg.what = 5;
				m_What = 5;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 鉴权失败
			msg.what = 5;
			m_What = 5;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 不带图片的登录弹出框
	 * 
	 * @param message
	 */
	private void startProgressDialog2(String message) {
		// The text is used only when the dialog is created, so a second call while one is open
		// keeps the first text.
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2
					.createDialog(LoginActivity.this);
			progressDialog2.setMessage(message);
		}

		progressDialog2.show();
	}

	/**
	 * 关闭动画效果
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared after dismissing so the next startProgressDialog builds a new dialog with
			// the new text and type, as step 7 needs after step 5.
			progressDialog = null;
		}
	}

	/**
	 * 关闭动画效果
	 */
	private void stopProgressDialog2() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes every touch without passing it on, so the views on this screen get no touch
		// input and only key events reach the controls.
		return true;
	}

	@Override
	protected void onDestroy() {
		// Dismisses both dialogs so neither is left attached to the destroyed activity.
		stopProgressDialog2();
		stopProgressDialog();
		super.onDestroy();
	}
}
