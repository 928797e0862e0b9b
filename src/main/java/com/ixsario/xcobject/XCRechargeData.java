package com.ixsario.xcobject;

import com.ixsario.sdk.pay.aliscan.PayDataInfo;
import com.ixsario.sdk.pay.yee.WeiXinPayInfo;

/** The payment server's answer to step 2 (create, exchange, charge, QR): 200 is success, 601 a short balance. */
public class XCRechargeData {
	public int status;
	public Data data;
	public PayDataInfo payInfo;
	public WeiXinPayInfo weixinInfo;

	public static class Data {
		public String orderNumber;
		public String notifyUrl;
	}
}
