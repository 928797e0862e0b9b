/*
 * Registers an account, then logs in automatically and certifies the app, as a chain of steps
 * numbered in m_What. Each network reply arrives in requestDidFinished, which picks its parser by
 * the current m_What. The parser sets the next step and posts it to the handler, which shows or
 * dismisses the progress dialogs. For timed steps, the handler calls runStepAfter, whose Timer
 * later acts on whatever m_What holds at that moment. Success closes the tracked activities and
 * reports a true result through GameInit's dispatcher callback; a failed login or certification
 * returns to LoginActivity.
 */
package com.zentalin.sdk.view.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.zentalin.sdk.view.login.BaseActivity;
import com.zentalin.sdk.view.login.LoginActivity;
import com.zentalin.sdk.view.login.LoginBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RequestCallback, View.OnFocusChangeListener{
	
	Context context;
	
	private EditText et_account = null, et_pwd= null;
	private Button btn_create = null, btn_back = null;
	private TextView tv_error = null, tv_readcontent = null;
	private CheckBox cb_read = null;
	/**
	 * The pattern asks for 6 to 20 characters of any kind, so a five-character password such as
	 * "abc12" is rejected.
	 */
	private static final String V_PASSWORD_LENGTH ="^.{6,20}";
	private String returnMsg = "", returnCode = "";
	private CustomProgressDialog progressDialog = null;
	private CustomProgressDialog2 progressDialog2 = null;
	// Current step of the register/login/auth flow, shared with the handler and timer
	int m_What = 0;
	/**
	 * mPwd holds the MD5 of the trimmed password rather than the password itself, and that hash is
	 * what gets saved with the login info once login succeeds.
	 */
	String mAccount = "", mPwd = "";
	
	View mView = null;
	boolean isInit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_registerview720());
		
		SysApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView(){
		et_account = (EditText)findViewById(LSResource.getID_register_zhanghaocontent());
		et_pwd = (EditText)findViewById(LSResource.getID_register_mimacontent());
		btn_create = (Button)findViewById(LSResource.getID_register_create());
		btn_back = (Button)findViewById(LSResource.getID_register_back());
		tv_error = (TextView)findViewById(LSResource.getID_register_error());
		cb_read = (CheckBox)findViewById(LSResource.getID_register_read());
		tv_readcontent = (TextView)findViewById(LSResource.getID_register_readcontent());
		
		tv_readcontent.setOnClickListener(this);
		tv_readcontent.setOnFocusChangeListener(this);
		btn_create.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		
		mView = findViewById(LSResource.getID_mainRegView());
		mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
          public void onLayoutChange(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
          {
              // As in the agreement screen, isInit makes the zoom-in run only on the first layout
              // pass.
              if (!isInit)
              {
            	  isInit = true;
            	  ScaleAnimation localScaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, mView.getWidth() * 0.5F, mView.getHeight() * 0.5F);
                  localScaleAnimation.setDuration(200L);
                  mView.setAnimation(localScaleAnimation);
              } 
          } 
        });
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == LSResource.getID_register_create()){
			// Registration only proceeds when the agreement box is checked; otherwise the
			// agreement hint appears in the error view.
			boolean isRead = cb_read.isChecked();
			if(isRead){
				dealwithRegister();
			}else{
				tv_error.setText(LSResource.getString_ls_registeragree());
			}
		}else if(v.getId() == LSResource.getID_register_readcontent()){
			
			startActivity(new Intent(RegisterActivity.this, ReadActivity.class));
		}else if(v.getId() == LSResource.getID_register_back()){
			// Closes every activity SysApplication tracks, including this one, before opening
			// LoginBase.
			SysApplication.getInstance().exit();
			startActivity(new Intent(RegisterActivity.this, LoginBase.class));
		}
	}
	
	private void dealwithRegister() {
		String tmpAcc = et_account.getText().toString().trim();
		String tmpPwd = et_pwd.getText().toString().trim();
		// The checks run in order (empty account, empty password, then length), so only the first
		// problem found is shown.
		if(tmpAcc.equals("")){
			tv_error.setText(LSResource.getString_ls_input_account_not_null());
		}else if(tmpPwd.equals("")){
			tv_error.setText(LSResource.getString_ls_input_password_not_null());
		}else if(!Tools.match(V_PASSWORD_LENGTH, tmpPwd)){
			tv_error.setText(LSResource.getString_ls_passworderror());
		}else{
			List<String> tmpList = new ArrayList<String>();
			
			mAccount = tmpAcc;
			mPwd = Tools.getMD5(tmpPwd);
			
			tmpList.add(mAccount);
			tmpList.add(mPwd);
	    	new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.Register_TAG, this, this);
	    	Message message = new Message();
	    	message.what = 0;
	    	// Step 0 routes the coming reply to dealwithRegisterResult. Message 0 shows the
	    	// registering dialog and hides the form.
	    	m_What = 0;
	    	
	    	handler.sendMessage(message);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false for every key without calling the superclass, so this activity adds no key
		// handling of its own.
		return false;
	}
	
	// Touch input is swallowed entirely
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public void requestDidFinished(String body) {
		// Steps other than 0, 3 and 6 ignore the body, so a reply is only parsed while the step of
		// its request is current.
		switch(m_What){
		case 0:
			dealwithRegisterResult(body);
			break;
			
		case 3:
			dealwithResult(body);
			break;
		
		case 6:
			startAuth(body);
			break;
		}
		
	}
	
	private void dealwithRegisterResult(String json) {
		try {
			JSONObject jObject = new JSONObject(json);
			returnCode = jObject.getString("returnCode");
			if(returnCode.equals("0")){
				// Constant keeps the trimmed plain password; login() hashes it again, which yields
				// the same MD5 as mPwd.
				Constant.Account = et_account.getText().toString().trim();
				Constant.Pwd = et_pwd.getText().toString().trim();
				
				Message message = new Message();
				message.what = 1;
				m_What = 1;
				handler.sendMessage(message);
			}else{
				Message message = new Message();
				message.what = 2;
				m_What = 2;
				handler.sendMessage(message);
				
				// A non-zero returnCode moves the flow to step 2 and shows the server's returnMsg
				// in the error view.
				returnMsg = jObject.getString("returnMsg");
				tv_error.setText(returnMsg);
			}
		} catch (JSONException e) {
			// A reply that cannot be parsed is treated the same as a failed registration.
			Message message = new Message();
			message.what = 2;
			m_What = 2;
			handler.sendMessage(message);
		}
	}
	
	private void login() {
		List<String> tmpList = new ArrayList<String>();
		
		tmpList.add(Constant.Account);
		tmpList.add(Tools.getMD5(Constant.Pwd));
    	// m_What is set before the request starts, so its reply is routed to dealwithResult.
    	m_What = 3;
    	new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.LOGIN_TAG, this, this);
    	Message message = new Message();
    	message.what = 3;
    	
    	handler.sendMessage(message);
	}
	
	private void dealwithResult(String json){
		try {
			JSONObject jObject = new JSONObject(json);
			returnCode = jObject.getString("returnCode");
			// The "json" field carries a second JSON document as a string, parsed on its own.
			// Success needs its flag to be "success" and the outer returnCode to be "0".
			JSONObject jObject2 = new JSONObject(jObject.getString("json"));
			if(jObject2.getString("flag").equals("success")&&returnCode.equals("0")){
				Constant.userId = jObject2.getString("userId");
				// cpId is optional; when it is absent or null, Tools keeps whatever cpId it
				// already had.
				if (!jObject2.isNull("cpId")) {
					Tools.setCpId(jObject2.getString("cpId"));
				}

				Message message = new Message();
				message.what = 4;
				m_What = 4;
				handler.sendMessage(message);
				
				FileUtils.saveLoginInfo(mAccount, mPwd, "false", "true");
			}else{
				returnMsg = jObject.getString("returnMsg");
				
				Message message = new Message();
				message.what = 5;
				m_What = 5;
				handler.sendMessage(message);
				
				tv_error.setText(returnMsg);
			}
		} catch (JSONException e) {
			Message message = new Message();
			message.what = 5;
			m_What = 5;
			handler.sendMessage(message);
		}
	}
	
	private void startAuth(String json) {
		Message msg = new Message();
		try {
			// An empty body, a flag other than "success", or malformed JSON all lead to step 8,
			// the certification failure.
			if(!Tools.isEmpty(json)){
				JSONObject j_Object = new JSONObject(json);
				String flag = j_Object.getString("flag");
				if(flag.equals("success")){
					msg.what = 7;
					m_What = 7;
					handler.sendMessage(msg);
				}else{
					msg.what = 8;
					m_What = 8;
					handler.sendMessage(msg);
				}
			}else{
				msg.what = 8;
				m_What = 8;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = 8;
			m_What = 8;
			handler.sendMessage(msg);
		}
	}
	
	private void hideMainView() {
		mView.setVisibility(View.GONE);
	}
	
	private void showMainView() {
		mView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A dialog is built, with its message and what, only when none exists. stopProgressDialog
	 * clears the field, so the next call builds a fresh dialog with the new message. Either way,
	 * runStepAfter then schedules the follow-up step.
	 */
	private void startProgressDialog(String message, int what, long timetosleep) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(RegisterActivity.this, what);
			progressDialog.setMessage(message);
		}
			progressDialog.show();
			runStepAfter(timetosleep);
	}
	
	/**
	 * Posts step 11 so the form is made visible from the handler rather than from the caller.
	 */
	private void showRegisterView() {
		Message msg = new Message();
		msg.what = 11;
		handler.sendMessage(msg);
    }
   
	/**
	 * Each call starts a new Timer. The task reads m_What when the delay ends, not when it was
	 * scheduled. A step with no case here, such as 2 after a failed registration, only closes the
	 * dialog.
	 */
	private void runStepAfter(long timetosleep) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				stopProgressDialog();
				switch(m_What){
				case 7:
					stopProgressDialog2();
					
					Message msg = new Message();
					msg.what = 9;
					m_What = 9;
					handler.sendMessage(msg);
					break;
				
				case 8:
					jumpLogin();
					break;
					
				// After the registered dialog has shown for its delay, logs in with the
				// credentials stored in Constant.
				case 1:
					login();
					break;
				
				case 9:
					// Closes every tracked activity and reports result "true" with code 0 through
					// GameInit's dispatcher callback.
					SysApplication.getInstance().exit();
					GameInit.iDispatcherCallBack.onFinished(0, new CallBackFinished().setResult("true").toJsonString());
					break;
					
				case 4:
					stopProgressDialog2();
					// Login succeeded: the login dialog is closed and certification starts.
					authApp();
					break;
					
				case 5:
					stopProgressDialog2();
					// When login fails and both Tools.isLs and Tools.isSigle hold, a local
					// certification is tried. On success the certifying dialog is shown (message
					// 6) and the flow continues as step 7; otherwise it continues as step 10, the
					// login failure.
					if(Tools.isLs() && Tools.isSigle()){
						boolean tmpRe = Tools.dealWithLocalAuth();
						if(tmpRe){
							handler.sendEmptyMessage(6);
							Message msgg = new Message();
							msgg.what = 7;
							m_What = 7;
							handler.sendMessage(msgg);
						}else{
							Message msgg = new Message();
							msgg.what = 10;
							m_What = 10;
							handler.sendMessage(msgg);
						}
					}else{
						Message msgg = new Message();
						msgg.what = 10;
						m_What = 10;
						handler.sendMessage(msgg);
					}
					break;
					
				case 10:
					jumpLogin();
					break;
					
				}
			}
		}, timetosleep);
	}
    
    private void jumpLogin(){
    	SysApplication.getInstance().exit();
		startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
    }
	
	private void authApp() {
    	List<String> tmpList = new ArrayList<String>();
    	tmpList.add(Constant.gameId);
    	tmpList.add(Constant.userId);
    	
    	// Step 6 routes the certification reply to startAuth.
    	m_What = 6;
    	new AsyncHttpRequest().doRequest(tmpList, AsyncHttpRequest.Certification_TAG, this, this);
    	
    	Message msg = new Message();
		msg.what = 6;
		handler.sendMessage(msg); 
    }
	
	private void startProgressDialog2(String message) {
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(RegisterActivity.this);
			progressDialog2.setMessage(message);
		}
			progressDialog2.show();
	}
    
    private void stopProgressDialog() {
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    }
    
    private void stopProgressDialog2() {
    	if (progressDialog2 != null) {
    		progressDialog2.dismiss();
    		progressDialog2 = null;
    	}
    }
    
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				startProgressDialog2("正在注册...");
				hideMainView();
				break;
			case 1:
				stopProgressDialog2();
				// The value 1 is passed on to CustomProgressDialog.createDialog. After 2000 ms,
				// runStepAfter sees step 1 and calls login().
				startProgressDialog("注册成功", 1, 2000);
				break;
				
			case 2:
				stopProgressDialog2();
				startProgressDialog("注册失败", 0, 2000);
				// The form is shown again so the user can retry while the failure dialog times
				// out.
				showRegisterView();
				break;
				
			case 3:
				startProgressDialog2("正在登录...");
				break;
				
			case 4:
				// Steps 4, 5 and 7 only wait 1000 ms; the timer task carries out the actual work
				// for each one.
				runStepAfter(1000);
				break;
				
			case 5:
				runStepAfter(1000);
				break;
			
			case 6:
				startProgressDialog2("正在鉴权。。。");
				break;
			
			case 7:
				runStepAfter(1000);
				break;
				
			case 8:
				stopProgressDialog2();
				startProgressDialog("鉴权失败", 0, 2000);
				break;
			
			case 9:
				// Shows the account with the success text. After 2000 ms, the timer handles step 9
				// and finishes the flow.
				startProgressDialog(Constant.Account+"登录成功", 1, 2000);
				break;
				
			case 10:
				// After 2000 ms, the timer sees step 10 and returns to LoginActivity.
				startProgressDialog("登录失败", 0, 2000);
				break;
				
			case 11:
				showMainView();
				break;
			}
		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Underlines the agreement text while it has focus and shows it plain otherwise, so the
		// focused state stands out.
		if(hasFocus){
			tv_readcontent.setText(Html.fromHtml("<u>已阅读并且同意用户协议</u>"));
		}else{
			tv_readcontent.setText("已阅读并且同意用户协议");
		}
	}
}
