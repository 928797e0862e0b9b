/*
 * Lets the user edit the nickname, email, gender and birthday of the account in Constant.userId,
 * with the form prefilled from the fragment arguments. initView fills the widgets from those
 * arguments. The enter button opens a waiting dialog, and bindUser reads the widgets and calls
 * MethodManager.BINDUSER on a worker thread. The result goes to handler, which closes the waiting
 * dialog and then either returns to the user-info page or shows a timed error dialog. The fragment
 * listens to the host's back-press observable while visible, and stops listening while it is
 * hidden or stopped, or while the bound-phone page is shown.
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

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.controller.StatRunData;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomProgressDialog;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.FragmentUtils;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.customview.SexButton;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FragmentUser extends Fragment implements View.OnClickListener,Observer{
		
	Context context;

	private View view;

	/**
	 * Timed result dialog. It is kept only while shown and nulled by stopProgressDialog, so the
	 * next call builds a new one with the new type and message.
	 */
	private CustomProgressDialog progressDialog=null;
	/**
	 * Waiting dialog shown during submission; every handler message dismisses it first.
	 */
	private CustomProgressDialog2 progressDialog2=null;
	private Button btn_enter = null;
	private Button btn_cancel = null;
	private SexButton btn_man=null;
	private SexButton btn_woman=null;
    private String message=null;

    /**
     * The same tag is used to show the bound-phone fragment and later to find or detach it, so
     * onStart and callBack depend on it matching.
     */
    private static final String bindPhoneTag="bindPhone";
	private static final Class bindPhoneClass=FragmentBindPhone.class;
	/**
	 * Container the bound-phone fragment is placed into, read from resources in onCreateView.
	 */
	private int bind_container_id;
	
	/**
	 * Message codes posted from the worker thread to handler; the switch there matches on these
	 * values.
	 */
	private final int success = 0;
	private final int failure = 1;
	
	private String balance;
	private String userlevel;
	private String uname;
	private String user_gender;
	private String user_email;
	private String user_phone;
	private String user_birthday;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// 获取屏幕的高度
			 view = inflater.inflate(LSResource.getLayout_ls_fragmentuser_change720(),container,false);
			 bind_container_id=LSResource.getID_bind_container();
		// 将视图返给FrameLayout
		initView(view);
		return view;
	}

	
	// 注册返回键监听；
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((MainTabActivity)getActivity()).onBackPressedObservable.addObserver(this);
	}

	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the fragment.
	 * bindUser's worker posts here so the dialogs and the page change run on that thread, not on
	 * the worker.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, so the waiting dialog closes whatever the outcome.
			stopProgressDialog2();
			switch (msg.what) {
			case success:
				// 返回用户信息页面；
				((MainTabActivity)getActivity()).replaceEditToUserInfo(true);
				break;
			case failure:
				// Stays up for 2000 ms, after which the timer in startProgressDialog dismisses it.
				startProgressDialog(
			           "信息格式错误",
					   CustomProgressDialog.CUSTOM_PROGRESS_DIALOG_TYPE_WRONG, 2000);
			    break;
			default:
				break;
			}
		}

	};

	/**
	 * 提交修改的用户信息；
	 */
	private void bindUser() {
		// Widget values are read on the calling thread before the worker starts; the worker only
		// reads these fields.
		user_email = ((EditText) view.findViewById(LSResource.getID_fuc_boundemailcontent())).getText().toString()
				.trim();

		uname = ((EditText) view.findViewById(LSResource.getID_fuc_nicknamecontent())).getText().toString().trim();
		// With no arguments, initView selects neither button, so this falls through to 女 unless
		// the user has tapped one.
		if(btn_man.isSelected()){
			user_gender="男";
		}else{
			user_gender="女";
		}
		String year = ((Spinner) view.findViewById(LSResource.getID_fuc_spyear())).getSelectedItem().toString().trim();
		String month = ((Spinner) view.findViewById(LSResource.getID_fuc_spmonth())).getSelectedItem().toString().trim();
		String day = ((Spinner) view.findViewById(LSResource.getID_fuc_spday())).getSelectedItem().toString().trim();
		// Plain concatenation of the selected spinner texts; initView parses back only an
		// 8-character value split 4/2/2.
		user_birthday = year + month + day;

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
	                // Blocking call made off the calling thread; its raw JSON text decides the
	                // outcome.
	                message = MethodManager.getInstance().BINDUSER(
						Constant.userId, 
						user_email, "",
						uname, 
						user_gender, 
						user_birthday, 
						getActivity());
			         Message msg = new Message();
			         // An empty reply, an empty flag and any flag other than "success" all end as
			         // failure. A missing flag key makes org.json getString throw, and the catch
			         // below also turns that into failure.
			         if (Tools.isEmpty(message)) {
				           msg.what = FragmentUser.this.failure;
						   FragmentUser.this.handler.sendMessage(msg);
					 }else {

						JSONObject jObject=new JSONObject(message);
						String result=jObject.getString("flag");
						if(Tools.isEmpty(result)){
							//出错，直接返回
					         msg = new Message();
					         msg.what = FragmentUser.this.failure;
					         FragmentUser.this.handler.sendMessage(msg);
							return;
						}
						if (!"success".equals(result)) {
						     msg = new Message();
						     msg.what = FragmentUser.this.failure;
						     FragmentUser.this.handler.sendMessage(msg);
						} else {
							msg = new Message();
							msg.what = FragmentUser.this.success;
							FragmentUser.this.handler.sendMessage(msg);
						}
					}
					
				} catch (Throwable e) {
					e.printStackTrace();
					// Any exception, including unparsable JSON, still posts failure so the waiting
					// dialog is dismissed.
					FragmentUser.this.handler.sendEmptyMessage(FragmentUser.this.failure);
				}
			}
		}).start();

	}

	

	/**
	 * 初始化控件并填入传入的用户信息；
	 * 
	 * @param view 根视图
	 */
	private void initView(View view) {
		btn_enter = ((Button) view.findViewById(LSResource.getID_fuc_enter()));
		btn_enter.setOnClickListener(this);
		btn_cancel = ((Button) view.findViewById(LSResource.getID_fuc_cancle()));
		btn_cancel.setOnClickListener(this);
		
		btn_man=(SexButton) view.findViewById(LSResource.getID_fuc_man());
		btn_man.setOnClickListener(this);
		btn_woman=(SexButton) view.findViewById(LSResource.getID_fuc_woman());
		btn_woman.setOnClickListener(this);
		btn_enter.requestFocus();
		view.findViewById(LSResource.getID_fuc_spyear()).setFocusableInTouchMode(true);
		view.findViewById(LSResource.getID_fuc_spmonth()).setFocusableInTouchMode(true);
		view.findViewById(LSResource.getID_fuc_spday()).setFocusableInTouchMode(true);
		// Without arguments no field is filled and no gender button is selected.
		if(getArguments()!=null){
			 balance=getArguments().getString("balance");
			 ((TextView)view.findViewById(LSResource.getID_fuc_accountcontent())).setText(balance);
			 userlevel=getArguments().getString("userlevel");
			 ((TextView)view.findViewById(LSResource.getID_fuc_vipcontent())).setText(userlevel);			 
			 uname=getArguments().getString("uname");
			 ((EditText)view.findViewById(LSResource.getID_fuc_nicknamecontent())).setText(uname);
			 user_gender=getArguments().getString("user_gender");
			 // An empty gender defaults to 男; any value other than 男 selects the woman button.
			 if(Tools.isEmpty(user_gender)){
				 user_gender="男";
			 } 
			 if("男".equals(user_gender)){
				 btn_man.setSelected(true);
			 }else{
				 btn_woman.setSelected(true);
			 }
			 user_email=getArguments().getString("user_email");
			 ((EditText)view.findViewById(LSResource.getID_fuc_boundemailcontent())).setText(user_email);
			 user_phone=getArguments().getString("user_phone");
			 user_birthday=getArguments().getString("user_birthday");
			 // Example: "19900512" gives yy 1990, mm 5 and dd 12, which select year index 40,
			 // month index 4 and day index 11. The offsets imply that index 0 holds 1950, month 1
			 // and day 1.
			 if(!Tools.isEmpty(user_birthday)&&user_birthday.length()==8){
				 int yy=Integer.parseInt(user_birthday.substring(0, 4));
				 int mm=Integer.parseInt(user_birthday.substring(4, 6));
				 int dd=Integer.parseInt(user_birthday.substring(6, 8));
				 ((Spinner) view.findViewById(LSResource.getID_fuc_spyear())).setSelection(yy-1950);
				 ((Spinner) view.findViewById(LSResource.getID_fuc_spmonth())).setSelection(mm-1);
				 ((Spinner) view.findViewById(LSResource.getID_fuc_spday())).setSelection(dd-1);
			 }
		}
	}

	/**
	 * Masks the middle four characters. For "12345678901" (length 11) it keeps the first (11-4)/2
	 * = 3 characters, appends four stars and keeps everything from index 7, giving "123****8901".
	 * Input of four or fewer characters becomes all stars, and empty input gives an empty string.
	 */
	private String toBeFourStar(String number) {
		StringBuffer tmp = new StringBuffer();
		if (!Tools.isEmpty(number)) {
			if (number.length() > 4) {
				tmp.append(number.substring(0, (number.length() - 4) / 2));
				tmp.append("****");
				tmp.append(number.substring(
						(number.length() - 4) / 2 + 4, number.length()));
			} else {
				for (int i = 0; i < number.length(); i++) {
					tmp.append("*");
				}
			}
		}
		return tmp.toString();
	}

	/**
	 * Reverses the bound-phone step in onClick: it removes that fragment by its tag and subscribes
	 * to back presses again.
	 */
	public void callBack() {
		     FragmentUtils.detachFragment(getActivity().getSupportFragmentManager(),bindPhoneTag);
			 ((MainTabActivity)getActivity()).onBackPressedObservable.addObserver(this);
		btn_enter.requestFocus();
	}

	

	/**
	 * 按钮监听器；
	 * 
	 * @return 无
	 */
	@Override
	public void onClick(View v) {
		// 确定按钮；
		if (v.getId() == LSResource.getID_fuc_enter()) {
			//提交修改的信息
				startProgressDialog2("正在提交...");
			
			StatRunData.countInfo("DO_USERINFO");
			// The waiting dialog was opened just before; bindUser's worker result closes it
			// through handler.
			bindUser();

		}
		// 取消按钮；
		else if (v.getId() == LSResource.getID_fuc_cancle()) {
			((MainTabActivity)getActivity()).replaceEditToUserInfo(true);
		} else if(v.getId() == LSResource.getID_fuc_man()){
			btn_man.setSelected(true);
			btn_woman.setSelected(false);
		}else if(v.getId() == LSResource.getID_fuc_woman()){
			btn_man.setSelected(false);
			btn_woman.setSelected(true);
		}else if(v.getId() == LSResource.getID_fuc_boundphonebtn()){
			((MainTabActivity)getActivity()).onBackPressedObservable.deleteObserver(this);
			// The observer was removed just above so the bound-phone page handles back presses
			// until callBack adds it again. The bundle passes who=fragmentuser to that page.
			Bundle bundle=new Bundle();
			bundle.putString("who","fragmentuser");
			FragmentUtils.show(
					getActivity().getSupportFragmentManager(),
					bind_container_id, 
					bindPhoneTag, 
					bindPhoneClass, 
					null, 
					null,
					bundle);
			
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// A visible page takes back presses; a hidden one drops its subscription so it does not
		// react.
		if (!hidden) {
			btn_enter.requestFocus();
			((MainTabActivity)getActivity()).onBackPressedObservable.addObserver(this);
		}else{
			((MainTabActivity)getActivity()).onBackPressedObservable.deleteObserver(this);
		}
		super.onHiddenChanged(hidden);
	}

	 /**
     * 显示提示进度条，在指定时间后关闭；
     */
    private void startProgressDialog(final String message,int type, long time) {
    	
		// An existing dialog is reused as is, so type and message apply only when a new one is
		// built.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity(),type);
			progressDialog.setMessage(message);
			
		}

		progressDialog.show();
    	// A one-shot timer dismisses the dialog after time ms and then cancels itself, ending its
    	// thread.
    	final Timer t = new Timer();  
    	t.schedule(new TimerTask() {  
    	      public void run() {
    	    	  stopProgressDialog();
    	    	  t.cancel();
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
     * 显示等待进度条；
     */
    private void startProgressDialog2(final String message) {
    	
		// Reused while open, so a repeated call keeps the first message.
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(getActivity());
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
	 * Any notification from the back-press observable returns to the user-info page without
	 * submitting.
	 */
	@Override
	public void update(Observable paramObservable, Object paramObject) {
		//收到返回键的消息
		((MainTabActivity)getActivity()).replaceEditToUserInfo(true);
	}
	/**
	 * Adds the observer that onStop removed when the fragment starts again, unless the page is hidden
	 * or the bound-phone page shows, which takes the back press then.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden() && getActivity().getSupportFragmentManager().findFragmentByTag(bindPhoneTag) == null) {
			((MainTabActivity)getActivity()).onBackPressedObservable.addObserver(this);
		}
	}

	/**
	 * Dropping the observer and both dialogs before super.onStop keeps a stopped page from
	 * reacting to back presses or leaving dialogs open; onStart re-adds the observer.
	 */
	@Override
	public void onStop() {
		((MainTabActivity)getActivity()).onBackPressedObservable.deleteObserver(this);
        stopProgressDialog();
        stopProgressDialog2();
		super.onStop();
	}
}
