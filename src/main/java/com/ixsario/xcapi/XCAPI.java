/*
 * Each method sends its parameters through XcServiceClient to one server path and turns the JSON
 * reply into a plain result object. doPayment comes first and yields the pay types and the outer
 * order number. The calls that take an outOrderNo build their results through recharge, except
 * queryOrderInfo, which uses post and hands the reply to PayCallbackInfo. Absent fields read as 0,
 * empty strings or null rather than throwing.
 */
package com.ixsario.xcapi;

import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.sdk.pay.aliscan.PayCallbackInfo;
import com.ixsario.sdk.pay.aliscan.PayDataInfo;
import com.ixsario.sdk.pay.yee.WeiXinPayInfo;
import com.ixsario.xcobject.PaymentResponse;
import com.ixsario.xcobject.XCRechargeData;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.XcServiceClient;

/**
 * The SDK's calls to its payment server. A network failure throws tv.ixsario.sdk.NetworkException;
 * the other failures come back as the answer's status.
 */
public class XCAPI {

	/** Step 1: registers the partner's order and gets the pay ways it may use; never null. */
	public static PaymentResponse doPayment(PaymentRequestContext req) {
		// Parameters are passed as alternating name and value pairs. The key "clientSecrect" is
		// sent exactly as written here, so changing its spelling changes what the server receives.
		JSONObject json = XcServiceClient.call("payment", "partnerId", req.partnerId, "amount", req.amount,
				"partnerOrderNo", req.partnerOrderNo, "partnerPkgName", req.partnerPkgName,
				"partnerNotifyUrl", req.partnerNotifyUrl, "signType", req.signType, "sign", req.sign,
				"goodsDes", req.goodsDes, "remark", req.remark, "channel", req.channel,
				"clientId", req.clientId, "clientSecrect", req.clientSecret, "accessToken", req.accessToken);
		PaymentResponse response = new PaymentResponse();
		// An absent status reads as 0. When the reply has no data object, data stays the preset
		// empty Data with null fields, so callers never need to check data itself for null.
		response.status = json.optInt("status");
		response.message = json.optString("message");
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			response.data.payType = data.optString("payType");
			response.data.outOrderNumber = data.optString("outOrderNumber");
		}
		return response;
	}

	/** Step 2 for the ways run by an outside SDK: the order number and notify URL to hand it. */
	public static XCRechargeData createOrder(int amount, int paymentType, String outOrderNo) throws JSONException {
		return recharge(XcServiceClient.call("create", "amount", amount, "paymentType", paymentType,
				"outOrderNo", outOrderNo));
	}

	public static XCRechargeData aliQrcodePay(int userId, int partnerId, String outOrderNo) throws JSONException {
		return recharge(XcServiceClient.call("aliqrcode", "userId", userId, "partnerId", partnerId,
				"outOrderNo", outOrderNo));
	}

	public static XCRechargeData WeiXinQrcodePay(int userId, int partnerId, String outOrderNo) throws JSONException {
		return recharge(XcServiceClient.call("weixinqrcode", "userId", userId, "partnerId", partnerId,
				"outOrderNo", outOrderNo));
	}

	/** The order's state as "code~message"; null when the answer cannot be read. */
	public static PayCallbackInfo queryOrderInfo(String outOrderNo, String sign) throws Exception {
		return PayCallbackInfo.fromJson(XcServiceClient.post("query", "outOrderNo", outOrderNo, "sign", sign));
	}

	public static XCRechargeData payByIxsarioCoins(int userId, String outOrderNo) throws JSONException {
		return recharge(XcServiceClient.call("exchange", "userId", userId, "outOrderNo", outOrderNo));
	}

	public static XCRechargeData AllYeePaycharge(String phone, int paymentType, String cardNum, String cvv2,
			int amount, String expire, String outOrderNo) throws JSONException {
		return recharge(XcServiceClient.call("yeecharge", "phone", phone, "paymentType", paymentType,
				"cardNum", cardNum, "cvv2", cvv2, "amount", amount, "expire", expire, "outOrderNo", outOrderNo));
	}

	private static XCRechargeData recharge(JSONObject json) throws JSONException {
		XCRechargeData recharge = new XCRechargeData();
		recharge.status = json.optInt("status");
		JSONObject data = json.optJSONObject("data");
		if (data != null) {
			// Unlike doPayment, data stays null when the reply has no data object. optString with
			// a null fallback leaves an absent orderNumber or notifyUrl as null instead of "".
			recharge.data = new XCRechargeData.Data();
			recharge.data.orderNumber = data.optString("orderNumber", null);
			recharge.data.notifyUrl = data.optString("notifyUrl", null);
		}
		// has() checks only that the key is present. A payInfo or weixinInfo that is present but
		// not a JSON object makes getJSONObject throw the declared JSONException.
		if (json.has("payInfo")) {
			recharge.payInfo = PayDataInfo.fromJson(json.getJSONObject("payInfo"));
		}
		if (json.has("weixinInfo")) {
			recharge.weixinInfo = WeiXinPayInfo.fromJson(json.getJSONObject("weixinInfo"));
		}
		return recharge;
	}
}
