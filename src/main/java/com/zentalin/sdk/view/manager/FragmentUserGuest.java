/*
 * Binds a guest session to a real account: the user enters an account, a password and profile
 * data, which are sent through MethodManager.MODIFYUSER with the password MD5-hashed. modifyUser
 * checks the required fields on the calling thread, then sends the request on a worker thread and
 * posts the result to handler. On success handler shows a timed dialog whose timer saves the login
 * and posts close, and the close step switches the host to its first fragment. On failure the
 * server's text, or a fixed 绑定失败, appears inline in tv_error. Back presses close fragment 0,
 * unless the isListening argument asked for the first press to be skipped.
 */
package com.zentalin.sdk.view.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.controller.StatRunData;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomProgressDialog;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.FileUtils;
import com.zentalin.sdk.tool.Response;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.customview.SexButton;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FragmentUserGuest extends Fragment implements View.OnClickListener,Observer{
		
	Context context;

	private View view;

	private CustomProgressDialog progressDialog=null;
	private CustomProgressDialog2 progressDialog2=null;
	private Button btn_enter = null;
	private Button btn_cancel = null;
	private SexButton btn_man=null;
	private SexButton btn_woman=null;
	/**
	 * Shows validation and server errors inline instead of in a dialog.
	 */
	private TextView tv_error=null;
    private String message=null;
	
	/**
	 * Message codes for handler. close is posted by the success dialog's timer after the login is
	 * saved.
	 */
	private final int success = 0;
	private final int failure = 1;
	private final int close = 2;
	
	private String uname;
	private String user_gender;
	private String user_email;
	private String user_phone;
	private String user_birthday;
	
	/**
	 * Kept in fields because the timer in startProgressDialog saves them after the success dialog
	 * closes.
	 */
	private String account;
	private String password;
	/**
	 * When false, the next back press is ignored once and resets it to true; see update.
	 */
	private boolean isListening=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// 获取屏幕的高度；
			 view = inflater.inflate(LSResource.getLayout_ls_fragmentuser_bound720(),container,false);
		// 将视图返给FrameLayout
		initView(view);
		return view;
	}

	// 读取参数并注册返回键监听；
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any non-empty isListening argument, even "true", turns listening off; an absent or empty
		// one keeps it on.
		if(getArguments()!=null){
			String strListening=getArguments().getString("isListening");
			if(Tools.isEmpty(strListening)){
			  isListening=true;
			}else{
				isListening=false;
			}
		}
		
		((MainTabActivity)getActivity()).onBackPressedObservable.addObserver(this);
	}

	/**
	 * Bound to the thread that constructs the fragment. Both the request worker and the success
	 * timer post here, so UI changes happen on that thread.
	 */
	private final Handler handler = new Handler() {
		@Override

		public void handleMessage(Message msg) {
			// Runs for every code, including close, which arrives after the dialog is already
			// gone.
			stopProgressDialog2();
			switch (msg.what) {
			case success:
				// 显示绑定成功提示；
				startProgressDialog(
			           "绑定成功",
					   CustomProgressDialog.CUSTOM_PROGRESS_DIALOG_TYPE_RIGHT, 2000);
				break;
			case failure:
				// Every failure message posted in this class puts returnMsg in its data bundle.
				tv_error.setText(msg.getData().get("returnMsg").toString());
			    break;
			case close:
				// The login is saved by then; a page the user already left has nothing to close.
				if (getActivity() != null) {
					((MainTabActivity)getActivity()).closeAndChangeFirstFragment();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Fetches the profile off the calling thread, stores uname when the reply is non-empty and
	 * posts what 0, the same code as success. Errors are only printed.
	 */
	private void getUserInfo(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
	                message = MethodManager.getInstance().getUserInfo(Constant.userId, getActivity());
					if (!Tools.isEmpty(message)) {
						JSONObject jsonresult = new JSONObject(message);
						uname = jsonresult.getString("uname");
					}
					Message msg=new Message();
					msg.what=0;
					handler.sendMessage(msg);
			    }catch (Throwable e) {
			       e.printStackTrace();
				}
			}}).start();
	}
	
	private void modifyUser() {
		account = ((EditText) view.findViewById(LSResource.getID_fub_accountcontent())).getText().toString().trim();
		password = ((EditText) view.findViewById(LSResource.getID_fub_pwdcontent())).getText().toString().trim();
		// An empty account or password stops here: the error is shown, the field is focused and
		// the waiting dialog opened by onClick is closed, with no request sent.
		if (account.equals("")) {
			tv_error.setText(LSResource.getString_ls_input_account_not_null());
			view.findViewById(LSResource.getID_fub_accountcontent()).requestFocus();
			stopProgressDialog2();
			return;
		}
		if (password.equals("")) {
			tv_error.setText(LSResource.getString_ls_input_password_not_null());
			view.findViewById(LSResource.getID_fub_pwdcontent()).requestFocus();
			stopProgressDialog2();
			return;
		}
		
		uname = ((EditText) view.findViewById(LSResource.getID_fub_nicknamecontent())).getText().toString().trim();
		
		// initView preselects the man button, so an untouched form submits 男.
		if(btn_man.isSelected()){
			user_gender="男";
		}else{
			user_gender="女";
		}
		user_email = ((EditText) view.findViewById(LSResource.getID_fub_boundemailcontent())).getText().toString()
				.trim();

		String year = ((Spinner) view.findViewById(LSResource.getID_fub_spyear())).getSelectedItem().toString().trim();
		String month = ((Spinner) view.findViewById(LSResource.getID_fub_spmonth())).getSelectedItem().toString().trim();
		String day = ((Spinner) view.findViewById(LSResource.getID_fub_spday())).getSelectedItem().toString().trim();
		// Same spinner-text concatenation used as the birthday in FragmentUser.
		user_birthday = year + month + day;
		MethodManager.getInstance();
			new Thread(new Runnable() {
				@Override
				public void run() {
				try {
	                // The password is sent as its MD5 hash, the same form that startProgressDialog
	                // later saves.
	                Response response = MethodManager.getInstance().MODIFYUSER(
						Constant.userId, 
						account , 
						Tools.getMD5(password), 
						user_email,
						"",
						uname, 
						user_gender, 
						user_birthday, 
						getActivity());
					message=response.getJson();
			         Message msg = new Message();
			         // An empty reply or an empty flag reports the fixed text 绑定失败.
			         if (Tools.isEmpty(message)) {
					           msg.what = failure;
					           Bundle data=new Bundle();
					           data.putString("returnMsg", "绑定失败");
					           msg.setData(data);
							   FragmentUserGuest.this.handler.sendMessage(msg);
					 }else {

						JSONObject jObject=new JSONObject(message);
						
						String result=jObject.getString("flag");
						if(Tools.isEmpty(result)){
							//出错，直接返回
					         msg = new Message();
					         msg.what = failure;
					         Bundle data=new Bundle();
					         data.putString("returnMsg", "绑定失败");
					         msg.setData(data);
					         FragmentUserGuest.this.handler.sendMessage(msg);
							return;
						}
						// For any flag other than success, the error text is read from the
						// returnMsg field of the Response object after Gson serializes it. If that
						// field is absent, getString throws and the catch reports 绑定失败.
						if (!"success".equals(result)) {
							// 取出服务器返回的错误信息
							Gson gson = new Gson();
							String responseJson=gson.toJson(response);
							
							JSONObject json=new JSONObject(responseJson);
							String returnMsg=json.getString("returnMsg");
						     msg = new Message();
						     msg.what = failure;
						     Bundle data=new Bundle();
						     data.putString("returnMsg", returnMsg);
						     msg.setData(data);
						     FragmentUserGuest.this.handler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = success;
							FragmentUserGuest.this.handler.sendMessage(msg);
						}
					}
					
				} catch (Throwable e) {
					// Any exception still posts failure with returnMsg set, so handler can read it
					// and the waiting dialog closes.
					e.printStackTrace();
					Message msg = new Message();
					msg.what = failure;
					Bundle data=new Bundle();
					data.putString("returnMsg", "绑定失败");
					msg.setData(data);
					FragmentUserGuest.this.handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 初始化控件；
	 * 
	 * @param view
	 */

	private void initView(View view) {
		btn_enter = ((Button) view.findViewById(LSResource.getID_fub_enter()));
		btn_enter.setOnClickListener(this);
		btn_cancel = ((Button) view.findViewById(LSResource.getID_fub_cancle()));
		btn_cancel.setOnClickListener(this);
		
		btn_man=(SexButton) view.findViewById(LSResource.getID_fub_man());
		btn_man.setSelected(true);
		btn_man.setOnClickListener(this);
		btn_woman=(SexButton) view.findViewById(LSResource.getID_fub_woman());
		btn_woman.setOnClickListener(this);
		tv_error=(TextView) view.findViewById(LSResource.getID_fub_error());
		// Focus starts on the required account field.
		view.findViewById(LSResource.getID_fub_accountcontent()).requestFocus();
		
		view.findViewById(LSResource.getID_fub_spyear()).setFocusableInTouchMode(true);
		view.findViewById(LSResource.getID_fub_spmonth()).setFocusableInTouchMode(true);
		view.findViewById(LSResource.getID_fub_spday()).setFocusableInTouchMode(true);
	}


	/**
	 * 按钮监听器；
	 * 
	 * @param v 按键
	 * @return 无
	 */
	
	@Override
	public void onClick(View v) {
		// 绑定按钮；
		if (v.getId() == LSResource.getID_fub_enter()) {
			// The waiting dialog opens before validation. modifyUser closes it itself on a
			// validation error, and handler closes it after a request.
			startProgressDialog2("正在绑定...");
			StatRunData.countInfo("DO_BANGDING");
			modifyUser();
		}
		// 取消按钮；
		else if (v.getId() == LSResource.getID_fub_cancle()) {
			((MainTabActivity)getActivity()).onBackPressedObservable.deleteObserver(this);
			((MainTabActivity)getActivity()).closeFragment(0);
		} else if(v.getId() == LSResource.getID_fub_man()){
			btn_man.setSelected(true);
			btn_woman.setSelected(false);
		}else if(v.getId() == LSResource.getID_fub_woman()){
			btn_man.setSelected(false);
			btn_woman.setSelected(true);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			btn_enter.requestFocus();
			((MainTabActivity)getActivity()).onBackPressedObservable.addObserver(this);
		}else{
			((MainTabActivity)getActivity()).onBackPressedObservable.deleteObserver(this);
		}
		super.onHiddenChanged(hidden);
	}

    /**
     * 信息是否为空；
     * @param info 信息内容
     * @return 返回以字符判断后的信息
     */
    private String infoOrDashes(String info){
    	// Returns the placeholder "- -" for input that Tools.isEmpty accepts, and the text
    	// unchanged otherwise.
    	if(Tools.isEmpty(info)){
    		return "- -";
    	}
    	return info;
    }
	
	/**
	 * 显示提示进度条，到时后关闭并保存登录信息、关闭页面
	 *
	 * @param message 进度条显示的内容
	 * @param time 设置进度条消失的时间，毫秒为单位
	 */
	private void startProgressDialog(final String message,int type, long time) {
    	
		// An existing dialog is reused as is, so type and message apply only when a new one is
		// built.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity(),type);
			progressDialog.setMessage(message);
			
		}

		progressDialog.show();
    	// After time ms the timer thread closes the dialog and records uname as the shown name. It
    	// then saves the account with the hashed password and posts close, so the page change
    	// happens on handler's thread.
    	final Timer t = new Timer();  
    	t.schedule(new TimerTask() {  
    	      public void run() {
    	    	  stopProgressDialog();
    	    	  t.cancel();
    	    	  Constant.userShowName=uname;
    	    		FileUtils.saveLoginInfo(account, Tools.getMD5(password),"false","true");
    	    		Message msg=new Message();
					msg.what=close;
					handler.sendMessage(msg);
    	      }  
    	}, time);
    }

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
    
    /**
     * 显示等待进度条
     * 
     * @params message 等待进度条显示的内容
     */
    private void startProgressDialog2(final String message) {
    	
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(getActivity());
			progressDialog2.setMessage(message);
			
		}

		progressDialog2.show();
    }

	/**
	 * 关闭进度条
	 *
	 * @return 无
	 */
    private void stopProgressDialog2() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}

	/**
	 * With isListening true a back press closes fragment 0. When it is false, the first press only
	 * resets it, so the second press closes.
	 */
	@Override
	public void update(Observable paramObservable, Object paramObject) {
		//收到返回键的消息
		if(isListening){
			((MainTabActivity)getActivity()).closeFragment(0);
		}else{
			isListening=true;
		}
	}
	
	/**
	 * Adds the observer that onStop removed when the fragment starts again, unless the tab is hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden()) {
			((MainTabActivity)getActivity()).onBackPressedObservable.addObserver(this);
		}
	}

	/**
	 * 页面停止时，移除返回键监听并关闭进度条
	 * 
	 * @return 无
	 */
	@Override
	public void onStop() {
		((MainTabActivity)getActivity()).onBackPressedObservable.deleteObserver(this);
        // Stopping also drops the success dialog, but its timer is not cancelled here and still
        // posts close, which handler skips once getActivity() returns null.
        stopProgressDialog();
        stopProgressDialog2();
		super.onStop();
	}
}
