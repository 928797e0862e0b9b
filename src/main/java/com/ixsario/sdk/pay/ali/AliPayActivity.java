/*
 * Runs the Alipay leg of a payment inside the shared pay-provider activity flow. Once the views
 * are bound, it marks the request with payment type 3 and starts the base class's step 2, for
 * which doStep2ServerRequest supplies XCAPI.createOrder. When that succeeds it checks in the
 * background whether the Alipay app is installed and installs a bundled or upgraded APK if it is
 * not. It then builds and signs an order string and hands it to MobileSecurePayer. The
 * installingService flag links the install step to onStart, and onAlipayResponse ends the flow
 * through finishPayment or recoverPayment.
 */
package com.ixsario.sdk.pay.ali;

import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import tv.ixsario.sdk.R;

@EActivity(resName="xcsdk_paying")
public class AliPayActivity extends AbstractPayProviderActivity implements MobileSecurePayer.PayCallback {
    
    /**
     * Sent to the server as reqContext.paymentType in doStep2ServerRequest.
     */
    private static final int PAY_TYPE_ALI = 3;
    
    @ViewById(resName = "xcsdk_paying_status")
    TextView statusView;
    
    @AfterViews
    void afterViews() {
        this.statusView.setText(R.string.xcsdk_paying_ali);
        // Set before doStep2ServerRequestAsync so that the createOrder call reads type 3.
        this.reqContext.paymentType=PAY_TYPE_ALI;
        doStep2ServerRequestAsync();
    }
    
