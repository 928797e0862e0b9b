/*
 * Runs a payment through the Sheng SMC SDK. After the base class creates the server order, a JSON
 * order is built from the request context and handed to SMCPaymentClient.performPay at the
 * production stage. The result comes back through shengClientCallback, which maps the outcome to
 * finishing or recovering the payment.
 */
package com.ixsario.sdk.pay.sheng;

import android.util.Log;
import android.widget.TextView;

import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;
import com.shengpay.smc.sdk.vo.OrderInfo;
import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import tv.ixsario.sdk.R;

@EActivity(resName = "xcsdk_paying")
public class ShengPayActivity extends AbstractPayProviderActivity {
	/**
	 * Payment type that afterViews stores in reqContext, so it is sent with the server order.
	 */
	private static final int PAYMENT_TYPE_SHENG = 22;

	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;

	@AfterViews
	void afterViews() {
		statusView.setText(R.string.xcsdk_paying_sheng);
		reqContext.paymentType = PAYMENT_TYPE_SHENG;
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
		// The base class runs first with the order number and notify URL, and buildShengOrder then
		// reads them from reqContext.
		super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);
		JSONObject orderJson = buildShengOrder();
		SMCPaymentClient.performPay(this, shengClientCallback, orderJson,Stage.PROD);
	}

	/**
	 * Merchant identity, key and page URL placed in every order; the order's notify URL is taken
	 * from reqContext.ixsarioNotifyUrl.
	 */
	private static final String senderId = "YOUR_SENDER_ID";
	private static final String senderKey = "YOUR_SENDER_KEY";
	private static final String pageUrl = "https://mastest.sdo.com/web-acquire-channel/merchantNotify.htm";
	private static final String notifyUrl = "https://mastest.sdo.com/web-acquire-channel/merchantCallBack.htm";

	private JSONObject buildShengOrder() {
		OrderInfo info = new OrderInfo();
		info.setSenderId(senderId);
		info.setSenderKey(senderKey);
		info.setPageUrl(pageUrl);
		info.setNotifyUrl(reqContext.ixsarioNotifyUrl);
		info.setProductName(reqContext.goodsDes);
		// Divides by 100.0, so 1999 becomes 19.99 and 600 becomes 6.0.
		info.setOrderAmount(String.valueOf(reqContext.amount/100.0));
		// Order time and send time share one 14-digit timestamp, from year down to seconds,
		// formatted in the device's default locale.
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		String dateStr = sdf.format(new Date());
		info.setOrderTime(dateStr);
		info.setSendTime(dateStr);
		// The server order number serves as both the trace number and the order number.
		info.setTraceNo(reqContext.ixsarioOrderNo);
		info.setOrderNo(reqContext.ixsarioOrderNo);
		
		info.setPayerMobileNo("");
		info.setPayType("");
		// Falls back to the loopback address when no usable local address is found.
		String buyerIp = getLocalIpAddress();
		if(buyerIp == null){
			buyerIp = "127.0.0.1";
		}
		info.setBuyerIp(buyerIp);

		info.setSignFromClient(true);

		info.setPayChannel("");
		info.setMerchantMemberId("");
		return info.getOrderInfoJson();
	}

	/**
	 * Returns the first address, IPv4 or IPv6, that is neither loopback nor link-local, in the
	 * order the interfaces list them. Returns null if there is none or enumeration throws
	 * SocketException.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr
							.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			// no usable address; caller falls back to loopback
		}
		return null;
	}

	private IDispatcherCallback shengClientCallback = new AbstractPaymentCallback() {

		@Override
		protected void onPaymentFinished(String paramString) {
			Log.i(LOG_TAG,paramString);
			// Success finishes with 99, failure calls recoverPayment with a message resource, and
			// any other outcome finishes with 92.
			if(isSuccess()){
				finishPayment(99);
			}else if(isFailed()){
				recoverPayment(R.string.xcsdk_pay_fail_recover);
			}else{
				finishPayment(92);
			}
		}
	};
}
