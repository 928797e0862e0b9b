/*
 * Runs a payment through the 360 SDK as a chain of asynchronous steps, each started by the
 * callback of the step before. The base class creates a server order first. On success the SDK
 * login screen opens, and its authorization code is exchanged for an access token by
 * TokenInfoTask. The token fetches the user through QihooUserInfoTask, and the pay screen then
 * opens with the token, user id and order data. The pay result comes back to this activity's own
 * onFinished and is mapped to a response code, while mTokenInfo carries the token from its step to
 * the pay intent.
 */
package com.ixsario.sdk.pay.qihoo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfo;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfoListener;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfoTask;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfo;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfoListener;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfoTask;
import com.ixsario.sdk.pay.qihoo.common.ProgressUtil;
import com.ixsario.sdk.pay.qihoo.common.SdkAccountListener;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.R;

/**
 * 360 支付使用说明
 * 参考SDK使用文档
 */
@EActivity(resName = "xcsdk_paying")
public class QihooPayActivity extends AbstractPayProviderActivity implements
		SdkAccountListener, TokenInfoListener, QihooUserInfoListener,
		IDispatcherCallback {
	/**
	 * Payment type that afterViews stores in reqContext, so it is sent with the server order.
	 */
	private static final int PAYMENT_TYPE_360 = 20;

	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;

	/**
	 * Entry point once the layout is bound: sets the status text, tags the request as 360 and
	 * starts the base class's order step, whose success leads to forStep2ServerResponseSuccess.
	 */
	@AfterViews
	void afterViews() {
		statusView.setText(R.string.xcsdk_paying_360);
		reqContext.paymentType = PAYMENT_TYPE_360;
		doStep2ServerRequestAsync();
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(
			PaymentRequestContext reqContext) throws Exception {
		return XCAPI.createOrder(reqContext.amount, reqContext.paymentType,
				reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo,
			String ixsarioNotifyUrl) {
		// The base class runs first with the returned order number and notify URL; getPayIntent
		// later reads reqContext.ixsarioOrderNo and ixsarioNotifyUrl.
		super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);
		doSdkLogin();
	}

	private void doSdkLogin() {
		Intent intent = getLoginIntent();
		// The login result arrives in mLoginCallback, not in this activity's onFinished, which is
		// kept for the pay result.
		Matrix.invokeActivity(this, intent, mLoginCallback);
	}

	// 以客户端直连的模式登陆，返回结果中含有code
	private static final String RESPONSE_TYPE_CODE = "code";

	private Intent getLoginIntent() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true);
		bundle.putBoolean("login_bg_transparent", true);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		// function_code 1 selects login; doPay sends 2 to the same ContainerActivity for payment.
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(LOG_TAG, "mLoginCallback, data is " + data);
			String authorizationCode = parseAuthorizationCode(data);
			onGotAuthorizationCode(authorizationCode);
		}

		// Returns the code only when the JSON has errno 0 and a data object holding a code, e.g.
		// {"errno":0,"data":{"code":"abc"}} gives abc. Empty input, a non-zero errno or malformed
		// JSON all give null, which onGotAuthorizationCode treats as a failed login.
		private String parseAuthorizationCode(String data) {
			String authorizationCode = null;
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					int errCode = json.getInt("errno");
					if (errCode == 0) {
						JSONObject content = json.getJSONObject("data");
						if (content != null) {
							authorizationCode = content.getString("code");
						}
					}
				} catch (JSONException e) {
					Log.e(LOG_TAG, "parseAuthorizationCode", e);
				}
			}
			Log.d(LOG_TAG, "parseAuthorizationCode=" + authorizationCode);
			return authorizationCode;
		}

	};

	@Override
	public void onGotAuthorizationCode(String authorizationCode) {
		// 获取code之后，开始第二步，用code获取token
		Log.d(LOG_TAG, "onGotAuthorizationCode --> authorizationCode = "
				+ authorizationCode);
		if (TextUtils.isEmpty(authorizationCode)) {
			// authorizationCode 为起始标志，不能省略
			Log.e(LOG_TAG, "获取authorizationCode失败，为空");
			// 98 makes responseCallback call recoverPayment(-1) instead of finishing the payment.
			responseCallback(98);
			Toast.makeText(this, R.string.xcsdk_pay_360_fail_login,
					Toast.LENGTH_LONG).show();
			return;
		}
		mTokenTask = TokenInfoTask.newInstance();
		// Cancelling this dialog cancels the token request through mTokenTask.
		mProgress = ProgressUtil.show(this, R.string.confirm_xc,
				R.string.xcsdk_pay_360_logining,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mTokenTask != null) {
							mTokenTask.doCancel();
						}
					}
				});

		mTokenTask.doRequest(this, authorizationCode,
				Matrix.getAppKey(this), this);
	}

	/**
	 * Set only after a non-empty access token arrives; getPayIntent reads it, so the pay step must
	 * follow a successful token step.
	 */
	private TokenInfo mTokenInfo;

	// 然后用这个accessToken 去获取用户信息
	@Override
	public void onGotTokenInfo(TokenInfo tokenInfo) {
		Log.d(LOG_TAG, "onGotTokenInfo ++++++++++++++");
		if (tokenInfo == null || TextUtils.isEmpty(tokenInfo.getAccessToken())) {
			Log.e(LOG_TAG, "获取accessToken失败，为空");
			ProgressUtil.dismiss(mProgress);
			responseCallback(98);

			Toast.makeText(this, R.string.xcsdk_pay_360_fail_login,
					Toast.LENGTH_LONG).show();
			return;
		}
		// access token
		mTokenInfo = tokenInfo;
		mUserInfoTask = QihooUserInfoTask.newInstance();
		// Reuses the dialog from the token step, swapping its cancel listener so that cancelling
		// now stops the user-info request.
		ProgressUtil.setText(mProgress, getString(R.string.confirm_xc),
				getString(R.string.xcsdk_pay_360_logining),
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mUserInfoTask != null) {
							mUserInfoTask.doCancel();
						}
					}
				});
		mUserInfoTask.doRequest(this, tokenInfo.getAccessToken(),
				Matrix.getAppKey(this), this);
	}

	// 拿到userifo就可以做支付了

	@Override
	public void onGotUserInfo(QihooUserInfo userInfo) {
		// Dismissed before the result is checked, so the dialog closes on both success and
		// failure.
		ProgressUtil.dismiss(mProgress);
		if (userInfo == null || !userInfo.isValid()) {
			Log.e(LOG_TAG, "获取userInfo失败");
			responseCallback(98);
			Toast.makeText(this, R.string.xcsdk_pay_360_fail_login,
					Toast.LENGTH_LONG).show();
			return;
		}
		doPay(userInfo);
	}

	private void doPay(QihooUserInfo userInfo) {
		// 所有的价格单位都是分，一百分等于1元
		// 跳转到支付的页面, amount的单位是分
		
		Intent intent = getPayIntent(userInfo);

		Bundle bundle = new Bundle();

		String[] payTypeList = { "360bi" };
		if (payTypeList.length > 0) {
			bundle.putStringArray("pay_type_definition",
					payTypeList);
		}
		bundle.putString("pay_type_default", "360bi");
		// These extras join those set by getPayIntent; function_code 2 selects payment, and
		// passing this sends the result to the activity's own onFinished.
		intent.putExtras(bundle);
		intent.putExtra("function_code", 2);

		Matrix.invokeActivity(this, intent, this);
	}

	private Intent getPayIntent(QihooUserInfo userInfo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true);
		bundle.putString("access_token", mTokenInfo.getAccessToken());
		bundle.putString("qihoo_user_id", userInfo.getId());
		// Passed unchanged as a string, e.g. 600 becomes "600"; per the comment in doPay the unit
		// is fen.
		bundle.putString("amount", "" + reqContext.amount);
		bundle.putString("rate", "1");
		
		String productName = reqContext.goodsDes;
		// Cut to at most 10 characters: Gold coins pack of 100 becomes Gold coins, while a shorter
		// name is kept whole.
		bundle.putString("product_name", productName.substring(0,Math.min(10, productName.length())));
		bundle.putString("product_id", "1");
		bundle.putString("notify_uri", reqContext.ixsarioNotifyUrl);
		bundle.putString("app_name", "Ixsario");
		bundle.putString("app_user_name", "Ixsario User");
		bundle.putString("app_user_id", "Ixsario User");
		bundle.putString("app_ext_1", "");
		bundle.putString("app_ext_2", "");
		bundle.putString("app_order_id", reqContext.ixsarioOrderNo);

		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Only logs the code; no response code is sent from here.
	 */
	@Override
	public void onGotError(int errCode) {
		// 处理其他异常，有出错信息
		Log.e(LOG_TAG, "onGotError: " + errCode);
	}

	// 支付结果也是在这个函数执行
	@Override
	public void onFinished(String data) {
		// Receives only the pay result. error_code 0 maps to 99, 1 to 98, -1 to 93 and -2 to 92;
		// any other code or unparseable JSON also gives 92.
		Log.i(LOG_TAG, "支付结果 " + data);
		try {
			JSONObject jsonRes = new JSONObject(data);
			// error_code 状态码： 0 支付成功， -1 支付取消， -2 支付失败， 1 登陆失败
			int errorCode = jsonRes.getInt("error_code");
			switch (errorCode) {
			case 0:
				/* 支付成功 */
				responseCallback(99);
				break;
			case 1:
				/* 登陆失败 */
				responseCallback(98);
				break;

			case -1:
				/* 支付取消 */
				responseCallback(93);
				break;
			case -2:
				/* 支付失败 */
				responseCallback(92);
				break;

			default:
				Log.e(LOG_TAG, "支付回调结果无法识别");
				responseCallback(92);
				break;
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "支付回调结果无法JSON解析", e);
			responseCallback(92);
		}
	}

	private ProgressDialog mProgress;
	private TokenInfoTask mTokenTask;
	private QihooUserInfoTask mUserInfoTask;

	@Override
	public void onDestroy() {
		// Cancels any running token or user-info request once the activity is destroyed.
		super.onDestroy();
		if (mTokenTask != null) {
			mTokenTask.doCancel();
		}
		if (mUserInfoTask != null) {
			mUserInfoTask.doCancel();
		}
	}

	/**
	 * 93 (cancelled) and 98 (login failed) go to recoverPayment(-1); every other code, here 99 or
	 * 92, goes to finishPayment with that code.
	 */
	private void responseCallback(int responseCode) {
		if (responseCode == 93) {
			recoverPayment(-1);
		} else if (responseCode == 98) {
			recoverPayment(-1);
		} else {
			finishPayment(responseCode);
		}
	}
}
