/*
 * Shows the current user's profile and a button that opens an edit screen. onCreate shows a
 * progress dialog and starts a worker thread for the basic info (name, balance, level); whether
 * that succeeds or fails, it posts message 0 to the handler. Message 0 starts a second thread for
 * the details (gender, email, phone, birthday), which posts message 1. Message 1 fills the text
 * views and dismisses the dialog. The string fields are written by the worker threads and read on
 * the handler's thread and in onClick. While visible, the fragment observes the activity's
 * back-press observable, and update reacts to each notification.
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
import android.widget.TextView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.FragmentUtils;
import com.zentalin.sdk.tool.Tools;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 用户信息
 */

public class FragmentUserNomal extends Fragment implements View.OnClickListener,
		Observer {

	private CustomProgressDialog2 progressDialog2 = null;
	private View view;
	Context context;
	private Button btn_enter = null;
	private String reply = null;
	private String uname;
	private String balance;
	private String userlevel;
	private String user_gender;
	private String user_email;
	private String user_phone;
	private String user_birthday;

	/**
	 * Set to false only when the "isListening" argument is exactly "false"; update then skips one
	 * back-press notification and resets it to true.
	 */
	private boolean isListening = true;

	/**
	 * Bound to the looper of the thread that constructs the fragment; message 0 chains the details
	 * fetch after the basic fetch, and message 1 renders both results.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getUserDetails();
				break;
			// Fields that failed to load are still null here; infoOrDashes turns them into "- -",
			// but balance and userlevel are set without it.
			case 1:
				((TextView) view
						.findViewById(LSResource.getID_accountcontent()))
						.setText(balance);

				((TextView) view.findViewById(LSResource.getID_vipcontent()))
						.setText(userlevel);

				((TextView) view.findViewById(LSResource
						.getID_nicknamecontent())).setText(infoOrDashes(uname));

				((TextView) view.findViewById(LSResource.getID_sexcontent()))
						.setText(infoOrDashes(user_gender));

				((TextView) view.findViewById(LSResource
						.getID_boundemailcontent()))
						.setText(infoOrDashes(user_email));

				((TextView) view.findViewById(LSResource
						.getID_boundphonecontent()))
						.setText(infoOrDashes(user_phone));

				((TextView) view.findViewById(LSResource
						.getID_birthdaycontent()))
						.setText(infoOrDashes(user_birthday));
				// Dismissed only after every view is filled, so the dialog covers the whole
				// two-step load.
				stopProgressDialog2();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept in a field because the handler looks up the text views in it later.
		view = inflater.inflate(LSResource.getLayout_ls_fragmentuser_nomal720(),
				container, false);

		initView(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// An empty value keeps the default true; any value other than "false" leaves the flag
		// unchanged.
		if (getArguments() != null) {
			String strListening = getArguments().getString("isListening");
			if (Tools.isEmpty(strListening)) {
				isListening = true;
			} else if (strListening.equals("false")) {
				isListening = false;
			}

		}
		startProgressDialog2("加载中...");
		getUserInfo();
		((MainTabActivity) getActivity()).onBackPressedObservable
				.addObserver(this);
	}

	private void getUserInfo() {
		new Thread(new Runnable() {
			public void run() {
				try {
					reply = MethodManager.getInstance().getUserInfo(
							Constant.userId, getActivity());
					// An empty reply leaves the fields untouched; a missing key makes getString
					// throw JSONException, which the catch below handles.
					if (!Tools.isEmpty(reply)) {
						JSONObject jsonresult = new JSONObject(reply);
						uname = jsonresult.getString("uname");
						balance = jsonresult.getString("balance");
						userlevel = jsonresult.getString("userlevel");
					}
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				} catch (Throwable e) {
					e.printStackTrace();
					// Message 0 is still sent on failure, so the details fetch always runs.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	private void getUserDetails() {
		new Thread(new Runnable() {
			public void run() {
				try {
					reply = MethodManager.getInstance().getUserDetails(
							Constant.userId, getActivity());
					if (!Tools.isEmpty(reply)) {

						JSONObject jsonresult = new JSONObject(reply);
						// "result" holds a JSON object given as a string, so it is parsed a second
						// time.
						String result = jsonresult.getString("result");
						JSONObject jObject = new JSONObject(result);
						user_gender = jObject.getString("user_gender");
						user_email = jObject.getString("user_email");
						user_phone = jObject.getString("user_phone");
						user_birthday = jObject.getString("user_birthday");

					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} catch (Throwable e) {
					e.printStackTrace();
					// Message 1 is still sent on failure, so the views are filled and the progress
					// dialog closes.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void initView(View view) {
		btn_enter = (Button) view.findViewById(LSResource.getID_change());
		btn_enter.setOnClickListener(this);
		btn_enter.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == LSResource.getID_change()) {
			// Each value is null if its fetch failed; the edit fragment receives them under the
			// same names as the fields.
			Bundle bundle = new Bundle();
			bundle.putString("balance", this.balance);
			bundle.putString("userlevel", userlevel);
			bundle.putString("uname", uname);
			bundle.putString("user_gender", user_gender);
			bundle.putString("user_email", user_email);
			bundle.putString("user_phone", user_phone);
			bundle.putString("user_birthday", user_birthday);

			FragmentUtils.show(getActivity().getSupportFragmentManager(),
					((MainTabActivity) getActivity()).main_container_id,
					"userinfoedit", FragmentUser.class, null, null, bundle);
			// Runs after the edit fragment is shown, detaching the fragment tagged "userinfo".
			FragmentUtils.detachFragment(getActivity()
					.getSupportFragmentManager(), "userinfo");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Registration follows visibility, so a hidden tab does not react to back presses;
		// Observable.addObserver ignores an observer already present, so repeated adds are
		// harmless.
		if (!hidden) {
			btn_enter.requestFocus();
			((MainTabActivity) getActivity()).onBackPressedObservable
					.addObserver(this);
		} else {
			((MainTabActivity) getActivity()).onBackPressedObservable
					.deleteObserver(this);
		}
		super.onHiddenChanged(hidden);

	}

	private String infoOrDashes(String info) {
		if (Tools.isEmpty(info)) {
			return "- -";
		} else {
			return info;
		}
	}

	private void startProgressDialog2(String message) {
		// The dialog is created once with the given message; a later call while it exists reshows
		// it with the old message.
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2
					.createDialog(getActivity());
			progressDialog2.setMessage(message);
		}
		progressDialog2.show();
	}

	private void stopProgressDialog2() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			// Reset to null so a second call, from the handler after onStop, does nothing.
			progressDialog2 = null;
		}
	}

	public void update(Observable observable, Object data) {
		// Example: with argument "false", the first notification only sets the flag back to true,
		// and the second calls closeFragment(0).
		if (isListening) {
			((MainTabActivity) getActivity()).closeFragment(0);
		} else {
			isListening = true;
		}
	}

	/**
	 * Adds the observer that onStop removed when the fragment starts again, unless the tab is hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden()) {
			((MainTabActivity) getActivity()).onBackPressedObservable
					.addObserver(this);
		}
	}

	/**
	 * Undoes onStart: stops observing back presses and dismisses any dialog still loading.
	 */
	public void onStop() {
		((MainTabActivity) getActivity()).onBackPressedObservable
				.deleteObserver(this);
		stopProgressDialog2();
		super.onStop();
	}
}
