/*
 * Runs a scan-to-pay flow. Once the views exist it gets the user, either from the stored access
 * token or through the login screen, and asks the server for a QR payment. It then downloads the
 * QR image on a background thread, shows it, and polls the order status until the status is no
 * longer 92 or the poll limit is reached. PayHandler is the hub: background work posts messages to
 * it, and it shows the image, retries the download, polls again or finishes with the status it
 * received. payStatus holds the latest status, and isPageClosed stops re-polling once the screen
 * is destroyed.
 */
package com.ixsario.sdk.pay.weixin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.sdk.pay.aliscan.PayCallbackInfo;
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

@EActivity(resName = "xcsdk_weixin")
@WindowFeature(Window.FEATURE_NO_TITLE)
public class WeiXinScanPayActivity extends AbstractPayProviderActivity {

	private static final String LOG_TAG = WeiXinScanPayActivity.class.getSimpleName();
	
	private static final int PAY_TYPE_WEIXIN_SCAN = 25;
	/**
	 * Starts at 98, so pressing back before the server answers reports 98; it becomes 92 once a QR
	 * URL arrives and then follows each handler status.
	 */
	private int payStatus = 98;
	@ViewById(resName="weixin_qr_img")
	ImageView qrCodeImgView;
	private Bitmap qrcodeBitmap;
	private UserBasicInfo user;
	private PayHandler payHandler;
	/**
	 * SHOW_PIC and DELAY_INIT_BITMAP share PayHandler's message codes with order statuses, so a
	 * server status of 1 or 2 would be taken as a display or retry request rather than a final
	 * status.
	 */
	private final int SHOW_PIC = 1;
	private final int DELAY_INIT_BITMAP = 2;
	/**
	 * Counts failed image decodes across delayed retries.
	 */
	private int bitmapTries = 0;
	private boolean isPageClosed = false;
	/**
	 * Counts status polls; past the limit the last payStatus is reported.
	 */
	private int queryOrderCount = 0;
	
