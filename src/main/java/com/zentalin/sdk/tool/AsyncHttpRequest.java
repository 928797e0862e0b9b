/*
 * Runs one SDK server call off the UI thread and hands a text result back on the UI thread.
 * doRequest stores the argument list, a request tag and the callback, then starts the task.
 * doInBackground picks the MethodManager call by tag, and onPostExecute passes the string to
 * RequestCallback.requestDidFinished. The result is the call's own string, a Response turned into
 * JSON by Gson, or an empty string.
 */
package com.zentalin.sdk.tool;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zentalin.sdk.controller.MethodManager;

import java.util.List;

import org.json.JSONException;

public class AsyncHttpRequest extends AsyncTask<Void, Void, String> {

	/**
	 * Tags read by doInBackground's switch; each maps to one MethodManager call and fixes how many
	 * entries the info list must hold.
	 */
	public static final int LOGIN_TAG = 0;
	public static final int GuestCreate_TAG = 1;
	public static final int GuestLogin_TAG = 2;
	public static final int Register_TAG = 3;
	public static final int Certification_TAG = 4;
	public static final int CheckHezi_TAG = 5;
	public static final int QuickUser_TAG = 6;
	public static final int UserInfo = 7;
	public static final int GetUserOrder = 8;
	public static final int GetAppCertification = 9;
	public static final int GetOrder = 10;
	public static final int PayOrder = 11;
	public static final int PayOrderResult = 12;

	List<String> mInfos;
	int mRequestTag = -1;
	RequestCallback callback;
	private Context context;

	public void doRequest(List<String> infos, int TAG, RequestCallback callback,
			Context context) {
		mInfos = infos;
		mRequestTag = TAG;
		this.callback = callback;
		this.context = context;
		// AsyncTask runs at most once per instance, so each request needs a fresh
		// AsyncHttpRequest; a second doRequest on the same object fails at execute.
		this.execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			String strResult = null;
			Response response = null;
			// mInfos is read by position with no size check: GetOrder reads indices 0 to 5, so a
			// list of five entries throws IndexOutOfBoundsException, which the JSONException
			// handler does not catch. A tag outside the cases, including the unset -1, leaves both
			// results null.
			switch (mRequestTag) {
			case LOGIN_TAG:
				response = MethodManager.getInstance().LOGIN(mInfos.get(0),
						mInfos.get(1), context);
				break;
			case GuestCreate_TAG:
				strResult = MethodManager.getInstance().getPlatformObject(context);
				break;
			case GuestLogin_TAG:
				strResult = MethodManager.getInstance().getPlatformObject(context);
				break;
			case Register_TAG:
				response = MethodManager.getInstance().registerUser(mInfos.get(0),
						mInfos.get(1), context);
				break;
			case Certification_TAG:
				strResult = MethodManager.getInstance().AppCertification(mInfos.get(0),
						mInfos.get(1), context);
				break;
			case CheckHezi_TAG:
				strResult = MethodManager.getInstance().StbAauthentication(mInfos.get(0), 
						context);
				break;
			case QuickUser_TAG:
				strResult = MethodManager.getInstance().quickUser(mInfos.get(0), context);
				break;
			case UserInfo:
				strResult = MethodManager.getInstance().getUserInfo(mInfos.get(0), context);
				break;
			case GetUserOrder:
				strResult = MethodManager.getInstance().getUserOrder(mInfos.get(0), mInfos.get(1), 
						mInfos.get(2),context);
				break;
			case GetAppCertification:
				strResult = MethodManager.getInstance().getAppCertification(mInfos.get(0), mInfos.get(1),
						context);
				break;
			case GetOrder:
				strResult = MethodManager.getInstance().getOrder(mInfos.get(0), mInfos.get(1), 
						mInfos.get(2), mInfos.get(3), mInfos.get(4), mInfos.get(5), context);
				break;
			case PayOrder:
				strResult = MethodManager.getInstance().payOrder(mInfos.get(0), mInfos.get(1), 
						mInfos.get(2), context);
				break;
			case PayOrderResult:
				strResult = MethodManager.getInstance().payOrder(mInfos.get(0), mInfos.get(1), 
						mInfos.get(2), context);
				break;
			default:
				break;
			}

			// A non-empty string result wins; otherwise a Response from LOGIN or registerUser
			// becomes its Gson JSON, and with neither the callback receives an empty string rather
			// than null.
			if (Tools.isEmpty(strResult)) {
				if (response != null) {
					Gson gson = new Gson();
					strResult = gson.toJson(response);
				} else {
					strResult = "";
				}
			}
			return strResult;

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread; with no callback the result is dropped.
		if (callback != null) {
			callback.requestDidFinished(result);
		}
	}
}