    @Override
    protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) throws Exception {
        return XCAPI.createOrder(reqContext.amount, reqContext.paymentType, reqContext.outOrderNo);
    }
    
    @Override
    protected void forStep2ServerResponseSuccess(String ixsarioOrderNo, String ixsarioNotifyUrl) {
        super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);
        // Passing true allows one install attempt; the retry from onStart passes false.
        callAlipayService(true);
    }
    
    private void callAlipayService(boolean installAbsent) {
        showProgressDialog();
        checkAlipayServiceAsync(installAbsent);
    }
    
    /**
     * Runs off the UI thread because listing packages, copying the APK, and the upgrade check and
     * download can all block; each path reports back exactly once through afterCheckService.
     */
    @Background
    void checkAlipayServiceAsync(boolean installAbsent){
        if (AlipayServiceHelper.isAlipayAppExisted(this)) {
            afterCheckService(true, null);
        } else {
            // On the retry after an install, an app that is still missing is reported without
            // offering another install, which recovers the payment in afterCheckService.
            if(!installAbsent) {
                afterCheckService(false, null);
                return;
            }
            String installPath = AlipayServiceHelper.getInstallPath(this);
            afterCheckService(false, installPath);
        }
    }
    
    /**
     * Runs back on the UI thread; a null installPath means the APK could not be prepared or no
     * install was attempted, and the payment is then recovered with -1.
     */
    @UiThread
    void afterCheckService(boolean existed, String installPath) {
        hideProgressDialog();
        if (existed){
            doCallAlipayService();
        } else {
            if(installPath!=null ){
                // Set before the installer is launched so that the next onStart, when the user
                // returns, repeats the check.
                installingService = true;
                AlipayServiceHelper.installUpgrade(this,installPath);
            }else {
                recoverPayment(-1);
            }
        }
    }
    
    private boolean installingService=false;
    @Override
    protected void onStart() {
        super.onStart();
        // Cleared first so the retry happens only once per install; callAlipayService(false) can
        // never set the flag again because it never installs.
        if(installingService){
            installingService=false;
            callAlipayService(false);
        }
    }
    
    private void doCallAlipayService() {
        // BigDecimal.valueOf(amount, 2) turns the amount in fen (分) into a two-decimal value, so
        // 1250 becomes 12.50; goodsDes fills both body and subject.
        String requestParamsString = buildAlipayReqString(this.reqContext.goodsDes, this.reqContext.goodsDes, this.reqContext.ixsarioOrderNo, BigDecimal.valueOf(this.reqContext.amount, 2),
                this.reqContext.ixsarioNotifyUrl);
        MobileSecurePayer msp = new MobileSecurePayer();
        // This activity serves both as the context and as the PayCallback that receives
        // onAlipayResponse.
        msp.pay(requestParamsString, this, this);
    }
    
    /**
     * 构造支付宝请求字串
     *
     * @param body 商品描述
     * @param subject 商品名称
     * @param orderNumber 订单单号
     * @param money 价格
     * @param notifyUrl 服务器异步通知页面路径
     */
    private String buildAlipayReqString(String body, String subject, String orderNumber, BigDecimal money, String notifyUrl) {
        String PARTNER="PARTNER_ID_PLACEHOLDER";
        String SELLER="PARTNER_ID_PLACEHOLDER";
        String RSA_PRIVATE="RSA_PRIVATE_KEY_PLACEHOLDER";
        String signType="RSA";
        // 签约合作者身份ID，确定值
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        
        // 签约卖家支付宝账号，确定值
        orderInfo += "&seller=" + "\"" + SELLER + "\"";
        
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + orderNumber + "\"";
        
        // 商品名称，订单标题
        orderInfo += "&subject=" + "\"" + subject + "\"";
        
        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";
        
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + money + "\"";
        
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + notifyUrl + "\"";
        
        // The signature covers every field appended so far, from partner through notify_url; sign
        // and sign_type are added after signing and are outside it, and the signature is
        // URI-encoded before being quoted in.
        String strsign = Rsa.sign(orderInfo, RSA_PRIVATE);
        strsign = Uri.encode(strsign);
        
        // 签名
        orderInfo += "&sign=" + "\"" + strsign + "\"";
        
        // 仅支持RSA
        orderInfo += "&sign_type=" + "\"" + signType + "\"";
        
        return orderInfo;
    }
    
    @Override
    @UiThread
    public void onAlipayResponse(Exception excetion, String strRet) {
        Log.i(LOG_TAG, "onAlipayResponse. exception="+excetion+", strRet="+strRet);
        // An exception from the payer ends the payment with 98, the same code used for
        // unrecognized statuses.
        if (excetion!=null) {
            // 支付过程出错
            Log.e(LOG_TAG, "onAlipayResponse", excetion);
            finishPayment(98);
        } else {
            String tradeStatus =null;
            if(strRet!=null && !strRet.isEmpty()) {
                // Expects the string to start like resultStatus={9000}; and captures the digits;
                // any other start, or a line break (which . does not match), leaves tradeStatus
                // null and leads to finishPayment(98).
                Pattern pattern = Pattern.compile("^resultStatus=\\{(\\d+)\\};.*$");
                Matcher matcher = pattern.matcher(strRet);
                if(matcher.matches()) {
                    tradeStatus=matcher.group(1);
                }
            }
            Log.i(LOG_TAG, "onAlipayResponse, tradeStatus="+tradeStatus);
            
            // For 9000, ResultChecker.checkSign must return 1 to finish with 92; any other result
            // finishes with 99, which the comment below describes as a failed signature check.
            if("9000".equals(tradeStatus)){
                ResultChecker resultChecker = new ResultChecker(strRet);
                int retVal = resultChecker.checkSign();
                if(retVal==1){
                    finishPayment(92);
                }else{
                    // 支付成功但签名校验失败
                    finishPayment(99);
                }
            } else if("4000".equals(tradeStatus)){
                // 4000 finishes with the same code 92 as a verified 9000, but without a signature
                // check.
                finishPayment(92);
            } else if("6001".equals(tradeStatus)){
                /** 用户自己取消支付 */
                this.recoverPayment(-1);
            } else{
                /** 其他错误 */
                finishPayment(98);
            }
        }
    }
}