	private static final int REQUEST_CODE_LOGIN = 90000;

	
	@AfterViews
	void afterViews() {
		reqContext.paymentType = PAY_TYPE_WEIXIN_SCAN;
		payHandler = new PayHandler();
		// A non-empty token skips the login screen and goes straight to fetching the user.
		if (reqContext.accessToken != null && !reqContext.accessToken.isEmpty()) {
			getUserInfo(reqContext.accessToken);
		} else {
			LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId, reqContext.clientSecret, false);
		}
		
	}
	
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) throws Exception {
		return XCAPI.WeiXinQrcodePay(reqContext.userId, reqContext.partnerId, reqContext.outOrderNo);
	}
	
	protected void forStep2ServerResponseFail(int retcode) {
		// Code 601 shows the account-lack message through recoverPayment; every other code gets
		// the base handling.
		if(retcode == 601){
			recoverPayment(R.string.xcsdk_ixsario_account_lack);
		}else{
		    super.forStep2ServerResponseFail(retcode);
		}
	}
	
	protected void forStep2ServerResponseSuccess(String qrcodeUrl,String orderNum) {
		if(qrcodeUrl != null){
			payStatus = 92;
			// The QR content is percent-encoded and sent as a query parameter to an image service,
			// whose rendered picture is then downloaded in the background.
			downloadQrcode("http://data.vendor.example/tvstore/qrCodeImg.action?code_url="+Uri.encode(qrcodeUrl));
		}else{
			finishPayment(95);
		}
	}

	@UiThread
	void showQrcodePic(){
		// Without the image view the QR code cannot be shown, so the payment ends with 95.
		if (qrCodeImgView == null) {
			finishPayment(95);
			return;
		}else if (qrcodeBitmap != null) {
			qrCodeImgView.setImageBitmap(qrcodeBitmap);
		} 
	}
	
	@Background
	void downloadQrcode(String qrcodeUrl){
		try {
			URL url = new URL(qrcodeUrl);
			InputStream in = url.openStream();
			try {
				// decodeStream returns null when the bytes are not a decodable image, and a null
				// result leads to the retry branch below.
				qrcodeBitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if(qrcodeBitmap !=null){
				payHandler.sendEmptyMessage(SHOW_PIC);
			}else{
				// The check uses the value before the increment, so failures at counts 0 through
				// 10 retry and the one at count 11 stops: twelve attempts in all.
				if(bitmapTries++ > 10){
					return;
				}
				try{
					 Message resendMsg=Message.obtain();
					 resendMsg.what = DELAY_INIT_BITMAP;
					 resendMsg.obj = qrcodeUrl;
					 // Clearing any pending retry keeps at most one delayed download queued; the
					 // next try runs 200 ms later.
					 payHandler.removeMessages(DELAY_INIT_BITMAP);
					 payHandler.sendMessageDelayed(resendMsg, 200);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Click(resName="xcsdk_pay_xclogin")
	@UiThread
	void signInForced() {		
		LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId, reqContext.clientSecret, true);
	}
	
	void onSignIn(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
            String token = data.getStringExtra("access_token");
            // A missing or empty token ends the payment with 95 instead of querying the user.
            if(token == null || token.isEmpty()) finishPayment(95);
            else getUserInfo(token);
            reqContext.accessToken = token;
        } else {
        	finishPayment(95);
        }
	}
	
	@Background
    void getUserInfo(String token) {
        try {
            UserBasicInfo userInfo = XcServiceClient.getUserBasicInfo(token);
            gotUserInfo(userInfo);
        } catch (UnauthorizedException e) {
            Log.e(LOG_TAG, "UnauthorizedException", e);
            // A rejected token reopens the login screen, and its result comes back through
            // onActivityResult.
            signInForced();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "failed to get user id", e);
        }
    }
    
    @Background
    void queryOrderInfo(){
    	try {
    		// Counts 0 through 40 each query the server, so up to 41 polls about 10 seconds apart
    		// run before the count of 41 ends the payment with payStatus.
    		if(queryOrderCount++ > 40){
    			// stop polling after 40 queries
    			finishPayment(payStatus);
    		}else{
    	    	PayCallbackInfo backInfo = XCAPI.queryOrderInfo(reqContext.outOrderNo, reqContext.sign);
    			// Any status other than 92 goes to the handler's default branch and ends the
    			// payment; null or 92 schedules another poll in 10000 ms.
    			if(backInfo != null && backInfo.status != 92){
    				payHandler.sendEmptyMessage(backInfo.status);
    			}else{
    				payHandler.sendEmptyMessageDelayed(92,10000);
    			}
    		}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query is treated like a pending order and retried after the same delay.
			payHandler.sendEmptyMessageDelayed(92,10000);
		}
    }
    
    class PayHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_PIC:
				showQrcodePic();
				queryOrderInfo();
				break;
			case DELAY_INIT_BITMAP:
				try{
					String qrcodeUrl = (String)msg.obj;
					downloadQrcode(qrcodeUrl);
				} catch(Exception e){
					e.printStackTrace();
				}
				break;
			case 92:
				payStatus = msg.what;
				// Re-polling stops once onDestroy has set isPageClosed.
				if(!isPageClosed){
	 				queryOrderInfo();
	 			}
				break;
			// Any other code is taken as the final order status.
			default:
				payStatus = msg.what;
				finishPayment(payStatus);
				break;
			}
		}
    }
    
    @UiThread
    void gotUserInfo(UserBasicInfo userInfo) {
        user = userInfo;
        // userId must be set before step 2, because doStep2ServerRequest reads it from reqContext.
        reqContext.userId = userInfo.getId();
        doStep2ServerRequestAsync();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == REQUEST_CODE_LOGIN) {
            onSignIn(resultCode, data);
        }else{
    		// A result for any other request ends the payment with 98.
    		finishPayment(98);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	isPageClosed = true;
    	// payHandler is still null if the activity is destroyed before afterViews runs.
    	if(payHandler != null){
    		payHandler.removeMessages(SHOW_PIC);
    		payHandler.removeMessages(92);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
    	if(KeyEvent.KEYCODE_BACK == keyCode){
    		// Back is always consumed; the payment finishes with the current payStatus on key down
    		// only.
    		if(event.getAction() == KeyEvent.ACTION_DOWN){
			    finishPayment(payStatus);
		    }
    		result = true;
    	}else{
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
}
