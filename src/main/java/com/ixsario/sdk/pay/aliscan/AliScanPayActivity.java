/*
 * Runs a QR-code payment: it gets the user from the access token (or a login screen), asks the
 * server for a QR image URL, downloads and shows the image, then polls the order status until it
 * leaves 92. Background methods (downloadQrcode, getUserInfo, queryOrderInfo) report back by
 * posting messages to PayHandler, which runs on the UI thread and dispatches display, download
 * retry, another poll or finishing. The activity fields payStatus, bitmapTries, queryOrderCount
 * and isPageClosed are shared between those threads and the handler.
 */
package com.ixsario.sdk.pay.aliscan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import java.io.InputStream;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.UnauthorizedException;
import tv.ixsario.sdk.UserBasicInfo;
import tv.ixsario.sdk.XcServiceClient;
import tv.ixsario.sdk.security.LoginActivity;

@EActivity(resName = "xcsdk_aliscan")
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class AliScanPayActivity extends AbstractPayProviderActivity {
	// SHOW_PIC and DELAY_INIT_BITMAP share the Message.what space in PayHandler with order status
	// codes, so they must differ from 92 and from the statuses PayCallbackInfo.fromJson yields
	// (99, 98, 95).
	private final int SHOW_PIC =1;
	private final int DELAY_INIT_BITMAP =2;
	@ViewById(resName = "ali_qr_img")
	ImageView qrCodeImgView;

	// Status given to finishPayment on back press or when polling gives up: starts at 98, becomes
	// 92 once a QR URL arrives, and is overwritten by any status PayHandler receives.
	private int payStatus = 98;
	private UserBasicInfo user;
	private static final int PAY_TYPE_ALI_SCAN = 24;
	private static final int REQUEST_CODE_LOGIN = 90000;
	/**
	 * 扫码支付时的二维码图片的bitmap
	 */
	private Bitmap qrcodeBitmap;
	// Created in afterViews on the UI thread, so its messages are handled there.
	private PayHandler payHandler;
    private int bitmapTries = 0;
    private boolean  isPageClosed=false;
    private int queryOrderCount =0;
	private static final String LOG_TAG = AliScanPayActivity.class.getSimpleName();
	@AfterViews
	void afterViews() {
		// The payment type must be set before step 2 runs; without a token a non-forced login
		// starts and onActivityResult resumes the flow.
		reqContext.paymentType = PAY_TYPE_ALI_SCAN;
		payHandler = new PayHandler();
		if (reqContext.accessToken != null && !reqContext.accessToken.isEmpty()) {
			getUserInfo(reqContext.accessToken);
		} else {
			LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId, reqContext.clientSecret, false);
		}
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) throws Exception {
		return XCAPI.aliQrcodePay(reqContext.userId, reqContext.partnerId, reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseFail(int statusCode) {
		// Code 601 goes to recoverPayment with the account-shortage message; every other code uses
		// the base handling.
		switch (statusCode) {
        case 601:
			recoverPayment(R.string.xcsdk_ixsario_account_lack);
			break;
		default:
			super.forStep2ServerResponseFail(statusCode);
			break;
		}
	}

	@Override
	protected void forStep2ServerResponseSuccess(String qrcodeUrl, String orderNum) {
        // The first argument is used as the QR image URL; null ends with 95, otherwise payStatus
        // moves to 92 before downloading.
        if(qrcodeUrl !=null){
        	payStatus = 92;
        	downloadQrcode(qrcodeUrl);
        }else{
        	finishPayment(95);
        }
	}
    
	@UiThread
	void showQrcodePic() {
		if (qrCodeImgView == null) {
			finishPayment(95);
		} else {
			if(qrcodeBitmap != null){
				qrCodeImgView.setImageBitmap(qrcodeBitmap);
			}
		}
	}

	/**
	 * 下载图片到手机上
	 * 
	 * @param qrcodeUrl
	 *            图片链接
	 */
	@Background
	void downloadQrcode(String qrcodeUrl) {
		// Runs off the UI thread; on success SHOW_PIC is posted so the image is set on the UI
		// thread.
		try {
			InputStream in = new URL(qrcodeUrl).openStream();
			try {
				qrcodeBitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if(qrcodeBitmap != null){
				payHandler.sendEmptyMessage(SHOW_PIC);
			}else{
				// bitmapTries is compared before incrementing, so tries 0 to 10 reschedule: at
				// most 11 retries 200 ms apart, then none.
				if(bitmapTries++ <= 10){
					try {
						Message msg = Message.obtain();
						msg.what = DELAY_INIT_BITMAP;
						msg.obj = qrcodeUrl;
						// Dropping any queued retry keeps at most one pending.
						payHandler.removeMessages(DELAY_INIT_BITMAP);
						payHandler.sendMessageDelayed(msg, 200);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Click(resName = "xcsdk_pay_xclogin")
	@UiThread
	void signInForced() {
		LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId, reqContext.clientSecret, true);
	}

	void onSignIn(int resultCode, Intent data) {
		// The token is saved to reqContext even when empty; a missing token or non-OK result ends
		// with 95.
		if (resultCode == RESULT_OK) {
			String accessToken = data.getStringExtra("access_token");
			if(accessToken==null || accessToken.isEmpty()){
				finishPayment(95);
			}else{
				getUserInfo(accessToken);
			}
			reqContext.accessToken = accessToken;
		} else {
			finishPayment(95);
		}
	}

	@Background
	void getUserInfo(String accessToken) {
		// A rejected token starts a forced login; other runtime failures are only logged and the
		// flow stops here.
		try {
			UserBasicInfo user = XcServiceClient.getUserBasicInfo(accessToken);
			gotUserInfo(user);
		} catch (UnauthorizedException e) {
			Log.e(LOG_TAG, "UnauthorizedException", e);
			signInForced();
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "failed to get user id", e);
		}
	}
	/**
	 * 开始查询订单状态
	 */
	@Background
	void queryOrderInfo() {
		try {
			// Post-increment means calls seeing counts 0 to 40 query the server (41 polls about 10
			// s apart); the next call finishes with the current payStatus.
			if(queryOrderCount++ > 40){//超过6分钟
				finishPayment(payStatus);
			}else{
				PayCallbackInfo backInfo = XCAPI.queryOrderInfo(reqContext.outOrderNo,reqContext.sign);
				// A null reply or status 92 queues another poll after 10 s; any other status
				// becomes the message code and the default branch finishes with it.
				if(backInfo != null && backInfo.status != 92){
					payHandler.sendEmptyMessage(backInfo.status);
				}else{//继续查询
					payHandler.sendEmptyMessageDelayed(92, 10000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			payHandler.sendEmptyMessageDelayed(92, 10000);
		}
	}

	@UiThread
	void gotUserInfo(UserBasicInfo user) {
		this.user = user;
		// userId must be set before step 2, since doStep2ServerRequest sends it to the server.
		reqContext.userId = user.getId();
		doStep2ServerRequestAsync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
			onSignIn(resultCode, data);
			break;
		// Any other request code ends the payment with 98.
		default:
			finishPayment(98);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a 92 message that is already being handled from starting another poll; queued
		// display and poll messages are also removed.
		isPageClosed = true;
		if(payHandler != null){
			payHandler.removeMessages(SHOW_PIC);
			payHandler.removeMessages(92);
		}
	}

	/**
	 * 按门键的退出动作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed on both down and up, but only the down action finishes, so each
			// press finishes once.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				finishPayment(payStatus);
			}
			isKeyDown = true;
			break;
		default:
			isKeyDown = super.onKeyDown(keyCode, event);
			break;
		}
		return isKeyDown;
	}

	class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_PIC://显示二维码
				showQrcodePic();
				// Polling starts only after the image has been decoded and shown.
				queryOrderInfo();
				break;
		    case 92://支付宝的二维码获取到了，并且图片下载到手机上了，只有图片不断的查询订单状态
		    	payStatus = msg.what;
		    	if(!isPageClosed){//如果页面关闭，这个交易不再查询
		    		queryOrderInfo();
		    	}
				break;
			case DELAY_INIT_BITMAP://再次下载图片
				try {
					String qrcodeUrl = (String)msg.obj;
					downloadQrcode(qrcodeUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				payStatus= msg.what;
				finishPayment(payStatus);
				break;
			}
		}
	}
}
