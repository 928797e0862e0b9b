/*
 * Pays an order from the user's coin balance. Once the views exist it shows the amount and loads
 * the user, either from the stored token or after the login screen returns one. gotUserInfo fills
 * in the balance and user name and enables the pay button. Pressing pay copies the user id into
 * reqContext and starts the step 2 request. Success finishes with 99, and code 601 shows the
 * account-lack message.
 */
package com.ixsario.sdk.pay.xccoin;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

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

@EActivity(resName = "xcsdk_xccoin")
@WindowFeature(Window.FEATURE_NO_TITLE)
public class IxsarioCoinPayActivity extends AbstractPayProviderActivity {
	private static final String LOG_TAG = IxsarioCoinPayActivity.class.getSimpleName();
	
	@ViewById(resName="xcsdk_xccoin_pay")
	Button payBtn;
	@ViewById(resName="xcsdk_pay_xclogin")
	Button loginBtn;
	@ViewById(resName="xcsdk_pay_user")
	TextView userView;
	@ViewById(resName="xcsdk_pay_xccoin_balance")
	TextView balanceView;
	@ViewById(resName="xcsdk_pay_xccoin_amount")
	TextView payingAmountView;
	
	private static final int REQUEST_CODE_LOGIN = 90000;
	
	private UserBasicInfo user;
	
	@AfterViews
	void afterViews() {
		// The order amount is formatted into a resource string for display.
		payingAmountView.setText(String.format(getResources().getString(R.string.xcsdk_pay_xccoin_show), reqContext.amount));
		if (reqContext.accessToken != null && !reqContext.accessToken.isEmpty()) {
			// With a token already present, the login button is hidden.
			loginBtn.setVisibility(View.GONE);
			getUserInfo(reqContext.accessToken);
		} else {
			LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId, reqContext.clientSecret, false);
		}
	}
		
	@Click(resName="xcsdk_xccoin_pay")
	void pay() {
		// user is filled in by gotUserInfo, the same call that enables payBtn.
		reqContext.userId = user.getId();
		doStep2ServerRequestAsync();
	}
	
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) throws Exception {
		return XCAPI.payByIxsarioCoins(reqContext.userId, reqContext.outOrderNo);
	}
	
	@Override
	protected void forStep2ServerResponseFail(int retCode) {
		if(retCode == 601){
			recoverPayment(R.string.xcsdk_ixsario_account_lack);
		}else{
		    super.forStep2ServerResponseFail(retCode);
		}
	}
	
	@Override
	protected void forStep2ServerResponseSuccess(String orderNum, String notifyUrl) {
		finishPayment(99);
	}
	
	@Click(resName="xcsdk_pay_xclogin")
	@UiThread
	void signInForced() {		
		LoginActivity.startMe(this, REQUEST_CODE_LOGIN, reqContext.clientId, reqContext.clientSecret, true);
	}
	
	void onSignIn(int resultCode, Intent data) {
		// Only RESULT_OK continues; other login results leave the screen as it is.
		if (resultCode == RESULT_OK) {
            String token = data.getStringExtra("access_token");
            getUserInfo(token);
		}
	}
	
	@Background
    void getUserInfo(String token) {
        try {
            UserBasicInfo userInfo = XcServiceClient.getUserBasicInfo(token);
            gotUserInfo(userInfo);
        } catch (UnauthorizedException e) {
            Log.e(LOG_TAG, "UnauthorizedException", e);
            // A rejected token opens the login screen with the forced flag set.
            signInForced();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "failed to get user id", e);
        }
    }
    
    @UiThread
    void gotUserInfo(UserBasicInfo userInfo) {
        user = userInfo;
        // With no coin value, a fixed "balance unknown" string is shown in place of a number.
        if(userInfo.getCoins()!=null) {
        	balanceView.setText(
        			String.format(getResources().getString(R.string.xcsdk_pay_xccoin_balance),
        					userInfo.getCoins())
        			);
        }else{
        	balanceView.setText(R.string.xcsdk_pay_balance_unknown);
        }
        userView.setText(String.format(getResources().getString(R.string.xcsdk_pay_xcid),userInfo.getUsername()));
        payBtn.setEnabled(true);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results for any other request code are ignored.
    	if (requestCode == REQUEST_CODE_LOGIN) {
            onSignIn(resultCode, data);
        }
    }
    
}
